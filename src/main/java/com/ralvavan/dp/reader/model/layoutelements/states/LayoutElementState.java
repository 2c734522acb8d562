/*
 * Empty serializable base. Its serialVersionUID is fixed, so saved states stay readable as long as
 * the class stays compatible.
 */
package com.ralvavan.dp.reader.model.layoutelements.states;

import java.io.Serializable;

/**
 * What a layout element saves of its state to be restored later (in a nested reader, after full
 * screen...). Each kind of element saves its own subclass.
 */
public class LayoutElementState implements Serializable {

	private static final long serialVersionUID = 1L;
}
