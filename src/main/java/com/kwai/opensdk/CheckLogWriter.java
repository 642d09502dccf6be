/*
 * Forwards each check log line to Flog at debug level under the "check-allin" tag; the client is
 * only stored.
 */
package com.kwai.opensdk;

import com.kwai.allin.annotation.Check;
import com.kwai.common.internal.log.Flog;

class CheckLogWriter implements Check.ILog {
    final AllInSDKClientImpl client;

    CheckLogWriter(AllInSDKClientImpl client) {
        this.client = client;
    }

    @Override
    public void writeCheckLog(String log) {
        Flog.d("check-allin", log);
    }
}
