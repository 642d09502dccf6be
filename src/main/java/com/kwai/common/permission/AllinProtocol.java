/*
 * Holds four public string constants that serve as fixed identifier values.
 */
package com.kwai.common.permission;

public class AllinProtocol {
    public static final String ALLIN = "allin";
    public static final String POLICY = "policy";
    public static final String PRIVACY = "privacy";
    public static final String CHILD = "privacy_child";
}
