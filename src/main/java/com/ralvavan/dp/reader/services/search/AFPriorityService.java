package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.ArrayDeque;

/**
 * A service with a single worker thread that runs intents one at a time. Waiting intents are
 * ordered by the PRIORITY_REQUEST extra, where a lower value means a more urgent request.
 */
public abstract class AFPriorityService extends Service {

    /**
     * Priority for search
     */
    public final static String PRIORITY_REQUEST = "AndroidRalvavan.SearchRequest_Priority";

    /**
     * Default priority
     */
    public final static int PRIORITY_LOW = 3;
    /**
     * Medium priority
     */
    public final static int PRIORITY_MEDIUM = 2;
    /**
     * High priority
     */
    public final static int PRIORITY_HIGH = 1;

    private volatile Looper _serviceLooper;
    private volatile ServiceHandler _serviceHandler;
    private String _name;
    private boolean _redelivery;

    /**
     * variables for synchronize search
     */
    protected ArrayDeque<Message> _highMessages = new ArrayDeque<Message>();
    protected ArrayDeque<Message> _mediumMessages = new ArrayDeque<Message>();
    protected ArrayDeque<Message> _lowMessages = new ArrayDeque<Message>();
    protected boolean _highRequestReceived = false;
    private int _countSendMessage = 0;
    private Message _lastMessage;
    private int _startId;
    private boolean _serviceLauched;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }

        /**
         * Stop the service with the given start id
         * 
         * @param startIdArg
         *            , the start id to stop
         */
        public void stopHandler(int startIdArg) {
            stopSelf(startIdArg);
        }
    }

    public AFPriorityService(String name) {
        super();
        _name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + _name + "]");
        // This sets the default handler for all threads in the process, not only this
        // HandlerThread.
        HandlerThread.setDefaultUncaughtExceptionHandler(new NoCrashBoxException(this));
        thread.start();

        _serviceLooper = thread.getLooper();
        _serviceHandler = new ServiceHandler(_serviceLooper);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = _serviceHandler.obtainMessage();
        msg.arg1 = startId;
        // A request without a priority extra is treated as low priority.
        msg.arg2 = intent.getIntExtra(PRIORITY_REQUEST, PRIORITY_LOW);
        msg.obj = intent;

        ResultReceiver receiver = intent.getParcelableExtra("AndroidRalvavan.SearchRequest_ResultReceiver");
        // Code 3 is sent to the caller's receiver whenever a message is already in flight.
        if (receiver != null && _lastMessage != null) {
            receiver.send(3, null);
        }

        // The first request goes straight to the handler. Every later one waits in a priority
        // queue until addMessageInQueue is called.
        if (!_serviceLauched) {

            _serviceLauched = true;
            _startId = msg.arg1;
            _lastMessage = msg;
            _countSendMessage++;
            _serviceHandler.sendMessage(msg);
        }
        else {
            checkAndAddPriority(msg);

            // Nothing is in flight, so dispatch from the queues right away.
            if (_countSendMessage == 0) {
                addMessageInQueue();
            }
            else
            {
                Message message = Message.obtain(_lastMessage);

                // A copy of the in-flight message is put at the front of its own priority queue.
                // This happens when the new request's priority number is smaller (more urgent), so
                // the copy will run again before the other waiting messages of that priority.
                if (msg.arg2 < _lastMessage.arg2) {

                    _highRequestReceived = true;

                    if (_lastMessage.arg2 == PRIORITY_LOW) {
                        _lowMessages.addFirst(message);
                    }
                    else if (_lastMessage.arg2 == PRIORITY_MEDIUM) {
                        _mediumMessages.addFirst(message);
                    }
                    else if (_lastMessage.arg2 == PRIORITY_HIGH) {
                        _highMessages.addFirst(message);
                    }
                }
            }

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return _redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        _serviceLooper.quit();
    }

    /**
     * Provide this method to call for real implementation of onStart
     * 
     * @param intent
     *            The intent provide in onStart
     */
    protected abstract void onHandleIntent(Intent intent);

    public void setIntentRedelivery(boolean enabled) {
        _redelivery = enabled;
    }

    /**
     * Provide to add a message in queue.
     */
    protected void addMessageInQueue() {
        // Get the first entity in Deque (and each time we want a message that is deleted)
        Message message = null;
        
        // The counter never goes below zero, even if this is called more often than messages were
        // sent.
        _countSendMessage= _countSendMessage > 0 ? _countSendMessage-1 : 0;
        _lastMessage = null;
        
        if (_highMessages != null && _highMessages.size() > 0) {
            message = _highMessages.pollFirst();
        }
        else if (_mediumMessages != null && _mediumMessages.size() > 0) {
            message = _mediumMessages.pollFirst();
        }
        else if (_lowMessages != null && _lowMessages.size() > 0) {
            message = _lowMessages.pollFirst();
        }
        else {
            // With all queues empty, both stopSelf(startId) and stopSelf() are called.
            _serviceHandler.stopHandler(_startId);
        }

        if (message != null)
        {
            // arg2 holds the priority, not the start id, so _startId now receives a priority
            // value.
            _startId = message.arg2;
            _lastMessage = message;
            _countSendMessage++;
            _serviceHandler.sendMessage(message);
        }
        else
            stopSelf();

    }

    /**
     * Provide to add a message to correspond queue.
     */
    public void checkAndAddPriority(Message msg) {
        if (msg.arg2 == PRIORITY_HIGH) {
            _highMessages.add(msg);
        }
        else if (msg.arg2 == PRIORITY_MEDIUM) {
            _mediumMessages.add(msg);
        }
        else {
            _lowMessages.add(msg);
        }
    }

    /**
     * Provide to check if the same search is already in the queue.
     */
    public boolean alreadyInQueue(Intent intent) {

        boolean alreadyOne = false;
        String path = intent.getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");

        // Only the medium-priority queue is searched. If the intent has no document path extra,
        // path is null and matches no queued message.
        for (Message msg : _mediumMessages) {
            Intent msgIntent = (Intent) msg.obj;
            String msgPath = msgIntent.getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");
            if (!TextUtils.isEmpty(msgPath) && msgPath.equals(path)) {
                // a request for the same document path is already queued
                return true;
            }

        }

        return alreadyOne;
    }

}
