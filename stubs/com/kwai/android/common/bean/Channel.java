// Stand-in for the Kwai push SDK (ZT push): the vendor channels a push arrives through. Only the
// Huawei (HMS) channel is served here.
package com.kwai.android.common.bean;

public enum Channel {
    HUAWEI
}
