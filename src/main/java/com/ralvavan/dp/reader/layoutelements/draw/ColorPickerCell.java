/*
 * Holds one color-picker cell's state: a boxed color value, which may be null, and a selection
 * flag that starts false and changes only through its setter.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

/**
 * Model for a cell in the color picker
 */
/*package*/ class ColorPickerCell {

    private Integer _color;

    private boolean _selected = false;

    /**
     * Constructor
     */
    public ColorPickerCell(final Integer color) {
        _color = color;
        _selected = false;
    }

    public Integer getColor() {
        return _color;
    }

    public void setColor(final Integer color) {
        _color = color;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(final boolean selected) {
        _selected = selected;
    }
}
