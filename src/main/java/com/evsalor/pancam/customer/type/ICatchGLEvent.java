/*
 * Carries one event as an event ID, a session ID and three slots each of long, double and String
 * values. The slots are filled through setters and read through getters. The class gives the slots
 * no meaning of its own and checks nothing, so a reader must know which slots the sender filled
 * for a given ID. Slots never set read as 0, 0.0 or null.
 */
package com.evsalor.pancam.customer.type;

public class ICatchGLEvent{
    /**
     * Kind of event, stored as given with no check against any fixed set of codes.
     */
    private int eventID;
    /**
     * Session the event belongs to, stored unchanged by its setter.
     */
    private int sessionID;

    /**
     * Generic payload slots. Each one keeps its Java default until its setter runs, so a zero
     * can't be told apart from "not set".
     */
    private long longValue1;
    private long longValue2;
    private long longValue3;
    private double doubleValue1;
    private double doubleValue2;
    private double doubleValue3;
    private String stringValue1;
    private String stringValue2;
    private String stringValue3;

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getSessionID() {
        return sessionID;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public long getLongValue1() {
        return longValue1;
    }

    public void setLongValue1(long longValue1) {
        this.longValue1 = longValue1;
    }

    public long getLongValue2() {
        return longValue2;
    }

    public void setLongValue2(long longValue2) {
        this.longValue2 = longValue2;
    }

    public long getLongValue3() {
        return longValue3;
    }

    public void setLongValue3(long longValue3) {
        this.longValue3 = longValue3;
    }

    public double getDoubleValue1() {
        return doubleValue1;
    }

    public void setDoubleValue1(double doubleValue1) {
        this.doubleValue1 = doubleValue1;
    }

    public double getDoubleValue2() {
        return doubleValue2;
    }

    public void setDoubleValue2(double doubleValue2) {
        this.doubleValue2 = doubleValue2;
    }

    public double getDoubleValue3() {
        return doubleValue3;
    }

    public void setDoubleValue3(double doubleValue3) {
        this.doubleValue3 = doubleValue3;
    }

    public String getStringValue1() {
        return stringValue1;
    }

    public void setStringValue1(String stringValue1) {
        this.stringValue1 = stringValue1;
    }

    public void setStringValue2(String stringValue2) {
        this.stringValue2 = stringValue2;
    }

    public String getStringValue2() {
        return stringValue2;
    }

    public void setStringValue3(String stringValue3) {
        this.stringValue3 = stringValue3;
    }

    public String getStringValue3() {
        return stringValue3;
    }

    /**
     * Lists every field as "name: value; " in declaration order and keeps the trailing "; " after
     * the last one. For example, an event with ID 67 and session 1 starts "eventID: 67; sessionID:
     * 1; longValue1: 0; ". Null strings print as "null".
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("eventID: ").append(eventID).append("; ");
        stringBuilder.append("sessionID: ").append(sessionID).append("; ");
        stringBuilder.append("longValue1: ").append(longValue1).append("; ");
        stringBuilder.append("longValue2: ").append(longValue2).append("; ");
        stringBuilder.append("longValue3: ").append(longValue3).append("; ");
        stringBuilder.append("doubleValue1: ").append(doubleValue1).append("; ");
        stringBuilder.append("doubleValue2: ").append(doubleValue2).append("; ");
        stringBuilder.append("doubleValue3: ").append(doubleValue3).append("; ");
        stringBuilder.append("stringValue1: ").append(stringValue1).append("; ");
        stringBuilder.append("stringValue2: ").append(stringValue2).append("; ");
        stringBuilder.append("stringValue3: ").append(stringValue3).append("; ");
        return stringBuilder.toString();
    }
}
