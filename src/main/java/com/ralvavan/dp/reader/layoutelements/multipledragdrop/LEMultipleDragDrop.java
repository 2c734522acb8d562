/*
 * Runs a drag-and-drop exercise in which several drag items can be dropped on several action
 * zones. On preload it reads from the description which items each zone accepts and finds the
 * matching layout elements among the parent's children. It then records each item's start position
 * and works out, per item, the best-scoring correct zones and the full list of correct item-zone
 * pairs. Drag and collision methods keep a busy list of occupied pairs and the colour overlays in
 * step. Named actions then show answers, reset items, save or restore placements through
 * QuizUtils, stop editing, or report counts and scores to an LEQuizz. Animations only commit new
 * bounds when they end, and a delayed collision pass then rebuilds the busy list from where items
 * landed.
 */
package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizUtils;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LEMultipleDragDrop is the most flexible drag & drop , you can do several
 * score work.
 * <p/>
 **** ACTION ****
 * <p/>
 * --- This drag & drop as the ability to check the answers of the user and also
 * display some fluid animations.
 * <p/>
 * - What type of action can be perform to check user's answers ?
 * <p/>
 * - check() : check answers
 * <p/>
 * - getScore() : give all available informations about user's work
 * <p/>
 * - show() : display in fluid and sequential way all the correct answers
 * <p/>
 * - reset() : same as show() with reverse animation
 */
public class LEMultipleDragDrop extends LayoutElement<LEMultipleDragDropDescription> implements IGenActionExecutor<Map<String, String>> {
    private final static String LOG_TAG = "DragNDrop_debug";

    /**
     * ONLY TO DEBUG, NEED TO BE SET TO FALSE IN RELEASE!!!
     */
    private static boolean ACTIVE_DEBUG = false;

    // contain the couples of dragItem and actionZone which are used into the layout description
    private HashMap<String, HashMap<String, LEMultipleDragDropDescription.ActionZoneDragItemData>> _allCouplesMap;

    // contain the couples occupied (action zone id) and the dragItem put into it (dragItem id)
    private List<LEMultipleDragDropDescription.ActionZoneDragItemData> _busyDataList = new ArrayList<LEMultipleDragDropDescription.ActionZoneDragItemData>();
    /**
     * Drag item id mapped to its layout element, resolved from the parent's children; the value is
     * null when no child has that id, which is why several loops here skip null entries.
     */
    private HashMap<String, LayoutElement<?>> _leDragItemsMap = new HashMap<>();
    /**
     * Action zone id mapped to its layout element, resolved the same way as the drag items; only
     * zones with a non-null couple entry are added.
     */
    private HashMap<String, LayoutElement<?>> _leActionZonesMap = new HashMap<>();
    // contains id and start position of which item.
    private HashMap<String, Constants.Point> _startPositionsMap = new HashMap<>();

    /**
     * Built with this element so it can call back into it; onStart registers it with the event
     * well, and scale changes mark it dirty.
     */
    private LEMultipleDragDropEventWellListener _eventWell = new LEMultipleDragDropEventWellListener(this);

    /**
     * Per zone id, the overlays added to that zone in the order they were added; resetAll relies
     * on these overlays being the zone view's last children.
     */
    Map<String, List<ZoneHighlight>> _zonesHighlight = new HashMap<String, List<ZoneHighlight>>();

    // Answers
    private Map<String, List<String>> _bestAnswersMap = new HashMap<>();
    /**
     * Every correct pair written as "item[.]zone", including zones that are not the best ones;
     * getScores reports it and compares it with the placed pairs.
     */
    private List<String> _correctResponsesPattern = new ArrayList<>();
    /**
     * Count of drag items that have at least one correct zone; getScores subtracts it from the
     * pattern size to decide whether every item found a correct zone.
     */
    private int _correctAnswersWithoutOccurences = 0;


    /**
     * Set from the "number" value of the elementQuizIdentifier parser result and sent as the
     * object id of the score; it stays 0 if that action never runs.
     */
    private int _elementNumber;
    /**
     * Once true it is re-applied on every onStart and after resetAll, so a reset does not make the
     * exercise editable again.
     */
    private boolean _stopEdition;
    /**
     * Cleared by the first load or autoLoad; while it is true, saveState writes nothing, so saving
     * before any restore leaves the stored data untouched.
     */
    private boolean _hasNotBeenRestored = true;

    public LEMultipleDragDrop(Context context) {
        super(context);
    }

    @Override
    public void setFactorScale(double pFactorScale) {
        super.setFactorScale(pFactorScale);

        // The listener is told about the change only after the superclass has applied the new
        // factor.
        _eventWell.setScaleDirty();
    }

