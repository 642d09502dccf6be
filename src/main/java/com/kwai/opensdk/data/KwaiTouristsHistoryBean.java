/*
 * Holds one remembered tourist account name, fixed when the object is built and read back through
 * its getter.
 */
package com.kwai.opensdk.data;

/** A tourist account name the tourist login offers again. */
public class KwaiTouristsHistoryBean {
    private final String name;

    public KwaiTouristsHistoryBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
