/*
 * Splits a page scaled to one zoom level into a rectangular grid of square tiles and drives those
 * tiles as a group. The constructor sizes the grid by rounding the scaled width and height up to
 * whole tiles, then places each tile at its grid position. render, draw, cancel and reset walk the
 * tiles row by row, and the page's isVisible decides which tiles are rendered, drawn or reset. The
 * iterator yields tiles in the same row-major order.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.Iterator;

/**
 * Class that represents a grid of tiles
 *
 */
public class TilesGrid implements Iterable<Tile>
{
	public class GridIterator implements Iterator<Tile>
	{
		/**
		 * Row-major cursor; column may sit one past the end of a row until hasNext moves it to the
		 * next row.
		 */
		int row = 0;
		int column = 0;

		@Override
		public boolean hasNext()
		{
			// When the column runs off the end of a row, hasNext moves to the start of the next
			// row, so next returns tiles row by row.
			if (_tilesGrid.length > 0 && row < _tilesGrid.length
					&& column >= _tilesGrid[row].length)
			{
				column = 0;
				row++;
			}
			return row < _tilesGrid.length && column < _tilesGrid[row].length;
		}

		@Override
		public Tile next()
		{
			// Returns null instead of throwing once every tile has been returned.
			return hasNext() ? _tilesGrid[row][column++] : null;
		}

		/**
		 * remove leaves the grid unchanged.
		 */
		@Override
		public void remove()
		{

		}
	}

	protected Tile[][] _tilesGrid;
	protected int _tileSize;
	protected float _scaledWidth;
	protected float _scaledHeight;
	protected Point _pivot;
	protected DocumentPage _document;

	protected float _zoom;

	/**
	 * Create a new grid for the given page
	 */
	@SuppressLint("NewApi")
	public TilesGrid(DocumentPage doc, final float zoom,
					 final float scaledWidth, final float scaledHeight, final int tileSize)
	{
		this._document = doc;
		this._zoom = zoom;
		this._scaledWidth = scaledWidth;
		this._scaledHeight = scaledHeight;
		this._tileSize = tileSize;

		// Counts round up, so the last column and row may extend past the page; a 1000 × 700 page
		// with 320-pixel tiles gives ceil(3.125) = 4 columns and ceil(2.1875) = 3 rows.
		final int columns = (int) Math
				.ceil(_scaledWidth / (1.0f * _tileSize));
		final int rows = (int) Math.ceil(_scaledHeight / (1.0f * _tileSize));
		this._tilesGrid = new Tile[rows][columns];

		for (int i = 0; i < _tilesGrid.length; i++)
			for (int j = 0; j < _tilesGrid[i].length; j++)
			{
				// j is the column and i the row here, and createTile stores them as tile.i and
				// tile.j respectively.
				final Tile tile = createTile(j, i, _tileSize);
				_tilesGrid[i][j] = tile;
			}
	}

	/**
	 * Creates a new tile object to populate the grid with
	 */
	private Tile createTile(int x, int y, int tileSize)
	{
		Tile tile = new Tile();
		tile.i = x;
		tile.j = y;
		tile._grid = this;

		tile._targetRect = new RectF();
		// Target rects are in grid pixels measured from the page's top-left corner, with one
		// tileSize square per cell.
		tile._targetRect.left = x * tileSize;
		tile._targetRect.top = y * tileSize;
		tile._targetRect.right = tile._targetRect.left + tileSize;
		tile._targetRect.bottom = tile._targetRect.top + tileSize;
		// For tile (0,0) with 320-pixel tiles, the center is (160, 160), so the distance below is
		// sqrt(160² + 160²) ≈ 226.
		tile._zoom = _zoom;
		tile._tileSize = tileSize;

		// Distance from the grid origin to the tile center
		tile._distance = (int) Math.sqrt(Math.pow(tile._targetRect.centerX(),
				2)
				+ Math.pow(tile._targetRect.centerY(), 2));

		return tile;
	}

	/**
	 * Launches the rendering
	 */
	public void render()
	{
		// Every row has the same length, so _tilesGrid[0].length is the width of each row; with
		// zero rows the outer loop never reads it.
		for (int y = 0; y < _tilesGrid.length; y++)
			for (int x = 0; x < _tilesGrid[0].length; x++)
			{
				final Tile tile = _tilesGrid[y][x];
				// Visible tiles that are not yet loaded are rendered; any other tile still holding
				// _genBmp, and any tile outside the visible area, is reset.
				if (!tile._isLoaded
						&& _document.isVisible(tile))
				{
					tile.render();
				}
				else if (tile._genBmp != null)
				{
					tile.reset();
				} else if (!_document.isVisible(tile))
				{
					tile.reset();
				}
			}
	}

	/**
	 * Paints the visible tiles
	 */
	public void draw(Canvas canvas, final boolean fastRender, final float scale)
	{
		for (int y = 0; y < _tilesGrid.length; y++)
			for (int x = 0; x < _tilesGrid[0].length; x++)
			{
				final Tile tile = _tilesGrid[y][x];
				// Only visible tiles are drawn, with fastRender and scale passed through
				// unchanged.
				if (_document.isVisible(tile))
					tile.draw(canvas, fastRender, scale);
			}
	}

	/**
	 * Cancels the current rendering
	 */
	public void cancel()
	{
		// Applies to every tile, visible or not.
		for (int y = 0; y < _tilesGrid.length; y++)
			for (int x = 0; x < _tilesGrid[0].length; x++)
				_tilesGrid[y][x].cancel();
	}

	/**
	 * Clear tiles content
	 */
	public void reset()
	{
		for (int y = 0; y < _tilesGrid.length; y++)
			for (int x = 0; x < _tilesGrid[0].length; x++)
				_tilesGrid[y][x].reset();
	}

	@Override
	public Iterator<Tile> iterator()
	{
		return new GridIterator();
	}
}
