/*
 * Carries an int code and an optional payload; the one-argument constructor leaves the payload
 * null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * The app's EventBus event: a code and an optional payload.
 */
public class MessageEvent<T> {

    private final int code;
    private final Object data;

    public MessageEvent(int code) {
        this.code = code;
        this.data = null;
    }

    public MessageEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public MessageEvent(int code, SocialEventBean data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    @SuppressWarnings("unchecked")
    public T getData() {
        // The cast is unchecked and erased at run time, so a wrong T fails only where the caller
        // uses the result.
        return (T) data;
    }
}
