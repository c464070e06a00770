/*
 * Carries an action string plus a weakly held parameter and target object, with key-value extras
 * stored through the BaseConfig base class. obtain and obtainWithExtras build the nested EventImpl
 * subclass, because the private constructor allows no subclasses declared elsewhere. Equality and
 * hash code depend on the action alone, and recycle drops both weak references after the
 * base-class recycle.
 */
package com.garralia.sdk.event;

import com.garralia.sdk.base.config.BaseConfig;
import com.garralia.sdk.base.config.ParamAppender;

import java.lang.ref.WeakReference;

public abstract class Event extends BaseConfig {
    public String action;
    /**
     * Weak, so holding an Event does not keep the target alive; target.get() may return null.
     */
    public WeakReference<Object> target;
    public boolean active = true;
    private WeakReference<Object> param;
    private long timestamp;

    private Event() {
    }

    public static Event obtain(String action, Object param) {
        return obtainWithExtras(action, param, null);
    }

    public static Event obtainWithExtras(String action, Object param, Object targetObj) {
        Event event = new EventImpl();
        event.action = action;
        // A null param or target leaves that field null, and getParam then returns null.
        if (param != null) {
            event.setParam(param);
        }
        if (targetObj != null) {
            event.setTarget(targetObj);
        }
        return event;
    }

    @Override
    public ParamAppender append(String key, int value) {
        // Routes the base-class append through putInt so the caller gets the Event back for
        // chaining.
        return putInt(key, value);
    }

    @Override
    public ParamAppender append(String key, String value) {
        return putString(key, value);
    }

    public final Event putString(String key, String value) {
        super.append(key, value);
        return this;
    }

    public final Event putInt(String key, int value) {
        super.append(key, value);
        return this;
    }

    /**
     * Unchecked cast to the type the caller expects, so a wrong type fails with ClassCastException
     * at the call site, not here.
     */
    public final <T> T getParam() {
        return (T) (param != null ? param.get() : null);
    }

    private void setParam(Object param) {
        this.param = new WeakReference<>(param);
    }

    private void setTarget(Object target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Event)) {
            return false;
        }
        Event event = (Event) obj;
        // Two events with the same action are equal whatever their param, target or extras.
        return this.action == null ? event.action == null : this.action.equals(event.action);
    }

    @Override
    public int hashCode() {
        return action.hashCode();
    }

    @Override
    public boolean recycle() {
        super.recycle();
        this.param = null;
        this.target = null;
        return true;
    }

    @Override
    public String toString() {
        return "STTEvent{" +
                "action='" + action + '\'' +
                ", param=" + param +
                ", timestamp=" + timestamp +
                '}';
    }

    static final class EventImpl extends Event {
        @Override
        public final ParamAppender append(String key, int value) {
            return super.putInt(key, value);
        }

        @Override
        public final ParamAppender append(String key, String value) {
            return super.putString(key, value);
        }
    }
}
