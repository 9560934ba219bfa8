/*
 * Stand-in for com.ypy.eventbus.EventBus: the repackaged EventBus 2 the app was written against.
 * Every call is handed on to de.greenrobot.event.EventBus.getDefault() (EventBus 2.4.0, same API
 * and the same onEvent convention), so both names share one bus.
 */
package com.ypy.eventbus;

public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        return bus.hasSubscriberForEvent(eventClass);
    }
}
