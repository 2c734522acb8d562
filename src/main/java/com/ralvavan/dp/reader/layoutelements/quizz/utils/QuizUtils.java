/*
 * Keeps per-user quiz progress in LEPersistance through one shared instance: the attempt state,
 * the remaining tries, the saved and auto-saved answer data, and the timestamps that decide
 * whether an auto-saved quiz is reloaded. Each entry sits under the quiz id, with a key built from
 * a fixed prefix, an underscore and the user key, so anything read or written before
 * setUserPersistanceKey falls under "unknown". releaseInstance records the reader close time,
 * which mustAutoLoadQuiz later compares with a quiz's auto-save time.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;

public class QuizUtils {
    private static final String QUIZ_ATTEMPTS_KEY = "quizAttemptsKey";
    private static final String QUIZ_REMAINING_TRIES_KEY = "quizRemainingTriesKey";
    private static final String QUIZ_SAVE_KEY = "quizSaveKey";
    private static final String QUIZ_SEPARATOR = "_";
    private static final String QUIZ_UTILS_ID = "quizUtilsID";
    private static final String QUIZ_CLOSE_TIME_KEY = "quizCloseTimeKey";
    private static final String QUIZ_AUTO_SAVE_KEY = "quizAutoSaveKey";
    private static final String QUIZ_AUTO_SAVE_TIME_KEY = "quizAutoSaveTimeKey";

    /**
     * Created by the first getInstance call and cleared by releaseInstance.
     */
    private static QuizUtils _instance;
    private Context _context;
    private String _userPersistanceKey;

    /**
     * Set once the missing-LRS dialog has been shown, so later calls on the same instance show
     * nothing.
     */
    private boolean _hasAlertForMissingLRSInfo = false;

    private QuizUtils(Context pContext) {
        this._context = pContext;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored
     * until releaseInstance clears the instance.
     */
    public static QuizUtils getInstance(Context pContext) {
        if (_instance == null) {
            _instance = new QuizUtils(pContext);
        }
        return _instance;
    }

    /**
     * Stamps the close time before dropping the instance, so mustAutoLoadQuiz can tell whether an
     * auto-save came after it. The next getInstance builds a new instance with the alert flag
     * reset and no user key.
     */
    public static void releaseInstance() {
        if (_instance != null) {
            _instance.saveReaderCloseTime();
            _instance = null;
        }
    }

    /**
     * Builds the message by appending one line for each empty connection field; a null argument or
     * an already-shown dialog does nothing.
     */
    public void showPopupMissingLRSInfo(QuizzConnectionData quizzConnectionData) {
        if (quizzConnectionData != null && !_hasAlertForMissingLRSInfo) {
            _hasAlertForMissingLRSInfo = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            String endPoint = quizzConnectionData.getEndPoint();
            String password = quizzConnectionData.getPassword();
            String userName = quizzConnectionData.getUserName();
            String actorEmail = quizzConnectionData.getActorMail();
            String actorName = quizzConnectionData.getActorName();

            String message = "";

            message += TextUtils.isEmpty(endPoint) ? "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_endpoint) : "";
            message += TextUtils.isEmpty(userName) ? "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_username) : "";
            message += TextUtils.isEmpty(password) ? "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_password) : "";
            message += TextUtils.isEmpty(actorName) ? "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_student_name) : "";
            message += TextUtils.isEmpty(actorEmail) ? "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_student_email) : "";

            // The title, the leading text and the OK button are added only when at least one field
            // was empty.
            if (!TextUtils.isEmpty(message)) {
                message = _context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations) + message;
                builder.setTitle(_context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations_title));
                builder.setMessage(message);
                builder.setPositiveButton(_context.getResources().getString(R.string.playerscreen_dialog_button_ok), null);

            }
            builder.create().show();
        }
    }

    /**
     * Falls back to "unknown" when the key is null or empty, so every stored entry still gets a
     * user suffix.
     */
    public String getUserPersistanceKey() {
        if (TextUtils.isEmpty(_userPersistanceKey)) {
            return "unknown";
        }
        return _userPersistanceKey;
    }

    public void setUserPersistanceKey(String userPersistanceKey) {
        _userPersistanceKey = userPersistanceKey;
    }

    /**
     * Stores the attempt type as its integer code, which loadAttemptType turns back into a
     * constant through QuizAttemptType.fromInt.
     */
    public void saveQuiz(String idquiz, QuizAttemptType attemptType, int nbOfRemainingTries) {
        LEPersistance.getInstance().addLEEntry(idquiz, QUIZ_ATTEMPTS_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), attemptType.getAttemptType());
        LEPersistance.getInstance().addLEEntry(idquiz, QUIZ_REMAINING_TRIES_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), nbOfRemainingTries);
    }

    public void autoSaveQuiz(String quizId) {
        LEPersistance.getInstance().addLEEntry(quizId, QUIZ_AUTO_SAVE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), this.getSaveTimestamp());
    }

    /**
     * True only when the quiz was auto-saved after the reader was last closed; a missing entry
     * reads as -1. For example, an auto-save at 2000 with no close time gives -1 < 2000, which is
     * true. With no auto-save the check is -1 < -1, which is false.
     */
    public boolean mustAutoLoadQuiz(String quizId) {
        String readerCloseTime = LEPersistance.getInstance().getLEEntry(QUIZ_UTILS_ID, QUIZ_CLOSE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "-1");
        String autoSaveTime = LEPersistance.getInstance().getLEEntry(quizId, QUIZ_AUTO_SAVE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "-1");
        return Long.parseLong(readerCloseTime) < Long.parseLong(autoSaveTime);
    }

    /**
     * A missing entry reads as -1, which fromInt maps to UNKNOW.
     */
    public QuizAttemptType loadAttemptType(String quizId) {
        return QuizAttemptType.fromInt(LEPersistance.getInstance().getLEEntry(
                quizId, QUIZ_ATTEMPTS_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), -1));
    }

    /**
     * Returns quizTries when no count has been saved for this quiz and user.
     */
    public int getRemainingTries(String quizId, int quizTries) {
        return LEPersistance.getInstance().getLEEntry(quizId, QUIZ_REMAINING_TRIES_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), quizTries);
    }

    /**
     * A final save writes idRequest under both the save key and the auto-save key; otherwise only
     * the auto-save key changes.
     */
    public void saveElementQuiz(String quizId, String idRequest, boolean save) {
        //If it is a final save, save in QUIZ_SAVE_KEY and in QUIZ_AUTO_SAVE
        if (save) {
            LEPersistance.getInstance().addLEEntry(quizId, QUIZ_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), idRequest);
        }
        //If it is auto save, only store it in QUIZ_AUTO_SAVE
        LEPersistance.getInstance().addLEEntry(quizId, QUIZ_AUTO_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), idRequest);
    }

    /**
     * Both branches return an empty string when nothing is stored.
     */
    public String loadElementQuiz(String quizId, boolean save) {
        if (save) {
            return LEPersistance.getInstance().getLEEntry(quizId, QUIZ_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "");
        }
        return LEPersistance.getInstance().getLEEntry(quizId, QUIZ_AUTO_SAVE_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), "");

    }

    /**
     * this method is used to keep the time of the reader close to decide on auto load of the quiz !
     */
    private void saveReaderCloseTime() {
        // Stored under a fixed id instead of a quiz id, so one close time applies to every quiz of
        // the user.
        LEPersistance.getInstance().addLEEntry(QUIZ_UTILS_ID, QUIZ_CLOSE_TIME_KEY + QUIZ_SEPARATOR + getUserPersistanceKey(), this.getSaveTimestamp());
    }

    /**
     * Milliseconds since the epoch as a decimal string, the format that mustAutoLoadQuiz parses
     * back with Long.parseLong.
     */
    private String getSaveTimestamp() {
        return Long.toString(System.currentTimeMillis());
    }

}