    @Override
	public void onPreload() {
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
        buildLEMap();
        // Must run after buildLEMap, because it walks both element maps and needs _allCouplesMap,
        // and it throws if that map is still null.
        buildAnswersMap();
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
        // Removing before adding means repeated onStart calls re-register the same listener
        // instead of leaving an extra registration behind.
        EventWellLayout.getInstance(_parentLayoutContainer.getContext()).removeViewToReceiveEvents(_eventWell);
        EventWellLayout.getInstance(_parentLayoutContainer.getContext()).addViewToReceiveEvents(_eventWell);

        // Passes the stop flag to the listener again on each start, because the flag may have been
        // set before this start.
        if (_stopEdition)
            stopEdition(_stopEdition);
    }

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    /**
     * Fill action zones map and drag items map with information from layout element description
     */
    @SuppressWarnings("unchecked")
    private void buildLEMap() {
        // OBTAIN ALL COUPLES
        _allCouplesMap = getLayoutElementDescription().getActionZonesDataMap().getMap();

        if (ACTIVE_DEBUG) {
            // Debug all couple informations for each action zone
            for (Map.Entry<String, HashMap<String, LEMultipleDragDropDescription.ActionZoneDragItemData>> entryLes : _allCouplesMap.entrySet()) {
                Log.d(LOG_TAG, "ZoneID=" + entryLes.getKey() + " can contain :");
                for (Map.Entry<String, LEMultipleDragDropDescription.ActionZoneDragItemData> entryLe : entryLes.getValue().entrySet()) {
                    Log.d(LOG_TAG, "   DragItemId=" + entryLe.getKey() + " : Couple(" + entryLe.getValue().toString() + ")");
                }
            }
        }

        // Children of the parent container, keyed by id; raw types are used, hence the casts when
        // storing into the typed maps.
        HashMap layoutElements = getLayoutContainerParent().getChildrenCollection();

        // FIND ALL ACTION ZONES AND ITEM LE
        for (String actionZoneKey : _allCouplesMap.keySet()) {
            // Zones whose couple map is null are skipped entirely, so later code may call
            // _allCouplesMap.get(zone) for any zone key without a null check.
            if (null != _allCouplesMap.get(actionZoneKey)) {
                if (!_leActionZonesMap.containsKey(actionZoneKey)) {
                    ((HashMap) _leActionZonesMap).put(actionZoneKey, layoutElements.get(actionZoneKey));
                }
                for (String dragItemKey : _allCouplesMap.get(actionZoneKey).keySet()) {
                    // An item accepted by several zones is resolved once, so its start position
                    // comes from the first time it is seen.
                    if (!_leDragItemsMap.containsKey(dragItemKey)) {
                        ((HashMap) _leDragItemsMap).put(dragItemKey, layoutElements.get(dragItemKey));
                        // Items with no element or no bounds get no start position, so resetAll
                        // does not move them.
                        if ((_leDragItemsMap != null) && (_leDragItemsMap.get(dragItemKey) != null) && (_leDragItemsMap.get(dragItemKey).getBounds() != null)) {
                            Constants.Point startPosition = _leDragItemsMap.get(dragItemKey).getBounds().origin;

                            // A new Point is stored rather than the origin object, because the
                            // origin fields are assigned directly in setLegalBounds and when
                            // animations end.
                            _startPositionsMap.put(dragItemKey, new Constants.Point(startPosition.x, startPosition.y));
                        }

                    }
                }
            }
        }

    }

    /*
    Set up Map to do the check and show procedures
     */
    private void buildAnswersMap()
    {
        // Throwing here makes onPreload fail outright instead of leaving the answer data half
        // built.
        if(_allCouplesMap==null||_leDragItemsMap==null||_leActionZonesMap==null||_bestAnswersMap==null||_correctResponsesPattern==null)
        {
            throw new NullPointerException("LEMultipleDrag&Drop : buildAnswersMap() => Some DragNDrop map aren't initialized !");
        }

        for (String dragItemKey : _leDragItemsMap.keySet())
        {
            double actionZoneCurrentScore = 0;
            double actionZoneScore = 0;
            // Best zones for this item, gathered over every zone; the loop order follows HashMap
            // iteration, so tied zones are listed in no fixed order.
            List<String> itemBestAnswers = new ArrayList<>();
            for (String zoneKey : _leActionZonesMap.keySet())
            {
                // No null check on the zone entry is needed, since buildLEMap only adds zones
                // whose couple map is non-null.
                LEMultipleDragDropDescription.ActionZoneDragItemData couple = _allCouplesMap.get(zoneKey).get(dragItemKey);

                if (couple != null && couple.isCorrect())
                {
                    // Negative scores on correct couples are clamped to 0, so a correct zone never
                    // ranks below another one that scores 0.
                    actionZoneCurrentScore = Math.max(0, couple.getScore());

                    // Example: an item correct in Z1 with score 2, Z2 with 5 and Z3 with 5 gives
                    // [Z1], then [Z2] after the clear, then [Z2, Z3]; a lone correct zone scoring
                    // 0 is kept because it equals the starting best of 0.
                    if (actionZoneCurrentScore > actionZoneScore)
                    {
                        itemBestAnswers.clear();
                        itemBestAnswers.add(zoneKey);
                        actionZoneScore = actionZoneCurrentScore;
                    }
                    else if(actionZoneCurrentScore == actionZoneScore)
                        itemBestAnswers.add(zoneKey);

                    // Every correct pair is recorded here, not only the best ones, in the same
                    // "item[.]zone" form that getScores builds for placed pairs.
                    _correctResponsesPattern.add(dragItemKey + "[.]" + zoneKey);
                }
            }

            // An item with no correct zone gets no entry, so showAnswers never moves it.
            if (!itemBestAnswers.isEmpty())
            {
                _correctAnswersWithoutOccurences++;
                _bestAnswersMap.put(dragItemKey,itemBestAnswers);
            }
        }

    }

