/*
 * Runs a slice puzzle where strips of random size each show one of several images, and the player
 * cycles each strip until every strip shows the image to rebuild. initViews splits the container
 * into strips whose sizes are fractions summing to about one. startGame gives each strip a
 * shuffled cycle order and a random starting image. cycleUp and cycleDown walk that order, and
 * preValidate reports whether a strip now shows the target. Sizes stay cached in _randomSizes
 * until prepareNextGame clears them, so a repeated layout reuses the same strips.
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

public class RandomSliceGameView extends AbstractSliceGameView
{
    /**
     * One fraction of the container per strip; null means no sizes have been drawn for the current
     * game yet.
     */
    private float[] _randomSizes;

    /**
     * Construct the view for the gameSettings
     * 
     * @param context
     * @param gameSettings
     * @param options
     */
    public RandomSliceGameView(Context context, LESliceDescription.SliceGameSettings gameSettings, LESliceDescription options)
    {
        super(context, gameSettings, options);
    }

    @Override
    @TargetApi(14)
    public void initViews()
    {
        // Strips sit side by side across the width when the orientation is vertical, otherwise
        // they are stacked along the height.
        int containerSpace = _options.getOrientation().isVertical() ? this.getWidth() : this.getHeight();

        int nbOfStrips = _currentStripes.size();

        float offsetTmp = 0.0f;
        PartialImageView previousView = null;
        float previousRandomSize = 0.0f;
        if (_randomSizes == null)
        {
            _randomSizes = generateNRandomSumToOne(nbOfStrips);
        }
        for (int i = 0; i < nbOfStrips; i++)
        {
            float tmpRandom = _randomSizes[i];
            PartialImageView tmpStripe = _currentStripes.get(i);
            // The offset is the running sum of earlier fractions, so sizes 0.2, 0.5, 0.3 give
            // offsets 0, 0.2 and 0.7.
            tmpStripe.setOffset(offsetTmp);
            tmpStripe.setFinalSize(tmpRandom);

            offsetTmp += tmpRandom;

            tmpStripe.setScaleType(ImageView.ScaleType.FIT_XY);

            // The fractional offset becomes pixels; with a 1000 px container the third strip above
            // moves by 700 px.
            int translation = (int) (containerSpace * tmpStripe.getOffset());
            if (_options.getOrientation().isVertical())
            {
                tmpStripe.setTranslationX(translation);
            }
            else
            {
                tmpStripe.setTranslationY(translation);
            }
            previousView = tmpStripe;
            previousRandomSize = tmpRandom;
        }
        // Re adjust to take care of the rounding problems that do the layout shift
        if (previousView != null)
        {
            // Only the last strip is widened, since its far edge meets the container edge.
            previousView.setFinalSize(previousRandomSize + 0.1f);
        }
    }

    @Override
    public void startGame()
    {
        super.startGame();

        Random random = new Random();
        for (PartialImageView partialImageView : _currentStripes)
        {

            // Each strip gets its own shuffled cycle order of every image index, for example [2,
            // 0, 1] with three images.
            ArrayList<Number> list = new ArrayList<>();
            for (int i = 0; i < _currentImageList.size(); i++)
            {
                list.add(i);
            }
            Collections.shuffle(list);

            _randomizedSliceStates.put(partialImageView, list);

            int rand = -1;
            // Every stripe starts on an image other than the one to rebuild when there are at
            // least two images; a single image is also the target, so it is accepted as is.
            do
            {
                rand = random.nextInt(_currentImageList.size());
            } while (rand == _imageToReconstructIndex && _currentImageList.size() > 1);

            _stateMap.put(partialImageView, rand);
            _validationMap.put(partialImageView, false);

            // The container rectangle is taken from the view's size at the moment the game starts.
            partialImageView.setParentContainer(new Rect(0, 0, this.getWidth(), this.getHeight()));
            partialImageView.setImageIndex(rand);
        }
    }

    @Override
    protected Number cycleUp(PartialImageView partialImageView)
    {
        ArrayList<Number> statesList = _randomizedSliceStates.get(partialImageView);
        // Example with order [2, 0, 1] and current state 1: index 2 plus one wraps to 0, so the
        // next state is 2.
        int currentIndex = statesList.indexOf(_stateMap.get(partialImageView));
        int newIndex = currentIndex + 1;
        if (newIndex >= statesList.size())
        {
            newIndex = 0;
        }
        return statesList.get(newIndex);
    }

    @Override
    protected Number cycleDown(PartialImageView partialImageView)
    {
        ArrayList<Number> statesList = _randomizedSliceStates.get(partialImageView);
        // With the same order and current state 2, index 0 minus one wraps to the last slot,
        // giving 1.
        int currentIndex = statesList.indexOf(_stateMap.get(partialImageView));
        int newIndex = currentIndex - 1;
        if (newIndex < 0)
        {
            newIndex = statesList.size() - 1;
        }
        return statesList.get(newIndex);
    }

    @Override
    protected void changeViewState(PartialImageView imageView, Number newState)
    {
        // The map is updated so the next cycle step starts from this state.
        _stateMap.put(imageView, newState);
        imageView.changeState(newState, this);
    }

    @Override
    protected void preValidate(PartialImageView stripToValidate, Number newState)
    {
        boolean valid = false;
        // A strip counts as valid only while it shows the target image, and the result is passed
        // on to checkAllStripsValidated.
        if (newState.intValue() == _imageToReconstructIndex)
            valid = true;

        checkAllStripsValidated(stripToValidate, valid);
    }

    /**
     * Normalises random floats to sum to one, then evens out the extremes until the largest is
     * under twice the smallest. Example: [0.1, 0.6, 0.3] has ratio 6, and delta 0.25 gives [0.35,
     * 0.35, 0.3], ratio about 1.17, so the loop stops.
     */
    private float[] generateNRandomSumToOne(int n)
    {
        Random rand = new Random();

        float[] randomFloats = new float[n];
        float sum = 0.0f;
        for (int i = 0; i < n; i++)
        {
            float r = rand.nextFloat();
            sum += r;
            randomFloats[i] = r;
        }

        for (int i = 0; i < n; i++)
        {
            randomFloats[i] = randomFloats[i] / sum;
        }

        // The minimum starts at 1.0 and the maximum at 0.0, and every normalised value lies
        // between them.
        int[] minMaxPositions = { -1, -1 };
        float[] maxMaxValues = { 1.0f, 0.0f };
        computeLimit(randomFloats, maxMaxValues, minMaxPositions);
        while (maxMaxValues[1] / maxMaxValues[0] >= 2.0f)
        {
            reduceExtrems(randomFloats, maxMaxValues, minMaxPositions);
            computeLimit(randomFloats, maxMaxValues, minMaxPositions);
        }

        return randomFloats;
    }

    private void computeLimit(float[] floatsArray, float[] maxMaxValues, int[] minMaxPositions)
    {
        for (int i = 0; i < floatsArray.length; i++)
        {
            // Using <= and >= means ties resolve to the last matching index.
            if (floatsArray[i] <= maxMaxValues[0])
            {
                maxMaxValues[0] = floatsArray[i];
                minMaxPositions[0] = i;
            }
            if (floatsArray[i] >= maxMaxValues[1])
            {
                maxMaxValues[1] = floatsArray[i];
                minMaxPositions[1] = i;
            }
        }
    }

    private void reduceExtrems(float[] floatsArray, float[] maxMaxValues, int[] minMaxPositions)
    {
        // Half the gap moves from the largest value to the smallest, so both meet at the midpoint
        // and the sum stays unchanged.
        float delta = (maxMaxValues[1] - maxMaxValues[0]) / 2.0f;
        floatsArray[minMaxPositions[0]] += delta;
        maxMaxValues[0] = floatsArray[minMaxPositions[0]];

        floatsArray[minMaxPositions[1]] -= delta;
        maxMaxValues[1] = floatsArray[minMaxPositions[1]];
    }

    @Override
    public void prepareNextGame()
    {
        super.prepareNextGame();
        // Clearing the sizes makes the next initViews draw new strip sizes.
        _randomSizes = null;
    }
}
