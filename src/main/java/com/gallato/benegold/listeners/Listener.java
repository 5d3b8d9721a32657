/*
 * Callback interface that reports a click by an int position instead of a View.
 */
package com.gallato.benegold.listeners;

public interface Listener {
    void onClick(int position);
}
