package com.evsalor.pancam.core.util.event;

import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.type.ICatchGLEvent;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The listeners of one watched session, by event ID. SDKEventHandleAPI hands every event to every
 * handle; a handle passes on only those of its own session.
 */
public class SDKEventHandle {
    private int sessionID;
    /**
     * A list is created on the first add for an ID and is kept even when it becomes empty.
     */
    private Map<Integer, List<ICatchIPancamListener>> listeners = new HashMap<>();

    public SDKEventHandle(int sessionID) {
        this.sessionID = sessionID;
    }

    public synchronized void addStandardEventListener(int eventID, ICatchIPancamListener listener)
            throws IchListenerExistsException {
        List<ICatchIPancamListener> thisListeners = listeners.get(eventID);
        if (thisListeners == null) {
            thisListeners = new LinkedList<>();
            listeners.put(eventID, thisListeners);
        }
        // A listener may be registered once per event ID. The same listener can still serve other
        // IDs.
        if (thisListeners.contains(listener)) {
            throw new IchListenerExistsException();
        }
        thisListeners.add(listener);
    }

    public synchronized void removeStandardEventListener(int eventID, ICatchIPancamListener listener)
            throws IchListenerNotExistsException {
        List<ICatchIPancamListener> thisListeners = listeners.get(eventID);
        // Both an unknown ID and an absent listener throw.
        if (thisListeners == null || !thisListeners.remove(listener)) {
            throw new IchListenerNotExistsException();
        }
    }

    /**
     * Calls, on the caller's thread, each listener registered for the event's ID, if the event
     * belongs to this session.
     */
    public void queue_inner_event(ICatchGLEvent event) {
        List<ICatchIPancamListener> toNotify;
        synchronized (this) {
            List<ICatchIPancamListener> thisListeners = listeners.get(event.getEventID());
            // Every handle sees every event, so events of other sessions are dropped here.
            if (event.getSessionID() != sessionID || thisListeners == null) {
                return;
            }
            // The list is copied under the lock and notified outside it. This lets a listener add
            // or remove listeners without a ConcurrentModificationException or holding the lock
            // during its callback.
            toNotify = new ArrayList<>(thisListeners);
        }
        for (ICatchIPancamListener listener : toNotify) {
            listener.eventNotify(event);
        }
    }
}
