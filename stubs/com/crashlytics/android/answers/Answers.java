// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers), which no registry serves:
// it keeps the events it is given in memory and sends nothing.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<AnswersEvent<?>> events = new ArrayList<>();

    public static Answers getInstance() {
        // Ready without Fabric.with, unlike the SDK, whose getInstance throws before Fabric
        // starts.
        return INSTANCE;
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }

    public synchronized void logContentView(ContentViewEvent event) {
        events.add(event);
    }

    public synchronized void logLogin(LoginEvent event) {
        events.add(event);
    }

    public synchronized List<AnswersEvent<?>> getEvents() {
        return new ArrayList<>(events);
    }
}
