/*
 * Routes events to listeners by action string. Each action maps to an EventTask group in the
 * concurrent subscribers map. EventCenter adds listeners to these groups, and removeListener takes
 * them out, then drops and recycles any group left with no listeners. dispatch finds the group for
 * the event's action, stores the event in the group's weak eventRef, and hands the executor a
 * runnable that calls deliver with that event; by default the executor runs it on the calling
 * thread. deliver copies the listener list under the group's lock, then calls each live listener
 * in descending priority outside the lock.
 */
package com.garralia.sdk.event;

import android.text.TextUtils;

import com.garralia.sdk.log.Logger;
import com.garralia.sdk.recycle.AbstractRecyclable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    /**
     * Runs each task at once on the caller's thread, so with this executor every listener has
     * finished before dispatch returns.
     */
    private final Executor directExecutor = new Executor() {
        @Override
        public final void execute(Runnable runnable) {
            runnable.run();
        }
    };
    /**
     * Package-visible so EventCenter.subscribe can create groups while holding this object's
     * monitor.
     */
    ConcurrentHashMap<String, EventTask> subscribers = new ConcurrentHashMap<>();
    private Executor executor = directExecutor;
    private Blocker blocker;

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false when no Blocker is set; otherwise asks it while holding the Blocker's own
     * monitor.
     */
    private boolean isBlocked() {
        Blocker current = blocker;
        if (current != null) {
            synchronized (current) {
                return blocker.isBlocked();
            }
        }
        return false;
    }

    /**
     * Synchronized on the dispatcher, the same monitor subscribe holds, so a group cannot be
     * dropped while a listener is being added to it.
     */
    public final synchronized void removeListener(EventParams params, EventListener listener) {
        if (params == null || params.isEmpty()) {
            return;
        }
        List<String> removedEventMap = new ArrayList<String>();
        for (int i = 0; i < params.size(); i++) {
            String action = params.get(i);
            EventTask group = this.subscribers.get(action);
            if (group != null) {
                WeakReference<EventListener> listenerRef = group.findListener(listener);
                if (listenerRef != null) {
                    group.listeners.remove(listenerRef);
                }
                // Checked even when the listener was not found, so a group that is already empty
                // is dropped too.
                if (group.listeners.size() == 0) {
                    removedEventMap.add(action);
                }
            }
        }
        // Removal waits until every action has been checked; recycling a group clears its
        // listeners and recycles the latest event it holds.
        if (removedEventMap.size() > 0) {
            for (int i = 0; i < removedEventMap.size(); i++) {
                EventTask group = this.subscribers.remove(removedEventMap.get(i));
                if (group != null) {
                    group.recycle();
                }
            }
        }
    }

    public final boolean dispatch(Event event) throws Exception {
        // A null or empty action throws before the try block, so it is not wrapped in the
        // scheduling exception.
        if (TextUtils.isEmpty(event.action)) {
            throw new RuntimeException("EVENTACTION NULL");
        }
        try {
            if (this.isBlocked()) {
                return false;
            }
            EventTask group = this.subscribers.get(event.action);
            // No group for this action, so nothing runs and the caller gets false.
            if (group == null) {
                Logger.debug("STTEVTSCDLEIMPL", "EVENTNIFER NULL");
                return false;
            }

            // Falls back to the direct executor if the field has been cleared.
            if (this.executor == null) {
                this.executor = directExecutor;
            }

            Executor executor2 = this.executor;
            // A group holds its latest event for recycling. Each run delivers the event it was
            // queued with, so a later dispatch for the same action does not replace it.
            final EventTask task = group;
            final Event current = event;
            group.eventRef = new WeakReference<>(event);
            executor2.execute(new Runnable() {
                @Override
                public void run() {
                    task.deliver(current);
                }
            });
            // true means delivery was handed to the executor, not that any listener handled the
            // event; listener return values are ignored.
            return true;
        } catch (Exception exception) {
            // Wraps any failure together with the event's toString; EventCenter.post catches it
            // and returns false.
            throw new Exception(" sduleerror: " + event.toString(), exception);
        }
    }

    /**
     * Group for one action: holds the listener list and the most recent event, and its monitor
     * guards the delivery flag.
     */
    final class EventTask extends AbstractRecyclable implements Runnable, Comparator {
        WeakReference<Event> eventRef;
        private boolean running = false;
        /**
         * Weak references, so a listener nobody else holds stops receiving events once it is
         * collected; the list is kept sorted by compare.
         */
        Vector<WeakReference<EventListener>> listeners = new Vector<WeakReference<EventListener>>();

        public EventTask() {
        }

        /**
         * Identity match on the live listener. It returns the reference itself so the caller can
         * remove that exact element from the Vector.
         */
        final WeakReference<EventListener> findListener(EventListener listener) {
            for (int i = 0; i < listeners.size(); i++) {
                WeakReference<EventListener> eventRef = this.listeners.get(i);
                if (eventRef == null) {
                    continue;
                }
                EventListener target = eventRef.get();
                if (target != null && target == listener) {
                    return eventRef;
                }
            }
            return null;
        }

        /**
         * A listener already present, by identity, is ignored. Each new one triggers a full
         * re-sort, which is stable, so listeners of equal priority keep insertion order.
         */
        public final synchronized void addListener(EventListener listener) {
            if (listener == null) {
                return;
            }
            boolean hasListener = false;
            for (int i = 0; i < this.listeners.size(); ++i) {
                final WeakReference<EventListener> reference = this.listeners.get(i);
                if (reference == null) {
                    continue;
                }
                final EventListener l = reference.get();
                if (l != null && l == listener) {
                    hasListener = true;
                    break;
                }
            }
            if (!hasListener) {
                this.listeners.addElement(new WeakReference<EventListener>(listener));
                try {
                    Collections.sort((List) this.listeners, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Orders listeners by descending priority.
        @Override
        public final int compare(Object lhs, Object rhs) {
            final WeakReference<EventListener> ref1 = (WeakReference<EventListener>) lhs;
            final WeakReference<EventListener> ref2 = (WeakReference<EventListener>) rhs;
            // Null or collected entries compare as equal to anything.
            if (ref1 == null || ref2 == null) {
                return 0;
            }

            EventListener listener1 = ref1.get();
            EventListener listener2 = ref2.get();
            if (listener1 == null || listener2 == null) {
                return 0;
            }

            // A listener that does not implement PrioritizedListener counts as priority 0.
            // Example: priorities 5, none and -2 sort as 5, 0, -2.
            int p1 = 0;
            if (listener1 instanceof PrioritizedListener) {
                final PrioritizedListener pl1 = (PrioritizedListener) listener1;
                p1 = pl1.getPriority();
            }

            int p2 = 0;
            if (listener2 instanceof PrioritizedListener) {
                final PrioritizedListener pl2 = (PrioritizedListener) listener2;
                p2 = pl2.getPriority();
            }

            if (p1 < p2) {
                return 1;
            }
            if (p1 == p2) {
                return 0;
            }
            return -1;
        }

        @Override
        public final boolean recycle() {
            super.recycle();
            if (this.listeners != null) {
                this.listeners.clear();
            }
            // Recycling the group also recycles the latest event it holds, which clears that
            // event's param and target.
            if (eventRef != null) {
                final Event event = getEvent();
                if (event != null) {
                    event.recycle();
                }
                eventRef.clear();
                eventRef = null;
            }
            return true;
        }

        @Override
        public final void run() {
            // When the group itself is run, it delivers whatever event eventRef still holds, or
            // only logs if that event has been collected.
            deliver(getEvent());
        }

        final void deliver(final Event event) {
            if (event != null) {
                // Setting the flag and checking it share one lock hold, so overlapping runs each
                // deliver their event.
                Object[] subscribers;
                synchronized (this) {
                    markPending();
                    if (!running) {
                        return;
                    }

                    // The copy is taken under the lock, so listeners can be added or removed, even
                    // from inside onEvent, without disturbing the loop below.
                    subscribers = listeners.toArray();
                    running = false;
                }

                // Each listener runs in its own try block, so one that throws does not stop the
                // rest.
                for (int i = 0; i <= subscribers.length - 1; ++i) {
                    try {
                        WeakReference<EventListener> reference = (WeakReference<EventListener>) subscribers[i];
                        EventListener listener = reference.get();
                        if (listener != null) {
                            listener.onEvent(event);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            } else {
                Logger.debug("abcrcycler", "eventnullrecled");
            }
        }

        private synchronized void markPending() {
            this.running = true;
        }

        private Event getEvent() {
            if (eventRef != null) {
                Event event = eventRef.get();
                if (event != null) {
                    return event;
                }
            }
            return null;
        }
    }
}
