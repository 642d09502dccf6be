/*
 * Immutable holder for one gift: the name, icon and worth are set once in the constructor and only
 * read back through getters, so an instance never changes after it is built.
 */
package com.kwai.common.user.gift;

/** One gift of a gift activity: its name, icon URL and worth. */
public class KwaiGameGiftItem {
    private final String name;
    private final String icon;
    private final double worth;

    public KwaiGameGiftItem(String name, String icon, double worth) {
        this.name = name;
        this.icon = icon;
        this.worth = worth;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public double getWorth() {
        return worth;
    }
}
