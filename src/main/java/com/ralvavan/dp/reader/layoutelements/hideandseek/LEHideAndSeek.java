/*
 * Runs a hide-and-seek game on top of a sublayout: the description lists items, each mapped to
 * hidden spots. onStart takes the first item and arms its spots; tapping a spot runs a notifyHAS
 * generic action that is parsed on the handler and returns through executeGenericParserResult,
 * which raises the found count. When every spot of the item is found, the game moves to the next
 * item or runs the finished actions. A "reset" action clears all spot images and restarts from the
 * first item. onPreload must run before onStart, since it sets the typed description the other
 * methods read.
 */
package com.ralvavan.dp.reader.layoutelements.hideandseek;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LEHideAndSeek extends LESubLayout implements IGenActionExecutor<Map<String, String>> {

    /**
     * Current item; null before onStart and after onUnload, and non-null also means a game is
     * running.
     */
    private LEWithHiddenThingsDescription.HiddenThingItem _stateItem;
    private LEHideAndSeekDescription _actualLEDesc;
    /**
     * Spots of the current item found so far; initializeSpots sets it back to 0.
     */
    private int _foundCount;

    public LEHideAndSeek(Context context) {
        super(context);
    }

    @Override
    public void onPreload() {
        super.onPreload();
        _actualLEDesc = (LEHideAndSeekDescription) _layoutElementDescription;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts only once per load because of the null check; with no items the game never
        // starts.
        if (_stateItem == null && _actualLEDesc.getItems().size() > 0) {
            _stateItem = _actualLEDesc.getItems().get(0);
            initializeSpots();
            updateSpotCount();
            updateSpotTitleAndImage();
        }
    }

    @Override
    public void onUnload() {
        super.onUnload();
        resetGame();
        _stateItem = null;
    }

    public void updateSpotCount() {
        AveGenAction action = new AveGenAction("setText");
        action.setTypeId("setText");
        // Shows "found / total" for the current item, for example "2 / 5", as the text of a
        // setText action sent to the count view.
        action.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + _foundCount + " / " + _actualLEDesc.getHiddenThings().get(_stateItem).size() + "\"/></action>");
        action.setContentId(_actualLEDesc.getSpotCountReference());
        performOnAveAction(action);
    }

    public void updateSpotTitleAndImage() {
        AveGenAction action = new AveGenAction("setText");
        action.setTypeId("setText");
        action.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + _stateItem.toString() + "\"/></action>");
        action.setContentId(_actualLEDesc.getSpotTitleReference());
        performOnAveAction(action);

        AveActionSetImageFileSource setImageAction = new AveActionSetImageFileSource();
        setImageAction.setFileSource(_stateItem.getImage());
        setImageAction.setContentId(_actualLEDesc.getModelReference());
        performOnAveAction(setImageAction);
    }

    /**
     * Gives every spot of every item a one-shot tap list; only the current item's spots get
     * actions, in order: notifyHAS, the spot's actions, the item's actions, then the marker image
     * on that spot. Other spots get an empty list.
     */
    void initializeSpots() {
        _foundCount = 0;
        Map<LEWithHiddenThingsDescription.HiddenThingItem, List<LEWithHiddenThingsDescription.HiddenThingSpot>> hiddenThings = _actualLEDesc.getHiddenThings();
        for (LEWithHiddenThingsDescription.HiddenThingItem thingItem : _actualLEDesc.getItems()) {
            boolean amSelected = thingItem.equals(_stateItem);
            AveGenAction genAction = new AveGenAction("notifyHAS");
            genAction.setContentId(_actualLEDesc.getID());
            genAction.setActionXml("<action typeId=\"notifyHAS\" name=\"notifyHAS\"></action>");
            // Every listed item needs an entry in the hidden-things map, or this loop gets null.
            for (LEWithHiddenThingsDescription.HiddenThingSpot spot : hiddenThings.get(thingItem)) {
                AveActionSetImageFileSource setImageAction = new AveActionSetImageFileSource();
                setImageAction.setFileSource(_actualLEDesc.getMarker());
                setImageAction.setContentId(spot.getReference());

                List<AveActionDescription> actionList = new ArrayList<AveActionDescription>();
                AveActionSetTapActions tapActions = new AveActionSetTapActions();
                // One execution means a spot can count toward the total only once.
                tapActions.setNumberOfExecutions(1);
                tapActions.setContentId(spot.getReference());
                tapActions.setTapActions(actionList);

                if (amSelected) {
                    actionList.add(genAction);
                    actionList.addAll(spot.getTapActions());
                    actionList.addAll(_stateItem.getTapActions());
                    actionList.add(setImageAction);
                }

                performOnAveAction(tapActions);
            }
        }
    }

    @Override
    public void executeGenAction(AveGenAction action) {
        Log.e("execGenParsRes", "Unhandled generic action : " + action);
    }

    @Override
    public void executeGenAction(View view, final AveGenAction genericAction) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                GenActionDataParser parser = new GenActionDataParser(genericAction);
                parser.setIGenActionExecutor(LEHideAndSeek.this);
                parser.execute();
            }
        };
        // Parsing is posted to _handler, and the result reaches executeGenericParserResult through
        // the parser.
        _handler.post(command);
    }

    @Override
    public void executeGenericParserResult(AveGenAction action, List<Map<String, String>> data) {
        if (action.getActionName().equals("notifyHAS")) {
            _foundCount++;
            // With 3 spots, taps 1 and 2 only refresh the count; tap 3 makes the count equal 3 and
            // ends the item.
            if (_foundCount == _actualLEDesc.getHiddenThings().get(_stateItem).size()) {
                // The next index past the last item triggers the finished actions instead of a new
                // round.
                int itemIndex = _actualLEDesc.getItems().indexOf(_stateItem) + 1;
                if (itemIndex >= _actualLEDesc.getItems().size()) {
                    performOnAveActions(_actualLEDesc.getFinishedActions());
                } else {
                    // Next game !
                    _stateItem = _actualLEDesc.getItems().get(itemIndex);
                    // Also resets _foundCount to 0 for the new item.
                    initializeSpots();
                    updateSpotCount();
                    updateSpotTitleAndImage();
                }
            } else {
                updateSpotCount();
            }
        } else if (action.getActionName().equals("reset")) {
            performOnAveActions(_actualLEDesc.getResetActions());
            // resetGame moves back to the first item, so the title and count then show it with 0
            // found.
            resetGame();
            if (_stateItem != null) {
                updateSpotTitleAndImage();
                updateSpotCount();
            }
        }
    }

    /**
     * Does nothing before a game starts; otherwise it clears the image on every spot of every item
     * with an empty FileSource, reusing one action and changing only its content id, then re-arms
     * the first item.
     */
    private void resetGame() {
        if (_stateItem != null) {
            AveActionSetImageFileSource setImageAction = new AveActionSetImageFileSource();
            setImageAction.setFileSource(new FileSource());
            for (List<LEWithHiddenThingsDescription.HiddenThingSpot> spotList : _actualLEDesc.getHiddenThings().values()) {
                for (LEWithHiddenThingsDescription.HiddenThingSpot spot : spotList) {
                    setImageAction.setContentId(spot.getReference());
                    performOnAveAction(setImageAction);
                }
            }
            _stateItem = _actualLEDesc.getItems().get(0);
            initializeSpots();
        }
    }
}
