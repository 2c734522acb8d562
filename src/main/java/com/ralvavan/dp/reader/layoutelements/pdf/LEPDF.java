/*
 * A PDF page element whose content is drawn only by a PDFTileView, with no preview layer. The
 * description is handed to the tile view when it is set, and again on onStart on the long-task
 * executor; initBounds runs after that step. Scale changes are passed on to the tile view, and the
 * memory size is reported from it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.os.Task;

import java.util.concurrent.atomic.AtomicBoolean;

public class LEPDF extends AbsLEPDF<LEPDFDescription>
{
    private Task<LayoutElementDescription, Object> _dataSourceTask;
    private final AtomicBoolean _generatePreviewWasCanceled = new AtomicBoolean( false );
    protected boolean _onlyWhenScaled = false;
    private Bitmap _previewLaoded;

    public LEPDF(Context context)
    {
        super( context, new PDFTileView( context ) );
        _pdfView.bringToFront();
    }

    @Override
    public void initWithoutDescription(Constants.Rect ratioRect, Constants.Size pageSize)
    {
        _layoutElementDescription = new LEPDFDescription();
        _layoutElementDescription.setRelativeFrame( ratioRect, pageSize );
        _pdfView.setDataSource( _layoutElementDescription );

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( 0, 0, 0 );
        layoutParams.setMargins( 0, 0, 0, 0 );
        this.setLayoutParams( layoutParams );
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription LE)
    {
        super.setLayoutElementDescription( LE );
        _pdfView.setDataSource( ((LEPDFDescription)LE) );
        defaultVisibleRect();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The task takes no input. doInBackground skips the data source call if the task was
        // cancelled, and postExecute then calls initBounds.
        _dataSourceTask = new Task<LayoutElementDescription, Object>( null )
        {
            @Override
            public void postExecute(Object viewer)
            {
                initBounds();
            }

            @Override
            public Object doInBackground()
            {
                if ( !isCancelled() )
                {
                    _pdfView.setDataSource( _layoutElementDescription );
                }
                return null;
            }
        };

        _dataSourceTask.executeOnExecutor( Executors.getLongTaskExecutor() );
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onUnload()
    {
        super.onUnload();
    }

    @Override
    protected long onComputeMemorySize()
    {
        // The element's footprint is whatever the tile view reports for its tiles.
        return _pdfView.computeMemorySize();
    }

    @Override
    public void setFactorScale(double scale)
    {
        super.setFactorScale( scale );
        // First value is the total scale, second the parent's alone; for example, parent 2 and
        // layout 1.5 give 3.0 and 2.0.
        _pdfView.setCurrentScale( (float) (_parentScale * _layoutScale), (float) _parentScale );
    }

    public void highlightText(String text)
    {
        _pdfView.highlightText( text );
    }
}
