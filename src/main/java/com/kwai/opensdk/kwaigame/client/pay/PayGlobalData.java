/*
 * Holds one static list for the whole process; the getter returns the live list itself, not a
 * copy.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import com.kwai.opensdk.allin.pay.IPayListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The pay listeners registered through the Kwai API; every pay result is told to each of them. */
public class PayGlobalData {

    /**
     * A result can be told to every listener while another thread adds or removes one, without a
     * ConcurrentModificationException.
     */
    private static final List<IPayListener> sClientPayListenerList = new CopyOnWriteArrayList<>();

    public static List<IPayListener> getClientPayListenerList() {
        return sClientPayListenerList;
    }
}
