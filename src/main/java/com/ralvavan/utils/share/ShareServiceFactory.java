/*
 * Describes each share service by app package, optional class of a dedicated IShare implementation
 * and display name, and creates the IShare for a service. create falls back to a DefaultShare
 * limited to that one service when no class is named, when the class cannot be found, or when
 * building it fails.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.lang.reflect.Constructor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "REC_CATCH_EXCEPTION")
public class ShareServiceFactory {

	/**
	 * Enum constants are single shared instances, so these setters change the package, class path
	 * or display name for every user of the constant.
	 */
	@SuppressFBWarnings(value = "ME_ENUM_FIELD_SETTER")
	public static enum ShareServiceEnum {
		GMAIL("com.google.android.gm", null, "Gmail"),
		FACEBOOK("com.facebook.katana", "com.ralvavan.utils.share.facebook", "Facebook"),
		TWITTER("com.twitter.android", null, "Twitter"),
		PINTEREST("com.pinterest.android", "com.ralvavan.utils.share.pinterest", "Pinterest"),
		GOOGLE_PLUS("com.google.android.apps.plus", "com.ralvavan.utils.share.googleplus", "Google+"),
		/**
		 * ALL has no package or class, and create turns it into a DefaultShare with no services,
		 * which posts a generic plain-text send.
		 */
		ALL(null, null, "Application Store");

		private String _packageName;
		private String _classPath;
		private String _displayName;

		ShareServiceEnum(String packageName, String classPaths, String displayName) {
			this._packageName = packageName;
			this._displayName = displayName;
			setClassPath(classPaths);
		}

		public String getPackageName() {
			return this._packageName;
		}

		public void setPackageName(String packageName) {
			this._packageName = packageName;
		}

		public String getDisplayName() {
			return _displayName;
		}

		public void setDisplayName(String displayName) {
			this._displayName = displayName;
		}

		public String getClassPath() {
			return _classPath;
		}

		public void setClassPath(String classPath) {
			this._classPath = classPath;
		}

	}

	private static final String LOG_TAG = "ShareServiceFactory";

	public IShare create(Activity activity, ShareServiceEnum application) {
		IShare share = null;

		if (application == ShareServiceEnum.ALL) {
			return new DefaultShare(activity);
		} else {
			try {
				share = new DefaultShare(activity);
				((DefaultShare) share).addShareService(application);
				//Instantiate class if needed
				if (!TextUtils.isEmpty(application.getClassPath())) {
					try {
						Class<?> forName = Class.forName(application.getClassPath());
						Constructor<?> declaredConstructor = forName.getDeclaredConstructor(Context.class);
						// The named class must declare a constructor taking a single Context, and
						// the activity is passed as that Context.
						share = (IShare) declaredConstructor.newInstance(activity);
					} catch (ClassNotFoundException cnfe) {
						return share;
					}
				}
			} catch (Exception e) {
				// Any other failure, such as a missing constructor or a class that is not an
				// IShare, is logged, and the DefaultShare built above is returned.
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			}
		}

		return share;
	}

}
