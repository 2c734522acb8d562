/*
 * Shows a progress screen while an UnzipTask extracts the archive named in the launching intent,
 * then finishes with a result. onCreate reads the paths and keep-target flag, builds the views,
 * acquires a wake lock, registers five listeners on the task and only then executes it. The start
 * listener turns the bar determinate on a 0–100 scale and the progress listener updates it;
 * completion returns RESULT_OK with the target and zip paths, an exception returns RESULT_CANCELED
 * with its message, and cancellation returns RESULT_CANCELED alone. Each ending path and onDestroy
 * call releaseLockOnce, so the single acquired wake lock is released once.
 */
package com.ralvavan.zip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.framework.R;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.WakeLockManager;

public class UnzipActivity extends Activity implements View.OnClickListener
{

    /**
     * used to specify Unzip path in a {@link Bundle}
     */
    public final static String EXTRA_TARGET_PATH = "targetPath";

    /**
     * used to specify the optional keep-target flag in a {@link Bundle}
     */
    public static final String EXTRA_OPT_KEEPTARGET = "keepTarget";

    /**
     * used to specify file path who will be unzip in a {@link Bundle}
     */
    public final static String EXTRA_TO_UNZIP_PATH = "ZipPath";

    /**
     * used to specify the unzip result path
     */
    public final static String EXTRA_RESULT = "result";

    /**
     * used to specify the unzip error message
     */
    public final static String EXTRA_RESULT_ERROR = "ResultError";
    
    public final static String EXTRA_RESULT_ZIP_PATH = "ZipPathResult";


    private String _zipPath;
    private String _targetPath;
    private boolean _keepTarget;

    private ProgressBar _progressBar;
    private TextView _progressTxt;
    private UnzipTask _unzipTask;
    /**
     * Guard flag, because completion, exception, cancel and onDestroy can all try to release the
     * wake lock.
     */
    private boolean _wakeLockReleased;

    private SimpleEvent _startUnzipEvent = new SimpleEvent()
    {

        @Override
        public void performed(Object sender)
        {
            // buildUi leaves the bar indeterminate; it switches to determinate only once the task
            // reports its start.
            _progressBar.setIndeterminate(false);
            _progressBar.setMax(100);
            _progressTxt.setText("0 %");
        }
    };

    private GenericEvent<SimpleProgress> _progressUnzipEvent = new GenericEvent<SimpleProgress>()
    {

        @Override
        public void performed(Object sender, final EventArgs<SimpleProgress> progress)
        {
            // Progress is posted with runOnUiThread so the bar and text are only touched on the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    _progressBar.setProgress(progress.getValue1().getProgress());
                    _progressTxt.setText(progress.getValue1().getProgress() + " %");
                }
            });
        }
    };

    private GenericEvent<String> _completeUnzipEvent = new GenericEvent<String>()
    {

        @Override
        public void performed(Object sender, EventArgs<String> args)
        {
        	UnzipActivity.this.releaseLockOnce();
        	
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, _targetPath);
            intent.putExtra(EXTRA_RESULT_ZIP_PATH, _zipPath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private GenericEvent<Exception> _exceptionUnzipEvent = new GenericEvent<Exception>()
    {

        @Override
        public void performed(Object sender, final EventArgs<Exception> event)
        {
        	runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
		        	UnzipActivity.this.releaseLockOnce();
					Intent intent = new Intent();
		            // Throwable.getMessage can be null, in which case the error extra is null.
		            intent.putExtra(EXTRA_RESULT_ERROR, event.getValue1().getMessage());
		            setResult(Activity.RESULT_CANCELED, intent);
		            finish();
				}
			});
        }
    };

    private SimpleEvent _cancelUnzipEvent = new SimpleEvent()
    {

        @Override
        public void performed(Object sender)
        {
        	runOnUiThread(new Runnable() {
				
				@Override
				public void run()
				{
		        	UnzipActivity.this.releaseLockOnce();
					setResult(Activity.RESULT_CANCELED);
		            finish();
				}
			});
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.utils_extracting);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, or getExtras returns null here; missing path keys just
        // yield null strings, and keep-target defaults to false.
        _zipPath = bundle.getString(EXTRA_TO_UNZIP_PATH);
        _targetPath = bundle.getString(EXTRA_TARGET_PATH);
        _keepTarget = bundle.getBoolean(EXTRA_OPT_KEEPTARGET, false);

        buildUi();
        
        // Acquired before the task runs so the lock covers the whole extraction.
        WakeLockManager.getInstance(getApplicationContext()).acquireWakeLock();

        _unzipTask = new UnzipTask(getApplicationContext(), _zipPath, _targetPath, false, _keepTarget);
        _unzipTask.addWeakCancelListener(_cancelUnzipEvent);
        _unzipTask.addWeakExceptionListener(_exceptionUnzipEvent);
        _unzipTask.addWeakStartListener(_startUnzipEvent);
        _unzipTask.addWeakProgressListener(_progressUnzipEvent);
        _unzipTask.addWeakCompleteListener(_completeUnzipEvent);
        // Executed only after every listener is registered, so no start, progress or end event is
        // reported before its listener exists.
        _unzipTask.execute();
    }

    /**
     * Synchronized so that checking and setting the flag is atomic and two callers cannot both
     * release the lock.
     */
    private synchronized void releaseLockOnce()
    {
        if (!_wakeLockReleased)
        {
            _wakeLockReleased = true;
            WakeLockManager.getInstance(getApplicationContext()).releaseWakeLock();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (_unzipTask != null)
        {
            // Stops an extraction still running when the activity goes away; if an end callback
            // already released the lock, the release call does nothing.
            _unzipTask.cancel(true);
            releaseLockOnce();
        }
        super.onDestroy();
    }

    private void buildUi()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        LinearLayout content = (LinearLayout) inflater.inflate(R.layout.progress_layout, null);
        _progressBar = (ProgressBar) content.findViewById(R.id.progressBar1);
        _progressBar.setIndeterminate(true);
        _progressTxt = (TextView) content.findViewById(R.id.textView2);
        // A blank placeholder until the start event writes "0 %".
        _progressTxt.setText(" ");
        Button bCancel = (Button) content.findViewById(R.id.cancelButton);
        bCancel.setOnClickListener(this);
        setContentView(content);
    }

    @Override
    public void onClick(View v)
    {
        // only the cancel button is handled
        if (v.getTag().toString().contentEquals("cancel"))
        {
            // Disabled so the cancel request is sent at most once.
            v.setEnabled(false);
            _unzipTask.cancel(true);
        }
    }

}
