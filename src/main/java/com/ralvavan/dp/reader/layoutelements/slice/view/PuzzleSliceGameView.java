/*
 * Slice game where all strips show the target image and the puzzle lies in each strip's offset,
 * which picks the slice of the image it displays. Positions stay fixed; initViews deals the
 * offsets as a permutation in which no strip shows its own slice, and taps step a strip's offset
 * by one slice. Strip i is solved when its offset is i/n. _mixedOffsets holds the deal until
 * prepareNextGame clears it.
 */
package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.Random;

/**
 * Container of slice image views for the slice game
 * Wraps {@link com.ralvavan.dp.reader.layoutelements.slice.PartialImageView}
 */
public class PuzzleSliceGameView extends AbstractSliceGameView {
    /**
     * Shuffled offsets, one per strip by index; null means a new deal at the next initViews.
     */
    private float[] _mixedOffsets;

    public PuzzleSliceGameView(final Context context, final LESliceDescription.SliceGameSettings rule, final LESliceDescription options) {
        super(context, rule, options);
    }

    @TargetApi(14)
    public void initViews() {
        final int parentDimension = _options.getOrientation().isVertical() ? getWidth() : getHeight();
        final float nextOffset = 1f / _currentStripes.size();
        boolean shuffleOffsets = false;

        // Generate random offset to show in the game
        if(_mixedOffsets == null) {
            // A new deal happens only after construction or prepareNextGame; on later relayouts
            // strips keep their offsets and only positions are reapplied. With 4 strips the base
            // offsets are 0, 0.25, 0.5 and 0.75.
            float[] baseOffsets = new float[_currentStripes.size()];

            shuffleOffsets = true;
            baseOffsets[0] = 0f;

            for(int i = 1; i < baseOffsets.length; ++i) {
                baseOffsets[i] = baseOffsets[i-1] + nextOffset;
            }

            _mixedOffsets = new float[baseOffsets.length];
            // The base array stays unchanged for comparison; exact float equality works because
            // the shuffle only moves the same values.
            System.arraycopy(baseOffsets, 0, _mixedOffsets, 0, baseOffsets.length);

            // Reshuffles until no strip shows its own slice. A single strip is shuffled only once.
            do {
                arrayShuffle(_mixedOffsets);
            } while(_mixedOffsets.length > 1 && !arrayAreDifferent(baseOffsets, _mixedOffsets));
        }

        PartialImageView current = null;

        float currentOffset = 0f;

        for(int i = 0; i < _currentStripes.size(); ++i) {
            current = _currentStripes.get(i);

            if(shuffleOffsets) { // If initialized, no need to change what's in state map...
                current.setOffset(_mixedOffsets[i]);
                current.setFinalSize(nextOffset);
            }

            current.setScaleType(ImageView.ScaleType.FIT_XY);
            // Position comes from the strip's index, not its offset, so strips stay put while
            // their content moves.
            final int position = (int) (parentDimension * currentOffset);
            currentOffset += nextOffset;

            if(_options.getOrientation().isVertical())
                current.setTranslationX(position);
            else
                current.setTranslationY(position);
        }

        if(current != null) // The last one will overdraw a bit to prevent strips from displaying the background image
            current.setFinalSize(nextOffset + 0.15f);
    }

    /**
     * super.startGame runs initViews first, so each strip's offset is set before it is copied into
     * _stateMap.
     */
    public void startGame() {
        super.startGame();

        for(final PartialImageView strip : _currentStripes) {
            strip.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
            // Every strip loads the same target image; only offsets differ.
            strip.setImageIndex(_imageToReconstructIndex);
            _stateMap.put(strip, strip.getOffset());

            _validationMap.put(strip, false);
        }
    }

    /**
     * Steps forward one slice, wrapping past the end: with 4 strips, 0.75 gives 1.0, which becomes
     * 0.
     */
    protected Number cycleUp(final PartialImageView strip) {
        final Number currentOffset = _stateMap.get(strip);
        final float stripSize = 1f / _currentStripes.size();
        final Number nextOffset = currentOffset.floatValue() + stripSize;

        if(nextOffset.floatValue() >= 1f)
            return 0f;
        else
            return nextOffset;
    }

    /**
     * Steps back one slice: from 0 the result -0.25 reaches -stripSize and wraps to the last
     * slice, 0.75; a result between -stripSize and 0 is clamped to 0.
     */
    protected Number cycleDown(final PartialImageView strip) {
        final Number currentOffset = _stateMap.get(strip);
        final float stripSize = 1f / _currentStripes.size();
        final float lastStripPosition = stripSize * (_currentStripes.size() - 1);
        final Number nextOffset = currentOffset.floatValue() - stripSize;

        if(nextOffset.floatValue() <= stripSize * -1f)
            return lastStripPosition;
        else if(nextOffset.floatValue() < 0f)
            return 0f;
        return nextOffset;
    }

    protected void changeViewState(final PartialImageView strip, final Number offset) {
        _stateMap.put(strip, offset);
        strip.changeState(offset, this);
    }

    protected void preValidate(final PartialImageView strip, final Number offset) {
        final int stripIndex = _currentStripes.indexOf(strip);
        boolean isValid = false;

        if(stripIndex >= 0) {
            // The tolerance absorbs float error from repeated additions; strip 2 of 4 must be near
            // 0.5.
            final float desiredOffset = stripIndex * (1f / _currentStripes.size());

            if(Math.abs(offset.floatValue() - desiredOffset) <= 0.001f)
                isValid = true;
        }
        checkAllStripsValidated(strip, isValid);
    }

    public void prepareNextGame() {
        super.prepareNextGame();

        // Cleared after the base call so the next initViews deals fresh offsets for the possibly
        // larger strip count.
        _mixedOffsets = null;
    }

    // Shuffles the array in place
    private void arrayShuffle(final float[] array) {
        // Each position in turn is swapped with a random one anywhere in the array.
        Random rnd = new Random();
        for (int i = 0; i < array.length; i++) {
            int index = rnd.nextInt(array.length);

            float temp = array[i];
            array[i] = array[index];
            array[index] = temp;
        }
    }

    /**
     * True only when no position keeps its base value.
     */
    private boolean arrayAreDifferent(final float[] base, final float[] check) {
        for(int i = 0; i < base.length; ++i) {
            if(base[i] == check[i]) return false;
        }
        return true;
    }
}
