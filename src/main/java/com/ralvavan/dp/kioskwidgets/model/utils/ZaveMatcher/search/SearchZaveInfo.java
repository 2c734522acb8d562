/*
 * Adds an identifier and a default-reader flag to the scored zave description.
 */
package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search;

import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveInfo;

public class SearchZaveInfo extends ZaveInfo {
	private String _zaveId;
	private boolean _isDefaultReader;

	protected SearchZaveInfo() {
	}

	public SearchZaveInfo(Builder builder) {
		super(builder);
		this._zaveId = builder._info._zaveId;
		this._isDefaultReader = builder._info._isDefaultReader;
	}

	public String getZaveId() {
		return _zaveId;
	}

	public boolean isDefaultReader() {
		return _isDefaultReader;
	}

	public static final class Builder
			extends ZaveInfo.Builder<Builder> {
		/**
		 * This instance holds only the id and flag; super(builder) reads the base fields from the
		 * inherited builder's own instance.
		 */
		private SearchZaveInfo _info = new SearchZaveInfo();

		public Builder setIsDefaultReader(boolean isDefaultReader) {
			_info._isDefaultReader = isDefaultReader;
			return this;
		}

		public Builder setZaveId(String zaveId) {
			_info._zaveId = zaveId;
			return this;
		}

		@Override
		public SearchZaveInfo build() {
			// Defaults a missing format type to UNKNOW.
			super.prepare();
			return new SearchZaveInfo(this);
		}
	}
}
