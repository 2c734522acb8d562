/*
 * Shares a message and an optional image through Android send intents, picking a strategy from the
 * services registered with addShareService before post is called. With no services it starts a
 * plain-text send intent directly. With one service that isInstalled reports missing, it opens the
 * store for that package. Otherwise it builds a targeted intent for each matching installed
 * activity and offers them in a chooser; failures are logged rather than thrown.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultShare extends AbstractShare {

	private static final String LOG_TAG = "DefaultShare";

	private List<ShareServiceFactory.ShareServiceEnum> _applications;

	public DefaultShare(Activity parent) {
		super(parent);
		_applications = new ArrayList<ShareServiceFactory.ShareServiceEnum>();
	}

	public void addShareService(ShareServiceFactory.ShareServiceEnum app) {
		_applications.add(app);
	}

	@Override
	public void post(CharSequence message, final CharSequence chooserMessage, final String mailMessage, final Uri localImageUri,
			final IShare.IShareCallback callback) {
		try {
			if (_applications.size() == 0) {
				final Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, chooserMessage);
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);
				if (localImageUri != null) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, localImageUri);
				}
				shareIntent.setType("text/plain");
				_activity.startActivity(shareIntent);
			} else if (_applications.size() == 1 && !isInstalled(_applications.get(0))) {
				startMarket(_applications.get(0).getPackageName());
			} else {
				final List<Intent> targetedShareIntents = new ArrayList<Intent>();
				final PackageManager pm = _activity.getPackageManager();
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				// Candidates are the activities that accept an image/jpeg send, and each one is
				// checked against every registered service.
				final List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
				if (!resInfo.isEmpty()) {
					for (final ResolveInfo resInfo2 : resInfo) {
						final ActivityInfo info = resInfo2.activityInfo;
						for (final ShareServiceFactory.ShareServiceEnum app : _applications) {
							final Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
							targetedShareIntent.setType("image/jpeg");

							// Matches when the lowercased package or activity class name contains
							// the service's package name, so one activity can yield one intent per
							// matching service.
							if ((info.packageName.toLowerCase().contains(app.getPackageName())) || (info.name.toLowerCase().contains(app.getPackageName()))) {
								if (app == ShareServiceFactory.ShareServiceEnum.FACEBOOK && !TextUtils.isEmpty(mailMessage)) {
									targetedShareIntent.setType("text/plain");
									// Reassigning the parameter makes mailMessage the text of this
									// intent and of every intent built after it in these loops.
									message = mailMessage;
								}

								targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message);
								targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, chooserMessage);

								if (localImageUri != null) {
									// The image is attached only when a file exists at the URI's
									// path.
									File image = new File(localImageUri.getPath());

									if (image.exists()) {
										targetedShareIntent.putExtra(Intent.EXTRA_STREAM, localImageUri);
									}
								}
								targetedShareIntent.setPackage(info.packageName);
								targetedShareIntents.add(targetedShareIntent);
							}
						}
					}
					// The first intent becomes the chooser's main target and the rest become
					// initial intents; when nothing matched, remove(0) throws and the generic
					// catch logs it at debug level.
					Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
					_activity.startActivity(chooserIntent);
				}
			}
		} catch (ActivityNotFoundException e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
		} catch (Exception ex) {
			Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "VM", "Exception while sharing object", ex);
		}
	}
}
