/*
 * Lets an event receiver add itself to or remove itself from the single KwaiEventCenter, whose
 * register and unRegister are reachable only from this package.
 */
package com.kwai.common.internal.event;

/**
 * Base of an event receiver. A subclass implements one or more event interfaces; once registered,
 * every event posted through {@link KwaiEventCenter} for an interface it implements reaches it.
 */
public abstract class KwaiEventHandler {

    public void register() {
        KwaiEventCenter.getInstance().register(this);
    }

    public void unRegister() {
        KwaiEventCenter.getInstance().unRegister(this);
    }
}
