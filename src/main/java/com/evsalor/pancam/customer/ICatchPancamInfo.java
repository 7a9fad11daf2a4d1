package com.evsalor.pancam.customer;

/**
 * Information about a prepared session.
 */
public class ICatchPancamInfo {
    private int sessionID;

    /**
     * Bound to one session ID; it holds no other state.
     */
    public ICatchPancamInfo(int sessionID) {
        this.sessionID = sessionID;
    }
}
