/*
 * Fills the inherited application id, actor name and mail with fixed test values; other inherited
 * fields keep their base defaults.
 */
package com.ralvavan.dp.reader.model.layoutelements.quizz;

/**
 * Connection data used when the reader is given none: an anonymous test actor on the default
 * local endpoint, with no credentials.
 */
public class QuizzTestConnectionData extends QuizzConnectionData {

    public QuizzTestConnectionData() {
        _appId = "test";
        _actorName = "test";
        _actorMail = "test@localhost";
    }
}
