/*
 * Provides the shared base for playable media layout elements. A static per-channel registry lets
 * one element hold a channel at a time, and it resets the previous holder when another element
 * subscribes. Playback changes are announced through the perform methods: registered
 * MediaEventListeners are always told, and the event bus also gets the current progress when the
 * context is an AVEReaderContext. Generic actions and media go-to actions drive startMedia,
 * pauseMedia, resetMedia and toggleMedia. When the description's tincan flag is set, sendStatement
 * builds a key/value map of connection, activity and verb data and passes it to the listener
 * cached from the description's reader settings.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * T is bounded by LESoundDescription so that listeners and statements can read the media
 * description's loop, channel and activity data.
 */
public abstract class LayoutElementMedia<T extends LESoundDescription> extends SyncLoadLayoutElement<T> implements MediaPlayer.OnCompletionListener, LEMediaActionControl, IGenActionExecutor<Map<String, String>> {


    protected boolean _askForSendingPlayStatement = false;

    /**
     * Static, so it is shared by every media element in the process: each channel number maps to
     * the element currently holding it, and -1 is never stored.
     */
    private static Hashtable<Integer, LEMediaActionControl> sCurrentPlaying = new Hashtable<Integer, LEMediaActionControl>();

    /**
     * A channel of -1 means the element uses no channel and is ignored. If a different element
     * already holds the channel, that element's resetMedia runs before it is replaced.
     * Re-subscribing the current holder only re-puts it and resets nothing.
     */
    public static void subscribeChannelAccess(int channel, LEMediaActionControl le) {
        if (channel != -1) {
            if (sCurrentPlaying.get(channel) != null) {
                if (sCurrentPlaying.get(channel) != le) {
                    sCurrentPlaying.get(channel).resetMedia();
                }
            }

            sCurrentPlaying.put(channel, le);
        }
    }

    /**
     * Removes the entry only when le is still the holder, so an element that was already displaced
     * cannot evict the newer one.
     */
    public static void unsubscribeChannelAccess(int channel, LEMediaActionControl le) {
        if (channel != -1) {
            if (sCurrentPlaying.get(channel) != null) {
                if (sCurrentPlaying.get(channel) == le) {
                    sCurrentPlaying.remove(channel);
                }
            }
        }
    }

    /**
     * Returns true only for the exact instance registered on the channel, and always false for -1.
     */
    public static boolean isChannelAccessSubscribed(int channel, LEMediaActionControl le) {
        if (channel == -1) {
            return false;
        }

        return sCurrentPlaying.get(channel) != null && sCurrentPlaying.get(channel) == le;
    }

    /**
     * Defaults to true. goToMedia rewrites it to match the requested playing state.
     */
    private boolean _allowAutoStart = true;
    private EventListenerList _mediaListeners = new EventListenerList();

    protected float _durationAfterPreparation;

    private WebServerControllerListener _webServerControllerListener;

    public enum MediaStatementEnum {
        PLAY(0),
        PAUSE(1),
        COMPLETE(2);

        private final int _statement;

        MediaStatementEnum(int pStatement) {
            _statement = pStatement;
        }

        /**
         * Reverses getStatementCode. Any other code returns null: for example, 3 returns null and
         * 1 returns PAUSE.
         */
        public static MediaStatementEnum valueOf(int statementCode) {
            switch (statementCode) {
                case 0:
                    return PLAY;
                case 1:
                    return PAUSE;
                case 2:
                    return COMPLETE;
                default:
                    return null;
            }
        }

        public int getStatementCode() {
            return _statement;
        }
    }

    public enum MediaTypeEnum {
        VIDEO("video"),
        AUDIO("audio");

        private final String _type;

        MediaTypeEnum(String type) {
            _type = type;
        }

        @Override
        public String toString() {
            return _type;
        }
    }

    /**
     * Each action name is also accepted by executeGenAction in a numeric-string form.
     */
    public static final String GEN_ACTION_TYPE_START = "start";
    public static final String GEN_ACTION_TYPE_PAUSE = "pause";
    public static final String GEN_ACTION_TYPE_RESET = "resetSelection";
    public static final String GEN_ACTION_TYPE_TOGGLE = "toggle";
    public static final String GEN_ACTION_TYPE_STOP = "stop";

    public LayoutElementMedia(Context context) {
        super(context);
    }

    /**
     * A null listener is ignored rather than added.
     */
    public void addMediaEventListener(MediaEventListener listener) {
        if (listener != null) {
            _mediaListeners.add(MediaEventListener.class, listener);
        }
    }

