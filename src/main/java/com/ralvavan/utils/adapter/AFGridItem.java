package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Element de liste personnalisé pour lister des données dans le {@link AFGenGridAdapter}
 *
 */
public abstract class AFGridItem<T> extends LinearLayout {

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

	/** Listener */
	private OnGridItemClickListener _onGridItemClickListener;

	/** Nbr de colonnes dans le grid */
	private int _nbrColumns;

	/**
	 * Constructeur.
	 * <p>
	 *
	 * @param context
	 */
	public AFGridItem(Context context) {
		super(context);
	}

	/**
	 * Get le background de l'item.
	 *
	 * @return id du drawable utilisé comme background
	 */
	protected int getResBackground() {
		// Any position not matched above, which is only Alone, falls through to the alone
		// resource.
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
		// -1 means no resource was set for the current position, so the current background is
		// kept.
		if (background != -1) {
			setBackgroundResource(background);
		}
	}

	/**
	 * Get la position de l'item dans la liste.
	 *
	 * @return Get la position de l'item dans la liste
	 */
	public ItemPosition getItemTypePosition() {
		return _itemPosition;
	}

	/**
	 * Get la position de l'item dans la liste.
	 *
	 * @return position
	 */
	public int getItemReelPosition() {
		return _itemReelPosition;
	}

	/**
	 * Set la position de l'item dans la liste.
	 *
	 * @param itemPosition
	 * @param reelPosition
	 */
	public void setItemPosition(ItemPosition itemPosition, int reelPosition) {
		// The background is reloaded only when the position kind changes, which avoids
		// setBackgroundResource on every bind. A new item starts as Middle, so the first Middle
		// bind never applies the middle background unless setMultipleBackground already did.
		if (!_itemPosition.equals(itemPosition)) {
			_itemPosition = itemPosition;
			int background = getResBackground();
			if (background != -1) {
				setBackgroundResource(background);
			}
		}

		_itemReelPosition = reelPosition;
	}

	/**
	 * Update le model de l'item.
	 *
	 * @param modelList
	 *            model modifié
	 */
	public void updateModel(List<T> modelList) {
		// The column count follows the size of each row, so a shorter last row gets fewer columns.
		// prepareColumns runs before any updateColumnModel so the subclass can add or hide column
		// views first.
		_nbrColumns = modelList.size();
		prepareColumns(_nbrColumns);
		for (int i = 0; i < _nbrColumns; i++) {
			updateColumnModel(modelList.get(i), i, _nbrColumns);
		}
	}

	/**
	 * Prepare les colonnes a afficher
	 */
	public abstract void prepareColumns(int nbrColumns);

	/**
	 * Update le model de la colonne
	 *
	 * @param model
	 *            model a afficher
	 * @param columnPosition
	 *            Position de la colonne
	 * @param nbrColumns
	 *            Nbr de colonnes dans le grid
	 */
	public abstract void updateColumnModel(T model, int columnPosition, int nbrColumns);

	/**
	 * Return nbr de colonnes dans le grid
	 * 
	 * @return
	 */
	public int getNbrColumns() {
		return _nbrColumns;
	}

	/** Listener du click sur un item */
	public interface OnGridItemClickListener {

		/**
		 * row is the item's adapter position and column is an index into its row list, as passed
		 * by performOnItemClick.
		 */
		abstract void onGridItemClick(View view, int row, int column);
	}

	/**
	 * Set le listener des items.
	 * <p>
	 *
	 * @param onGridItemClickListener
	 */
	public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
		_onGridItemClickListener = onGridItemClickListener;
	}

	/**
	 * Get le listener des items.
	 *
	 * @return the onItemClickListener
	 */
	public OnGridItemClickListener getOnItemClickListener() {
		return _onGridItemClickListener;
	}

	/** Perform le listener du click sur un item */
	public void performOnItemClick(int row, int column) {
		if (_onGridItemClickListener != null) {
			_onGridItemClickListener.onGridItemClick(this, row, column);
		}
	}
}
