/*
 * Drives a quiz layout element: it reads quiz settings from its description, forwards quiz actions
 * as per-child copies to the child elements listed there, and collects what children report back
 * through setCheckResult and addScoreToSubmit. Call order matters: onPreload reads the properties
 * and restores attempt state, onLoad numbers the children, and onStart locks editing when no
 * attempt remains, shows the remaining attempts and asks children to auto-load; unload and destroy
 * trigger an auto-save. A check action tallies child results into a popup under the pressed view.
 * A submit action scales child scores to the quiz maximum, spends an attempt, sends start,
 * per-question and end statements to a quiz web-server listener, persists attempt state through
 * QuizUtils and runs success, fail or bad-try actions.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizAnswerResult;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizAttemptType;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizUtils;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quizz
 * 
 */
public class LEQuizz extends LayoutElement<LEQuizzDescription> implements IGenActionExecutor<Map<String, String>>
{

    private final static boolean QUIZ_DEBUG = false;
    private final static boolean QUIZ_DEBUG_NO_SEND_TO_TINCAN = false;

    /**
     * Action names compared with getActionName in the two executeGenAction overloads; check and
     * submit are only handled by the overload that receives the triggering view.
     */
    public static final String GEN_ACTION_TYPE_SHOW = "show";
    public static final String GEN_ACTION_TYPE_CHECK = "check";
    public static final String GEN_ACTION_TYPE_RESET = "reset";
    public static final String GEN_ACTION_TYPE_RESET_SELECTION = "resetSelection";
    public static final String GEN_ACTION_TYPE_SUBMIT = "submit";
    public static final String GEN_ACTION_TYPE_SAVE = "save";
    public static final String GEN_ACTION_TYPE_AUTO_SAVE = "autoSave";
    public static final String GEN_ACTION_TYPE_LOAD = "load";
    public static final String GEN_ACTION_TYPE_AUTO_LOAD = "autoLoad";
    public static final String GEN_ACTION_TYPE_GETSCORE = "getScore";
    public static final String GEN_ACTION_TYPE_STOP_EDITION = "stopEdition";
    public static final String GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER = "elementQuizIdentifier";


    public static final int DEFAULT_ANIMATION_DURATION = 1000;


    public int _numberOfElements;
    /**
     * Set by a load action and cleared by the next reset action, so that exactly one reset
     * following a load is not forwarded to the children.
     */
    boolean _resetForLoad;
    private String _userMail, _activityID, _activityName, _activityDescription;
    private List<String> _LEChildIDs;
    private List<String> _attemptBoxes;
    private int _maxScore, _passScore, _maxAttempts;
    /**
     * Holds -1 when attempts are infinite and 0 when none remain; otherwise it is the count from
     * QuizUtils, decremented on each accepted submit.
     */
    private int _remainingTries;
    private QuizAttemptType _attemptType;
    private QuizUtils _quizUtils;

    /**
     * Element and action list that a load action replays to reset the quiz before loading; it is
     * set from outside through setResetButtonID.
     */
    private Pair<LayoutElement, List<AveActionDescription>> _resetButtonID;
    /**
     * Set only while restoring attempt state, when the stored attempt type is NO_MORE; onStart
     * then locks the children.
     */
    private boolean _stopEdition;
    /**
     * Kept so the previous result popup can be dismissed before a new check and when the element
     * is destroyed.
     */
    private PopupWindow _checkPopup;
    private int _popupMargin;
    /**
     * Filled by setCheckResult while a check action is forwarded to the children, and cleared at
     * the start of each check.
     */
    private List<QuizAnswerResult> _answersResult;
    /**
     * Filled by addScoreToSubmit while the getScore action is forwarded to the children, and
     * cleared at the start of each submit.
     */
    private List<QuizSubmitResult> _scoreToSubmit;

    private String _quizID;

    private WebServerControllerListener _webServerControllerListener;

    /**
     * @param context The current context
     */
    public LEQuizz(Context context)
    {
        super(context);

        _answersResult = new ArrayList<QuizAnswerResult>();
        _scoreToSubmit = new ArrayList<>();

        _numberOfElements = 0;
        _resetForLoad = false;
        _stopEdition = false;

        // Base margin of 10 dp converted to pixels; the result popup uses twice this value for its
        // side margins.
        _popupMargin = Pixels.convertDipsToPixels(10);

        _quizUtils = QuizUtils.getInstance(getContext());
    }

