/*
 * Writes a finished tile bitmap to the disk side of a BitmapCache on a background thread, skipping
 * it when the entry already exists, the bitmap is gone or recycled, or the render task was
 * cancelled.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

/**
 * Background task that writes a rendered tile bitmap to the disk cache under id.
 */
class TileDiskWriteTask
  extends Task<Bitmap, Object>
{
  /**
   * The render task that produced the bitmap; once it is cancelled, the write is skipped.
   */
  final PDFTileView.BitmapGenTask task;
  final BitmapCache cache;
  /**
   * The cache key the bitmap is stored under on disk, also checked first to avoid writing twice.
   */
  final String id;

  TileDiskWriteTask(PDFTileView.BitmapGenTask task, Bitmap bitmap, BitmapCache cache, String id)
  {
    // The bitmap becomes the task data, read back as _data in doInBackground.
    super(bitmap);
    this.task = task;
    this.cache = cache;
    this.id = id;
  }
  
  @Override
  public Object doInBackground()
  {
    try
    {
      // Writes only if the entry is not already on disk, the bitmap is still usable and the task
      // was not cancelled.
      if ((!this.cache.containsKeyDisk(this.id)) && (this._data != null) && (!this._data.isRecycled()) && (!this.task.isCancelled())) {
        // Locks on the bitmap so no other code holding the same lock changes it while it is
        // written.
        synchronized (this._data)
        {
          this.cache.putDisk(this.id, this._data);
        }
      }
    }
    catch (Exception e)
    {
      // A failed write is only logged; the tile remains available from memory.
      e.printStackTrace();
    }
    // The task has no result to pass on, so postExecute is left empty.
    return null;
  }
  
  @Override
  public void postExecute(Object result) {}
}
