package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;

/**
 * Class which allows to get the correct activity for a given issue, in a task
 */
public class ReaderFactoryTask extends Task<String[], SimpleProgress, String[]> implements IReaderFactory.EventsListener<Intent> {

    private IReaderFactory _factory;
    private Context _context;
    private TaskInfo _taskInfoTag;
    private Exception _resolutionException;
    private boolean _resolved;

    /**
     * Instantiates a new task resolving the reader activity intent for a document
     *
     * @param context     The current context
     * @param docPath     The path of the document
     * @param androidHash the android hash
     * @param issueID     The issue ID
     * @param taskInfo    TaskInfo which stores the intent
     */
    public ReaderFactoryTask(Context context, String docPath, String androidHash, String issueID, TaskInfo taskInfo) {
        super();
        this._context = context;
        this._taskInfoTag = taskInfo;
        this._factory = new ReaderFactory(_context, docPath);
        this._factory.putExtraIntegrityInfo(androidHash, issueID);
        setProgressWeight(0.01);
    }

    @Override
    protected String[] process(String[] params) throws Exception {
        _factory.start(this);
        // Blocks this task thread until a listener callback marks the resolution as done and
        // notifies on the factory; the flag keeps a notify sent before this wait from being lost.
        synchronized (_factory) {
            while (!_resolved) {
                _factory.wait();
            }
        }
        if (_resolutionException != null) {
            throw _resolutionException;
        }
        // The result travels through the TaskInfo intent, not through the return value.
        return null;
    }

    @Override
    public void onDocTypeDetermined(Intent intent) {
        // use the private reader activity instead of the public one
        if (intent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity")) {
            intent.setClassName(_context, "com.ralvavan.dp.reader.ReaderPrivateActivity");
        }
        _taskInfoTag.setIntentCompleted(intent);
        synchronized (_factory) {
            _resolved = true;
            _factory.notify();
        }
    }

    @Override
    public void onDocTypeDeterminationException(Exception e) {
        this._resolutionException = e;
        synchronized (_factory) {
            _resolved = true;
            _factory.notify();
        }
    }
}
