// Stand-in for Crashlytics Answers events (com.crashlytics.android.answers), which no registry serves:
// a name and string attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, String> attributes = new LinkedHashMap<>();

    public abstract String getName();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        // Unchecked, unlike the SDK's cap of 20 attributes and 100-character strings.
        attributes.put(key, value);
        return (T) this;
    }

    public Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }
}