    /**
     * init common data
     */
    private void initProperties() {
        // Reads every quiz setting from the description, so it needs the description to be set
        // first; the actor mail also becomes the persistence key, which lets QuizUtils keep
        // attempt data per user.
        _userMail = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData().getActorMail();
        _quizID = getLayoutElementDescription().getID();
        _LEChildIDs = getLayoutElementDescription().getLayoutElementIds();

        _attemptBoxes = getLayoutElementDescription().getAttemptBoxesList();

        _maxScore = getLayoutElementDescription().getMaxScore();
        _passScore = getLayoutElementDescription().getPassScore();
        _maxAttempts = getLayoutElementDescription().getMaxAttempt();
        _activityID = getLayoutElementDescription().getActivityId();
        _activityName = getLayoutElementDescription().getActivityName();
        _activityDescription = getLayoutElementDescription().getActivityDescription();

        _quizUtils.setUserPersistanceKey(_userMail);
    }

    @Override
    public void onPreload() {
        // Init Property
        initProperties();

        // load attempts data
        loadAttemptAndRemainingTries();
    }

    @Override
    public void onLoad() {
        // Depends on _LEChildIDs, which onPreload fills; if onLoad ran first the loop would have
        // no list to iterate.
        setElementChildrenIdentifier();
    }

    @Override
    public void onStart() {
        // disabled button if no more attempt
        if(_stopEdition){
            // Lock is applied before the attempt count and the auto-load so that a quiz with no
            // attempts left comes up read-only.
            stopChildrenEdition();
        }

        // view display the remaining attempts
        displayNumberOfAttempt();

        // When the description enables xAPI reporting, QuizUtils is handed the connection data so
        // it can show its popup about missing record-store settings.
        if(getLayoutElementDescription().isUseTincan()){
            // if Tincan is activated and no LRS info exists, display error popup
            QuizzConnectionData quizzConnectionData = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
            _quizUtils.showPopupMissingLRSInfo(quizzConnectionData);
        }

        // load quiz state
        loadQuiz();
    }

    @Override
    public void onPause() {
        // no save on pause
    }

    @Override
    public void onUnload() {
        saveQuiz();
    }

