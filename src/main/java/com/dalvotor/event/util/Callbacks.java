/*
 * Listener contract that reports a selected item by its URL string.
 */
package com.dalvotor.event.util;

public interface Callbacks {

    public void onItemSelected(String url);
}
