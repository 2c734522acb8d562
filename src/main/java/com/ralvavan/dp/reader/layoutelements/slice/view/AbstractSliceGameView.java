/*
 * Base container for the slice game: it creates the strip views, picks which image must be
 * rebuilt, routes taps to a strip and collects each strip's validity. Subclasses define what a
 * strip's state means through cycleUp, cycleDown, changeViewState and preValidate, and place
 * strips in initViews. Control runs from dispatchTouchOnStrips to changeViewState, through the
 * strip's flip animation to onStripFlipped and preValidate, and into checkAllStripsValidated,
 * which ends the round or, in survival, grows the next one. The state, validation and cycle maps
 * are shared with subclasses and keyed by strip.
 */
package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.layoutelements.slice.StripAnimationListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Container of slice image views for the slice game
 * Wraps {@link PartialImageView}
 */
public abstract class AbstractSliceGameView extends FrameLayout implements StripAnimationListener {
    private final Context _context;
    private SliceGameListener _sliceGameListener;

    protected LESliceDescription.SliceGameSettings _rule;
    protected LESliceDescription _options;
    // Strips informations
    protected final List<PartialImageView> _currentStripes;
    protected final List<FileSource> _currentImageList;
    /**
     * Per strip, the order in which its states are cycled; filled by subclasses that use it.
     */
    protected final HashMap<PartialImageView, ArrayList<Number>> _randomizedSliceStates;

    /**
     * Multiplier for getAllocatedTime; moves toward the rule's maximum as survival rounds pass.
     */
    private float _currentTimeScale;
    /**
     * Survival rounds won so far; drives getGameRatio.
     */
    private int _iteration;

    /**
     * Only creates empty collections; strips and images come from the three-argument constructor,
     * which also calls initialize.
     */
    public AbstractSliceGameView(final Context context) {
        super(context);
        _context = context;

        _currentStripes = new ArrayList<>();
        _currentImageList = new ArrayList<>();
        _randomizedSliceStates = new HashMap<>();
        _stateMap = new HashMap<>();
        _validationMap = new HashMap<>();
        _iteration = 0;
    }

    public AbstractSliceGameView(final Context context, final LESliceDescription.SliceGameSettings rule, final LESliceDescription options) {
        this(context);

        _rule = rule;
        _options = options;

        initialize();
    }

    /**
     * Picks the subclass from the slice mode; any mode other than puzzle or random size gets the
     * fixed game.
     */
    public static AbstractSliceGameView getInstance(final Context context, final LESliceDescription options, final LESliceDescription.SliceGameSettings rule) {
        switch (rule.getSliceMode()) {
            case PUZZLE_MODE:
                return new PuzzleSliceGameView(context, rule, options);
            case RANDOM_SIZE:
                return new RandomSliceGameView(context, rule, options);
            default:
                return new FixedSliceGameView(context, rule, options);
        }
    }

