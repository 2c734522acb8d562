/*
 * Runs a slice puzzle game inside a layout element. onPreload builds the chronometer actions and a
 * PartialImageView that shows a randomly chosen image, onLoad attaches that view and builds the
 * score action, and onStart zeroes the score in WAITING state. Generic actions are posted to the
 * handler, parsed, and dispatched by executeGenericParserResult to a settings change, a game start
 * or a score save, each gated by GameState. When the game view reports it is ready, a bitmap
 * translation is requested, then a scale-down animation swaps the image for the game view and a
 * scale-up animation starts play. When a game ends, the chronometer stops, the score grows unless
 * time ran out, and the finished or lose actions run.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.Scoreboard;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class LESlice extends LayoutElement<LESliceDescription> implements IGenActionExecutor<Map<String, String>>, SliceGameListener {
    
    /**
     * WAITING accepts start, saveScore and settings changes; PLAYING lets taps reach the strips
     * and lets the scale-up animation start play; SAVING_SCORE blocks all of these until the
     * scoreboard callback sets WAITING again.
     */
    private enum GameState {
        WAITING,
        PLAYING,
        SAVING_SCORE;
    }

    /**
     * Receives the on-screen bounds of this element, the model id, the image bitmap and a
     * runnable; that runnable is the only code here that starts the scale-down animation, so the
     * swap to the game view waits for a listener to run it.
     */
    public interface BitmapTranslationListener {
        void onTranslationRequest(Rect bounds, String id, Bitmap bitmap, Runnable runnable);
    }

    /**
     * Built with this instance so gestures reach onSingleTapUp; onDestroy sets it to null.
     */
    private LESliceEventWellListener _eventWell = new LESliceEventWellListener(this);

    /**
     * The {@link AbstractSliceGameView} instance used to play the game.
     */
    private AbstractSliceGameView _gameView;

    /**
     * The random instance to get randoms numbers.
     */
    private static final Random RANDOM = new Random();

    /**
     * The {@link PartialImageView} that will be used to display the model.
     */
    private PartialImageView _imageView;

    /**
     * The {@link GameState} instance.
     */
    private GameState _state;

    /**
     * Both animations report back to this element: the start of the scale-up launches play and the
     * end of the scale-down swaps in the game view.
     */
    private Animation _scaleDownAnimation;
    private Animation _scaleUpAnimation;

    /**
     * The current score of the users.
     */
    private int _score;

    /**
     * The action used to display the score (setText).
     */
    private AveGenAction _setScoreAction;

    /**
     * The current {@link LESliceDescription.SliceGameSettings} instance to use to determine the difficulty.
     */
    private LESliceDescription.SliceGameSettings _settings;

    /**
     * The action to use to start the chronometer.
     */
    private AveGenAction _startChronoAction;

    /**
     * The date when the game started.
     */
    private long _startTime;

    /**
     * The action to use to stop the chronometer.
     */
    private AveGenAction _stopChronoAction;

    public LESlice(Context context) {
        super(context);

        // Width stays at 1 while height goes between 1 and 0, pivoting on the vertical middle; the
        // scale-down waits 500 ms and each takes 175 ms, and fillAfter keeps the end frame.
        _scaleDownAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        _scaleUpAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        _scaleDownAnimation.setStartOffset(500);
        _scaleDownAnimation.setDuration(175);
        _scaleUpAnimation.setDuration(175);
        _scaleDownAnimation.setFillAfter(true);
        _scaleUpAnimation.setFillAfter(true);
        _scaleDownAnimation.setAnimationListener(this);
        _scaleUpAnimation.setAnimationListener(this);
    }

    /**
     * Sizes the image container to the element bounds, rounded to whole pixels, and picks an index
     * in [0, images.size()); an empty image list makes nextInt throw IllegalArgumentException.
     */
    private void initializeImageView() {
        Constants.Rect bounds = getBounds();
        int width = (int) Math.round(bounds.size.width);
        int height = (int) Math.round(bounds.size.height);
        this._imageView.setParentContainer(new Rect(0, 0, width, height));
        int imageIndex = RANDOM.nextInt(this._layoutElementDescription.getImages().size());
        this._imageView.setImageIndex(imageIndex);
    }

    @Override
    public void onLoad() {
        // onPreload already added the view, and adding a view that has a parent throws
        // IllegalStateException, so it is re-added only after removeAllViews has detached it.
        if (this._imageView.getParent() == null) {
            addView(this._imageView);
        }

        // Only the target is set here; the XML carrying the score text is rebuilt on each score
        // change.
        this._setScoreAction = new AveGenAction("setText");
        this._setScoreAction.setTypeId("setText");
        this._setScoreAction.setContentId(this._layoutElementDescription.getScore());
    }

    @Override
    public void onPreload() {
        // The name 812 must match the name written into the XML in onSliceGameStarted, where the
        // duration is filled in.
        this._startChronoAction = new AveGenAction(String.valueOf(812));
        this._startChronoAction.setTypeId("start");
        this._startChronoAction.setContentId(this._layoutElementDescription.getChronometer());

        this._stopChronoAction = new AveGenAction("resetSelection");
        this._stopChronoAction.setTypeId("resetSelection");
        this._stopChronoAction.setContentId(this._layoutElementDescription.getChronometer());

        // retrieve the default settings from the layout element to initialize
        // the PartialImageView
        int defaultSettingsIndex = this._layoutElementDescription.getDefaultSettingsIndex();
        // An index outside the settings list makes get throw.
        this._settings = this._layoutElementDescription.getGameSettings().get(defaultSettingsIndex);

        // The image view exists only from here on, so onLoad and initializeImageView depend on
        // onPreload having run first.
        this._imageView = new PartialImageView(getContext(), this._layoutElementDescription, this._settings);
        // An offset of 0 and a size of 1 show the whole image.
        this._imageView.setOffset(0.0f);
        this._imageView.setFinalSize(1.0f);
        this._imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this._imageView.setOrientation(this._layoutElementDescription.getOrientation());

        // choose random image and initialize final orientation/size
        initializeImageView();
        addView(this._imageView);
    }

    @Override
    public void onStart() {
        // Uses _setScoreAction, so onLoad must already have run.
        this._score = 0;
        this._state = GameState.WAITING;

        this._setScoreAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + this._score + "\"/></action>");
        performOnAveAction(this._setScoreAction);
    }

    @Override
    public void onPause() {
        // nothing to do here
    }

    @Override
    public void onUnload() {
        AveActionSetImageFileSource setImageFileSource = new AveActionSetImageFileSource();
        setImageFileSource.setFileSource(new FileSource());
        setImageFileSource.setContentId(_layoutElementDescription.getModel());

        performOnAveAction(setImageFileSource);

        if (this._gameView != null) {
            ViewGroup parent = (ViewGroup) this._gameView.getParent();
            if (parent != null) {
                parent.removeView(this._gameView);
            }
        }

        // Picks a fresh random image for the next showing; _state is left as it was.
        initializeImageView();
    }

    @Override
    public void onDestroy() {
        if (this._imageView != null) {
            ViewGroup parent = (ViewGroup) this._imageView.getParent();
            if (parent != null) {
                parent.removeView(this._imageView);
            }
        }

        if (this._gameView != null) {
            ViewGroup parent = (ViewGroup) this._gameView.getParent();
            if (parent != null) {
                parent.removeView(this._gameView);
            }
        }

        // After this, every lifecycle method that touches these fields would throw
        // NullPointerException.
        this._gameView = null;
        this._imageView = null;
        this._state = null;
        this._eventWell = null;
        this._scaleDownAnimation = null;
        this._scaleUpAnimation = null;
        this._score = 0;
        this._setScoreAction = null;
        this._settings = null;
        this._startChronoAction = null;
        this._startTime = 0;
        this._stopChronoAction = null;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    @Override
    public void executeGenAction(AveGenAction genericAction) {
        // Only the overload that takes a view is expected to be used.
        Log.e("LESlice", "Not expecting to go there. Generic Action : " + genericAction);
    }

    @Override
    public void executeGenAction(View view, final AveGenAction genericAction) {
        // Parsing runs later on the handler's thread, and GenActionDataParser calls back into
        // executeGenericParserResult.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                GenActionDataParser dataParser = new GenActionDataParser(genericAction);
                dataParser.setIGenActionExecutor(LESlice.this);
                dataParser.execute();
            }
        };

        _handler.post(runnable);
    }

    @Override
    public void executeGenericParserResult(AveGenAction action, List<Map<String, String>> dataResults) {
        // start and saveScore are ignored unless WAITING, and notifyEndOfLoop counts as a timeout
        // in any state; the _state checks need onStart to have run.
        if (action.getActionName().contentEquals("changeGameSettings")) {
            if (dataResults != null && dataResults.size() > 0) {
                Map<String, String> dataResult = dataResults.get(0);
                if (dataResult != null && dataResult.size() > 0) {
                    changeGameSettings(dataResult.get("settingsIndex"));
                }
            }
        }
        else if (action.getActionName().contentEquals("start") && this._state.equals(GameState.WAITING)) {
            startGame();
        }
        else if (action.getActionName().contentEquals("saveScore") && this._state.equals(GameState.WAITING)) {
            saveScore();
        }
        else if (action.getActionName().contentEquals("notifyEndOfLoop")) {
            //User lose
            onSliceGameEnded(GameEnding.TIMEOUT);
        }
        else {
            Log.e("LESlice@executeGenericParserResult", "Unhandled Generic Action : " + action.getActionName());
        }
    }

    /**
     * Method called to change the game settings.
     * 
     * @param settingsIndex
     *            the index of the new {@link LESliceDescription.SliceGameSettings} instance to use in the {@link LESliceDescription}.
     */
    private void changeGameSettings(String settingsIndex) {
        // Ignored outside WAITING, so a running game keeps its settings; an index outside the list
        // makes get throw.
        if (settingsIndex != null && this._state.equals(GameState.WAITING)) {
            int index = Constants.parseInt(settingsIndex);
            this._settings = this._layoutElementDescription.getGameSettings().get(index);
        }
    }

    /**
     * Start the game.
     */
    private void startGame() {
        this._score = 0;
        this._setScoreAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + this._score + "\"/></action>");
        performOnAveAction(this._setScoreAction);

        // The view is not attached here; onAnimationEnd adds it once the scale-down finishes.
        this._gameView = AbstractSliceGameView.getInstance(getContext(), this._layoutElementDescription, this._settings);
        this._gameView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this._gameView.setSliceGameListener(this);
        this._gameView.initGame();

        this._state = GameState.PLAYING;
    }

    /**
     * Save the score.
     */
    private void saveScore() {
        // Blocks further start and saveScore actions until sendDidSaveScore sets WAITING.
        this._state = GameState.SAVING_SCORE;

        // The callback runs the did-save actions and then reopens the WAITING state.
        final Scoreboard scoreboard = new Scoreboard(getContext(), this._layoutElementDescription.getID(), new Scoreboard.ScoreboardListener(){

            @Override
            public void sendDidSaveScore() {
                performOnAveActions(_layoutElementDescription.getDidSaveScoreActions());
                _state = GameState.WAITING;
            }

        }, this._score);

        // Strips stay darkened for 1500 ms, until the delayed runnable shows the scoreboard and
        // clears them.
        this._gameView.darkenAllStrips(0x88000000);

        // show the scoreboard after 1.5 seconds
        postDelayed(new Runnable() {

            @Override
            public void run() {
                scoreboard.show();
                _gameView.clearDarknessOnStrips();
            }
        }, 1500);
    }

    @Override
    public void onSliceGameStarted(int imageIndex) {
        this._startTime = System.currentTimeMillis();
        // getAllocatedTime is rounded and stored as a float, so an allocation of 60 is written as
        // duration="60.0".
        float startValue = Math.round(this._gameView.getAllocatedTime());
        this._startChronoAction.setActionXml("<action typeId=\"start\" name=\"812\"><actionData duration=\"" + startValue + "\"/></action>");
        performOnAveAction(this._startChronoAction);
    }

    @Override
    public void onSliceGameEnded(GameEnding ending) {
        performOnAveAction(this._stopChronoAction);

        // Compute the remaining time to get the multiplier
        long currentTime = Math.round((System.currentTimeMillis() - this._startTime) / 1000f);
        long allocatedTime = this._gameView.getAllocatedTime();

        if (!ending.equals(GameEnding.TIMEOUT)) {
            // Stripes times images plus the remaining time divided by the time scale; with 4
            // stripes, 2 images, 60 allocated, 21 elapsed and a scale of 3, this adds 8 + 13 = 21,
            // and the compound assignment narrows the double back to int.
            this._score += Math.floor(this._gameView.getCurrentStripes().size() * this._gameView.getCurrentImages().size() + ((allocatedTime - currentTime) / this._gameView.getCurrentTimeScale()));
            this._setScoreAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + this._score + "\"/></action>");
            performOnAveAction(this._setScoreAction);
        }

        // In survival mode only a timeout ends the run; any other ending adds to the score and
        // stays PLAYING.
        if (_settings.getGameType().isSurvival()) {
            if (ending.equals(GameEnding.TIMEOUT)) {
                this._state = GameState.WAITING;
                performOnAveActions(_layoutElementDescription.getFinishedActions()); // The user lose
            }
        }
        else {
            // Outside survival, endings other than TIMEOUT or WIN leave the state PLAYING.
            if (ending.equals(GameEnding.TIMEOUT)) {
                this._state = GameState.WAITING;
                performOnAveActions(_layoutElementDescription.getLoseActions());
            }
            else if (ending.equals(GameEnding.WIN)) {
                this._state = GameState.WAITING;
                performOnAveActions(_layoutElementDescription.getFinishedActions()); // The user win
            }
        }
    }

    @Override
    public void onGameReady(int imageIndex) {
        // Shows the image the game will use at the measured size; once it is set, the callback
        // starts the bitmap transition, and the view is re-added after removeAllViews detached it.
        this.removeAllViews();
        this._imageView.setParentContainer(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
        this._imageView.setImageIndex(imageIndex, new Runnable() {

            @Override
            public void run() {
                requestImageTransition();
            }
        });

        this.addView(this._imageView);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Play starts only if the state is still PLAYING when the scale-up begins.
        if (animation == this._scaleUpAnimation) {
            if (this._state.equals(GameState.PLAYING)) {
                this._gameView.startGame();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // The image view is dropped, and the game view, built but not attached in startGame, takes
        // its place and scales up.
        if (animation == this._scaleDownAnimation) {
            this.removeAllViews();
            this.addView(this._gameView);
            this._gameView.startAnimation(this._scaleUpAnimation);
        }
    }

    /**
     * Method called when the user tap on the game.
     * 
     * @param point
     *            the absolute point where the user tap.
     */
    public void onSingleTapUp(Constants.Point point) {
        if (this._gameView != null && this._state.equals(GameState.PLAYING)) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Converts a screen point to local coordinates: a tap at (300, 500) on an element at
            // (100, 200) becomes (200, 300).
            Constants.Point tapPoint = new Constants.Point(point.x - location[0], point.y - location[1]);
            this._gameView.dispatchTouchOnStrips(tapPoint);
        }
    }

    void requestImageTransition() {
        String id = this._layoutElementDescription.getModel();
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Bounds are in screen coordinates, matching the tap conversion in onSingleTapUp.
        final Rect bounds = new Rect(location[0], location[1], getWidth() + location[0], getHeight() + location[1]);
        DispatchEvent4<BitmapTranslationListener, Rect, String, Bitmap, Runnable> dispatchEvent = new DispatchEvent4<BitmapTranslationListener, Rect, String, Bitmap, Runnable>(BitmapTranslationListener.class) {

            @Override
            public void dispatch(BitmapTranslationListener listener, Rect bounds, String id, Bitmap bitmap, Runnable runnable) {
                listener.onTranslationRequest(bounds, id, bitmap, runnable);
            }
        };

        // The final runnable starts the scale-down on the image view, so the game view appears
        // only once a listener runs it.
        DispatchListenersManager.getInstance().perform(dispatchEvent, bounds, id, this._imageView.getBitmap(), new Runnable() {

            @Override
            public void run() {
                LESlice.this._imageView.startAnimation(LESlice.this._scaleDownAnimation);
            }
        });
    }
}