    protected void performStarted() {
        for (MediaEventListener listener : _mediaListeners.getListeners(MediaEventListener.class)) {
            listener.onStart(this, getLayoutElementDescription());
        }
        // The bus event carries getProgress() as it is at the moment of the call, after the
        // listeners have already run.
        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent(((AVEReaderContext) getContext()), 1061, getLayoutElementDescription(), this.getProgress());
        }
    }

    /**
     * Completion notifies only the local listeners. Unlike start, pause and stop, it dispatches no
     * bus event.
     */
    protected void performCompleted() {
        for (MediaEventListener listener : _mediaListeners.getListeners(MediaEventListener.class)) {
            listener.onCompletion(this, getLayoutElementDescription());
        }

    }

    protected void performPaused() {
        for (MediaEventListener listener : _mediaListeners.getListeners(MediaEventListener.class)) {
            listener.onPause(this, getLayoutElementDescription());
        }
        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent(((AVEReaderContext) getContext()), 1062, getLayoutElementDescription(), this.getProgress());
        }
    }

    protected void performStopped() {
        for (MediaEventListener listener : _mediaListeners.getListeners(MediaEventListener.class)) {
            listener.onStop(this, getLayoutElementDescription());
        }
        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent(((AVEReaderContext) getContext()), 1063, getLayoutElementDescription(), this.getProgress());
        }
    }

    public void setAllowedStart(boolean allowed) {
        _allowAutoStart = allowed;
    }

    public boolean isAllowedAutoStart() {
        return _allowAutoStart;
    }

    /**
     * Seeks first and then plays or pauses. The auto-start flag follows the requested state, so a
     * go-to that arrives paused also stops later automatic starts until something sets the flag
     * back.
     */
    public void goToMedia(AveActionMediaGoTo aveActionMediaGoTo) {
        goToMedia(aveActionMediaGoTo.getTargetPosition());


        if (aveActionMediaGoTo.isPlaying()) {
            setAllowedStart(true);
            startMedia();
        } else {
            setAllowedStart(false);
            pauseMedia();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping media keeps its registry entry, so it stays the channel holder across repeats.
        // Non-looping media releases the channel when it finishes.
        if (!_layoutElementDescription.isLoop()) {
            unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        }

        // On repasse sur les actions de data de type LE_FINISHED_MEDIA pour les envoyer au lecteur
        for (AveActionDescription actionDescription : _layoutElementDescription.getAveActions(AveActionDescription.TriggerType.FinishedMedia)) {
            // Actions triggered by FinishedMedia run before the listeners hear onCompletion, so
            // listeners see the state those actions leave.
            performOnAveAction(actionDescription);
        }

        performCompleted();
    }

    @Override
    public void unload() {
        // Takes the array of listeners first and then removes each one, so that no listener
        // survives into super.unload().
        LayoutElementMedia.MediaEventListener[] list = _mediaListeners.getListeners(LayoutElementMedia.MediaEventListener.class);
        for (LayoutElementMedia.MediaEventListener mediaEventListener : list) {
            _mediaListeners.remove(LayoutElementMedia.MediaEventListener.class, mediaEventListener);
        }
        super.unload();
    }

    @Override
    public void accept(LayoutElementVisitor layoutElementVisitor) {
        // Media-aware visitors get the typed visit. Every other visitor falls back to the parent's
        // handling.
        if (layoutElementVisitor instanceof LayoutElementMediaVisitor) {
            ((LayoutElementMediaVisitor) layoutElementVisitor).visit(this);
        } else {
            super.accept(layoutElementVisitor);
        }
    }

    @Override
    public boolean needTimeToLoad() {
        return false;
    }

    public interface MediaEventListener extends EventListener {
        void onStart(LayoutElementMedia<?> layout, LESoundDescription le);

        void onCompletion(LayoutElementMedia<?> layout, LESoundDescription le);

        void onPause(LayoutElementMedia<?> layout, LESoundDescription le);

        void onStop(LayoutElementMedia<?> layout, LESoundDescription le);

    }


    @Override
    public void executeGenAction(AveGenAction action) {
        // Matches either the readable name or its numeric string, for example "pause" or "814"
        // both pause. Any other name is ignored.
        if (action.getActionName().equals(GEN_ACTION_TYPE_START) || action.getActionName().equals("812")) {
            startMedia();
        } else if (action.getActionName().equals(GEN_ACTION_TYPE_PAUSE) || action.getActionName().equals("814")) {
            pauseMedia();
        } else if (action.getActionName().equals(GEN_ACTION_TYPE_RESET) || action.getActionName().equals("813")) {
            resetMedia();
        } else if (action.getActionName().equals(GEN_ACTION_TYPE_TOGGLE) || action.getActionName().equals("815")) {
            toggleMedia();
        }
    }

    @Override
    public void executeGenAction(View ctx, AveGenAction action) {
        // The view argument is not used. It delegates to the single-argument form.
        executeGenAction(action);
    }

    @Override
    public void executeGenericParserResult(AveGenAction action, List<Map<String, String>> results) {

    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // The cached listener is replaced only by a non-null one, so an earlier description's
        // listener survives a description whose settings have none.
        if ((getLayoutElementDescription()).getReaderSettings().getWebServerControllerListener() != null) {
            _webServerControllerListener = (getLayoutElementDescription()).getReaderSettings().getWebServerControllerListener();
        }
    }

    /**
     * Supplies the value sent with every start, pause and stop bus event.
     */
    public abstract float getProgress();

    /**
     * Does nothing unless the description's tincan flag is set. position and duration end up in
     * separate extension maps that are nested into the request map.
     */
    protected void sendStatement(MediaStatementEnum statementEnum, MediaTypeEnum mediaType, float position, float duration) {
        if ((getLayoutElementDescription()).isTincanActivated()) {
            // These defaults match the PLAY branch, so PLAY only reassigns the same values.
            String verb = "play";
            String verbBaseUri = "http://activitystrea.ms/schema/1.0/";
            String positionKey = "start-point";
            final Map<String, Object> anyMap = new HashMap<String, Object>();
            final Map<String, Object> anyMap2 = new HashMap<String, Object>();

            if (statementEnum.equals(MediaStatementEnum.PLAY)) {
                verb = "play";
                verbBaseUri = "http://activitystrea.ms/schema/1.0/";
                positionKey = "start-point";
            } else {
                // PAUSE differs from the other two statements in its verb base and uses the
                // end-point key, as COMPLETE does.
                if (statementEnum.equals(MediaStatementEnum.PAUSE)) {
                    verb = "paused";
                    verbBaseUri = "http://id.tincanapi.com/verb/";
                    positionKey = "end-point";
                } else {
                    if (statementEnum.equals(MediaStatementEnum.COMPLETE)) {
                        verb = "complete";
                        verbBaseUri = "http://activitystrea.ms/schema/1.0/";
                        positionKey = "end-point";
                    }
                }
            }

            String verbId = verbBaseUri + verb;
            // Uses float division by 1000: a duration of 95000 becomes 95.0 and 1500 becomes 1.5.
            anyMap.put("http://id.tincanapi.com/extension/" + "duration", duration / 1000);
            // The position goes under the verb-dependent key in the context map, while the
            // duration goes into the object map.
            anyMap2.put("http://id.tincanapi.com/extension/" + positionKey, position / 1000);

            // Every connection and actor field comes from the reader settings, and the object
            // fields come from this element's description.
            final QuizzConnectionData quizzConnectionData = (getLayoutElementDescription()).getReaderSettings().getQuizzConnectionData();
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("EDUCATION_DATAMAP_ENDPOINT", quizzConnectionData.getEndPoint());
            map.put("EDUCATION_DATAMAP_USERNAME", quizzConnectionData.getUserName());
            map.put("EDUCATION_DATAMAP_PASSWORD", quizzConnectionData.getPassword());
            map.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", quizzConnectionData.getAccountHomePage());
            map.put("EDUCATION_DATAMAP_ACCOUNT_NAME", quizzConnectionData.getAccountName());
            map.put("EDUCATION_DATAMAP_ACTOR_NAME", quizzConnectionData.getActorName());
            map.put("EDUCATION_DATAMAP_ACTOR_MBOX", quizzConnectionData.getActorMail());
            map.put("EDUCATION_DATAMAP_OBJECT_ID", (getLayoutElementDescription()).getActivityId());
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", (getLayoutElementDescription()).getActivityName());
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", (getLayoutElementDescription()).getActivityDescription());
            map.put("EDUCATION_DATAMAP_VERB_ID", verbId);
            map.put("EDUCATION_DATAMAP_VERB_DISPLAY", verb);
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "http://activitystrea.ms/schema/1.0/" + mediaType.toString());
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", anyMap);

            map.put("EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", anyMap2);
            // Only video statements get the three category entries. Audio statements carry none.
            if (mediaType.equals(MediaTypeEnum.VIDEO)) {
                map.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY", true);
                map.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "http://id.tincanapi.com/activitytype/recipe");
                map.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "http://id.tincanapi.com/recipe/video/base/1");
            }

            ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(map);
        }
    }
}
