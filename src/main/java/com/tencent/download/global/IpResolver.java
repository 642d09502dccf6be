/*
 * Resolves a download URL to one IP from ConfigManager2's cached best-IP list, picking the first
 * or second entry according to SelectMode.
 */
package com.tencent.download.global;

import android.text.TextUtils;

import com.tencent.download.core.resolver.BaseResolver;

public final class IpResolver extends BaseResolver {
    private SelectMode mode;
    public IpResolver(String appId, SelectMode mode) {
        super(appId);
        this.mode = mode;
    }

    @Override
    protected final String resolveAddress(String url, int caseId, int extra) {
        String ips = ConfigManager2.getInstance().getBestIp(getAppId(), url);
        if (TextUtils.isEmpty(ips))
            return null;
        String[] txts = ips.split(",");
        if (txts != null && txts.length > 0) {
            //保存2个Ip供失败时切换使用
            if (mode == SelectMode.Direct || txts.length == 1) {
                return txts[0];
            } else {
                return txts[1];
            }
        }
        return null;
    }

    public enum SelectMode {
        Direct,
        Backup,
    }

}
