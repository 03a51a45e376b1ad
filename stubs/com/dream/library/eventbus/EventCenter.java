// Stand-in for the com.dream.library utility library, which no registry serves: written from this app's calls.
package com.dream.library.eventbus;

/**
 * Immutable event posted on the EventBus: a code that says what happened, plus two optional
 * payloads.
 */
public class EventCenter<T> {

    private final int eventCode;
    private final T data;
    private final Object data1;

    public EventCenter(int eventCode) {
        this(eventCode, null, null);
    }

    public EventCenter(int eventCode, T data, Object data1) {
        this.eventCode = eventCode;
        this.data = data;
        this.data1 = data1;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }

    public Object getData1() {
        return data1;
    }
}
