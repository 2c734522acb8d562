/*
 * Shows the reflow reader in a full-screen WebView, and the page calls back into the app through a
 * ReflowWebJavascriptInterface registered as "Android". onCreate reads the launch extras and
 * builds the WebView and a spinner overlay. For engine type 0 it extracts a bundled htmlengine.zip
 * on an UnzipThread and loads that reader.html once extraction succeeds; for any other type it
 * loads an engine folder through the app's reflow_provider content URI. SharedPreferences under
 * PREF_NAME carry the engine version and the unzip-started and unzip-ended flags between that
 * thread, the UI thread and later launches. On back, the target id chosen in the page is returned
 * to the caller as the activity result.
 */
package com.ralvavan.dp.reader.reflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.JsonExplorer;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * To display the reflow transition between Strip & Reflow<br> The activity uses a WebView to
 * display the reader.html page of the HTML engine<br>
 * 
 * @see ReflowWebJavascriptInterface
 */
public class ReflowWebViewActivity extends Activity
{
	protected static final String REFLOW_WEBVIEW_TAG = "ReflowWebViewActivity";
	private WebView _reflowWebView;
	private FrameLayout _spinnerFL;
	/**
	 * Runs _unzipRunnable, and its stop flag also ends that runnable's loop.
	 */
	private UnzipThread _unzipThread;
	/**
	 * Set by unzipHtmlEngine to the files directory plus /htmlengine/ and read by the static
	 * UnzipThread code, so checkUnzipServerFiles needs unzipHtmlEngine to have run first.
	 */
	private static String HTML_ENGINE_PATH;
	private Runnable _unzipRunnable;

	/**
	 * Stored under PREF_HTML_ENGINE_VERSION after a successful unzip; any other stored value,
	 * including the default "-1", makes checkUnzipServerFiles extract the bundled zip again.
	 */
	public static final String HTML_ENGINE_VERSION = "0";
	public static final String READER_REFLOW_ENGINE_URL = "file:///android_asset/reflowEngine/reader.html";

	public static final int REQUEST_CODE = 7000;

	// Extra keys when initializing reflow
	public static final String EXTRA_TARGET_ID = "ExtraTargetId";
	public static final String EXTRA_SCENE_ID = "ExtraSceneId";
	public static final String EXTRA_ISSUE_FILE_PATH = "ExtraIssueFilePath";
	public static final String EXTRA_ISSUE_FOLDER_PATH = "ExtraIssueFolderPath";
	public static final String EXTRA_TEMPLATES_FOLDER_PATH = "ExtraTemplateFolderPath";
	public static final String EXTRA_CUSTOM_SHARE = "ExtraCustomShare";

	public static final String EXTRA_ENGINE_FOLDER_PATH = "EnginePath";
	public static final String EXTRA_ENGINE_TYPE = "EngineType";

	public static final String PREF_HTML_ENGINE_VERSION = "prefHTMLEngineVersion";
	public static final String PREF_NAME = "ReaderReflowEnginePref";
	/**
	 * True while the zip is being extracted and false once extraction finishes or fails; the UI
	 * thread loads reader.html only when it is false.
	 */
	public static final String PREF_UNZIP_STARTED = "UnzipStarted";
	/**
	 * Reset to false at each launch before the check, then set true when extraction ends either
	 * way; when it is true at check time, checkUnzipServerFiles reports the engine as available.
	 */
	private static final String PREF_UNZIP_ENDED = "UnzipEnded";

	private ReflowWebJavascriptInterface _reflowWebJavascriptInterface;
	private String _reflowTargetId;
	private String _sceneId;

