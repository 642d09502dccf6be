// Stand-in for the KSecurity SDK's KSecurityContext (only the init Mode).
package com.kuaishou.android.security.internal.common;

public class KSecurityContext {
    /**
     * SYNC: Initialize finishes (and reports success or error) before it returns.
     */
    public enum Mode {
        SYNC
    }
}
