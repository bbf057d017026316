/*
 * Routes events and attribute updates to listeners kept under string keys, queueing them while the
 * gate is closed. Nothing is dispatched until setEnabled(true). That call replays the queued
 * events and then the queued attributes, each in arrival order, and empties both queues. An event
 * first goes to listeners under its bare type; if no list exists for that type, it goes to
 * listeners under type + "___" + attrKey. An attribute update goes to onUserAttributes when its
 * type is "user" and to onSessionAttributes for any other type. clearPending resets the queues and
 * both listener maps.
 */
package com.ixtelin.androidsdk.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONObject;

public class NotificationGateKeeper {

    /**
     * Starts false, so every send made before the first setEnabled(true) is queued.
     */
    private boolean gatekeeperEnabled;
    /**
     * Keys are either a bare event type or a composite of type, "___" and attrKey; see
     * dispatchEvent.
     */
    private final HashMap<String, CopyOnWriteArrayList<EventListener>> eventListeners;
    /**
     * Keyed by attribute type; dispatchAttribute treats "user" specially and every other type as
     * session.
     */
    private final HashMap<String, CopyOnWriteArrayList<AttributeListener>> attributeListeners;
    /**
     * Event sends queued while disabled; the list has no size limit.
     */
    private ArrayList<PendingEvent> pendingEvents;
    /**
     * Attribute sends queued while disabled; only the type and JSON payload are read back from
     * these entries.
     */
    private ArrayList<PendingEvent> pendingAttributes;

    public NotificationGateKeeper() {
        gatekeeperEnabled = false;
        eventListeners = new HashMap<>();
        attributeListeners = new HashMap<>();
        pendingEvents = new ArrayList<>();
        pendingAttributes = new ArrayList<>();
    }

    public void addEventListener(String attrKey,
                                 EventListener listener) {
        CopyOnWriteArrayList<EventListener> listeners = eventListeners.get(attrKey);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        // Adding the same listener twice stores it twice, so it is then called twice for each
        // event.
        listeners.add(listener);
        this.eventListeners.put(attrKey, listeners);
    }

    public void addAttributeListener(String type, AttributeListener listener) {
        CopyOnWriteArrayList<AttributeListener> listeners = attributeListeners.get(type);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.add(listener);
        this.attributeListeners.put(type, listeners);
    }

    public void sendAttribute(String type, JSONObject data) {

        if (!gatekeeperEnabled) {
            // The type goes into eventType and the JSON into appData, which is what
            // flushPendingAttributes reads.
            pendingAttributes.add(new PendingEvent(type, 0, null, null, null, data));
        } else {
            dispatchAttribute(type, data);
        }
    }

    private void dispatchAttribute(String type, JSONObject data) {
        CopyOnWriteArrayList<AttributeListener> listeners = attributeListeners.get(type);
        // With no list for the type, the update is logged and dropped, not queued again.
        if (listeners == null) {
            DebugLog.warn("NotificationGateKeeper", "attributeListeners: is null for -> " + type);
        } else {
            for (AttributeListener listener : listeners) {
                // Any type other than "user", for example "session", goes to onSessionAttributes.
                if (type.equals("user")) {
                    listener.onUserAttributes(data);
                } else {
                    listener.onSessionAttributes(data);
                }
            }
        }
    }

    public void sendEvent(String eventType,
                          double value,
                          String attrKey,
                          ScreenInfo screenInfo,
                          HashMap<String, String> data,
                          JSONObject appData) {
        if (!gatekeeperEnabled) {
            DebugLog.debug("NotificationGateKeeper",
                    "Adding data to dataList: " + eventType + " " + attrKey);
            pendingEvents.add(new PendingEvent(eventType, value, attrKey, screenInfo, data, appData));
        } else {
            dispatchEvent(eventType, value, attrKey, screenInfo, data, appData);
        }
    }

