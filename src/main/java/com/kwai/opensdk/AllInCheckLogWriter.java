/*
 * Forwards each check log line to Flog at debug level under the fixed tag "check-allin"; the
 * client reference is only stored.
 */
package com.kwai.opensdk;

import com.kwai.allin.annotation.Check;
import com.kwai.common.internal.log.Flog;

class AllInCheckLogWriter implements Check.ILog {
    final AllInSDKClientImpl client;

    AllInCheckLogWriter(AllInSDKClientImpl client) {
        this.client = client;
    }

    @Override
    public void writeCheckLog(String log) {
        Flog.d("check-allin", log);
    }
}
