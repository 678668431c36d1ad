/*
 * Callback that passes a changed value, typed only as Object, to a listener.
 */
package com.ixvano.taxappslib.utilities;

public interface ReloadDataListener {
    public void onVariableChanged(Object obj);
}
