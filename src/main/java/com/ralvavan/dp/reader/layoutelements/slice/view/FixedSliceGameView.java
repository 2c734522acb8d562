/*
 * Slice game where every strip stays at a fixed slice position and a tap changes which image that
 * strip shows. Each strip cycles through its own shuffled list of image indices, kept in
 * _randomizedSliceStates, with its current index in _stateMap. The round is won when every strip
 * shows the target index.
 */
package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Container of slice image views for the slice game
 * Wraps {@link com.ralvavan.dp.reader.layoutelements.slice.PartialImageView}
 */
public class FixedSliceGameView extends AbstractSliceGameView {
    public FixedSliceGameView(final Context context, final LESliceDescription.SliceGameSettings rule, final LESliceDescription options) {
        super(context, rule, options);
    }

    @TargetApi(14)
    public void initViews() {
        // Strip i gets offset i/n and size 1/n and is moved by its offset times the parent's
        // length along the slicing axis; with 4 strips and a width of 800 the translations are 0,
        // 200, 400 and 600.
        final int parentDimension = _options.getOrientation().isVertical() ? getWidth() : getHeight();

        float currentOffset = 0f;
        float nextOffset = 1f / _currentStripes.size();

        for(final PartialImageView current : _currentStripes) {
            current.setOffset(currentOffset);
            current.setFinalSize(nextOffset);
            final int position = (int) (parentDimension * current.getOffset());
            currentOffset += nextOffset;
            current.setScaleType(ImageView.ScaleType.FIT_XY);

            if(_options.getOrientation().isVertical())
                current.setTranslationX(position);
            else
                current.setTranslationY(position);
        }
    }

    /**
     * Each strip gets its own shuffled cycle of image indices and starts on an image other than
     * the target when there is more than one image, so no strip starts valid.
     */
    public void startGame() {
        super.startGame();

        // Randomize order
        Random random = new Random();

        for(final PartialImageView strip : _currentStripes) {
            final ArrayList<Number> imageArray = new ArrayList<>();

            // Indices from 0 to size-1 in random order form this strip's cycle.
            for(int i = 0; i < _currentImageList.size(); ++i) imageArray.add(i);
            Collections.shuffle(imageArray);
            _randomizedSliceStates.put(strip, imageArray);

            int number;
            // With a single image the only index is also the target, so it is accepted as is.
            do { number = random.nextInt(_currentImageList.size()); } while(number == _imageToReconstructIndex && _currentImageList.size() > 1);
            _stateMap.put(strip, number);

            _validationMap.put(strip, false);

            // The parent rect makes each strip load a centered crop matching this view's aspect
            // ratio.
            strip.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
            strip.setImageIndex(number);
        }
    }

    /**
     * Next entry in the strip's cycle, wrapping to the start. With cycle [2, 0, 1] and current 0,
     * up gives 1 and down gives 2.
     */
    protected Number cycleUp(final PartialImageView strip) {
        final ArrayList<Number> states = _randomizedSliceStates.get(strip);
        final Number currentState = _stateMap.get(strip);
        final int currentIndex = states.indexOf(currentState);
        final int nextIndex = ((currentIndex+1) >= states.size() ? 0 : (currentIndex+1));

        return states.get(nextIndex);
    }

    /**
     * Previous entry in the cycle, wrapping from the first to the last.
     */
    protected Number cycleDown(final PartialImageView strip) {
        final ArrayList<Number> states = _randomizedSliceStates.get(strip);
        final Number currentState = _stateMap.get(strip);
        final int currentIndex = states.indexOf(currentState);
        final int previousIndex = ((currentIndex-1) < 0 ? (states.size()-1) : (currentIndex-1));

        return states.get(previousIndex);
    }

    protected void changeViewState(final PartialImageView strip, final Number state) {
        // The state is recorded at once, before the flip finishes, so a further tap cycles from
        // the requested state.
        _stateMap.put(strip, state);
        strip.changeState(state, this);
    }

    protected void preValidate(final PartialImageView strip, final Number state) {
        // A strip is valid when its image index equals the target.
        checkAllStripsValidated(strip, state.intValue() == _imageToReconstructIndex);
    }
}