    /**
     * return the ID  of the closest drag items to the point "point" from the center
     *
     * @param point the touch point
     * @return the string Id of the dragItem
     */
    public String findTouchedLE(Constants.Point point) {
        String leIdAtTouch = null;
        double distMin = 0;
        // Only items whose own listener reports the point inside are candidates; among them the
        // one with the nearest centre wins, ties keep the first in HashMap order, and null is
        // returned when none contain the point.
        for (Map.Entry<String, LayoutElement<?>> entry : _leDragItemsMap.entrySet()) {
            if ((null != entry.getValue()) && (entry.getValue().getEventWellListener().isContainsGesture(point))) {
                if (null == leIdAtTouch) {
                    leIdAtTouch = entry.getKey();
                    distMin = getSquareDistancePointLE(point, entry.getValue());
                } else {
                    double dist = getSquareDistancePointLE(point, entry.getValue());
                    if (dist < distMin) {
                        leIdAtTouch = entry.getKey();
                        distMin = dist;
                    }
                }
            }
        }

        return leIdAtTouch;
    }

    /**
     * Reverse lookup by object identity over the drag items; returns null for an element that is
     * not one of them, such as a zone.
     */
    private String getLEId(LayoutElement<?> layoutElement) {
        String leIdToFind = null;
        for (String leIdKey : _leDragItemsMap.keySet()) {
            if (layoutElement == _leDragItemsMap.get(leIdKey)) {
                leIdToFind = leIdKey;
                break;
            }
        }
        return leIdToFind;
    }

    /**
     * Compute the squared distance between the point "point" and the center of the layout element "le"
     *
     * @param point
     * @param le
     * @return the squared distance between the point "point" and the center of the layout
     * element "le"
     */
    public double getSquareDistancePointLE(Constants.Point point, LayoutElement<?> le) {
        // Squared distance keeps the same ordering as true distance without a square root; for
        // example, a centre at (10,10) and a point at (13,14) give 9 + 16 = 25.
        Constants.Point leCenter = le.getRectInScreenPhone().getCenter();
        return ((leCenter.x - point.x) * (leCenter.x - point.x)) + ((leCenter.y - point.y) * (leCenter.y - point.y));
    }

    /**
     * set "le" bounds inside the drag Drop zone parent bounds
     *
     * @param le
     */
    public void setLegalBounds(LayoutElement<?> le) {
        // Clamps the item's origin inside this element's bounds by changing the item's bounds
        // object in place; the left and top checks run first. Example: container x=100, width 300
        // and item width 50 at x=380: 430 > 400, so x becomes 350. An item wider than the
        // container ends up aligned to the left edge.
        Constants.Rect leBounds = le.getBounds();
        Constants.Rect itemsBounds = getBounds();
        if (leBounds.origin.x < itemsBounds.origin.x) {
            leBounds.origin.x = itemsBounds.origin.x;
        } else if (leBounds.origin.x + leBounds.size.width > itemsBounds.origin.x + itemsBounds.size.width) {
            leBounds.origin.x = itemsBounds.origin.x + itemsBounds.size.width - leBounds.size.width;
        }

        if (leBounds.origin.y < itemsBounds.origin.y) {
            leBounds.origin.y = itemsBounds.origin.y;
        } else if (leBounds.origin.y + leBounds.size.height > itemsBounds.origin.y + itemsBounds.size.height) {
            leBounds.origin.y = itemsBounds.origin.y + itemsBounds.size.height - leBounds.size.height;
        }
    }

    /**
     * Handle the case where dragItem "alayoutElement" collide with action zone "zoneId"
     *
     * @param alayoutElement
     * @param zoneId
     */
    public void onCollisionDetection(LayoutElement<?> alayoutElement, String zoneId) {
        // Zones with no couple map and items without a couple for this zone are ignored, so
        // dropping an item on a zone that does not accept it has no effect here.
        if (null != _allCouplesMap.get(zoneId)) {
            String leIdToFind = getLEId(alayoutElement);
            LEMultipleDragDropDescription.ActionZoneDragItemData coupleDraggableZone = _allCouplesMap.get(zoneId).get(leIdToFind);

            // The contains check makes repeated collisions with an already busy couple do nothing,
            // so actions run and the highlight is added once per placement.
            if ((null != coupleDraggableZone) && (null != _busyDataList) && !_busyDataList.contains(coupleDraggableZone)) {
                performOnAveActions(coupleDraggableZone.getAveActionDescriptions());
                _busyDataList.add(coupleDraggableZone);
                addHighlight(coupleDraggableZone);
            }
        }
    }

    /**
     * Remove the dragItem "alayoutElement" from the list of busy drop zones.
     *
     * @param alayoutElement
     */
    public void removeInBusyMap(LayoutElement<?> alayoutElement) {
        // Elements that are not drag items resolve to null and are ignored.
        String leIdToFind = getLEId(alayoutElement);
        if (null != leIdToFind)
            removeInBusyMap(leIdToFind);

    }

    /**
     * Remove the dragItem's id "itemId" from the list of busy drop zones
     *
     * @param itemId
     */
    public void removeInBusyMap(String itemId) {

        // Only the first busy couple for the item is removed; the highlight goes only if the list
        // removal succeeded.
        LEMultipleDragDropDescription.ActionZoneDragItemData coupleToRemove = null;
        for (LEMultipleDragDropDescription.ActionZoneDragItemData couple : _busyDataList) {
            if (couple.getDragItemId().contentEquals(itemId)) {
                coupleToRemove = couple;
                break;
            }
        }

        if ((null != coupleToRemove) && _busyDataList.remove(coupleToRemove)) {
            removeHighlight(coupleToRemove.getActionZoneId(), coupleToRemove.getDragItemId(), coupleToRemove.getHighlightColor());
        }
    }

