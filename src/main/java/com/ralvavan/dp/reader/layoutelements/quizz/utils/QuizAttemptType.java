/*
 * Lists the attempt states a quiz can be in, each tied to an integer code that QuizUtils stores
 * and later reads back.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.utils;

public enum QuizAttemptType {
    FIRST(0),
    NOT_FIRST(1),
    INFINITE(2),
    NO_MORE(3),
    UNKNOW(4);

    private int _attemptType;

    QuizAttemptType(int attemptType) {
        _attemptType = attemptType;
    }

    public int getAttemptType() {
        return _attemptType;
    }

    /**
     * Any code outside 0 to 3, including the -1 default QuizUtils reads when nothing was stored,
     * yields UNKNOW.
     */
    public static QuizAttemptType fromInt(int value) {
        switch (value) {
            case 0:
                return FIRST;
            case 1:
                return NOT_FIRST;
            case 2:
                return INFINITE;
            case 3:
                return NO_MORE;
            default:
                return UNKNOW;
        }
    }
}
