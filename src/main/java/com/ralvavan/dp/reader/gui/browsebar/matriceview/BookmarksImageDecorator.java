package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.widgets.imageview.decorator.BufferBitmapDecorator;

/**
 * Overlays bookmark and note icons in the top-right of the thumbnail; the two flags choose which
 * icons are drawn.
 */
public class BookmarksImageDecorator extends BufferBitmapDecorator
{
    private Bitmap _bookmarkBitmap;
    private Bitmap _noteBitmap;
    private boolean _drawNote;
    private boolean _drawBookmark;
    private Context _context;
    private Rect src = new Rect();
    
    public BookmarksImageDecorator(Context context, int drawableIdBookmark, int drawableIdNote, boolean drawBookmark, boolean drawNote)
    {
        super();
        _context = context;
        _noteBitmap = BitmapFactory.decodeResource(_context.getResources(), drawableIdNote);
        _bookmarkBitmap = BitmapFactory.decodeResource(_context.getResources(), drawableIdBookmark);
        _drawBookmark = drawBookmark;
        _drawNote = drawNote;
    }

    @Override
    protected Bitmap processBitmap(Bitmap inBitmap, Canvas c)
    {
        return addNote(inBitmap, c, _bookmarkBitmap, _noteBitmap);
    }

    @Override
    public void setup(int wwidth, int wheight, int[] viewport,
            int position, int twidth, int theight) {
        super.setup(wwidth, wheight, viewport, position, twidth, theight);
        
        // The icon area is the part of the thumbnail that fits the view, e.g. a 300x400 view with
        // a 200x500 thumbnail gives 200x400.
        int sourceWidth = Math.min(wwidth, twidth);
        int sourceHeight = Math.min(wheight, theight);
        
        this.src.set(0, 0, sourceWidth, sourceHeight);
    }
    /**
     * Draw the bookmark and/or note icons on top of the given bitmap
     * 
     * @param src
     *            The original bitmap
     * @param canvas
     *            The canvas to draw the icons on
     * @param bookmarkIcon
     *            The bookmark icon
     * @param noteIcon
     *            The note icon
     * @return The given bitmap
     */
    public Bitmap addNote(Bitmap src, Canvas canvas, Bitmap bookmarkIcon, Bitmap noteIcon)
    {
        // A null or recycled bitmap is returned as is with nothing drawn; the icons are drawn on
        // the canvas, not on src.
        if(src != null && (!src.isRecycled()))
        {
            // The bitmap and its width and height
            int srcHeight = src.getHeight();
            int srcWidth = src.getWidth();
            
            
            // Icon sizes
            int bookmarkWidth = bookmarkIcon.getWidth() ;
            int bookmarkHeight = bookmarkIcon.getHeight() ;
            
            int noteWidth = noteIcon.getWidth() ;
            int noteHeight = noteIcon.getHeight() ;
            
            // Icon will have one quarter of the source area width
            int tmpWidthNote = this.src.width() / 4;
            int tmpHeightNote = noteHeight * tmpWidthNote / noteWidth;
            
            // Icon will have one quarter of the source area width
            int tmpWidthBookmark = this.src.width() / 4;
            int tmpHeightBookmark = bookmarkHeight * tmpWidthBookmark / bookmarkWidth;
            
            // Paint object to avoid jagged edges
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setFilterBitmap(true);
         
            
            // Centres the icon area vertically, and horizontally in the next line, inside the
            // drawn bitmap, so icons sit at the top of the visible part.
            int setTop = (srcHeight - this.src.height()) / 2;
            // The bookmark always takes the last quarter of the area, e.g. 200 wide on a 300
            // bitmap gives 50 + 150 = 200.
            int setLeftBookmark = (srcWidth - this.src.width()) / 2 + this.src.width() * 3 / 4;
            int setLeftNote   = 0;
            
            
            // With no bookmark the note moves into the last quarter; otherwise it sits in the
            // third quarter, left of the bookmark.
            if (!_drawBookmark)
                setLeftNote = (srcWidth - this.src.width()) / 2 + this.src.width() * 3 / 4;
            else
                setLeftNote = (srcWidth - this.src.width()) / 2 + this.src.width() * 2 / 4;
            
            
            // Draw the icons on the bitmap
            if (_drawNote)
            {
                canvas.drawBitmap(noteIcon, new Rect(0, 0, noteWidth, noteHeight), new Rect(setLeftNote, setTop, setLeftNote + tmpWidthNote, setTop + tmpHeightNote), paint);
            }
            if (_drawBookmark)
            {
                canvas.drawBitmap(bookmarkIcon, new Rect(0, 0, bookmarkWidth, bookmarkHeight), new Rect(setLeftBookmark, setTop, setLeftBookmark + tmpWidthBookmark, setTop + tmpHeightBookmark), paint);
            }
            
        }
        
        return src;
    }
}
