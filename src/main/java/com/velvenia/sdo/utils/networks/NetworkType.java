/*
 * NETWORK_NO means no connected network. NETWORK_UNKNOWN means a connected network whose type is
 * not one of the three listed.
 */
package com.velvenia.sdo.utils.networks;

/** The kind of connection the device is on. */
public enum NetworkType {
    NETWORK_WIFI, NETWORK_MOBILE, NETWORK_ETHERNET, NETWORK_UNKNOWN, NETWORK_NO
}