    private void addHighlight(LEMultipleDragDropDescription.ActionZoneDragItemData couple) {
        LayoutElement<?> zone = _leActionZonesMap.get(couple.getActionZoneId());
        // Couples without a highlight add no overlay and no record, so removeHighlight later finds
        // nothing to remove for them.
        if (null != zone && couple.hasHighlight()) {
            // The overlay fills the zone with the couple's colour and is appended as the zone's
            // last child, which resetAll depends on.
            LinearLayout highlight = new LinearLayout(getContext());
            highlight.setOrientation(LinearLayout.VERTICAL);

            highlight.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            highlight.setBackgroundColor(couple.getHighlightColor());
            zone.addView(highlight);


            String ActionZoneId = couple.getActionZoneId();
            List<ZoneHighlight> highlights = _zonesHighlight.get(ActionZoneId);
            ZoneHighlight newZoneHL = new ZoneHighlight(couple.getHighlightColor(), ActionZoneId, couple.getDragItemId(), highlight);

            // The list for a zone is created the first time that zone gets an overlay.
            if (highlights == null) {
                highlights = new ArrayList<>();
            }

            highlights.add(newZoneHL);
            _zonesHighlight.put(ActionZoneId, highlights);

            // Add animation
            Animation highlightFadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            // The overlay fades in over 2 seconds.
            highlightFadeAnimation.setDuration(2000);

            highlight.startAnimation(highlightFadeAnimation);

        }
    }