    private void dispatchEvent(String type,
                               double value,
                               String attrKey,
                               ScreenInfo screenInfo,
                               HashMap<String, String> data,
                               JSONObject appData) {
        // An exact type match wins. For example, type "observation" with attrKey "idle_time"
        // checks "observation" first and then "observation___idle_time". A type whose list was
        // emptied by removals still counts as present, so the composite key is then skipped.
        if (eventListeners.containsKey(type)) {
            notifyEventListeners(type, value, attrKey, screenInfo, data, appData);
        } else {
            // A null attrKey makes concat throw here, when no bare-type entry exists.
            String compositeKey = type
                    .concat("___")
                    .concat(attrKey);
            if (eventListeners.containsKey(compositeKey)) {
                notifyEventListeners(compositeKey, value, attrKey, screenInfo, data, appData);
            } else {
                // An event that matches neither key is logged and dropped.
                DebugLog.warn("NotificationGateKeeper",
                        "helperNotificationListeners: is null for -> " + type);
            }
        }
    }

    private void notifyEventListeners(String eventKey,
                                      double value,
                                      String attrKey,
                                      ScreenInfo screenInfo,
                                      HashMap<String, String> data,
                                      JSONObject appData) {
        // Iterating a copy-on-write list walks a snapshot, so listeners removed during the loop do
        // not disturb it.
        for (EventListener notificationReceiver : eventListeners.get(eventKey)) {
            notificationReceiver.onEvent(value, attrKey, screenInfo, data, appData);
        }
    }

    public void removeEventListener(String type,
                                    EventListener listener) {
        CopyOnWriteArrayList<EventListener> listeners = eventListeners.get(type);
        if (listeners == null)
            return;
        // The list stays in the map even when it becomes empty.
        listeners.remove(listener);
    }

    public void removeAttributeListener(String type, AttributeListener listener) {
        CopyOnWriteArrayList<AttributeListener> listeners = attributeListeners.get(type);
        if (listeners == null)
            return;
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        // Disabling only makes later sends queue again; listeners and anything already dispatched
        // are untouched.
        if (!enabled) {
            this.gatekeeperEnabled = false;
        } else {
            this.gatekeeperEnabled = true;
            // Events are flushed before attributes, so every queued attribute reaches listeners
            // after every queued event, whatever order they were sent in.
            flushPendingEvents();
            flushPendingAttributes();
        }
    }


    private void flushPendingAttributes() {
        for (PendingEvent pendingEvent : pendingAttributes) {
            dispatchAttribute(pendingEvent.eventType, pendingEvent.appData);
        }
        // Sends made by listeners during the flush dispatch directly because the flag is already
        // true, so this list is not changed while it is iterated.
        pendingAttributes.clear();
    }

    private void flushPendingEvents() {
        for (PendingEvent pendingEvent : pendingEvents) {
            dispatchEvent(pendingEvent.eventType, pendingEvent.value,
                    pendingEvent.attrKey, pendingEvent.screenInfo, pendingEvent.data, pendingEvent.appData);
        }
        pendingEvents.clear();
    }

    public void clearPending() {
        pendingEvents.clear();
        pendingAttributes.clear();
        // Also drops every registered listener, not just queued data; the enabled flag is left as
        // it is.
        eventListeners.clear();
        attributeListeners.clear();
    }


    /**
     * Holds one send call's arguments; attribute entries reuse eventType for the attribute type
     * and appData for its JSON.
     */
    private class PendingEvent {
        String eventType;
        double value;
        String attrKey;
        ScreenInfo screenInfo;
        HashMap<String, String> data;
        JSONObject appData;

        PendingEvent(String eventType, double value, String attrKey,
                     ScreenInfo screenInfo, HashMap<String, String> data, JSONObject appData) {
            this.eventType = eventType;
            this.value = value;
            this.attrKey = attrKey;
            this.screenInfo = screenInfo;
            this.data = data;
            this.appData = appData;
        }
    }
}
