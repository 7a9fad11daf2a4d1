/*
 * Callback that switches a selection state on or off.
 */
package com.pelvevan.vpai.gallery;

public interface SelectState {
    public void execute(boolean enable);
}
