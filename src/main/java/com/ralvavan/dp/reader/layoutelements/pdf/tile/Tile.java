/*
 * Models one square cell (i, j) of a page's tile grid: it derives its on-page size and rectangle
 * from the owning document's scale, renders its content into a pooled or new bitmap through a
 * TileRenderingTask, and draws that bitmap with a fading alpha. Scale data is read from
 * _grid._document and cached, so computeScale must run before _scaledTile or _tileRect is used.
 * Load-state and alpha changes are published through two events. The bitmap is returned to
 * TileBitmapPool in reset.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;

import java.util.concurrent.atomic.AtomicLong;

public class Tile
{
  private static final boolean ENABLE_DEBUG = false;
  /**
   * Shared by all tiles; each new instance takes the next value.
   */
  private static AtomicLong IdGenerator = new AtomicLong(0L);
  Bitmap _bmp;
  float _currentScale;
  TileRenderingTask _genBmp;
  TilesGrid _grid;
  long _id = Tile.IdGenerator.incrementAndGet();
  boolean _isLoaded;
  public long _lastRendered;
  long _lastDrawn;
  private final Event _loadStateChangedEvent = new Event<>();
  private final AnimationMultiple _anim;
  private final Event _alphaChangedEvent = new Event<>();
  float _scaledTile;
  int _tileSize;
  float _zoom;
  int i;
  int j;
  RectF _targetRect;
  int _distance;
  private final Rect _tileRect = new Rect();
  boolean _lastTile;
  /**
   * Fade alpha from 0 to 255, written by the animation listener set up in the constructor.
   */
  int _alpha;
  private final Paint _bitmapDisplay = new Paint(Paint.FILTER_BITMAP_FLAG);
  private Paint _tileBackgroundPaint;
  
  /**
   * Only stops the pending task; _genBmp stays set, so render starts no new task until reset
   * clears it.
   */
  public void cancel()
  {
    if (this._genBmp != null) {
      this._genBmp.cancel();
    }
  }
  
  /**
   * Cancels first so the task stops before its bitmap goes back to the pool. It then stops the
   * fade that isLoaded(false) starts and clears _genBmp so a later render can start over.
   */
  public void reset()
  {
    cancel();
    if (this._bmp != null) {
      TileBitmapPool.getInstance().add(this._bmp);
    }
    this._bmp = null;
    if (isLoaded()) {
      isLoaded(false);
    }
    this._genBmp = null;
    this._lastDrawn = 0L;
    this._distance = -1;
    this._alpha = 0;
    this._anim.stopAnimation();
  }
  
  /**
   * Tile edge length at the current scale: tileSize * currentScale * contentScale / zoom. For
   * example, 256 * 2 * 1 / 4 gives 128.
   */
  private float computeScaledTile()
  {
    DocumentPage document = this._grid._document;
    float scale = this._currentScale * document._contentScale / this._zoom;
    return this._tileSize * scale;
  }
  
  /**
   * Cell (i, j) spans i*s to (i+1)*s, truncated to ints. With s = 128, i = 2 and j = 1, this gives
   * left 256, top 128, right 384 and bottom 256.
   */
  public void getScaledRect(float scaledTile, Rect rect)
  {
    rect.left = ((int)(this.i * scaledTile));
    rect.top = ((int)(this.j * scaledTile));
    rect.right = ((int)(this.i * scaledTile + scaledTile));
    rect.bottom = ((int)(this.j * scaledTile + scaledTile));
  }
  
  /**
   * Maps the rect to a column and row range whose end is exclusive and padded by one. With s = 128
   * and an x range of 100 to 300, firstColumn is 0 and endColumn is (int)(2.34 + 1) = 3, so
   * columns 0 to 2 match.
   */
  public boolean intersect(Rect rect)
  {
    computeScale();
    float scaledTile = this._scaledTile;
    int firstColumn = (int)(rect.left / scaledTile);
    int firstRow = (int)(rect.top / scaledTile);
    int endColumn = (int)(rect.right / scaledTile + 1.0F);
    int endRow = (int)(rect.bottom / scaledTile + 1.0F);
    float column = this.i;
    if ((column < firstColumn) || (column >= endColumn)) {
      return false;
    }
    float row = this.j;
    return (row >= firstRow) && (row < endRow);
  }
  
  /**
   * Same test as the Rect overload, reading origin and size with double arithmetic.
   */
  public boolean intersect(Constants.Rect rect)
  {
    computeScale();
    float scaledTile = this._scaledTile;
    int firstColumn = (int)(rect.origin.x / scaledTile);
    int firstRow = (int)(rect.origin.y / scaledTile);
    int endColumn = (int)((rect.origin.x + rect.size.width) / scaledTile + 1.0D);
    int endRow = (int)((rect.origin.y + rect.size.height) / scaledTile + 1.0D);
    float column = this.i;
    if ((column < firstColumn) || (column >= endColumn)) {
      return false;
    }
    float row = this.j;
    return (row >= firstRow) && (row < endRow);
  }
  
  public boolean isVisible()
  {
    computeScale();
    return intersect(this._grid._document.getVisibleRect());
  }
  
  /**
   * True only when the whole tile square lies inside the document's visible rect.
   */
  public boolean isTotallyVisible()
  {
    computeScale();
    DocumentPage document = this._grid._document;
    float scaledTile = getScaledTile();
    Constants.Rect visibleRect = document.getVisibleRect();
    float left = this.i * scaledTile;
    float top = this.j * scaledTile;
    float right = this.i * scaledTile + scaledTile;
    return visibleRect.contains(left, top, right, this.j * scaledTile + scaledTile);
  }
  
  public boolean isPartiallyVisible(float shrinkFactor)
  {
    computeScale();
    DocumentPage document = this._grid._document;
    float scaledTile = getScaledTile();
    // Shrinks the tile by shrinkFactor/2 of its size on each side before the containment test. For
    // example, 0.5 insets each side by a quarter of the tile.
    float inset = shrinkFactor / 2.0F * scaledTile;
    Constants.Rect visibleRect = document.getVisibleRect();
    float left = this.i * scaledTile + inset;
    float top = this.j * scaledTile + inset;
    // Using tile size minus inset as the far offset insets the right and bottom edges by the same
    // amount as the left and top; a shrinkFactor of 0 gives the isTotallyVisible test.
    float farOffset = scaledTile - inset;
    float right = this.i * scaledTile + farOffset;
    return visibleRect.contains(left, top, right, farOffset + this.j * scaledTile);
  }
  
  @SuppressLint({"NewApi"})
  public void render()
  {
    // Skips work while loaded or while a task exists. A task is still created when no bitmap could
    // be obtained, but it is not executed.
    if ((!this._isLoaded) && (this._genBmp == null))
    {
      this._bmp = TileBitmapPool.getInstance().poll();
      if (this._bmp == null) {
        try
        {
          this._bmp = Bitmap.createBitmap(this._tileSize, this._tileSize, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e)
        {
          e.printStackTrace();
        }
      }
      this._genBmp = new TileRenderingTask(this);
      if (this._bmp != null) {
        this._genBmp.execute();
      }
    }
  }
  
  /**
   * Toggles anti-aliasing, dithering and filtering together.
   */
  private void enableQuality(boolean enabled)
  {
    if (enabled)
    {
      this._bitmapDisplay.setAntiAlias(true);
      this._bitmapDisplay.setDither(true);
      this._bitmapDisplay.setFilterBitmap(true);
      return;
    }
    this._bitmapDisplay.setAntiAlias(false);
    this._bitmapDisplay.setDither(false);
    this._bitmapDisplay.setFilterBitmap(false);
  }
  
  /**
   * Draws nothing until a bitmap is loaded. The effective alpha is _alpha * alphaFactor, so 255 *
   * 0.5 gives 127.
   */
  public void draw(Canvas canvas, boolean fastRender, float alphaFactor)
  {
    if (canvas == null) {
      return;
    }
    DocumentPage document = this._grid._document;
    if ((this._bmp != null) && (this._isLoaded))
    {
      computeScale();
      // alphaFactor scales the fade alpha, from 0 to 255.
      this._bitmapDisplay.setAlpha((int)(this._alpha * alphaFactor));
      canvas.drawBitmap(this._bmp, null, this._tileRect, this._bitmapDisplay);
      this._lastDrawn = System.currentTimeMillis();
    }
  }
  
  /**
   * Listeners are notified by fireLoadStateChanged with this tile as sender and no payload.
   */
  public void onLoadStateChanged(EventListener<Void> listener)
  {
    this._loadStateChangedEvent.add(listener);
  }
  
  public void removeLoadStateChanged(EventListener<Void> listener)
  {
    this._loadStateChangedEvent.remove(listener);
  }
  
  public void onAlphaChanged(EventListener<Void> listener)
  {
    this._alphaChangedEvent.add(listener);
  }
  
  protected void fireAlphaChanged()
  {
    this._alphaChangedEvent.dispatch(this, null);
  }
  
  public void fireLoadStateChanged()
  {
    this._loadStateChangedEvent.dispatch(this, null);
  }
  
  public Tile()
  {
    this._id = (1L + this._id);
    this._distance = -1;
    this._alpha = 0;
    enableQuality(true);
    
    this._anim = new AnimationMultiple();
    // Copies the first animated value into _alpha, truncated to int, then notifies alpha
    // listeners.
    this._anim.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener() {
      @Override
	public void onAnimationMultipleChanged(Object sender, float[] value) {
        Tile.this._alpha = (int)value[0];
        Tile.this.fireAlphaChanged();
      }
    });
  }
  
  /**
   * Acts only on a real change, and then restarts the 0 to 255 fade over 500 and fires load-state
   * listeners for both true and false.
   */
  public void isLoaded(boolean loaded)
  {
    if (this._isLoaded != loaded)
    {
      this._isLoaded = loaded;
      this._anim.startAnimation(0.0F, 255.0F, 500);
      
      fireLoadStateChanged();
    }
  }
  
  public boolean isLoaded()
  {
    return this._isLoaded;
  }
    
  /**
   * Recomputes only when the document scale differs from the cached one or the rect is still
   * empty, as on first use. A change to zoom or contentScale alone does not trigger it.
   */
  private void computeScale() {
    if ((this._currentScale != this._grid._document._currentScale) || (this._tileRect.isEmpty())) {
      this._currentScale = this._grid._document._currentScale;
      this._scaledTile = computeScaledTile();
      getScaledRect(this._scaledTile, this._tileRect);
    }
  }
  
  /**
   * Returns the cached value, so callers run computeScale first.
   */
  public float getScaledTile() {
    return this._scaledTile;
  }
}
