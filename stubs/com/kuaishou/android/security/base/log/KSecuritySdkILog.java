// Stand-in for the KSecurity SDK's log/result callback (method names spelled as the callers spell them).
package com.kuaishou.android.security.base.log;

import com.kuaishou.android.security.base.exception.KSException;

public interface KSecuritySdkILog {
    void report(String key, String value);

    void onSecuriySuccess();

    void onSeucrityError(KSException e);
}