    private void initialize() {
        // The image count is capped by the images available; strips are created up to the rule's
        // slice number and stacked in this frame.
        int imagesNeeded = Math.min(_rule.getImageCount(), _options.getImages().size());
        int slicesNeeded = _rule.getSliceNumber();
        _currentTimeScale = _rule.getTimeScale();

        // Creating strips
        for(int i = 0; i < slicesNeeded; ++i) {
            PartialImageView partialImage = new PartialImageView(_context, _options, _rule);
            partialImage.setOrientation(_options.getOrientation());
            _currentStripes.add(partialImage);
            addView(partialImage);
        }

        // Getting image list
        List<FileSource> images = _options.getImages();
        // When shuffling, the first imagesNeeded entries become a random subset.
        if(_rule.shouldShuffle()) {
            Collections.shuffle(images);
        }

        for(int i = 0; i < imagesNeeded; ++i) {
            _currentImageList.add(images.get(i));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Strips are positioned only when bounds change, because initViews uses this view's size.
        if(changed)
            initViews();
    }

    public abstract void initViews();

    /**
     * Picks a new target and reports it; it must run before startGame, which announces that same
     * index.
     */
    public void initGame() {
        _imageToReconstructIndex = generateRandomImageIndex();

        if(_sliceGameListener != null)
            _sliceGameListener.onGameReady(_imageToReconstructIndex);
    }

    public void startGame() {
        if(_sliceGameListener != null)
            _sliceGameListener.onSliceGameStarted(_imageToReconstructIndex);

        initViews();
    }

    protected int _imageToReconstructIndex;

    /**
     * Moves each limit toward its rule maximum by the game ratio. Example: ratio 0.5, 2 images
     * with max 6 and 3 strips with max 7 give targets 4 and 5; fractions are truncated and counts
     * never shrink. New images are taken in order from the description's list and stop at its end.
     */
    public void prepareNextGame() {
        final float ratio = getGameRatio();
        final float targetImageCount = _currentImageList.size() + (_rule.getMaxImageCount() - _currentImageList.size()) * ratio;
        final float targetSliceCount = _currentStripes.size() + (_rule.getMaxSliceNumber() - _currentStripes.size()) * ratio;
        final float targetTimeScale = _currentTimeScale + (_rule.getMaxTimeScale() - _currentTimeScale) * ratio;

        for(int i = _currentStripes.size(); i < (int) targetSliceCount; ++i) {
            PartialImageView partialImage = new PartialImageView(_context, _options, _rule);
            partialImage.setOrientation(_options.getOrientation());
            _currentStripes.add(partialImage);
            addView(partialImage);
        }
        for(int i = _currentImageList.size(); i < (int) targetImageCount; ++i) {
            if(_currentImageList.size() >= _options.getImages().size())
                break;
            _currentImageList.add(_options.getImages().get(_currentImageList.size()));
        }
        _currentTimeScale = targetTimeScale;

        initGame();
    }

    public void dispatchTouchOnStrips(final Constants.Point direction) {
        final boolean isVerticallyOrientated = _options.getOrientation().isVertical();

        // position runs along the slicing axis to find the strip; crossPlanPosition runs along the
        // strip to pick the direction.
        final double position = isVerticallyOrientated ? direction.x : direction.y;
        final double crossPlanPosition = isVerticallyOrientated ? direction.y : direction.x;
        int i = 0;

        for (final PartialImageView strip : _currentStripes) {
            // Running end of the strips, truncated to int at each step. With strips 300 px thick,
            // x = 450 passes the first (end 300) and lands on the second (end 600). A touch past
            // the last strip changes nothing.
            i += strip.getActualSize();

            if(position <= i) { // is on the correct strip to animate
                // Check if it should go up or down
                final Number nextState = (strip.getMiddlePoint() > crossPlanPosition) ? cycleDown(strip) : cycleUp(strip); // Up or down ?
                changeViewState(strip, nextState);
                break;
            }
        }
    }

    @Override
    public void onStripFlipped(final PartialImageView strip) {
        // getNextState returns the state given to changeState, so validation uses what the strip
        // now shows.
        preValidate(strip, strip.getNextState());
    }

    protected abstract void preValidate(PartialImageView strip, Number offset);

    protected final HashMap<PartialImageView, Number> _stateMap;
    protected final HashMap<PartialImageView, Boolean> _validationMap;

    protected abstract Number cycleUp(final PartialImageView strip);
    protected abstract Number cycleDown(final PartialImageView strip);
    protected abstract void changeViewState(final PartialImageView strip, final Number state);

    /**
     * The round ends only when no recorded strip is invalid.
     */
    protected void checkAllStripsValidated(final PartialImageView strip, final boolean isValid) {
        SliceGameListener.GameEnding gameEnd = SliceGameListener.GameEnding.WIN;

        _validationMap.put(strip, isValid);

        if(!_validationMap.values().contains(false)) { // they are all true
            // In survival the next round is prepared, and its onGameReady sent, before CONTINUE is
            // reported; otherwise WIN is reported.
            if(_rule.getGameType().isSurvival()) {
                ++_iteration;
                gameEnd = SliceGameListener.GameEnding.CONTINUE;

                prepareNextGame();
            }

            if(_sliceGameListener != null)
                _sliceGameListener.onSliceGameEnded(gameEnd);
        }
    }

    private int generateRandomImageIndex() {
        // A single image can only be index 0; looking for another one would never end
        if(_currentImageList.size() == 1)
            return 0;

        final Random random = new Random();
        int number;

        // Draws until the index differs from the last target, so consecutive rounds never repeat
        // an image. The field starts at 0, so with several images the first target is never 0.
        do {
            number = random.nextInt(_currentImageList.size());
        } while(number == _imageToReconstructIndex);

        return number;
    }

    private float getGameRatio() {
        // Progress through the survival run, capped at 1: round 3 of 4 gives 0.75, round 6 of 4
        // gives 1.
        return Math.min(1f, (float)_iteration / (float)_rule.getIterationMax());
    }

    public void setSliceGameListener(final SliceGameListener listener) {
        _sliceGameListener = listener;
    }

    /**
     * Images times strips times time scale, rounded: 3 images, 4 strips and scale 1.5 give 18.
     */
    public int getAllocatedTime() { return Math.round(_currentImageList.size() * _currentStripes.size() * _currentTimeScale); }

    public float getCurrentTimeScale() {
        return _currentTimeScale;
    }

    public List<PartialImageView> getCurrentStripes() {
        return _currentStripes;
    }

    public List<FileSource> getCurrentImages() {
        return _currentImageList;
    }

    public void darkenAllStrips(final int color) {
        for (final PartialImageView stripe : _currentStripes) {
            // SRC_ATOP tints only the strip's drawn pixels with the color; clearDarknessOnStrips
            // removes it.
            stripe.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void clearDarknessOnStrips() {
        for (final PartialImageView stripe : _currentStripes) {
            stripe.setColorFilter(null);
        }
    }
}
