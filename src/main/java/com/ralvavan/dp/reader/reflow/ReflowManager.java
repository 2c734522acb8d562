/*
 * Creates and owns the reflow UI pieces, a popup, a title bar and a button menu bar, all built in
 * the constructor on the same activity and reader view. Most methods just forward to one of these
 * pieces, so callers go through one object for showing, hiding and updating them. Only the popup
 * gets a listener, and only when the document's reading mode is REFLOW_MODE.
 */
package com.ralvavan.dp.reader.reflow;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.utils.DisplayStateType;

public class ReflowManager {

	private ReflowPopup _reflowPopup;
	private ReflowTitleBar _reflowTitleBar;
	private ReflowButtonMenuBar _reflowButtonMenuBar;
	private ReaderActivity _controller;
	private ReaderView _readerView;
	private ReflowButtonMenuBar.BarManager _readerBarManager;
	private AVEDocument _aveDoc;


	/**
	 * The button menu bar receives this manager, so it can reach the other pieces and the bar
	 * manager through it.
	 */
	public ReflowManager(ReaderActivity controller, ReaderView readerView, AVEDocument aveDoc, ReflowButtonMenuBar.BarManager readerBarManager) {
		_controller = controller;
		_readerView = readerView;
		_readerBarManager = readerBarManager;
		_aveDoc = aveDoc;

		_reflowPopup = new ReflowPopup(_controller, _readerView);
		_reflowTitleBar = new ReflowTitleBar(_controller, _readerView);
		_reflowButtonMenuBar = new ReflowButtonMenuBar(_controller, _readerView, this);
	}

	/**
	 * The title bar listener argument is never registered here; the popup listener is set only in
	 * REFLOW_MODE, so in other modes popup events go unanswered.
	 */
	public void setReflowManagerListener(OnReflowPopupListener reflowPopupListener, OnReflowTitleBarListener reflowTitleBarListener) {
		if (_aveDoc.getReflowSettings().getReadingMode() == ReflowSettings.REFLOW_MODE)
			_reflowPopup.setOnReflowPopupListener(reflowPopupListener);
	}

	public ReflowPopup getReflowPopup(){
		return _reflowPopup;
	}
	
	public void removeReflowPopup(){
		_reflowPopup.removeReflowPopup();
	}

	public void enablePopupSpinner(boolean enable) {
		_reflowPopup.enableSpinner(enable);
	}

	public void setPopupTitle(String title) {
		_reflowPopup.setTitle(title);
	}

	public void setTitleBarText(String txt) {
		_reflowTitleBar.setText(txt);
	}

	public ReflowTitleBar getReflowTitleBar(){
		return _reflowTitleBar;
	}
	/**
	 * Replaces only the reference; the old title bar's views are not removed from the reader view
	 * by this call.
	 */
	public void setReflowTitleBar(ReflowTitleBar reflowTitleBar){
		_reflowTitleBar = reflowTitleBar;
	}

	public void enableTitleBar(boolean enable) {
		_reflowTitleBar.enableTitleBar(enable);
	}

	public ReflowButtonMenuBar.BarManager getReaderBarManager() {
		return _readerBarManager;
	}

	public void setReaderBarManager(ReflowButtonMenuBar.BarManager readerBarManager) {
		_readerBarManager = readerBarManager;
	}

	public void enableButtonMenuBar(boolean enable) {
		_reflowButtonMenuBar.enableButton(enable);
	}

	public void hideBrowserBar(DisplayStateType state) {
		_reflowButtonMenuBar.hideBrowserBar(state);
	}

	public void showBrowserBar(DisplayStateType state) {
		_reflowButtonMenuBar.showBrowserBar(state);
	}
}
