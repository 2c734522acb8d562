package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.IOException;

public class DialogUtils {

	/**
	 * Loads the raw HTML resource synchronously; IOException from the load propagates before any
	 * dialog is shown.
	 */
	public static void createHtmlDialog(Context context, String title, int ressourceId) throws IOException {
		AlertDialog.Builder licenseDialog = new AlertDialog.Builder(context);
		WebView htmlWebView = new WebView(context);
		htmlWebView.loadDataWithBaseURL(null, ResourceUtils.loadRawResourceString(context.getResources(), ressourceId), "text/html", "utf-8", null);
		licenseDialog.setView(htmlWebView);
		licenseDialog.setTitle(title);
		licenseDialog.setPositiveButton("OK", null);
		Dialog dial = licenseDialog.show();
		dial.setCanceledOnTouchOutside(true);

	}

	public static void showSimpleDialog(Context context, int iconRessourceId, String title, String message,
			final Runnable onCloseRunnable) {
		// -1 for theme means the default builder without a theme.
		showSimpleDialog(context, -1, iconRessourceId, title, message, onCloseRunnable);
	}

	public static void showSimpleDialog(final Context context, final int theme, final int iconRessourceId, final String title,
			final String message, final Runnable onCloseRunnable) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder dialog = null;
				// -1 is the sentinel for no theme and, below, for no icon.
				if (theme != -1)
					dialog = new AlertDialog.Builder(context, theme);
				else
					dialog = new AlertDialog.Builder(context);
				dialog.setCancelable(true);
				if (iconRessourceId != -1)
					dialog.setIcon(iconRessourceId);
				if (title != null)
					dialog.setTitle(title);
				dialog.setMessage(message);
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (onCloseRunnable != null)
							onCloseRunnable.run();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (onCloseRunnable != null)
							onCloseRunnable.run();
					}
				});
				Dialog dial = dialog.show();
				dial.setCanceledOnTouchOutside(true);
			}
		};

		// Non-Activity contexts build the dialog on the calling thread, which must then be the UI
		// thread.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(run);
		} else {
			run.run();
		}
	}

	/**
	 * Show a dialog with two buttons (cancel/ ok)
	 * @param context current
	 * @param iconRessourceId (pass -1 if there is no icon)
	 * @param title of the diago
	 * @param message to be shown (if null, tag must be a view, it will be used as the content view of the dial)
	 * @param textPositiveButton (pass "OK" to use this value)
	 * @param textNegativeButton (pass "Cancel" to use this value)
	 * @param listener a simple question listener to detect which button has been clicked
	 * @param tag will be return as this in the callback of the simple question lsitener
	 */
	public static AlertDialog showSimpleQuestionDial(final Context context, final int iconRessourceId, final String title,
			final String message, final String textPositiveButton, final String textNegativeButton,
			final SimpleQuestionListener listener, final Object tag) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(true);
		if (iconRessourceId != -1)
			dialog.setIcon(iconRessourceId);
		// Unlike showSimpleDialog, title is always set, so null gives an empty title.
		dialog.setTitle(title);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null)
					listener.dialogCancelled(tag);

			}
		});
		// Message or custom view
		if (message != null) {
			dialog.setMessage(message);
		} else if (tag instanceof View) {
			dialog.setView((View) tag);
		} else {
			throw new RuntimeException(
					"Couldn't determine appropriate content for SimpleQuestionDial "
					+ " (question == null and userTag not instanceof View)");
		}

		// A null negative label leaves a single-button dialog; cancel and back still report
		// through dialogCancelled.
		if (textNegativeButton != null) {
			dialog.setNegativeButton(textNegativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Dismiss runs before the listener, so the listener sees the dialog already
					// closed.
					dialogInterface.dismiss();
					if (listener != null)
						listener.dialogResponse(false, tag);
				}
			});
		}
		dialog.setPositiveButton(textPositiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				if (listener != null)
					listener.dialogResponse(true, tag);
			}
		});

		Dialog dial = dialog.show();
		dial.setCanceledOnTouchOutside(true);
		return (AlertDialog) dial;
	}

	/**
	 * Show a dialog with two buttons (cancel/ ok)
	 * @param context current
	 * @param theme of the Dial
	 * @param iconRessourceId (pass -1 if there is no icon)
	 * @param title of the diago
	 * @param message to be shown (if null, tag must be a view, it will be used as the content view of the dial)
	 * @param textPositiveButton (pass "OK" to use this value)
	 * @param textNegativeButton (pass "Cancel" to use this value)
	 * @param listener a simple question listener to detect which button has been clicked
	 * @param tag will be return as this in the callback of the simple question lsitener
	 */
	@SuppressLint("NewApi")
	public static AlertDialog showSimpleQuestionDial(final Context context, final int theme, final int iconRessourceId,
			final String title, final String message, final String textPositiveButton, final String textNegativeButton,
			final SimpleQuestionListener listener, final Object tag) {
		// Always passes the theme, so -1 is not treated as no theme here.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, theme);
		dialog.setCancelable(true);
		if (iconRessourceId != -1)
			dialog.setIcon(iconRessourceId);
		dialog.setTitle(title);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null)
					listener.dialogCancelled(tag);

			}
		});

		// Message or custom view
		if (message != null) {
			dialog.setMessage(message);
		} else if (tag instanceof View) {
			dialog.setView((View) tag);
		} else {
			throw new RuntimeException(
					"Couldn't determine appropriate content for SimpleQuestionDial "
					+ " (question == null and userTag not instanceof View)");
		}

		if (textNegativeButton != null) {
			dialog.setNegativeButton(textNegativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					if (listener != null)
						listener.dialogResponse(false, tag);
				}
			});
		}
		dialog.setPositiveButton(textPositiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				if (listener != null)
					listener.dialogResponse(true, tag);
			}
		});

		AlertDialog dial = dialog.show();
		dial.setCanceledOnTouchOutside(true);
		return dial;
	}

	public static void showSimpleQuestionDial(final Context context, final int iconRessourceId, final String title,
			final String message, final String textPositiveButton, final String textNegativeButton,
			final SimpleQuestionListener listener) {
		showSimpleQuestionDial(context, iconRessourceId, title, message, textPositiveButton, textNegativeButton,
				listener, null);
	}

	/**
	 * Shows a question dialog using the given view as its content, resizing it for the soft keyboard.
	 * @param context
	 * @param inflatedView
	 * @param title
	 * @param textPositiveButton
	 * @param textNegativeButton
	 * @param listener
	 */
	public static void metaDataDialogue(Context context, View inflatedView, String title, String textPositiveButton,
			String textNegativeButton, SimpleQuestionListener listener) {
		// Passing null as message makes the view the dialog content through the tag rule.
		AlertDialog alertDialog = showSimpleQuestionDial(context, -1, title, null, textPositiveButton,
				textNegativeButton, listener, inflatedView);
		// Resize lets the content stay visible above the soft keyboard; the window exists because
		// the dialog is already shown.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}


	public interface SimpleQuestionListener {

		void dialogResponse(boolean positive,  Object tag);

		void dialogCancelled(Object tag);

	}

}
