/*
 * Plays an animated Movie decoded from a raw resource, looping it by wall-clock time and drawing
 * it horizontally centred at the top. The resource id comes either from the int constructor or
 * from a "movie" XML attribute. The decoded movie is held through a SoftReference, and onDraw or
 * onMeasure decodes it again whenever it has been collected. After each draw an AsyncTask sleeps
 * about 100 ms and then invalidates the view, so the view keeps redrawing roughly ten times a
 * second while it is drawn.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.ref.SoftReference;

public class MovieView extends View {
    /**
     * This constructor takes the resource id as given, without the zero check that init performs.
     */
    public MovieView(Context context, int GAfileId) {
        super(context);
        this._resource = GAfileId;
    }

    private SoftReference<Movie> _movieRef;

    public MovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);

    }

    public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private int _resource;

    private void init(AttributeSet attrs) {
        int nbAttr = attrs.getAttributeCount();
        for (int i = 0; i < nbAttr; i++) {
            if ("movie".equals(attrs.getAttributeName(i))) {
                // Drops the first character of the raw value and parses the rest as a decimal int;
                // "@123" gives 123, and a remainder that is not digits throws
                // NumberFormatException.
                _resource = Integer.parseInt(attrs.getAttributeValue(i).substring(1));
                break;
            }
        }
        // A missing attribute or an id of 0 fails at construction time.
        if (_resource == 0) {
            throw new RuntimeException("movie resource not found");
        }
    }

    private long _startTime;

    @SuppressFBWarnings("ICAST_IDIV_CAST_TO_DOUBLE")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Movie movie;
        if (_movieRef == null || (movie = _movieRef.get()) == null) {
            movie = Movie.decodeStream(getContext().getResources().openRawResource(
                    _resource));
            _movieRef = new SoftReference<Movie>(movie);
        }

        long now = System.currentTimeMillis();
        // A zero start time means the view has not been drawn yet; the first draw sets it, and it
        // is never reset.
        if (_startTime == 0)   // first time
        {
            _startTime = now;
        }
        if (movie != null) {

            // Loops the playback by taking the elapsed time modulo the duration; a movie whose
            // duration is zero stays on its first frame.
            int relTime = (int) (now - _startTime);
            int duration = movie.duration();
            movie.setTime(duration > 0 ? relTime
                    % duration : 0);
            // Uses integer centring: a measured width of 500 and a movie width of 300 give x =
            // 100, and a movie wider than the view gives a negative x.
            movie.draw(canvas,
                    (this.getMeasuredWidth() - movie.width()) / 2,
                    0);
        }
        // A new task starts on every draw, and onPostExecute runs on the UI thread, where
        // invalidate triggers the next onDraw.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                MovieView.this.invalidate();
            }
        }.execute();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Movie movie;
        if (_movieRef == null || (movie = _movieRef.get()) == null) {
            movie = Movie.decodeStream(getContext().getResources().openRawResource(
                    _resource));
            _movieRef = new SoftReference<Movie>(movie);
        }

        int pref_w = 0;
        int pref_h = 0;


        if (movie != null) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);


            pref_w = widthSize;
            pref_h = heightSize;


            // EXACTLY keeps the spec size, UNSPECIFIED takes the movie size, and AT_MOST takes the
            // smaller value, so AT_MOST 400 with a 300-wide movie gives 300. A movie that fails to
            // decode measures 0x0.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                pref_w = movie.width();
            } else if (widthMode == MeasureSpec.AT_MOST) {
                pref_w = Math.min(widthSize, movie.width());
            }

            if (heightMode == MeasureSpec.UNSPECIFIED) {
                pref_h = movie.height();
            } else if (heightMode == MeasureSpec.AT_MOST) {
                pref_h = Math.min(heightSize, movie.height());
            }

        }

        setMeasuredDimension(pref_w, pref_h);
    }


}