    @Override
    public void onDestroy() {
        saveQuiz();

        if (_checkPopup != null)
        {
            _checkPopup.dismiss();
        }
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);
        // The listener is replaced only when the new settings provide one, so a listener set by an
        // earlier description stays in place otherwise.
        if (getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null)
        {
            _webServerControllerListener = getLayoutElementDescription().getReaderSettings().getWebServerControllerListener();
        }
    }

    /**
     * Set the Elements has identifier to link it to they layoutelement
     */
    private void setElementChildrenIdentifier() {
        // Sends each child its zero-based position in the child list; with children "a", "b" and
        // "c", "a" receives number 0 and "c" receives number 2, inside the actionData element of
        // the action XML.
        int i = 0;
        for (String id : _LEChildIDs)
        {
            AveGenAction aveGenAction = new AveGenAction(GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER);
            aveGenAction.setContentId(id);
            aveGenAction.setTypeId(GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER);
            aveGenAction.setActionXml("<action typeId=\""+GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER+"\" name=\""+GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER+"\">" + "<actionData number=\""+i+"\"/>" + "</action>");
            performOnAveAction(aveGenAction);
            i++;
        }
    }

    private void transfertAveAction(AveGenAction aveGenAction){
        // Makes one copy of the action per child, with only the content id changed, and sends them
        // all in a single performOnAveActions batch in the order of the child list.
        List<AveActionDescription> aveActionDescriptions = new ArrayList<AveActionDescription>();
        for (String id : _LEChildIDs)
        {
            AveGenAction newAveGenAction = new AveGenAction(aveGenAction);
            newAveGenAction.setContentId(id);
            aveActionDescriptions.add(newAveGenAction);
        }
        performOnAveActions(aveActionDescriptions);
    }

    @Override
    public void executeGenAction(AveGenAction aveGenAction) {
        // Save, auto-save, show, reset-selection and auto-load are forwarded unchanged; names not
        // matched by any branch are ignored.
        if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_SAVE))
        {
            transfertAveAction(aveGenAction);
        }
        else if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_AUTO_SAVE))
        {
            transfertAveAction(aveGenAction);
        }
        else if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_SHOW))
        {
            transfertAveAction(aveGenAction);
        }
        else if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_RESET_SELECTION))
        {
            transfertAveAction(aveGenAction);
        }
        else if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_RESET))
        {
            // A reset that arrives while the load flag is set is swallowed once and the flag
            // cleared; any later reset is forwarded normally.
            if(!_resetForLoad){
                transfertAveAction(aveGenAction);
            }
            else{
                _resetForLoad = false;
            }
        }
        else if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_LOAD))
        {
            // trigger QuizReset
            _resetForLoad = true;

            // _resetButtonID must have been set through setResetButtonID before a load action
            // arrives; it is dereferenced here without a check.
            _resetButtonID.first.performOnAveActions(_resetButtonID.second);
            transfertAveAction(aveGenAction);
        }
        else if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_AUTO_LOAD))
        {
            transfertAveAction(aveGenAction);
        }
    }

    @Override
    public void executeGenAction(View view, AveGenAction aveGenAction)
    {
        if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_CHECK))
        {

            // init check
            _answersResult.clear();

            // The tally below reads _answersResult right after this call returns, so only results
            // passed to setCheckResult while the children handle the check are counted.
            transfertAveAction(aveGenAction);

            int correctAnswers = 0;
            int incorrectAnswers = 0;

            for (QuizAnswerResult quizAnswerResult : _answersResult)
            {
                if(quizAnswerResult != null)
                {
                    correctAnswers += quizAnswerResult.getCorrectAnswers();
                    // This accumulates question totals first; subtracting the correct count
                    // afterwards turns it into the incorrect count.
                    incorrectAnswers += quizAnswerResult.getNbOfQuestions();
                }
            }
            incorrectAnswers = incorrectAnswers - correctAnswers;
            if (_checkPopup != null)
            {
                _checkPopup.dismiss();
            }
            // Percentage is correct over total, truncated to an int; for results of 2 of 3 and 1
            // of 2 it gives 3 correct, 2 incorrect and 60. With no results the denominator is
            // clamped to 1, giving 0 rather than a division by zero.
            _checkPopup = buildPopupResult(correctAnswers, incorrectAnswers, (int) (((float) correctAnswers / (float) Math.max(correctAnswers + incorrectAnswers, 1)) * 100.0F));

            int w = _checkPopup.getContentView().getMeasuredWidth();
            int h = _checkPopup.getContentView().getMeasuredHeight();
            int viewButtonHeight = view.getHeight();
            int[] viewButtonPos = new int[2];
            view.getLocationOnScreen(viewButtonPos);

            // show the popup just under the button
            _checkPopup.showAtLocation(view, Gravity.NO_GRAVITY, viewButtonPos[0] - w / 4, viewButtonPos[1] + viewButtonHeight);
        }
        else if (aveGenAction.getActionName().equals(GEN_ACTION_TYPE_SUBMIT))
        {
            _scoreToSubmit.clear();
            // As with check, scores are only collected if children call addScoreToSubmit while
            // handling getScore, before this call returns and the submit reads the list.
            transfertAveAction(new AveGenAction(GEN_ACTION_TYPE_GETSCORE));

            submitEducationScoreController(_scoreToSubmit);
        }
        else{
            // Anything other than check or submit goes to the view-less dispatcher.
            executeGenAction(aveGenAction);
        }
    }


    @Override
    public void executeGenericParserResult(AveGenAction aveGenAction, List<Map<String, String>> list) {
        // not managed here
    }

    private void loadAttemptAndRemainingTries(){

        // Stored attempt type and the description's maximum decide the state. Stored INFINITE, or
        // nothing stored with a maximum of 0 or less, gives infinite tries (-1). Stored NO_MORE
        // locks the quiz with 0 tries. Otherwise the quiz is FIRST when nothing is stored (maximum
        // above 0) or NOT_FIRST, and the remaining count comes from QuizUtils.
        int remainingTries = -1;
        int maxAttempt = _layoutElementDescription.getMaxAttempt();

        QuizAttemptType attemptType = _quizUtils.loadAttemptType(_quizID);
        if(attemptType == QuizAttemptType.INFINITE || (attemptType == QuizAttemptType.UNKNOW && maxAttempt <= 0)){
            _attemptType = QuizAttemptType.INFINITE;
            _remainingTries = -1;
        }
        else if(attemptType == QuizAttemptType.NO_MORE){
            _attemptType = QuizAttemptType.NO_MORE;
            _stopEdition = true;
            _remainingTries = 0;
        }
        else{
            if(attemptType == QuizAttemptType.UNKNOW){
                _attemptType = QuizAttemptType.FIRST;
            }
            else{
                _attemptType = QuizAttemptType.NOT_FIRST;
            }

            remainingTries =  _quizUtils.getRemainingTries(_quizID, maxAttempt);
            _remainingTries = remainingTries;
        }
      }

    /**
     * Ask for loading of quiz
     */
    private void loadQuiz(){
        // Children are asked to auto-load when QuizUtils reports a pending auto-load for this quiz
        // or the description marks the quiz as auto-saved.
        if(_quizUtils.mustAutoLoadQuiz(_quizID) || _layoutElementDescription.isAutoSaved()){
            transfertAveAction(new AveGenAction(GEN_ACTION_TYPE_AUTO_LOAD));
        }

    }

    /**
     * Ask for saving of quiz
     */
    private void saveQuiz(){
        // Children save their own state through the auto-save action, then QuizUtils records the
        // auto-save for this quiz id, the same id that loadQuiz checks through mustAutoLoadQuiz.
        transfertAveAction(new AveGenAction(GEN_ACTION_TYPE_AUTO_SAVE));
        _quizUtils.autoSaveQuiz(_quizID);
    }

    /**
     * Set the reset button to force sending
     * @param resetButtonID
     */
    public void setResetButtonID(Pair<LayoutElement, List<AveActionDescription>> resetButtonID)
    {
        _resetButtonID = resetButtonID;
    }

    private PopupWindow buildPopupResult(int correctAnswers, int incorrectAnswers, int resultPercent)
    {
        // The popup is not focusable and ignores touches, so it shows information without taking
        // input away from the page.
        PopupWindow popupWindow = new PopupWindow(getContext());
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.afdpreaderengine_popup_background));
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);

        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams tvLayoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first two lines get a top margin only; the last line also gets a bottom margin so
        // the popup has padding all around.
        tvLayoutParamsTop.setMargins(_popupMargin * 2, _popupMargin, _popupMargin * 2, 0);

        LinearLayout.LayoutParams tvLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParamsBottom.setMargins(_popupMargin * 2, _popupMargin, _popupMargin*2, _popupMargin);

        TextView tvPercent = new TextView(getContext());
        tvPercent.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_percentresult, resultPercent));
        tvPercent.setTextColor(Color.BLACK);

        TextView tvCorrectAsnwsers = new TextView(getContext());
        tvCorrectAsnwsers.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_correctanswers, correctAnswers));
        tvCorrectAsnwsers.setTextColor(Color.BLACK);

        TextView tvIncorrectAsnwsers = new TextView(getContext());
        tvIncorrectAsnwsers.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_incorrectanswers, incorrectAnswers));
        tvIncorrectAsnwsers.setTextColor(Color.BLACK);

        mainLayout.addView(tvPercent,tvLayoutParamsTop);
        mainLayout.addView(tvCorrectAsnwsers, tvLayoutParamsTop);
        mainLayout.addView(tvIncorrectAsnwsers, tvLayoutParamsBottom);

        popupWindow.setContentView(mainLayout);
        return popupWindow;
    }

    /**
     * Method use to set data for the check Button, here you set the
     * number of correct answers and the total number a question in a quiz
     * @param correctAnswers
     * @param totalQuestion
     */
    public void setCheckResult(int correctAnswers, int totalQuestion)
    {
        // A result equal to one already stored, by QuizAnswerResult's own equals, is skipped so
        // that repeated reports are not counted twice in the check tally.
        QuizAnswerResult quizAnswerResult = new QuizAnswerResult(correctAnswers, totalQuestion);

        // To be sure that we are not loading multiple time thes same questions, look for if the were already set
        if(!_answersResult.contains(quizAnswerResult))
        {
            _answersResult.add(quizAnswerResult);
        }
    }

    /**
     * called to refresh the displayed attempts
     */
    private void displayNumberOfAttempt() {
        for (String layoutElementId : _attemptBoxes)
        {
            // Each attempt box receives the same text: the infinite-attempts string when the
            // attempt type is null or INFINITE, otherwise the remaining count, such as "2".
            String textToDisplay = getContext().getResources().getString(R.string.afdpreaderengine_lequiz_infinite_attempts);

            if(_attemptType != null && _attemptType != QuizAttemptType.INFINITE)
            {
                textToDisplay = Integer.toString(_remainingTries);
            }

            AveGenAction textAveGenAction = new AveGenAction("setText");
            textAveGenAction.setTypeId("setText");
            // Text is placed into the actionData text attribute of a setText action that is routed
            // to the attempt box by its content id.
            textAveGenAction.setActionXml("<action typeId=\"setText\" name=\"setText\">" + "<actionData text=\"" + textToDisplay + "\"/>" + "</action>");
            textAveGenAction.setContentId(layoutElementId);

            performOnAveAction(textAveGenAction);
        }
    }

    /**
     * Stop the edition of the question
     */
    private void stopChildrenEdition()
    {
        // Sent to every child, both when the quiz opens with no attempts left and after a finished
        // submit.
        transfertAveAction(new AveGenAction(GEN_ACTION_TYPE_STOP_EDITION));
    }

    public void addScoreToSubmit(QuizSubmitResult quizSubmitResult){
        // Called back by children during the getScore transfer in a submit; the list is cleared
        // before each submit.
        _scoreToSubmit.add(quizSubmitResult);
    }

    /**
     * Send the score of all child of the quizz to the server for education
     * @param arrayList results of all the children of the quiz
     */
    public void submitEducationScoreController(List<QuizSubmitResult> arrayList) {
        // Find the ratio beetween the define in the magazine editi and the score define in the magazine
        int scoreModelMax = _maxScore;
        // Sums the maximum scores of the children that require a score, so the ratio maps their
        // scale onto the quiz's _maxScore. For example, a quiz maximum of 10 with children worth 4
        // and 1 gives a total of 5 and a ratio of 2. When no child requires a score the ratio is
        // infinite or NaN, but nothing below multiplies by it.
        double totalScoreNeeded = 0;
        for (QuizSubmitResult score : arrayList) {
            if(score.requireScore()){
                totalScoreNeeded+= score.getMaxScore();
            }
        }
        double ratio = scoreModelMax / totalScoreNeeded;

        double min = 0;
        double max = 0;
        boolean isInteractionRequireScore = false;
        // normalize the score
        for (QuizSubmitResult score : arrayList) {
            if(score.requireScore()) {
                if(score.requireScore()) {
                    min += score.getMinScore() * ratio;
                    // Despite its name, max accumulates the scaled achieved score; with the ratio
                    // of 2 and child scores of 3 and 1, max becomes 8.
                    max += score.getScore() * ratio;
                }
                isInteractionRequireScore = true;
            }
        }

        // Minimum is capped at zero: a scaled sum of 3 becomes 0, while -2 stays -2.
        min = Math.min(0, min);

        QuizSubmitResult quizSubmitResult = new QuizSubmitResult();
        quizSubmitResult.setMaxScore(Math.max(0,_maxScore));
        quizSubmitResult.setMinScore(min);
        quizSubmitResult.setRequireScore(isInteractionRequireScore);

        // Pass test compares the scaled score with the pass score; with a score of 8 and a pass
        // score of 6 the submit succeeds.
        boolean isSuccess = max >= _passScore;

        // A submit is accepted only if the quiz is not locked and it either passes, has tries left
        // or is unlimited; a failing submit with 0 tries left on a FIRST or NOT_FIRST quiz changes
        // nothing and sends nothing.
        if(_attemptType != QuizAttemptType.NO_MORE && (isSuccess || _remainingTries > 0 || _attemptType == QuizAttemptType.INFINITE)){
            if(_attemptType != QuizAttemptType.INFINITE)
            {
                // Each accepted finite submit spends one try. A failure with 3 tries left leaves 2
                // and NOT_FIRST; a failure with 1 left leaves 0 and NO_MORE; any success also
                // becomes NO_MORE.
                _remainingTries--;

                if(_remainingTries > 0 && !isSuccess){
                    _attemptType = QuizAttemptType.NOT_FIRST;
                }
                else{
                    _attemptType = QuizAttemptType.NO_MORE;
                }
            }

            /**
             * Set information
             */
            if (isInteractionRequireScore)
            {
                // These fields go into the end statement built from quizSubmitResult; completion
                // is true once the quiz passes or runs out of tries.
                quizSubmitResult.setIsCorrect(isSuccess);
                quizSubmitResult.setScore(max);
                // Completed if success or no more try
                quizSubmitResult.setIsCompleted(isSuccess || _attemptType == QuizAttemptType.NO_MORE);
            }
            else
            {
                // Alwais success and complete if no interest score
                quizSubmitResult.setIsCorrect(true);
                quizSubmitResult.setScore(0.0);
                quizSubmitResult.setIsCompleted(true);
            }

            // Statements go out in a fixed order: one launched statement, one answered statement
            // per collected child result, then one completed statement carrying the overall
            // result.
            if (_webServerControllerListener != null && _webServerControllerListener instanceof QuizzWebServerControllerListener)
            {
                // Send the startEducation verb
                ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.startSubmit, null));

                for (QuizSubmitResult quizResult : arrayList)
                {
                    ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.scoreSubmit, quizResult));
                }

                ((QuizzWebServerControllerListener)_webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.endSubmit, quizSubmitResult));
            }

            // If succeeded or no more try, stop the edition
            if (isSuccess || _attemptType == QuizAttemptType.NO_MORE)
            {
                // Success also forces NO_MORE here, so the state saved below locks the quiz on its
                // next load.
                _attemptType = QuizAttemptType.NO_MORE;
                stopChildrenEdition();
            }

            displayNumberOfAttempt();
            // Persists the updated attempt type and count under this quiz id;
            // loadAttemptAndRemainingTries reads them back on the next preload.
            _quizUtils.saveQuiz(_quizID, _attemptType, _remainingTries);

            // End actions run after the attempt state has been updated, so they see the
            // post-submit attempt type.
            performEndActions(isSuccess);
        }

    }

    private void performEndActions(boolean isSuccess){
        // Success picks successActions. A failure picks badTryActions when the attempt type is
        // NOT_FIRST or INFINITE, meaning more tries are possible; otherwise, as after the last
        // try, it picks failActions.
        String actionType = "";

        if(isSuccess){
            actionType = "successActions";
        }
        else{
            if(_attemptType != QuizAttemptType.NOT_FIRST && _attemptType != QuizAttemptType.INFINITE){
                actionType = "failActions";
            }
            else{
                actionType = "badTryActions";
            }
        }

        if(!TextUtils.isEmpty(actionType)){
            // Actions of the chosen type are taken from the description and run only when that
            // list is non-empty.
            List<AveActionDescription> resultDescriptions = _layoutElementDescription.getAveActionDescriptionFromType(actionType);
            if(resultDescriptions != null && resultDescriptions.size() > 0){
                performOnAveActions(resultDescriptions);
            }
        }
    }

    /**
     * Selects which of the three statements getMapToSubmit builds: the launch before scores, one
     * per answered question, and the closing one with the overall result.
     */
    public static enum QuizzSubmitRequestType
    {
        startSubmit,
        scoreSubmit,
        endSubmit,
    }

    /**
     * Builds the key-value map for one statement. The verb is launched for startSubmit, answered
     * for scoreSubmit and completed for endSubmit, and the verb id is the xAPI verb namespace with
     * that verb appended. Connection and actor fields come from the reader settings' connection
     * data for every statement.
     */
    public Map<String, Object> getMapToSubmit(QuizzSubmitRequestType type, QuizSubmitResult quizSubmitResult) {

        Map<String, Object> map = new HashMap<>();
        String verb = "completed";

        if (type == QuizzSubmitRequestType.startSubmit)
        {
            verb = "launched";
        }
        else if(type == QuizzSubmitRequestType.scoreSubmit)
        {
            verb = "answered";
        }

        String verbUrl = "http://adlnet.gov/expapi/verbs/" + verb;

        QuizzConnectionData quizzConnectionData = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
        map.put("EDUCATION_DATAMAP_ENDPOINT", quizzConnectionData.getEndPoint());
        map.put("EDUCATION_DATAMAP_USERNAME", quizzConnectionData.getUserName());
        map.put("EDUCATION_DATAMAP_PASSWORD", quizzConnectionData.getPassword());
        map.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", quizzConnectionData.getAccountHomePage());
        map.put("EDUCATION_DATAMAP_ACCOUNT_NAME", quizzConnectionData.getAccountName());
        map.put("EDUCATION_DATAMAP_ACTOR_NAME", quizzConnectionData.getActorName());
        map.put("EDUCATION_DATAMAP_ACTOR_MBOX", quizzConnectionData.getActorMail());
        // temp group ID
        map.put("EDUCATION_DATAMAP_GROUPING_ID", "http://portal.example/app/com.example.reader.hd");

        if(type == QuizzSubmitRequestType.startSubmit || type == QuizzSubmitRequestType.endSubmit)
        {
            // Question statements use the activity id joined by "-" to the child's object id, and
            // name the activity as parent; scoreSubmit therefore needs a non-null result.
            map.put("EDUCATION_DATAMAP_OBJECT_ID", _activityID);
        }
        else
        {
            map.put("EDUCATION_DATAMAP_OBJECT_ID", _activityID + "-" + quizSubmitResult.getObjectId());
        }

        if(type == QuizzSubmitRequestType.scoreSubmit)
        {
            map.put("EDUCATION_DATAMAP_PARENT_ID", _activityID);
        }

        if(type != QuizzSubmitRequestType.scoreSubmit)
        {
            // Start and end statements describe the whole activity; only the end statement adds
            // remaining and maximum tries, as "infinite" for unlimited quizzes and as numbers
            // otherwise.
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", _activityName);
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", _activityDescription);
            if(type == QuizzSubmitRequestType.endSubmit)
            {
                if(_attemptType == QuizAttemptType.INFINITE)
                {
                    map.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "infinite");
                    map.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "infinite");
                }
                else if(_attemptType == QuizAttemptType.NO_MORE)
                {
                    map.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", Integer.toString(_remainingTries));
                    map.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", Integer.toString(_maxAttempts));
                }
                else
                {
                    map.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", Integer.toString(_remainingTries));
                    map.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", Integer.toString(_maxAttempts));
                }
            }
        }
        else if(quizSubmitResult != null)
        {
            // Question statements describe the child instead, using its display name and question
            // text.
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", quizSubmitResult.getDisplayName());
            map.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", quizSubmitResult.getQuestion());
        }

        map.put("EDUCATION_DATAMAP_VERB_ID", verbUrl);
        map.put("EDUCATION_DATAMAP_VERB_DISPLAY", verb);


        // startSubmit passes null, so the launched statement carries no result fields; the score,
        // minimum and maximum are added only for results that require a score.
        if(quizSubmitResult != null)
        {
            map.put("EDUCATION_DATAMAP_RESULT_SUCESS", quizSubmitResult.isCorrect());
            map.put("EDUCATION_DATAMAP_RESULT_REPONSE", quizSubmitResult.getResultsNames());
            map.put("EDUCATION_DATAMAP_RESULT_COMPLETION", quizSubmitResult.isCompleted());

            // If the interaction require score
            if (quizSubmitResult.requireScore())
            {
                map.put("EDUCATION_DATAMAP_RESULT_SCORE", quizSubmitResult.getScore());
                map.put("EDUCATION_DATAMAP_RESULT_SCORE_MIN", quizSubmitResult.getMinScore());
                map.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", quizSubmitResult.getMaxScore());
            }

            if(type == QuizzSubmitRequestType.scoreSubmit)
            {
                // Interaction pattern is sent only with per-question statements.
                map.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", quizSubmitResult.getInteractionPattern());
            }
        }

        return map;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // none here
        return null;
    }

}
