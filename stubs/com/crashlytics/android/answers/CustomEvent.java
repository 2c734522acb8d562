// Stand-in for Crashlytics Answers' CustomEvent, which no registry serves.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