    private void removeHighlight(String zoneID, String dragItemID, int color) {
        LayoutElement<?> zone = _leActionZonesMap.get(zoneID);
        if (null != zone) {
            List<ZoneHighlight> highlights = _zonesHighlight.get(zoneID);
            if (highlights != null) {
                ZoneHighlight hlToRemove = null;
                boolean isLastOfListToRemove = false;
                for (ZoneHighlight hl : highlights) {
                    // A record matches on both item id and colour, so the same item with another
                    // colour in the same zone is not removed.
                    if (hl.getItemId() == dragItemID && hl.getHighlightColor() == color) {
                        hlToRemove = hl;
                        // fade out only when this is the only highlight of the zone
                        isLastOfListToRemove = highlights.size() == 1;
                        break;
                    }
                }
                if (hlToRemove != null) {
                    LinearLayout highlightToRemove = hlToRemove.getLayoutHighlight();
                    // The fade-out is only started when this overlay is the zone's single one; the
                    // view is removed right after in every case.
                    if (isLastOfListToRemove) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                        animation.setDuration(1000);
                        highlightToRemove.startAnimation(animation);
                    }
                    zone.removeView(highlightToRemove);
                    highlights.remove(hlToRemove);
                    // Stores the same list again, now without the removed record; an emptied list
                    // stays in the map.
                    _zonesHighlight.put(zoneID, highlights);
                }
            }
        }
    }


    /**
     * return the zone in which the dragItem "alayoutElement" touched(center inside) and null
     * otherwise BE CAREFUL ABOUT GOOD IMPLEMENTATION OF NEW ZONE CREATION THEY CAN'T OVERLAP
     * INSIDE THE SAME LAYOUT ELEMENT AND ONLY FOR THE SAME TYPE OF NON-HOOVER ZONE TYPE!!!
     *
     * @param alayoutElement
     * @return
     */
    public String getActionZoneCollided(LayoutElement<?> alayoutElement, LEMultipleDragDropDescription.ZoneType zoneTypeToSearch) {
        String actionZoneIdCollided = null;
        for (String actionZoneId : _leActionZonesMap.keySet()) {

            // Stays UNDEFINED when the zone lists no couple for this item, so such a zone only
            // matches a search for UNDEFINED.
            LEMultipleDragDropDescription.ZoneType currentZoneType = LEMultipleDragDropDescription.ZoneType.UNDEFINED;

            if (null != _allCouplesMap.get(actionZoneId)) {
                String leIdToFind = getLEId(alayoutElement);
                if (null != _allCouplesMap.get(actionZoneId).get(leIdToFind)) {
                    currentZoneType = _allCouplesMap.get(actionZoneId).get(leIdToFind).getZoneType();
                }
            }

            // HOOVER zones match whatever type is requested; other zones must match the requested
            // type exactly.
            if ((LEMultipleDragDropDescription.ZoneType.HOOVER == currentZoneType) || (currentZoneType == zoneTypeToSearch)) {

                // The test uses the item's centre, and the first matching zone in HashMap order
                // wins, so which of two overlapping zones is returned is not fixed.
                if (_leActionZonesMap.get(actionZoneId).getBounds().contains(alayoutElement.getBounds().getCenter())) {
                    actionZoneIdCollided = actionZoneId;
                    break;
                }
            }
        }

        return actionZoneIdCollided;
    }

    public HashMap<String, LayoutElement<?>> getLEMap() {
        return _leDragItemsMap;
    }

    @Override
    public void executeGenAction(AveGenAction action) {
        // Names not listed here are ignored.
        if (action.getActionName().equals("show")) {
            showAnswers();
        } else if (action.getActionName().equals("reset")) {
            resetAll();
        } else if (action.getActionName().equals("load")) {
            restoreState(true);
        } else if (action.getActionName().equals("autoLoad")) {
            restoreState(false);
        } else if (action.getActionName().equals("save")) {
            saveState(true);
        } else if (action.getActionName().equals("autoSave")) {
            saveState(false);
        } else if (action.getActionName().equals("stopEdition")) {
            // The flag is stored before applying it, so onStart and resetAll can apply it again
            // later.
            _stopEdition = true;
            stopEdition(_stopEdition);
        }
    }

    private void saveState(boolean isManuel) {
        // SAVE
        String dataToSave = "";
        // Each busy couple becomes "zone,item,colour;" with the colour as an int, for example
        // "Z1,A,5;Z2,B,7;"; an empty busy list saves an empty string.
        if(!_hasNotBeenRestored)
        {
            for (LEMultipleDragDropDescription.ActionZoneDragItemData couple : _busyDataList) {
                dataToSave += couple.getActionZoneId() + "," + couple.getDragItemId() + "," + couple.getHighlightColor();
                dataToSave += ";";
            }
            // The manual flag comes from save versus autoSave and goes straight through to
            // QuizUtils.
            QuizUtils.getInstance(getContext()).saveElementQuiz(getLayoutElementDescription().getID(), dataToSave, isManuel);
        }
    }

    private void restoreState(boolean isManuel) {
        // Set first, so saves are allowed from now on even when there are no drag items and
        // nothing is restored.
        _hasNotBeenRestored = false;
        List<String> previousElementList = new ArrayList<>();

        if(_leDragItemsMap!=null&&_leDragItemsMap.size()>0)
        {
            List<LEMultipleDragDropDescription.ActionZoneDragItemData> dataListToRemove = new ArrayList<>();
            // Current placements are turned into strings in the saved format, and their highlights
            // are removed; the delayed collision pass re-adds busy entries and highlights where
            // items end up.
            for (LEMultipleDragDropDescription.ActionZoneDragItemData couple : _busyDataList) {
                dataListToRemove.add(couple);
                previousElementList.add(couple.getActionZoneId() + "," + couple.getDragItemId() + "," + couple.getHighlightColor());
                removeHighlight(couple.getActionZoneId(), couple.getDragItemId(), couple.getHighlightColor());
            }

            _busyDataList.removeAll(dataListToRemove);

            // LOAD
            String loadedData = QuizUtils.getInstance(getContext()).loadElementQuiz(getLayoutElementDescription().getID(), isManuel);


            // An empty stored string splits into one empty entry, which restoreWithAnimation skips
            // because it does not have three fields.
            List<String> loadedElement = new ArrayList(Arrays.asList(loadedData.split(";")));

            // This list is for element to reset
            List<String> elementToReset = new CopyOnWriteArrayList<String>(previousElementList);
            // Example: previous {"Z1,A,5", "Z2,B,7"} and loaded {"Z1,A,5", "Z3,C,5"} give reset
            // {"Z2,B,7"}, good {"Z1,A,5"} and show {"Z3,C,5"}; matches are exact strings, so a
            // different colour counts as a different entry.
            elementToReset.removeAll(loadedElement);

            // This list is for element which are already in good action zone, no need to move them
            List<String> goodElement = new CopyOnWriteArrayList<String>(previousElementList);
            // Good entries are not animated; their items stay where they are and are registered
            // again by the collision pass.
            goodElement.removeAll(elementToReset);

            // This list is for element to show
            List<String> elementToShow = new CopyOnWriteArrayList<String>(loadedElement);
            elementToShow.removeAll(goodElement);

            restoreWithAnimation(elementToReset, elementToShow);
        }
    }
    private void restoreWithAnimation(List<String> elementToReset, List<String> elementToShow) {

        for (String elementToResetAnimation : elementToReset) {
            String[] attribElementToResetAnimation = elementToResetAnimation.split(",");
            // Entries without exactly three comma-separated fields are skipped; a non-numeric
            // colour makes parseInt throw.
            if (attribElementToResetAnimation.length == 3) {
                String actionZoneId = attribElementToResetAnimation[0];
                String dragItemId = attribElementToResetAnimation[1];
                int highlightColor = Integer.parseInt(attribElementToResetAnimation[2]);
                if (!TextUtils.isEmpty(actionZoneId) && !TextUtils.isEmpty(dragItemId)) {
                    resetItem(dragItemId);
                }
                // The highlight is removed for every well-formed entry, even when one of the ids
                // is empty.
                removeHighlight(actionZoneId, dragItemId, highlightColor);
            }
        }

        for (String elementToShowAnimation : elementToShow) {
            String[] attribElementToShowAnimation = elementToShowAnimation.split(",");

            if (attribElementToShowAnimation.length == 3) {
                String actionZoneId = attribElementToShowAnimation[0];
                String dragItemIdToShow = attribElementToShowAnimation[1];

                if (!TextUtils.isEmpty(actionZoneId) && !TextUtils.isEmpty(dragItemIdToShow)) {
                    // The target origin is the zone centre minus half the item size, which centres
                    // the item; a zone centre of (200,150) and a 40x20 item give (180,140).
                    Constants.Point containingCenter = new Constants.Point(_leActionZonesMap.get(actionZoneId).getBounds().getCenter().x - _leDragItemsMap.get(dragItemIdToShow).getBounds().size.width / 2.0,
                            _leActionZonesMap.get(actionZoneId).getBounds().getCenter().y - _leDragItemsMap.get(dragItemIdToShow).getBounds().size.height / 2.0);
                    startShowAnimation(_leDragItemsMap.get(dragItemIdToShow), containingCenter);
                }
            }
        }
        // Started once, after all animations have been queued, so the pass sees every item at its
        // final position.
        startCollisionDectectionAfterShowAnimation();


    }

    private void showAnswers() {
        if (_bestAnswersMap != null && _leDragItemsMap != null && _leActionZonesMap != null && _busyDataList != null) {

            for(Map.Entry<String, List<String>> entry:_bestAnswersMap.entrySet())
            {
                // Index 0 is the default best zone; when there are several best zones and the item
                // already sits in one of them, that zone is kept so the item does not move between
                // equally good zones.
                int indexBestAnswer = 0;
                if(entry.getValue().size()>1)
                {
                    for(LEMultipleDragDropDescription.ActionZoneDragItemData dragItemData:_busyDataList)
                    {
                        if (entry.getKey().equals(dragItemData.getDragItemId()))
                        {
                            String currentActionZone = dragItemData.getActionZoneId();
                            if(entry.getValue().contains(currentActionZone))
                                indexBestAnswer = entry.getValue().indexOf(currentActionZone);

                            break;
                        }
                    }
                }

                String targetZoneId = entry.getValue().get(indexBestAnswer);
                // An item that is busy in another zone is released first, which also removes its
                // highlight; an item already in the target zone keeps its entry.
                for (LEMultipleDragDropDescription.ActionZoneDragItemData dragItemData : _busyDataList) {
                    if (entry.getKey().equals(dragItemData.getDragItemId())) {
                        if (!targetZoneId.equals(dragItemData.getActionZoneId()))
                            removeInBusyMap(dragItemData.getDragItemId());
                        break;
                    }
                }
                LayoutElement<?> targetDropZone = _leActionZonesMap.get(targetZoneId);
                LayoutElement<?> ledrag = _leDragItemsMap.get(entry.getKey());
                // Same centring as in restoreWithAnimation: zone centre minus half the item's
                // width and height.
                Constants.Point containingCenter = new Constants.Point(targetDropZone.getBounds().getCenter().x - ledrag.getBounds().size.width / 2.0,
                                targetDropZone.getBounds().getCenter().y - ledrag.getBounds().size.height / 2.0);
                startShowAnimation(ledrag, containingCenter);
            }

            // Drag items with no correct zone are not moved, but the pass still tests them where
            // they are.
            startCollisionDectectionAfterShowAnimation();
        }
        else
            Log.d(LOG_TAG, "Not initialized !");
    }

    /*
    Put the drag item in his previous drag start position (when you open the page)
     */
    private void resetItem(String itemId)
    {
        LayoutElement<?> item = _leDragItemsMap.get(itemId);
        if (null != item) {
            // The stored start origin is multiplied by _parentScale to get the target position.
            startResetAnimation(item, new Constants.Point(_startPositionsMap.get(itemId).x * _parentScale, _startPositionsMap.get(itemId).y * _parentScale));
        }
    }

    /*
    Put all drag item in his previous drag start position (when you open the page)
     */
    private void resetAll() {

        // Only items that got a start position in buildLEMap are moved back.
        for (String itemId : _startPositionsMap.keySet())
        {
            resetItem(itemId);
        }

        for (Map.Entry<String, List<ZoneHighlight>> entry : _zonesHighlight.entrySet()) {
            LayoutElement<?> zone = _leActionZonesMap.get(entry.getKey());

            if (zone != null) {
                List<ZoneHighlight> mListZoneHL = entry.getValue();
                if (entry != null) {
                    int zoneListScore = mListZoneHL.size();
                    // Removes the last N children of the zone, where N is the number of overlays
                    // recorded for it; for example, 3 children with 2 overlays gives
                    // removeViews(1, 2).
                    int countView = zone.getChildCount();
                    zone.removeViews(countView - zoneListScore, zoneListScore);
                }
            }
        }
        // Both lists are cleared without the fade used by removeHighlight.
        _zonesHighlight.clear();
        _busyDataList.clear();

        if (_stopEdition) {
            stopEdition(true);
        }
    }

    private void startResetAnimation(LayoutElement<?> le, Constants.Point endPosition) {

        // The deltas run from the current origin to the target; the origin itself only changes in
        // onAnimationEnd.
        DragDropTranslateAnimation leTranslation = new DragDropTranslateAnimation(le, endPosition, 0, (float) (endPosition.x - le.getBounds().origin.x), 0, (float) (endPosition.y - le.getBounds().origin.y));
        leTranslation.setDuration(1000);
        leTranslation.setFillEnabled(true);
        le.startAnimation(leTranslation);
    }

    private void startShowAnimation(final LayoutElement<?> le, final Constants.Point endPosition) {

        // TranslateAnimation deltas are relative to the current position, so the end offset is the
        // target minus the current origin.
        TranslateAnimation leTranslation = new TranslateAnimation(0, (float) (endPosition.x - le.getBounds().origin.x), 0, (float) (endPosition.y - le.getBounds().origin.y));
        leTranslation.setDuration(1000);
        leTranslation.setFillEnabled(true);
        le.startAnimation(leTranslation);
        // The listener is attached to the animation that was just started on the element.
        le.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Gestures stay blocked for the whole animation, so the item cannot be dragged
                // while it moves.
                _eventWell.setBlocKGesture(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Committing the bounds at the end makes the real position match where the
                // animation left the item.
                le.getBounds().origin.x = endPosition.x;
                le.getBounds().origin.y = endPosition.y;
                le.updateBounds();

                _eventWell.setBlocKGesture(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startCollisionDectectionAfterShowAnimation() {
        // The Handler uses the current thread's looper; the delay of 1100 ms is 100 ms longer than
        // the 1000 ms animations, so their end handlers have already committed the bounds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every drag item is tested, including items without a correct answer, so any
                // placed item is registered as busy again by this pass.
                for (Map.Entry<String, LayoutElement<?>> entry : _leDragItemsMap.entrySet()) {

                    String dragItemId = entry.getKey();
                    LayoutElement<?> alayoutElement = entry.getValue();
                    if (alayoutElement == null)
                        continue;
                    // Only DROP zones and HOOVER zones can match in this pass.
                    String actionZoneCollided = getActionZoneCollided(alayoutElement, LEMultipleDragDropDescription.ZoneType.DROP);
                    if (actionZoneCollided != null)
                        onCollisionDetection(alayoutElement, actionZoneCollided);
                }
            }
        }, 1100);
    }

    private void check(View quizzView) {
        // Views that are not an LEQuizz get no result.
        if (quizzView instanceof LEQuizz) {

            int correctDragItemCount = 0;
            int incorrectDragItemCount = 0;

            for (String zoneKey : _leActionZonesMap.keySet()) {
                for (LEMultipleDragDropDescription.ActionZoneDragItemData couple : _busyDataList) {

                    // Busy couples whose zone id is not a key of _leActionZonesMap are counted
                    // neither as correct nor as incorrect.
                    if (couple.getActionZoneId().contentEquals(zoneKey) && couple.isCorrect()) {
                        correctDragItemCount++;
                    } else if ((couple.getActionZoneId().contentEquals(zoneKey) && !couple.isCorrect())) {
                        incorrectDragItemCount++;
                    }
                }
            }

            // The total is the number of counted drops, so items still outside any zone do not
            // count against the user.
            int totalDragItemsDropped = incorrectDragItemCount + correctDragItemCount;
            ((LEQuizz) quizzView).setCheckResult(correctDragItemCount, totalDragItemsDropped);
        }
    }

    private void getScores(View quizzView) {

        if (ACTIVE_DEBUG) {
            Log.d(LOG_TAG, "All scores (TotalMinScore:" + _layoutElementDescription.getMinScore()
                    + ", TotalMaxScore:" + _layoutElementDescription.getMaxScore() + ") :");
            for (LEMultipleDragDropDescription.ActionZoneDragItemData couple : _busyDataList) {
                Log.d(LOG_TAG, "  " + couple.toString());
            }
        }
        // Correct couples add max(0, score) and incorrect ones add min(score, 0); for example,
        // correct 3, incorrect -1 and incorrect +2 give a total of 3 + -1 + 0 = 2.
        double correctScore = 0;
        double incorrectScore = 0;
        double totalScore = 0;
        double score = 0;

        String myResultNames = "";
        boolean isAllCorrectDropped = false;
        List<String> currentroundPattern = new ArrayList<>();

        Map<String, Object> interactionPattern = new HashMap<>();

        interactionPattern.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MATCHING");
        interactionPattern.put("source", getLayoutElementDescription().getSourceItems());
        interactionPattern.put("target", getLayoutElementDescription().getTargetZones());
        interactionPattern.put("responsePattern", _correctResponsesPattern);

        // TO COMPUTE SCORE
        for (LEMultipleDragDropDescription.ActionZoneDragItemData couple : _busyDataList) {
            // Pairs are joined with "[,]" and each is written as "item[.]zone", the same form as
            // the correct pattern.
            if (!TextUtils.isEmpty(myResultNames))
                myResultNames += "[,]";

            if (couple.isCorrect())
            {
                score = Math.max(0, couple.getScore());
                correctScore += score;
            }  else {
                score = Math.min(couple.getScore(), 0);
                incorrectScore += score;
            }
            String playername = couple.getDragItemId() + "[.]" + couple.getActionZoneId();

            myResultNames += playername;
            currentroundPattern.add(playername);
        }

        totalScore = correctScore + incorrectScore;
        int maxNumberOfCorrectResponse = _correctResponsesPattern.size();
        List<String> copyCorrectResponsesPattern = new ArrayList<>(_correctResponsesPattern);
        // What remains are the correct pairs that were not placed.
        copyCorrectResponsesPattern.removeAll(currentroundPattern);

        // Example: 5 correct pairs spread over 3 items leave 5 - 3 = 2 unplaced pairs when each
        // item sits on one of its correct zones, and that makes the result correct.
        if (copyCorrectResponsesPattern.size() == (maxNumberOfCorrectResponse - _correctAnswersWithoutOccurences))
            isAllCorrectDropped = true;

        QuizSubmitResult quizSubmitResult = new QuizSubmitResult();

        quizSubmitResult.setScore(totalScore);
        quizSubmitResult.setIsCorrect(isAllCorrectDropped);
        quizSubmitResult.setRequireScore(true);
        quizSubmitResult.setQuestion(getLayoutElementDescription().getQuestion());
        quizSubmitResult.setDisplayName(getLayoutElementDescription().getDisplayName());
        quizSubmitResult.setMaxScore(getLayoutElementDescription().getMaxScore());
        quizSubmitResult.setMinScore(getLayoutElementDescription().getMinScore());
        quizSubmitResult.setResultsNames(myResultNames);
        String result = "" + _elementNumber;
        quizSubmitResult.setObjectId(result);
        // The result counts as completed once at least one item is placed.
        quizSubmitResult.setIsCompleted(!TextUtils.isEmpty(quizSubmitResult.getResultsNames()));
        quizSubmitResult.setInteractionPattern(interactionPattern);

        if (ACTIVE_DEBUG)
            Log.d(LOG_TAG, quizSubmitResult.toString());

        ((LEQuizz) quizzView).addScoreToSubmit(quizSubmitResult);
    }

    @Override
    public void executeGenAction(View quizzView, final AveGenAction genericAction) {
        // check and getScore need the quiz view; the identifier is parsed through the posted
        // runnable, and its result comes back in executeGenericParserResult.
        if (genericAction.getActionName().equals("check")) {
            check(quizzView);
        } else if (genericAction.getActionName().equals("getScore")) {
            getScores(quizzView);
        } else if (genericAction.getActionName().equals("elementQuizIdentifier")) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    GenActionDataParser genActionDataParser = new GenActionDataParser(genericAction);
                    genActionDataParser.setIGenActionExecutor(LEMultipleDragDrop.this);
                    genActionDataParser.execute();
                }
            };

            _handler.post(runnable);

        } else {
            executeGenAction(genericAction);
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction aGenAction, List<Map<String, String>> aMapList) {
        // Only the "number" value of the first map is read; a non-numeric value makes
        // Integer.valueOf throw.
        if (aGenAction.getActionName().equals("elementQuizIdentifier") && (aMapList != null && aMapList.size() > 0)) {
            Map<String, String> map = aMapList.get(0);
            if (map != null && map.size() > 0 && map.get("number") != null) {
                _elementNumber = Integer.valueOf(map.get("number"));
            }
        }
    }

    /**
     * Keeps the field and the listener's flag in step.
     */
    private void stopEdition(boolean stopEdition) {
        _stopEdition = stopEdition;
        _eventWell.setStopEdition(stopEdition);
    }

    /**
     * One overlay placed on a zone, kept with the zone id, item id and colour it was created for.
     */
    private class ZoneHighlight {

        private String _zoneId;
        private String _itemId;
        private Integer _highlightColor;
        private LinearLayout _layoutHighlight;

        public ZoneHighlight(Integer highlightColor, String zoneId, String itemId, LinearLayout layoutHighlight) {
            this._highlightColor = highlightColor;
            this._zoneId = zoneId;
            this._itemId = itemId;
            this._layoutHighlight = layoutHighlight;
        }

        public String getZoneId() {
            return _zoneId;
        }

        public void setZoneId(String zoneId) {
            this._zoneId = zoneId;
        }

        public String getItemId() {
            return _itemId;
        }

        public void setItemId(String itemId) {
            this._itemId = itemId;
        }

        public Integer getHighlightColor() {

            return _highlightColor;
        }

        public void setHighlightColor(Integer _highlightColor) {
            this._highlightColor = _highlightColor;
        }

        public LinearLayout getLayoutHighlight() {
            return _layoutHighlight;
        }

        public void setLayoutHighlight(LinearLayout _layoutHighlight) {
            this._layoutHighlight = _layoutHighlight;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof ZoneHighlight) {
                ZoneHighlight zoneId = (ZoneHighlight) o;

                // Equality combines item id, zone id and colour, and List.remove in
                // removeHighlight relies on it.
                if (zoneId.getItemId() == this._itemId && zoneId.getZoneId() == this._zoneId && zoneId.getHighlightColor() == this._highlightColor) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // The sum of the three field hashes; any null field makes this throw.
            return _itemId.hashCode() + _zoneId.hashCode() + _highlightColor.hashCode();
        }
    }

    /**
     * Translation used for resets: it is its own listener, blocks gestures while it runs and
     * commits the end position when it finishes.
     */
    private class DragDropTranslateAnimation extends TranslateAnimation implements Animation.AnimationListener {
        private LayoutElement<?> _leChild;
        private Constants.Point _endPosition;
        private boolean _hasStarted;

        public DragDropTranslateAnimation(final LayoutElement<?> le, Constants.Point endPosition, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
            _leChild = le;
            _endPosition = endPosition;
            _hasStarted = false;
            this.setAnimationListener(this);
            // Registers callbacks on the element so it can start this animation again and ask
            // whether it has already started.
            _leChild.setAwaitingAnimationListener(new LayoutElement.AwaitingAnimationListener() {
                @Override
                public void launchAnimation() {
                    _leChild.startAnimation(DragDropTranslateAnimation.this);
                }

                @Override
                public boolean hasStarted() {
                    return _hasStarted;
                }
            });
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Marks the animation as started for the hasStarted callback and blocks gestures until
            // onAnimationEnd.
            _hasStarted = true;
            _eventWell.setBlocKGesture(true);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // As in the show animation, the bounds are only changed once the move has finished.
            _leChild.getBounds().origin.x = _endPosition.x;
            _leChild.getBounds().origin.y = _endPosition.y;
            _leChild.updateBounds();

            _eventWell.setBlocKGesture(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
