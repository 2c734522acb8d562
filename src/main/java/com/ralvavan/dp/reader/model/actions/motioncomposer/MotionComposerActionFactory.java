/*
 * Maps a callback name to a new MotionComposerAction, choosing the subclass and type constant and,
 * for play, pause and toggle, a fixed JavaScript call.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MotionComposerActionFactory
{
    
    public static MotionComposerAction CreateAction(String actionName){
        MotionComposerAction mcAction = null;
        
        // Matching is exact and case-sensitive; a null name throws NullPointerException here, and
        // an unrecognised name falls through to return null.
        if(actionName.equals("callAction")){
            // callAction and readyToDisplay keep the empty default JavaScript string, while goTo
            // gets an MCActionGoTo that builds its call from its indexes.
            mcAction = new MCActionCall(MotionComposerAction.CALL_ACTION_CALLBACK_TYPE);
        }else if(actionName.equals("readyToDisplay")){
            mcAction = new MotionComposerAction(MotionComposerAction.READY_TO_DISPLAY_CALLBACK_TYPE);
        }else if(actionName.equals("play")){
            mcAction = new MotionComposerAction(MotionComposerAction.PLAY_CALLBACK_TYPE);
            mcAction.setJSAction("mc.play();");
        }else if(actionName.equals("pause")){
            mcAction = new MotionComposerAction(MotionComposerAction.PAUSE_CALLBACK_TYPE);
            mcAction.setJSAction("mc.pause();");
        }else if(actionName.equals("toggle")){
            mcAction = new MotionComposerAction(MotionComposerAction.TOGGLE_CALLBACK_TYPE);
            mcAction.setJSAction("mc.playPause();");
        }else if(actionName.equals("goTo")){
            mcAction = new MCActionGoTo(MotionComposerAction.GO_TO_CALLBACK_TYPE);
        }
        
        return mcAction;
    }

}
