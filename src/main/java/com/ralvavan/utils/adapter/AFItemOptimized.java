package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Element de liste optimisé personnalisé pour lister des données.
 */
public abstract class AFItemOptimized<T> extends LinearLayout implements IGenItemObserver<T> {

	/**
	 * Position de l'item dans la liste.
	 */
	public enum ItemPosition {
        /**
         * Premiere position
         */
        First,
        /**
         * Position au millieu
         */
        Middle,
        /**
         * Derniere position
         */
        Last,
        /**
         * Seul
         */
        Alone
    }

	/**
	 * Position de l'item dans la liste des données à afficer.
	 */
	private int _itemReelPosition;

	/**
	 * Position de l'item dans la liste.
	 */
	private ItemPosition _itemPosition = ItemPosition.Middle;

	/** id du drawable de l'item lorsqu'il est le premier de la liste. */
	private int _resTopBackgroundItem = -1;

	/** id du drawable de l'item lorsqu'il est entre le premier et le dernier de la liste. */
	private int _resMiddleBackgroundItem = -1;

	/** id du drawable de l'item lorsqu'il est le dernier de la liste. */
	private int _resBottomBackgroundItem = -1;

	/** id du drawable de l'item lorsqu'il est seul de la liste. */
	private int _resAloneBackgroundItem = -1;

	/**
	 * Constructeur.
	 * <p>
	 *
	 * @param context
	 */
	public AFItemOptimized(Context context) {
		super(context);
	}

	/**
	 * Get le background de l'item.
	 *
	 * @return id du drawable utilisé comme background
	 */
	protected int getResBackground() {
		// Alone is the only case that reaches the final return.
		if (_itemPosition == ItemPosition.First) {
			return _resTopBackgroundItem;
		} else if (_itemPosition == ItemPosition.Last) {
			return _resBottomBackgroundItem;
		} else if (_itemPosition == ItemPosition.Middle) {
			return _resMiddleBackgroundItem;
		}
		return _resAloneBackgroundItem;
	}

	/**
	 * Set les différents background pour les différentes positions de l'item.
	 *
	 * @param topResBackground
	 *            le background du premier item
	 * @param middleResBackground
	 *            le background des items au millieu
	 * @param bottomResBackground
	 *            le background du dernier item
	 * @param aloneResBackground
	 *            le background de l'item seul.
	 */
	public void setMultipleBackground(int topResBackground, int middleResBackground, int bottomResBackground,
			int aloneResBackground) {
		_resTopBackgroundItem = topResBackground;
		_resMiddleBackgroundItem = middleResBackground;
		_resBottomBackgroundItem = bottomResBackground;
		_resAloneBackgroundItem = aloneResBackground;

		int background = getResBackground();
		// -1 is the default for each resource and means no background for that position.
		if (background != -1) {
			setBackgroundResource(background);
		}
	}

	/**
	 * Get la position de l'item dans la liste.
	 */
	public ItemPosition getItemTypePosition() {
		return _itemPosition;
	}

	/**
	 * Get la position de l'item dans la liste des données.
	 */
	public int getItemReelPosition() {
		return _itemReelPosition;
	}

	/**
	 * Set la position de l'item dans la liste et met à jour son background.
	 */
	public void setItemPosition(ItemPosition itemPosition, int reelPosition) {
		// The resource is reapplied only on a change of position kind; the row index is always
		// updated.
		if (_itemPosition != itemPosition) {
			_itemPosition = itemPosition;
			int background = getResBackground();
			if (background != -1) {
				setBackgroundResource(background);
			}
		}

		_itemReelPosition = reelPosition;
	}

}
