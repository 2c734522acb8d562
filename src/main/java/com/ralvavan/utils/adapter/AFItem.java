package com.ralvavan.utils.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * Element de liste personnalisé pour lister des données.
 */
public abstract class AFItem<T> extends LinearLayout implements IGenItemObserver<T> {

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

	/** drawable de l'item lorsqu'il est le premier de la liste. */
	private Drawable _firstItemBackground = null;

	/** drawable de l'item lorsqu'il est entre le premier et le dernier de la liste. */
	private Drawable _middleItemBackground = null;

	/** drawable de l'item lorsqu'il est le dernier de la liste. */
	private Drawable _lastItemBackground = null;

	/** drawable de l'item lorsqu'il est seul de la liste. */
	private Drawable _aloneItemBackground = null;

	/**
	 * Constructeur.
	 * <p>
	 *
	 * @param context
	 */
	public AFItem(Context context) {
		super(context);
	}

	/**
	 * Get le background de l'item.
	 * 
	 * @return le drawable utilisé comme background
	 */
	private Drawable getBackgroundDrawable() {
		// Middle is the default, so any position not matched here gets the middle drawable.
		if (_itemPosition == ItemPosition.First) {
			return _firstItemBackground;
		} else if (_itemPosition == ItemPosition.Last) {
			return _lastItemBackground;
		} else if (_itemPosition == ItemPosition.Alone) {
			return _aloneItemBackground;
		}
		return _middleItemBackground;
	}

	/**
	 * Set les différents background pour les différentes positions de l'item.
	 * 
	 * @param firstItemBackground
	 *            le background du premier item
	 * @param middleItemBackground
	 *            le background des items au millieu
	 * @param lastItemBackground
	 *            le background du dernier item
	 * @param aloneItemBackground
	 *            le background de l'item seul.
	 */
	public void setMultipleBackground(Drawable firstItemBackground, Drawable middleItemBackground,
			Drawable lastItemBackground, Drawable aloneItemBackground) {
		_firstItemBackground = firstItemBackground;
		_middleItemBackground = middleItemBackground;
		_lastItemBackground = lastItemBackground;
		_aloneItemBackground = aloneItemBackground;

		Drawable backgroundDrawable = getBackgroundDrawable();
		// A null drawable for the current position leaves the existing background in place.
		if (backgroundDrawable != null) {
			setBackgroundDrawable(backgroundDrawable);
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
		// Enum identity is enough here. The drawable is applied only on a change, and a new item
		// starts as Middle.
		if (_itemPosition != itemPosition) {
			_itemPosition = itemPosition;
			Drawable backgroundDrawable = getBackgroundDrawable();
			if (backgroundDrawable != null) {
				// A null drawable for the new position keeps the previous position's background.
				setBackgroundDrawable(backgroundDrawable);
			}
		}

		_itemReelPosition = reelPosition;
	}

}
