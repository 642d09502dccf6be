/*
 * Callback contract for network changes: a drop, or a connection with its type.
 */
package com.velvenia.sdo.utils.networks;

public interface NetStateChangeObserver {
    void onNetDisconnected();

    void onNetConnected(NetworkType networkType);
}
