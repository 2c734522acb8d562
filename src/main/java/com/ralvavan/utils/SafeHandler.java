/*
 * Runs runnables on the main thread, directly when already on it and otherwise by posting to a
 * main-looper handler. post returns at once, while postAndWait and postAndWaitInUI block the
 * caller until the posted work finishes, using a WaitRunnable as the monitor. post, postAndWait
 * and removeCallbacks share one lazily created handler, so removeCallbacks cancels only work
 * queued through those two.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler {

	private final static String LOG_TAG = "SafeHandler";

	private static class SafeHandlerHolder {
		private final static SafeHandler sInstance = new SafeHandler();
	}

    private Handler _handler;

    private SafeHandler() {
    }

    public static SafeHandler getInstance() {
		return SafeHandlerHolder.sInstance;
	}

	public Handler createHandler() {
		Looper looper;
		// A thread without a looper, such as a plain worker thread, gets a main-thread handler.
		if ((looper = Looper.myLooper()) == null)
			looper = Looper.getMainLooper();
		return new Handler(looper);
	}

	public synchronized void post(Runnable runnable) {
		// On the main thread the runnable runs inline, ahead of any messages already queued.
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else {
            if (_handler == null) {
                _handler = createUIHandler();
            }

			_handler.post(runnable);
		}
	}

	private static class WaitRunnable implements Runnable {

		boolean _done;
		final Runnable _process;

		WaitRunnable(Runnable process) {
			this._process = process;
		}

		@Override
		public void run() {
			try {
				_process.run();
			} catch (Exception e) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			} finally {
				// Setting the flag and notifying under the monitor the waiter holds prevents a
				// missed wakeup, and finally releases the waiter even when the process throws.
				synchronized (this) {
					_done = true;
					notifyAll();
				}
			}
		}

		boolean isDone() {
			return _done;
		}
	}

	public void postAndWait(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else {
			WaitRunnable waitRunnable = new WaitRunnable(runnable);
			try {
                if (_handler == null) {
                    _handler = createUIHandler();
                }

				_handler.post(waitRunnable);

				synchronized (waitRunnable) {
					// The loop covers spurious wakeups and skips waiting when the work finished
					// before this point.
					while (!waitRunnable.isDone())
						waitRunnable.wait();
				}
			} catch (InterruptedException e) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			}
		}
	}

	/**
	 * Should be the same thing as {@link SafeHandler#postAndWait} except that you are sure to run the {@code runnable} method in UI
	 * 
	 * @param runnable Runnable method triggered
	 */
	public void postAndWaitInUI(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else {
			WaitRunnable waitRunnable = new WaitRunnable(runnable);
			try {
                createUIHandler().post(waitRunnable);

				synchronized (waitRunnable) {
					while (!waitRunnable.isDone())
						waitRunnable.wait();
				}
			} catch (InterruptedException e) {
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
			}
		}
	}

	public Handler createUIHandler() {
		return new Handler(Looper.getMainLooper());
	}

    public void removeCallbacks(final Runnable runnable) {
        if (_handler != null) {
            _handler.removeCallbacks(runnable);
        }
    }
}
