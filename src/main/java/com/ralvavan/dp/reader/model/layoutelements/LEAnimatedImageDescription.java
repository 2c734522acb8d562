/*
 * Describes an animated image built from an ordered list of file sources, plus the sound settings
 * inherited from LESoundDescription. It keeps a direction, a scroll step size, one of four
 * indicator style constants and a frame rate. Each has a default, and each setter stores its value
 * without validation. getFilePaths turns the sources into absolute paths once and caches the
 * result.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

public class LEAnimatedImageDescription extends LESoundDescription
{
    private static final long            serialVersionUID          = -6746802622771589806L;
    
    public static final int              INDICATOR_STYLE_NONE      = 0;
    public static final int              INDICATOR_STYLE_DEFAULT   = 1;
    public static final int              INDICATOR_STYLE_WHITE     = 2;
    public static final int              INDICATOR_STYLE_BLACK     = 3;
    
    private List<FileSource>             _fileSources              = new ArrayList<>();
    private List<String>                 _filePaths;
    private int                          _direction                = -7;
    private float                        _scrollStepSize           = -1f;
    private int                          _indicatorStyle           = INDICATOR_STYLE_NONE;
    private float                        _animationFrameRate       = 0.041666666666666666666666666666667f;
    
    // /////////////////////////////////////////////////////
    //
    // GETTERS
    //
    // /////////////////////////////////////////////////////
    
    public int getDirection()
    {
        return _direction;
    }
    
    public void setDirection(int direction)
    {
        _direction = direction;
    }
    
    public float getScrollStepSize()
    {
        return _scrollStepSize;
    }
    
    public void setScrollStepSize(float scrollStepSize)
    {
        this._scrollStepSize = scrollStepSize;
    }
    
    public int getIndicatorStyle()
    {
        return _indicatorStyle;
    }
    
    public void setIndicatorStyle(int indicatorStyle)
    {
        this._indicatorStyle = indicatorStyle;
    }

    public float getAnimationFrameRate()
    {
        return _animationFrameRate;
    }

    public void setAnimationFrameRate(float animationFrameRate)
    {
        _animationFrameRate = animationFrameRate;
    }

    public void addFileSource(FileSource fileSource)
    {
        _fileSources.add(fileSource);
    }
    
    public List<FileSource> getFileSources()
    {
        // Returns the live list. Entries added through it or through addFileSource after
        // getFilePaths has run are not reflected in the cached paths.
        return _fileSources;
    }
    
    public List<String> getFilePaths()
    {
        // The path list is built only on the first call, from the sources present at that moment,
        // and is reused afterwards. For example, add two sources and call this to get two paths;
        // after adding a third, later calls still return two. Each path comes from
        // FileSource.getAbsoluteFilePath, in the same order as the sources.
        if(_filePaths == null)
        {
            _filePaths = new ArrayList<>();
            for(FileSource fs : _fileSources) {
                _filePaths.add(fs.getAbsoluteFilePath());
            }
        }
        return _filePaths;
    }
}
