/*
 * Moves the viewer's _translate from a start value to a target on a separate thread, with
 * quadratic ease-in-out. Each pass waits 25 ms, computes the eased value for progress d and posts
 * an update to the viewer's handler, which sets _translate and calls display(). d grows by _speed
 * until it passes 1.001, so a step of 0.1 gives about eleven frames. stopAnimation ends the loop
 * at its next check, and the end callback is posted after the loop however it ended.
 */
package com.ralvavan.playeranime.imageviewer;

public class AFAveImageViewerAnimation
{

    private int _from, _to;
    private int _currentValue = 0;

    private float _speed;// progress step per frame, from 0 to 1

    private boolean _isRunning;

    private Runnable onAnimationEnd = null;
    private AFAveImageViewer _mContext;

    public static final float DEFAULT_SPEED = 0.1f;

    public AFAveImageViewerAnimation(AFAveImageViewer context, int from, int to, float speed) {
        super();
        this.setContext(context);
        this._from = from;
        this._currentValue = _from;
        this._to = to;
        this._speed = speed;
        _isRunning = false;
    }

    public void startAnimation() {
        if (!_isRunning) {
            _isRunning = true;
            new Thread(new Runnable() {

                public void run() {
                    playAnimation();
                }
            }).start();
        }
    }

    public void stopAnimation() {
        _isRunning = false;
    }

    private synchronized void playAnimation() {
        float d = 0;
        while (d < 1.001f && _isRunning) {
            try {
                wait(25); // wait between frames
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The posted update reads _currentValue when it runs, so it may show a later frame's
            // value.
            _currentValue = (int) easeInOutQuad(d, _from, _to - _from, 1f);
            d += _speed;

            // It's mandatory to launch this call in the context of the initial thread (UI) :
            // Otherwise, the android system won't make further display.
            getContext()._myHandler.post(new Runnable() {

                public void run() {
                    getContext()._translate = _currentValue;
                    getContext().display();
                }
            });
        }
        _isRunning = false;

        if (onAnimationEnd != null) {
            getContext()._myHandler.post(onAnimationEnd);
        }
    }

    public Runnable getOnAnimationEnd() {
        return onAnimationEnd;
    }

    public void setOnAnimationEnd(
            Runnable onAnimationEnd) {
        this.onAnimationEnd = onAnimationEnd;
    }

    public AFAveImageViewer getContext() {
        return _mContext;
    }

    public void setContext(AFAveImageViewer _context) {
        this._mContext = _context;
    }

    /**
     * Standard quadratic ease-in-out: the first half speeds up and the second slows down. Example
     * with b=0, c=-300, d=1 at t=0.5: t becomes 1, the second branch gives -c/2*(0-1) = c/2 =
     * -150, halfway.
     */
    public static float easeInOutQuad(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) {
            return c / 2 * t * t + b;
        }
        return -c / 2 * ((--t) * (t - 2) - 1) + b;
    }
}
