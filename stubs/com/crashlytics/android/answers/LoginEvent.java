// Stand-in for Crashlytics Answers' LoginEvent, which no registry serves.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    @Override
    public String getName() {
        return "login";
    }

    public LoginEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }
}
