/*
 * Routes touch gestures on a video layout element into playback actions, once the generic
 * layout-element listener has accepted the gesture. A confirmed single tap first runs the
 * element's finished-media actions if playback has failed. It then starts playback inline or full
 * screen, and toggles the media controls once the player is prepared. A double tap opens full
 * screen only when the description allows it. When the base listener rejects a gesture, the
 * element's bounds are refreshed instead, and scroll gestures are never claimed.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

import java.util.List;

public class LEVideoEventWellListener extends LayoutElementEventWellListener<LEVideo> {

    public LEVideoEventWellListener(LEVideo layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point pointInContainerReferential) {
        // The base listener decides first whether the gesture belongs to this element, and every
        // later branch depends on its answer.
        boolean result = super.beginGesture(gestureType, gestureDirection, pointInContainerReferential);
        if (result) {

            LEVideo layoutElement = getLayoutElement();

            switch (gestureType) {
                case SingleTapUpConfirmed:
                    // After an error, the actions bound to the FinishedMedia trigger run as if
                    // playback had ended, and the start logic below still runs afterwards.
                    if (layoutElement.isErrorOccurred()) {
                        LEVideoDescription layoutElementDescription = layoutElement.getLayoutElementDescription();
                        List<AveActionDescription> actions = layoutElementDescription.getAveActions(AveActionDescription.TriggerType.FinishedMedia);
                        for (AveActionDescription action : actions) {
                            layoutElement.performOnAveAction(action);
                        }
                    }
                    if (!layoutElement.isVideoPlaying()) {
                        layoutElement.setAllowedStart(true);
                        // Inline videos load and start asynchronously only if the player is not
                        // already prepared; full-screen-only videos skip inline loading entirely.
                        if (!layoutElement.getLayoutElementDescription().isFullScreenOnly()) {
                            if (!layoutElement.isMediaPlayerPrepared()) {
                                layoutElement.postLoadMediaAndStart();
                            }
                        } else {
                            layoutElement.startFullScreen();
                        }
                    }

                    // This is checked after the start logic, so a player that is not yet prepared
                    // gets no controller toggle on this tap.
                    if (layoutElement.isMediaPlayerPrepared()) {
                        layoutElement.toggleMediaControllerViewWithAnimation();
                    }
                    break;
                case SingleTapUp:
                    break;
                case DoubleTap:
                    boolean canGoFullScreen = layoutElement.getLayoutElementDescription().isCanGoFullScreen();
                    if (canGoFullScreen) {
                        layoutElement.startFullScreen();
                    } else {
                        // The double tap is reported as unhandled when the description does not
                        // permit full screen.
                        return false;
                    }
                    break;
                default:
                    return false;
            }
            // Only the SingleTapUpConfirmed, SingleTapUp and permitted DoubleTap cases reach here,
            // and each is reported as consumed.
            result = true;
        } else {
            LEVideo layoutElement = getLayoutElement();
            // A rejected gesture is not handled here, but the element's bounds are still
            // recomputed.
            layoutElement.updateBounds();
        }

        return result;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }
}
