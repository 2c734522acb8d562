package com.android.volley;

import android.os.Handler;

import com.ralvavan.dp.connection.error.VolleyConnectionError;
import com.ralvavan.utils.service.error.ConnectionError;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Random;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Emulation class extending a PriorityBlockingQueue.<br>
 * use for debugging.
 *
 */
@SuppressFBWarnings("MS_SHOULD_BE_FINAL")
public class EmulationPriorityBlockingQueue extends PriorityBlockingQueue<Request<?>>
{
    /**
     * Created on the thread that first loads the class, and needs a Looper there; delayed
     * runnables run on that thread.
     */
    private static final Handler sHandler = new Handler();
    public static boolean EMULATE_ENABLE = false;
    public static int EMULATE_DELAY = 1000;
    /**
     * Share of requests that get an emulated error, from 0 to 1; 0.70 means about 70%.
     */
    public static float ERROR_EMU_RATE = 0.70f;

    private Random _randomNumber;
    private ResponseDelivery _delivery;

    public EmulationPriorityBlockingQueue() {
        _randomNumber = new Random();
    }

    /**
     * When emulation is enabled, either posts an emulated error for the request
     * or enqueues it after {@link #EMULATE_DELAY} ms; otherwise enqueues it directly.
     * @param request the request to enqueue
     */
    @Override
    public void put(final Request request)
    {
        if(EMULATE_ENABLE){
            if(isRandom(request)){
                request.addMarker("emulated-error (+" + EMULATE_DELAY + "ms)");
                // An emulated error is never put on the queue, so no dispatcher ever sees that
                // request.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // setDelivery must be called before emulation is on, or this throws a
                        // NullPointerException when the runnable runs.
                        _delivery.postError(request, new VolleyConnectionError(createCustomError("Emulated random error, error rate="+(ERROR_EMU_RATE * 100)+"%, sleep="+ EMULATE_DELAY +"ms")));
                    }
                }, EMULATE_DELAY);
            } else if(EMULATE_DELAY > 0){
                request.addMarker("emulated-delay (+" + EMULATE_DELAY + "ms)");
                // The request is only enqueued once the delay has passed, so it waits in the
                // handler and not in the queue.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        EmulationPriorityBlockingQueue.super.put(request);
                    }
                },EMULATE_DELAY);
            } else {
                super.put(request);
            }
        } else {
            super.put(request);
        }
    }

    private ConnectionError createCustomError(String errorMessage){
        return new ConnectionError(ConnectionError.ConnectionErrorType.UnknownError, errorMessage, 99999);
    }

    /**
     * @param request Not used
     * @return Boolean, defines if an emulated error should be raised
     */
    private boolean isRandom(Request request){
        // nextFloat is in [0, 1), so with a rate of 0.70 this is true when the value is above
        // 0.30, about 70% of the time.
        return _randomNumber.nextFloat() > 1 - ERROR_EMU_RATE;
    }

    public ResponseDelivery getDelivery()
    {
        return _delivery;
    }

    /**
     * @param delivery Delivery used to post emulated errors
     */
    public void setDelivery(ResponseDelivery delivery)
    {
        _delivery = delivery;
    }

}
