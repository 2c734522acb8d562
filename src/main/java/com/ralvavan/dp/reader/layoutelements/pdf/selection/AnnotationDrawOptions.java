package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Wrapper of the arguments required to draw an annotation.
 */
public class AnnotationDrawOptions
{
   /**
    * Margin to skip between the text bounds and the annotation to draw.
    */
   private int _margin;

   /**
    * Paint used to draw the annotation.
    */
   private Paint _paint;


   /**
    * Builds a default paint, a half-transparent black fill, then stores the margin; used by
    * deepCopy before it swaps in its own paint.
    */
   public AnnotationDrawOptions(int margin)
   {
      init();
      _margin = margin;
   }


   /**
    * Leaves the margin at 0 and keeps the given paint as is, without copying it.
    */
   public AnnotationDrawOptions(Paint paint)
   {
      _paint = paint;
   }


   private void init()
   {
      _paint = new Paint();
      _paint.setColor(Color.argb(128, 0, 0, 0));
      _paint.setStyle(Paint.Style.FILL);
   }


   /**
    * Get the paint used to draw the annotation.
    *
    * @return the paint used to draw the annotation.
    */
   public Paint getPaint()
   {
      return _paint;
   }


   /**
    * Sets the paint used to draw the annotation.
    *
    * @param paint the paint used to draw the annotation.
    */
   public void setPaint(Paint paint)
   {
      this._paint = paint;
   }


   /**
    * Get the margin to skip between the text bounds and the annotation to draw.
    *
    * @return the margin to skip between the text bounds and the annotation to draw.
    */
   public int getMargin()
   {
      return _margin;
   }


   /**
    * Sets the margin to skip between the text bounds and the annotation to draw.
    *
    * @param margin the margin to skip between the text bounds and the annotation to draw.
    */
   public void setMargin(int margin)
   {
      this._margin = margin;
   }


   /**
    * Copies only the paint's color and style, so other paint settings such as stroke width or
    * antialiasing are not carried over to the copy.
    */
   public AnnotationDrawOptions deepCopy()
   {
      Paint paint = new Paint();
      paint.setColor(_paint.getColor());
      paint.setStyle(_paint.getStyle());

      AnnotationDrawOptions annotationDrawOptions = new AnnotationDrawOptions(_margin);
      annotationDrawOptions.setPaint(paint);

      return annotationDrawOptions;
   }
}
