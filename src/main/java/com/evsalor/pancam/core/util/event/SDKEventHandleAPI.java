/*
 * Routes asynchronous SDK events to per-session handlers and keeps listener registrations in step
 * with the set of watched sessions. An eagerly created instance starts a background thread that
 * polls native code for event strings, parses each into an ICatchGLEvent and queues it on every
 * registered SDKEventHandle. Listeners registered for session -2 are stored once in
 * listener_for_all, copied onto existing sessions other than -1, and replayed onto sessions added
 * later with addWatchedSession.
 */
package com.evsalor.pancam.core.util.event;

import com.evsalor.pancam.core.jni.JNativeEventsUtil;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.pancam.customer.type.ICatchGLEvent;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDKEventHandleAPI implements Runnable{
    /**
     * Pseudo session ID passed to the listener methods to target all watched sessions rather than
     * one.
     */
    public final static int __SESSION_ID_FOR_ALL = -2;
    /**
     * Registered by the constructor and refused by removeWatchedSession, so it stays among the
     * handlers that receive broadcast events.
     */
    public final static int __SESSION_ID_FOR_NON = -1;
    /**
     * Built when the class initializes, which also starts the event thread.
     */
    private static SDKEventHandleAPI instance = new SDKEventHandleAPI();
    /**
     * Session ID to handler; a concurrent map because the event thread iterates its values while
     * callers add and remove sessions.
     */
    private Map<Integer, SDKEventHandle> event_handlers;
    /**
     * Event ID to listeners registered for all sessions; the event thread never reads it.
     */
    private Map<Integer, List<ICatchIPancamListener>> listener_for_all;
    /**
     * Loop condition for run; cleared by finalize so the thread can exit.
     */
    private boolean thread_running;
    private Thread event_thread;

    public static SDKEventHandleAPI getInstance(){
        return instance;
    }

    /**
     * The maps must exist before addWatchedSession, and thread_running must be true before start,
     * or run would fall straight through its loop.
     */
    public SDKEventHandleAPI(){
        event_handlers = new ConcurrentHashMap<>();
        listener_for_all = new HashMap<>();
        addWatchedSession(__SESSION_ID_FOR_NON);
        thread_running = true;
        event_thread = new Thread(this);
        event_thread.start();
    }

    /**
     * Clearing the flag stops the loop only between polls, so join waits until the current
     * receiveOneNativeEvent_Jni call returns.
     */
    @Override
    public void finalize(){
        try{
            super.finalize();
        }catch(Throwable t){
            t.printStackTrace();
        }
        removeWatchedSession(__SESSION_ID_FOR_NON);
        thread_running = false;
        try{
            event_thread.join();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Always returns true. Map.put replaces any handle already stored for this ID, and the new
     * handle is given every all-session listener; a duplicate reported by the handle is printed
     * and skipped.
     */
    public boolean addWatchedSession(int sessionID){
        SDKEventHandle eventHandle = new SDKEventHandle(sessionID);
        this.event_handlers.put(sessionID, eventHandle);
        VrLogger.logI("__session_event_api__", "addWatchedSession: " + sessionID);
        for (int eventID : this.listener_for_all.keySet()){
            List<ICatchIPancamListener> thisListeners = this.listener_for_all.get(eventID);
            for (ICatchIPancamListener listener : thisListeners){
                try{
                    eventHandle.addStandardEventListener(eventID, listener);
                    VrLogger.logI("__session_event_api__",
                            "add standard[global] listener, eventID: " +
                                    eventID + " , session: (none), listener" + listener);
                }catch(IchListenerExistsException e){
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Returns false for every ID at or below -1, which covers both -1 and -2, and for unwatched
     * IDs; otherwise drops the handler and returns true.
     */
    public boolean removeWatchedSession(int sessionID){
        boolean ret = false;
        if (sessionID <= __SESSION_ID_FOR_NON) // Global session is invalid.
        {
            VrLogger.logI("__session_event_api__", "Global session[not for all] should note be removed: " + sessionID);
            return false;
        }
        if (!this.event_handlers.containsKey(sessionID)){
            VrLogger.logI("__session_event_api__", "Not watched for session: " + sessionID);
            return false;
        }
        this.event_handlers.remove(sessionID);
        ret = true;
        VrLogger.logI("__session_event_api__", "removeWatchedSession: " + sessionID);
        return ret;
    }

    /**
     * For -2 the listener is first recorded in listener_for_all, which throws on a duplicate
     * before any session is touched, then added to each watched session except -1. An
     * IchListenerExistsException from one handle stops the loop, leaving the listener recorded
     * globally and on the sessions already visited.
     */
    public boolean addStandardEventListener(int eventID, int sessionID, ICatchIPancamListener listener)
            throws IchInvalidSessionException, IchListenerExistsException {
        if (sessionID != __SESSION_ID_FOR_ALL){
            if (!this.event_handlers.containsKey(sessionID)){
                throw new IchInvalidSessionException();
            }
            SDKEventHandle eventHandle = event_handlers.get(sessionID);
            eventHandle.addStandardEventListener(eventID, listener);
            VrLogger.logI("__session_event_api__",
                    "add standard listener, eventID: " +
                            eventID + " , session: " + sessionID + " , listener" + listener);
        }
        else
        {
            this.__add_listener_for_all_sessions(eventID, listener);
            for (int _sessionID : this.event_handlers.keySet()){
                if (_sessionID != __SESSION_ID_FOR_NON){
                    SDKEventHandle eventHandle = event_handlers.get(_sessionID);
                    eventHandle.addStandardEventListener(eventID, listener);
                    VrLogger.logI("__session_event_api__",
                            "add standard listener, eventID: " +
                                    eventID + " , session: " + sessionID + " , listener" + listener);
                }
            }
        }
        return true;
    }

    /**
     * For -2 this runs in reverse order: the listener is removed from the sessions first and from
     * listener_for_all last. If a handle throws IchListenerNotExistsException, the global entry
     * stays and sessions added later will still receive the listener.
     */
    public boolean removeStandardEventListener(int eventID, int sessionID, ICatchIPancamListener listener)
            throws IchInvalidSessionException, IchListenerNotExistsException {
        if (sessionID != __SESSION_ID_FOR_ALL){
            if (!this.event_handlers.containsKey(sessionID)){
                throw new IchInvalidSessionException();
            }
            SDKEventHandle eventHandle = event_handlers.get(sessionID);
            eventHandle.removeStandardEventListener(eventID, listener);
            VrLogger.logI("__session_event_api__",
                    "remove standard listener, eventID: " +
                            eventID + " , session: " + sessionID + " , listener" + listener);
        }
        else
        {
            for (int _sessionID : this.event_handlers.keySet()){
                if (_sessionID != __SESSION_ID_FOR_NON){
                    SDKEventHandle eventHandle = event_handlers.get(_sessionID);
                    eventHandle.removeStandardEventListener(eventID, listener);
                    VrLogger.logI("__session_event_api__",
                            "remove standard listener, eventID: " +
                                    eventID + " , session: " + _sessionID + " , listener" + listener);
                }
            }
            this.__remove_listener_for_all_sessions(eventID, listener);
        }
        return true;
    }

    /**
     * Queues an event built on the Java side onto one session's handler only, whereas run
     * broadcasts to all handlers.
     */
    public void pushEvent(int sessionID, ICatchGLEvent event) throws IchInvalidSessionException {
        if (!this.event_handlers.containsKey(sessionID)){
            throw new IchInvalidSessionException();
        }
        SDKEventHandle eventHandle = event_handlers.get(sessionID);
        eventHandle.queue_inner_event(event);
    }

    /**
     * The list is created on first use of an event ID; List.contains, and so equals, decides what
     * counts as a duplicate.
     */
    private void __add_listener_for_all_sessions(int eventID, ICatchIPancamListener listener)
            throws IchListenerExistsException {
        List<ICatchIPancamListener> thisListeners = null;
        if (this.listener_for_all.containsKey(eventID)){
            thisListeners = listener_for_all.get(eventID);
            if (thisListeners.contains(listener)){
                throw new IchListenerExistsException();
            }
        }
        if (thisListeners == null){
            thisListeners = new LinkedList<>();
            this.listener_for_all.put(eventID, thisListeners);
        }
        thisListeners.add(listener);
        VrLogger.logI("__session_event_api__", "__add_listener_for_all_sessions: " + eventID);
    }

    /**
     * Fails when the event ID has no list or its list lacks the listener; a list emptied here
     * stays in the map.
     */
    private void __remove_listener_for_all_sessions(int eventID, ICatchIPancamListener listener)
            throws IchListenerNotExistsException {
        if (!this.listener_for_all.containsKey(eventID)){
            throw new IchListenerNotExistsException();
        }
        List<ICatchIPancamListener> thisListeners = listener_for_all.get(eventID);

        if (!thisListeners.contains(listener)){
            throw new IchListenerNotExistsException();
        }
        thisListeners.remove(listener);
        VrLogger.logI("__session_event_api__", "__remove_listener_for_all_sessions: " + eventID);
    }

    /**
     * A null return from native code means no event, and the loop polls again at once.
     */
    @Override
    public void run(){
        while(thread_running){
            String eventStr = JNativeEventsUtil.receiveOneNativeEvent_Jni();
            if (eventStr != null){
                ICatchGLEvent icatchEvent = this.__parse_event_str(eventStr);
                VrLogger.logI("__session_event_api__", "parsed event: " + (icatchEvent == null ? "null" : icatchEvent.getEventID()));
                // The parsed sessionID plays no part in delivery: every handler, including session
                // -1, gets each event.
                if (icatchEvent != null){
                    //Use the same ICatchGLEvent object for all sessions.
                    for (SDKEventHandle eventHandle : event_handlers.values()){
                        eventHandle.queue_inner_event(icatchEvent);
                    }
                }
            }
        }
        VrLogger.logE("__session_event_api__", "quitFlag: " + thread_running);
    }

    /**
     * Expects key=value fields joined by ';'; e.g. eventID=7;sessionID=3;longVal1=100 gives
     * eventID 7, sessionID 3 and longValue1 100, while a string with fewer than three fields
     * returns null.
     */
    private ICatchGLEvent __parse_event_str(String eventStr){
        VrLogger.logI("__session_event_api__", "eventStr: " + eventStr);
        ICatchGLEvent event = null;
        String[] attributes = eventStr.split(";");
        if (attributes.length < 3){
            return event;
        }
        event = new ICatchGLEvent();
        // Fields that do not split into exactly two parts, such as stringValue1= or a=b=c, and
        // unknown keys are ignored; a repeated key keeps its last value.
        for (String str : attributes){
            String[] _value = str.split("=");
            if (_value.length == 2){
                if (_value[0].equals("eventID")){
                    // A non-numeric value throws NumberFormatException, which neither this method
                    // nor run catches, so it ends the event thread.
                    event.setEventID(Integer.parseInt(_value[1]));
                }
                if (_value[0].equals("sessionID")){
                    event.setSessionID(Integer.parseInt(_value[1]));
                }
                if (_value[0].equals("longVal1")){
                    event.setLongValue1(Long.parseLong(_value[1]));
                }
                if (_value[0].equals("longVal2")){
                    event.setLongValue2(Long.parseLong(_value[1]));
                }
                if (_value[0].equals("longVal3")){
                    event.setLongValue3(Long.parseLong(_value[1]));
                }
                if (_value[0].equals("doubleVal1")){
                    event.setDoubleValue1(Double.parseDouble(_value[1]));
                }
                if (_value[0].equals("doubleVal2")){
                    event.setDoubleValue2(Double.parseDouble(_value[1]));
                }
                if (_value[0].equals("doubleVal3")){
                    event.setDoubleValue3(Double.parseDouble(_value[1]));
                }
                if (_value[0].equals("stringValue1"))
                {
                    // The text null counts as absent and leaves the field as the new ICatchGLEvent
                    // set it.
                    if (_value[1] != null && !_value[1].equals("null"))
                    {
                        event.setStringValue1(_value[1]);
                    }
                }
                if (_value[0].equals("stringValue2"))
                {
                    if (_value[1] != null && !_value[1].equals("null"))
                    {
                        event.setStringValue2(_value[1]);
                    }
                }
                if (_value[0].equals("stringValue3"))
                {
                    if (_value[1] != null && !_value[1].equals("null"))
                    {
                        event.setStringValue3(_value[1]);
                    }
                }
            }
        }
        return event;
    }
}
