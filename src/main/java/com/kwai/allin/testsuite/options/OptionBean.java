/*
 * One display row: a label plus a detail string copied on long press.
 */
package com.kwai.allin.testsuite.options;

public class OptionBean {
    public String name;
    public String detail;

    public OptionBean(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }
}