	private String _jsonPath;
	private String _folderPath;
	private String _templatePath;
	private String _enginePath;
	/**
	 * 0 selects the bundled zip engine and any other value loads _enginePath through the content
	 * provider; it stays 0 when the extra or the whole intent is missing.
	 */
	private int _engineType;
	/**
	 * Fully qualified name of a CustomShare class that shareContent builds by reflection; null or
	 * empty keeps the default share.
	 */
	private String _customShareClass;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null)
		{
			_reflowTargetId = intent.getStringExtra(EXTRA_TARGET_ID);
			_sceneId = intent.getStringExtra(EXTRA_SCENE_ID);
			_jsonPath = intent.getStringExtra(EXTRA_ISSUE_FILE_PATH);
			_folderPath = intent.getStringExtra(EXTRA_ISSUE_FOLDER_PATH);
			_templatePath = intent.getStringExtra(EXTRA_TEMPLATES_FOLDER_PATH);

			_enginePath = intent.getStringExtra(EXTRA_ENGINE_FOLDER_PATH);
			_engineType = intent.getIntExtra(EXTRA_ENGINE_TYPE, 0);

			_customShareClass = intent.getStringExtra(EXTRA_CUSTOM_SHARE);
		}
		// The WebView must exist before the spinner overlay can be added on top of it in
		// unzipHtmlEngine.
		buildWebView();
		buildSpinner();
		if (_engineType == 0)
		{
			unzipHtmlEngine();
		}
		else
		{
			String applicationPackage = getApplicationContext().getPackageName();
			_reflowWebView.loadUrl("content://" + applicationPackage + ".reflow_provider/" + _enginePath);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void buildWebView()
	{
		_reflowWebView = new WebView(this);
		_reflowWebView.clearCache(true);
		setContentView(_reflowWebView);
		_reflowWebJavascriptInterface = new ReflowWebJavascriptInterface(this);
		// Page script reaches the interface as window.Android, and onBackPressed and setResult
		// later read the notification and target it records.
		_reflowWebView.addJavascriptInterface(_reflowWebJavascriptInterface, "Android");
		WebViewHTML5Configuration.applyHTML5Configuration(_reflowWebView);
		WebSettings webSettings = _reflowWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}

		_reflowWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm)
			{
				// Routes page console output to logcat; returning true marks the message as
				// handled by the app.
				Log.d(REFLOW_WEBVIEW_TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				return true;
			}
		});
	}

	/**
	 * Builds, but does not attach, a translucent grey full-screen overlay with a centred message
	 * above a 55 dp progress bar; unzipHtmlEngine adds it over the WebView and removes it when
	 * extraction finishes.
	 */
	private void buildSpinner()
	{
		TextView progressTV = new TextView(this);
		progressTV.setText("Please wait! loading contents is in progress...");
		progressTV.setTextColor(Color.BLACK);
		progressTV.setPadding(20, 20, 20, 20);
		progressTV.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		baseParams.gravity = Gravity.CENTER;
		progressTV.setLayoutParams(baseParams);

		ProgressBar progressBar = new ProgressBar(this);
		baseParams = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(55), Pixels.convertDipsToPixels(55));
		baseParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(baseParams);

		LinearLayout subLL = new LinearLayout(this);
		subLL.setOrientation(LinearLayout.VERTICAL);
		subLL.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		subLL.addView(progressTV);
		subLL.addView(progressBar);

		_spinnerFL = new FrameLayout(this);
		_spinnerFL.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.NO_GRAVITY));
		_spinnerFL.setBackgroundColor(Color.argb(100, 87, 87, 87));
		_spinnerFL.addView(subLL);
	}

	@Override
	public void onBackPressed()
	{
		// A non-null notification other than "exit" asks the page to run its exit transition
		// first, and a null notification skips it; super.onBackPressed still runs in both branches
		// below.
		if (_reflowWebJavascriptInterface.getNotification()!= null && !_reflowWebJavascriptInterface.getNotification().equalsIgnoreCase("exit"))
		{
			exitReflow();
		}
		// A result is set only when a target id was present, so a caller that launched without one
		// gets no OK result.
		if (_reflowTargetId != null)
		{
			setResult();
			super.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Assign the _reflowTargetId to be able to send it back to the other
	 * activity
	 * 
	 */
	public void setResult()
	{
		// Overloads Activity.setResult: the target recorded by the JavaScript interface replaces
		// the field, even when it is null, and is then sent back under EXTRA_TARGET_ID.
		if (_reflowWebJavascriptInterface != null)
		{
			_reflowTargetId = _reflowWebJavascriptInterface.getReflowTarget();
			Intent intent = new Intent();

			intent.putExtra(EXTRA_TARGET_ID, _reflowTargetId);
			setResult(Activity.RESULT_OK, intent);
		}
	}

	/**
	 * To setup reflow with the intent data
	 */
	public void loadReflow()
	{
		// Each argument is quoted by toJavascriptString, so a path such as a"b reaches the page as
		// "a\"b" instead of breaking the call.
		String javascriptMethod = "AF.reader.execute('loadIssue'," + toJavascriptString(_jsonPath) + " , "
				+ toJavascriptString(_templatePath) + " , " + toJavascriptString(_reflowTargetId) + ")";
		AQViewUtils.evaluateJavascript(_reflowWebView, javascriptMethod);
	}

	/**
	 * Builds a quoted JavaScript string literal holding the given value
	 */
	private static String toJavascriptString(String value)
	{
		// String.valueOf turns null into the text null, so a missing extra arrives as the string
		// "null" and not as a JavaScript null; Gson escapes quotes, backslashes and control
		// characters.
		return new Gson().toJson(String.valueOf(value));
	}

	/**
	 * To start transition between reflow and strip
	 */
	private void exitReflow()
	{
		AQViewUtils.evaluateJavascript(_reflowWebView, "AF.reader.execute('exitReader')");
	}

	/**
	 * Accepts either a JSON string from old page calls or a Map of strings from new ones, takes
	 * subject, body, url and image from it, and keeps a JSON form for a custom handler. A
	 * CustomShare handler that returns true suppresses the default share. Otherwise facebook,
	 * twitter or mail, matched ignoring case, go through DefaultShare, and any other media type
	 * does nothing.
	 */
	public void shareContent(String mediaType, Object params)
	{

		String subject = "";
		String text1 = "";
		String url = "";
		String mediaUrl = "";
		boolean overrideDefaultShare = false;
		String jsonContent = "";
		// handle old share js call
		if (params instanceof String)
		{
			JsonElement parentJson = null;
			// A malformed string is only logged: parentJson stays null and is still handed to
			// JsonExplorer.
			try
			{
				JsonParser parser = new JsonParser();
				parentJson = parser.parse((String) params);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			JsonExplorer jsonExplorer = new JsonExplorer(parentJson);
			subject = jsonExplorer.optString("subject", "");
			text1 = jsonExplorer.optString("body", "");
			url = jsonExplorer.optString("url", "");
			mediaUrl = jsonExplorer.optString("image", "");
			jsonContent = (String) params;
		}
		// handle new share js call
		else if (params instanceof Map)
		{
			@SuppressWarnings("unchecked")
			Map<String, String> shareContentObject = (Map<String, String>) params;
			if (shareContentObject.containsKey("subject"))
			{
				subject = shareContentObject.get("subject");
			}
			if (shareContentObject.containsKey("body"))
			{
				text1 = shareContentObject.get("body");
			}

			if (shareContentObject.containsKey("url"))
			{
				url = shareContentObject.get("url");
			}
			if (shareContentObject.containsKey("image"))
			{
				mediaUrl = shareContentObject.get("image");
			}
			Gson gson = new Gson();
			// The map is serialised back to JSON, so a custom handler receives JSON text in both
			// cases.
			jsonContent = gson.toJson(shareContentObject);

		}
		if (!TextUtils.isEmpty(_customShareClass))
		{
			try
			{
				// Needs an accessible no-argument constructor; any failure here, including a class
				// that is not a CustomShare, falls back to the default share.
				CustomShare instance = (CustomShare) Class.forName(_customShareClass).getDeclaredConstructor()
						.newInstance();
				overrideDefaultShare = instance.onShareEvent(this, mediaType, jsonContent);
			}
			catch (Exception e)
			{
				overrideDefaultShare = false;
				e.printStackTrace();
			}
		}

		if (!overrideDefaultShare)
		{

			// Default sharing needs at least some body, subject or url; an image alone shares
			// nothing.
			if (!TextUtils.isEmpty(text1) || !TextUtils.isEmpty(subject) || !TextUtils.isEmpty(url) || !TextUtils.isEmpty(text1))
            {

				DefaultShare share = new DefaultShare(this);
				if (mediaType.equalsIgnoreCase("facebook"))
				{
					// the image is not shared on facebook when a url is given
					if (mediaType.equalsIgnoreCase("facebook") &&
						!TextUtils.isEmpty(url))
					{
						mediaUrl = "";
					}
					share.addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
					share.post(Html.fromHtml(text1), Html.fromHtml(subject), url, Uri.parse(mediaUrl), null);
				}
				else if (mediaType.equalsIgnoreCase("twitter"))
				{
					share.addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
					// Twitter gets plain strings, because toString on the parsed HTML drops the
					// markup, while Facebook and mail receive the styled Spanned text.
					share.post(Html.fromHtml(text1).toString(), Html.fromHtml(subject).toString(), url,
							Uri.parse(mediaUrl), null);
				}
				else if (mediaType.equalsIgnoreCase("mail"))
				{
					share.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
					share.post(Html.fromHtml(text1), Html.fromHtml(subject), url, Uri.parse(mediaUrl), null);
				}
			}
		}
	}

	/**
	 * To have the reflow target scene id when quitting reflow
	 * 
	 * @return Current Reflow target Id
	 */
	public String getReflowTargetId()
	{
		return _reflowTargetId;
	}

	/**
	 * To set the reflow target Id when coming back from another activity
	 * 
	 * @param reflowTargetId
	 */
	public void setReflowTargetId(String reflowTargetId)
	{
		_reflowTargetId = reflowTargetId;
	}

	private void unzipHtmlEngine()
	{
		// Init
		ReflowWebViewActivity.HTML_ENGINE_PATH = getApplicationContext().getFilesDir() + "/htmlengine/";

		// adding the spinner container to the web view to be displayed upon
		// install
		_reflowWebView.addView(_spinnerFL);

		// Init Html Engine shared preferences
		SharedPreferences htmlEnginePref = getSharedPreferences(ReflowWebViewActivity.PREF_NAME, MODE_PRIVATE);
		// Read before the flag is reset below, so it records whether the previous extraction
		// attempt had ended; the failure branch uses it to decide whether to give up and leave.
		final boolean isUnzipEnded = htmlEnginePref.getBoolean(PREF_UNZIP_ENDED, false);

		SharedPreferences.Editor htmlEnginePrefEdit = htmlEnginePref.edit();
		// Committed synchronously before the thread starts, so the first checkUnzipServerFiles
		// call cannot take the unzip-ended shortcut left by an earlier run.
		htmlEnginePrefEdit.putBoolean(ReflowWebViewActivity.PREF_UNZIP_ENDED, false);
		htmlEnginePrefEdit.commit();

		_unzipRunnable = new Runnable()
		{

			@Override
			public void run()
			{
				// The body runs once, because stopThread at its end stops the loop after a single
				// check.
				while (!_unzipThread.isStopped())
				{
					final boolean isreflowEngineAvailable = _unzipThread.checkUnzipServerFiles();
					if (isreflowEngineAvailable)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Loads the engine only when no extraction is marked in progress;
								// a successful unzip has just cleared this flag.
								if (!getSharedPreferences(ReflowWebViewActivity.PREF_NAME, MODE_PRIVATE).getBoolean(
										PREF_UNZIP_STARTED, false))
								{
									_reflowWebView.removeView(_spinnerFL);
									// Load reader.html inside the webview
									String applicationPackage = getApplicationContext().getPackageName();
									_reflowWebView.loadUrl("content://" + applicationPackage
											+ ".reflow_provider/" + HTML_ENGINE_PATH + "reader.html");
								}
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// On failure the reader is left only if the previous attempt had
								// ended; otherwise the spinner stays up.
								if (isUnzipEnded)
								{
									_reflowWebView.removeView(_spinnerFL);
									onBackPressed();
								}
							}
						});
					}
					_unzipThread.stopThread();
				}
			}
		};
		// Must be assigned before startThread, since the runnable reads _unzipThread as soon as it
		// runs.
		_unzipThread = new UnzipThread(_unzipRunnable, this);
		_unzipThread.startThread();
	}

	/**
	 * Worker thread for the engine extraction, whose AtomicBoolean stop flag gives the UI thread
	 * and the worker the same view of the running state.
	 */
	public static class UnzipThread extends Thread
	{

		private Context _context;
		private AtomicBoolean _stopUnzipThread;

		public UnzipThread(Runnable target, Context context)
		{
			super(target);
			_context = context;
			// Starts out stopped until startThread clears the flag.
			_stopUnzipThread = new AtomicBoolean(true);
		}

		/**
		 * Deletes everything below path depth-first and keeps going after a failed delete, but
		 * returns false if any delete failed; a path that is not a directory returns true
		 * untouched.
		 */
		public static boolean deleteDirectoryContent(String path)
		{
			boolean result = true;
			File rootFile = new File(path);

			if (rootFile.isDirectory())
			{
				for (File file : rootFile.listFiles())
				{
					if (file.isDirectory())
					{
						result &= deleteDirectoryContent(file.getAbsolutePath());
					}
					result &= file.delete();
				}
			}

			return result;
		}

		/**
		 * The root itself is removed only when all its content was, and a missing root counts as
		 * success.
		 */
		public static boolean deleteDirectory(String path)
		{
			boolean result = deleteDirectoryContent(path);
			if (result)
			{
				File rootFile = new File(path);
				if (rootFile.exists())
				{
					result = rootFile.delete();
				}
			}
			return result;
		}

		public void startThread()
		{
			// Cleared before start() so the runnable's first isStopped check already sees a
			// running thread.
			_stopUnzipThread.set(false);
			start();
		}

		public void stopThread()
		{
			_stopUnzipThread.set(true);
		}

		public boolean isStopped()
		{
			return _stopUnzipThread.get();
		}

		/**
		 * @return true: if the reflow engine is already available, has just been
		 *         unzipped, or the stream manager is not initialized<br> false: if
		 *         unzipping the reflow engine failed<br>
		 */
		public boolean checkUnzipServerFiles()
		{
			boolean result = false;
			SharedPreferences htmlEnginePref = _context.getSharedPreferences(ReflowWebViewActivity.PREF_NAME, 0);
			String htmlEngineVersion = htmlEnginePref.getString(ReflowWebViewActivity.PREF_HTML_ENGINE_VERSION, "-1");
			final boolean isUnzipEnded = htmlEnginePref.getBoolean(ReflowWebViewActivity.PREF_UNZIP_ENDED, false);
			SharedPreferences.Editor htmlEnginePrefEdit = htmlEnginePref.edit();
			File htmlEngine = new File(HTML_ENGINE_PATH);
			try
			{
				ZaveStreamManager zaveStreamManager = ZaveStreamManager.getInstance();
				// && binds tighter than ||, so either the engine exists locally or through
				// ZaveStreamManager with a matching stored version, or the unzip-ended flag alone,
				// returns true. With nothing stored the version defaults to "-1", which forces an
				// extraction.
				if ((htmlEngine.exists() || zaveStreamManager
						.remoteFileExists(htmlEngine.getPath())) && htmlEngineVersion.equals(HTML_ENGINE_VERSION) || isUnzipEnded)
				{
					return true;
				}
				else
				{
					try
					{
						// The flags are committed before any file is touched, so the UI thread
						// sees an extraction in progress.
						htmlEnginePrefEdit.putBoolean(ReflowWebViewActivity.PREF_UNZIP_STARTED, true);
						htmlEnginePrefEdit.putBoolean(ReflowWebViewActivity.PREF_UNZIP_ENDED, false);
						htmlEnginePrefEdit.commit();
						if (htmlEngine.exists() || zaveStreamManager.remoteFileExists(htmlEngine.getPath()))
						{
							// Removes an older or partial engine so its files cannot mix with the
							// new ones.
							FileUtils.deleteDirectory(HTML_ENGINE_PATH);
						}
						// The zip is read from the class loader as a resource, not from the assets
						// folder.
						ZipInputStream zipInputStream = new ZipInputStream(_context.getClassLoader().getResourceAsStream(
								"com/ralvavan/dp/reader/htmlengine/htmlengine.zip"));
						ZipEntry currentZipEntry;
						while ((currentZipEntry = zipInputStream.getNextEntry()) != null)
						{
							if(currentZipEntry.isDirectory())
							{
								File newDirectory = new File(HTML_ENGINE_PATH + currentZipEntry.getName());
							    if (!newDirectory.isDirectory())
							    {
							    	newDirectory.mkdirs();
							    }
							} else
							{
								// Each file entry is written under HTML_ENGINE_PATH by its stored
								// name; directory entries create their folders in the branch
								// above.
								FileOutputStream fOut = new FileOutputStream(HTML_ENGINE_PATH + currentZipEntry.getName());
								int size = 0;
								byte[] buffer = new byte[8192];
								// Copies in 8192-byte chunks until read reports no more bytes for
								// this entry.
								while ((size = zipInputStream.read(buffer)) > 0)
								{
									fOut.write(buffer, 0, size);
								}
								zipInputStream.closeEntry();
								fOut.close();
							}
						}
						zipInputStream.close();
						result = true;
						// The version and flags are stored only after every entry is written, so
						// an interrupted run is extracted again on the next launch.
						htmlEnginePrefEdit.putString(ReflowWebViewActivity.PREF_HTML_ENGINE_VERSION, HTML_ENGINE_VERSION);
						htmlEnginePrefEdit.putBoolean(ReflowWebViewActivity.PREF_UNZIP_STARTED, false);
						htmlEnginePrefEdit.putBoolean(ReflowWebViewActivity.PREF_UNZIP_ENDED, true);
						htmlEnginePrefEdit.commit();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// unzip failed: reset the state and remove the partial engine
						htmlEnginePrefEdit.putBoolean(ReflowWebViewActivity.PREF_UNZIP_STARTED, false);
						// The ended flag is set even on failure while result stays false, so the
						// caller treats the engine as missing.
						htmlEnginePrefEdit.putBoolean(ReflowWebViewActivity.PREF_UNZIP_ENDED, true);
						htmlEnginePrefEdit.commit();
						if (new File(HTML_ENGINE_PATH).exists())
						{
							UnzipThread.deleteDirectory(HTML_ENGINE_PATH);
						}
					}

				}
			}
			catch (NotInitializedException e)
			{
				// An uninitialised stream manager counts as success, so the UI thread goes on to
				// load reader.html.
				result = true;
				e.printStackTrace();
			}
			return result;
		}
	}
}
