/*
 * Immutable; the constructor used picks the kind. A tag event always has code 0 and a code event
 * always has a null tag, so observers tell them apart by getTag() == null, as
 * AnalysisEventObserver does.
 */
package com.brareto.core.server.observer;

/**
 * One event for the observers: a statistics tag (sdk_*) or a lifecycle code (501 onCreate, 502
 * onPause, 503 onResume), with the object that sent it (usually the screen's context).
 */
public class EventMessage {

    private final String tag;
    private final int code;
    private final Object context;

    public EventMessage(String tag, Object context) {
        this.tag = tag;
        this.code = 0;
        this.context = context;
    }

    public EventMessage(int code, Object context) {
        this.tag = null;
        this.code = code;
        this.context = context;
    }

    /**
     * The statistics tag, or null for a lifecycle event.
     */
    public String getTag() {
        return tag;
    }

    public int getCode() {
        return code;
    }

    /**
     * Typed Object, so observers cast it to what they need.
     */
    public Object getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "EventMessage{tag=" + tag + ", code=" + code + "}";
    }
}
