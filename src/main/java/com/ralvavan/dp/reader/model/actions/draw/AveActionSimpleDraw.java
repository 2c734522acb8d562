/*
 * Describes a drawing action built with the constant 809, holding a model FileSource, an overlay
 * FileSource and a list of int colors that the object owns.
 */
package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Action describing a simple draw with a model, an overlay and a list of colors
 */
public class AveActionSimpleDraw extends AveActionDescription
{
    private static final long serialVersionUID = 2563559326236935326L;
    
    private FileSource _model;
    private FileSource _overlay;
    private List<Integer> _colors;
    
    public AveActionSimpleDraw()
    {
        super(809);
        
        _colors = new ArrayList<Integer>();
    }
    
    public FileSource getModel()
    {
        return _model;
    }
    
    public void setModel(FileSource fileSource)
    {
        _model = fileSource;
    }
    
    public FileSource getOverlay()
    {
        return _overlay;
    }
    
    public void setOverlay(FileSource fileSource)
    {
        _overlay = fileSource;
    }
    
    public List<Integer> getColors()
    {
        // Returns the live list, so changes made by the caller alter the colors of this action.
        return _colors;
    }
    
    public void setColors(List<Integer> colors)
    {
        // Copies into the existing list instead of keeping the argument; a null argument makes
        // addAll throw, and the argument must not be the list from getColors, since clear runs
        // before the copy.
        _colors.clear();
        _colors.addAll(colors);
    }
    
    public void addColor(int color)
    {
        _colors.add(color);
    }
}
