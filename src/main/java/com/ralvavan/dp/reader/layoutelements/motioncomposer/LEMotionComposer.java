/*
 * Gives a web-view layout element that turns generic actions into motion-composer actions and runs
 * them. executeGenAction posts a task to _handler that builds a LEMotionComposerGenActionParser
 * and hands it a callback. The callback passes the parsed list to
 * executeGenericParserResultWrapper, which dispatches on each action's type code. Code 0 runs a
 * named composition list from the description, code 1 runs the will-appear actions, and any other
 * code evaluates the action's JavaScript in the web view.
 */
package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;

import java.util.List;

public class LEMotionComposer extends LEWebView {

    private static final String LOG_TAG = "LEMotionComposer";

    private boolean _readyToDisplay = false;

    public LEMotionComposer(Context context) {
        super(context);
    }

    /**
     * The list is looked up by id when the posted task runs, not when it is posted, so it uses the
     * description current at that moment. An id with no list yields null, and nothing runs.
     */
    private void executeActionsList(final MCActionCall action) {

        Runnable task = new Runnable() {

            @Override
            public void run() {
                List<AveActionDescription> actionsToExecute = ((LEMotionComposerDescription) getLayoutElementDescription()).getCompositionList(action.getListIdToExecute());
                if (actionsToExecute != null) {
                    performOnAveActions(actionsToExecute);
                }
            }
        };

        _handler.post(task);
    }

    /**
     * Posted like executeActionsList; a null will-appear list is skipped.
     */
    private void callAppearActions() {

        Runnable task = new Runnable() {

            @Override
            public void run() {
                List<AveActionDescription> appearActions = ((LEMotionComposerDescription) getLayoutElementDescription()).getWillAppearActions();
                if (appearActions != null) {
                    performOnAveActions(appearActions);
                }
            }
        };

        _handler.post(task);
    }

    /**
     * The parser is created and started only inside the posted task, so parsing begins after the
     * caller returns. Results come back through the callback below.
     */
    @Override
    public void executeGenAction(final AveGenAction genericAction) {

        Runnable task = new Runnable() {

            @Override
            public void run() {
                LEMotionComposerGenActionParser genActionParser = new LEMotionComposerGenActionParser(genericAction);

                genActionParser.setIGenActionExecutor(new IGenActionExecutor<MotionComposerAction>() {

                    @Override
                    public void executeGenericParserResult(AveGenAction genAction, List<MotionComposerAction> parserResult) {
                        executeGenericParserResultWrapper(genAction, parserResult);
                    }

                    @Override
                    public void executeGenAction(View sender, AveGenAction genAction) {
                        // A generic action issued with a sender re-enters this method and is
                        // posted again.
                        LEMotionComposer.this.executeGenAction(genAction);
                    }

                    @Override
                    public void executeGenAction(AveGenAction genAction) {

                    }
                });
                genActionParser.execute();
            }
        };

        _handler.post(task);
    }

    @Override
    public void executeGenAction(View sender, AveGenAction genactionDescription) {
        this.executeGenAction(genactionDescription);
    }

    /**
     * Does nothing when parserResult is null. Types 0 and 1 are posted to _handler, while other
     * types run immediately. For a result of [call list, JavaScript], the JavaScript therefore
     * runs before the list, even though it comes later.
     */
    public void executeGenericParserResultWrapper(AveActionDescription actionResume, List<MotionComposerAction> parserResult) {

        if (parserResult != null) {
            for (MotionComposerAction motionComposerAction : parserResult) {

                switch (motionComposerAction.getTypeAction()) {
                    case 0:
                        executeActionsList((MCActionCall) motionComposerAction);
                        break;
                    case 1:
                        callAppearActions();
                        break;
                    default:
                        AQViewUtils.evaluateJavascript(_webView, motionComposerAction.getJSAction());
                        break;
                }
            }
        }
    }
}
