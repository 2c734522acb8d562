/*
 * Holds the debug screen's monitoring flag and whether a database exists. It notifies a single
 * listener only when one of those two values actually changes, and the database name is stored
 * without any notification.
 */
package com.ralvavan.dp.kioskwidgets.debug;

public class DebugViewModel {
	
	private boolean						_monitor;
	private DebugViewModelListener		_debugPopupViewModelListener;
	private String 						_databaseName =			null;
	private boolean						_hasDatabase =			false;
	
	public DebugViewModel(boolean monitor) {
		super();
		this._monitor = monitor;
	}

	public boolean isActivated() {
		return _monitor;
	}
	
	public void setMonitor(boolean monitor) {
		boolean previous = this._monitor;
		this._monitor = monitor;
		// Notifies only on a real change, so setting the same value again makes no callback and no
		// preference write.
		if(_debugPopupViewModelListener != null && previous != _monitor){
			_debugPopupViewModelListener.onMonitoringChanged(this);
		}
	}
	
	public boolean hasDatabase() {
		return _hasDatabase;
	}
	
	public void setHasDatabase(boolean hasDatabase){
		// previous is boxed, but the comparison with a primitive unboxes it, so values rather than
		// references are compared.
		Boolean previous = this._hasDatabase;
		this._hasDatabase = hasDatabase;
		if(_debugPopupViewModelListener != null && previous != _hasDatabase){
			_debugPopupViewModelListener.onHasDatabaseChanged(this);
		}
	}

	public String getDatabaseName() {
		return _databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this._databaseName = databaseName;
	}

	public DebugViewModelListener getModelListener() {
		return _debugPopupViewModelListener;
	}

	public void setModelListener(DebugViewModelListener viewModelListener) {
		this._debugPopupViewModelListener = viewModelListener;
	}


}
