/*
 * Runs picture loaders one at a time, first in first out, on a single background thread, and holds
 * the caches the loaders fill. getInstance lazily builds the singleton, whose constructor starts a
 * daemon thread at lowest priority. execute appends a loader and wakes the thread, which sleeps on
 * its own monitor while the queue is empty. clearInstance drops pending loaders, asks the thread
 * to finish and forgets the instance. The next getInstance then starts a fresh queue with empty
 * caches.
 */
package com.ralvavan.playeranime;

import android.util.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class AFAveWorkQueue {
	private boolean isRunning = true;
	public Dictionary<String,byte[]> files;
	public Dictionary<String,char[]> fileKeys;
	final LinkedList<AFAveRunnablePictureLoader> _queue;
	final PoolWorker _thread = new PoolWorker();

	private static AFAveWorkQueue mInstance = null;

	public AFAveWorkQueue(){
		this.files = new Hashtable<String,byte[]>();
		this.fileKeys = new Hashtable<String,char[]>();
		this._queue = new LinkedList<AFAveRunnablePictureLoader>();
		_thread.setDaemon(true);
		_thread.setPriority(Thread.MIN_PRIORITY);
		_thread.start();
	}

	
	public static AFAveWorkQueue getInstance(){
		if (mInstance == null)
			mInstance = new AFAveWorkQueue();
		
		return mInstance;
	}
	
	public static void clearInstance(){
		if (mInstance != null){
			mInstance.cancelAll();
			mInstance.stopThread();
		}
		mInstance = null;
	}
	

	private class PoolWorker extends Thread {
		public PoolWorker() {
		}
		
		/**
		 * Waits on the thread object's monitor only while idle, and execute notifies through
		 * the same monitor.
		 */
		public void run() {
			Runnable r = null;
			while (isRunning) 
			{
				try {
					if (!_queue.isEmpty()) {
						synchronized (_queue)
						{
							try {
								// isEmpty was checked outside the lock, so the queue can be empty
								// by now; r then becomes null and nothing runs.
								r = _queue.removeFirst();
							} catch (NoSuchElementException e1) {
								r = null;
								Log.e("WorkQueue.PoolWorker", "removeFirst() => no such element Exception!");
							}
						}
						try {
							
							// Exceptions from a loader are logged so the worker keeps looping.
							if (r != null) r.run();
						} catch (Exception e) {
							Log.e("AFAveWorkQueue", e.toString());
							e.printStackTrace();
						}
					} else {

						// wait for an incoming task
						synchronized (this) {
							// The check is repeated under the monitor that execute and stopThread
							// notify on, so work or a stop that arrived earlier is seen rather
							// than waited for.
							if (isRunning && _queue.isEmpty()) wait();
						}
					}
				} catch (InterruptedException ignored) {
				}
			}
		}
	   
	}
	
	public void execute(AFAveRunnablePictureLoader r) {
		boolean alreadyIn = false;
		synchronized (_queue) {
			for (int i=0; i<_queue.size(); i++)
			{
				// Names are compared with ==, so only the same String reference counts as a
				// duplicate.
				if (_queue.get(i)._pictureNameToLoad==r._pictureNameToLoad) alreadyIn = true;
			}
			if (!alreadyIn) _queue.addLast(r);
		}
        synchronized (_thread) {
        	// notify any waiting threads that work is incoming
        	if (!alreadyIn) _thread.notify();
        }
	}
	
	public void cancelAll(){
		synchronized (_queue) {
			while (!_queue.isEmpty()){
				_queue.removeLast();
			}
		}
	}
	
	
	private void stopThread()
	{
		isRunning = false;
		_queue.clear();
		synchronized (_thread) {
        	// wake the worker so it can exit
        	_thread.notify();
        }
	}
}
