/*
 * Walks the device's network interfaces through one shared search, find, which both public methods
 * call with the address family they want. Any error during the walk becomes an empty result.
 */
package com.kwai.common.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's own addresses on its active networks. */
public class IPUtil {

    /** The first IPv4 address of an interface that is up and not loopback, "" when there is none. */
    public static String getIP(Context context) {
        // The context parameter is not used; the address comes only from the interface list.
        InetAddress address = find(Inet4Address.class);
        return address == null ? "" : address.getHostAddress();
    }

    /** The first non-link-local IPv6 address, without its scope, "" when there is none. */
    public static String getLocalIpV6() {
        InetAddress address = find(Inet6Address.class);
        if (address == null) {
            return "";
        }
        String text = address.getHostAddress();
        // Scoped IPv6 host addresses carry a "%" suffix, which is cut off here, so
        // "2001:db8::1%rmnet0" becomes "2001:db8::1".
        int scope = text.indexOf('%');
        return scope < 0 ? text : text.substring(0, scope);
    }

    /**
     * Returns the first address of the given type that is not link-local, taken from an interface
     * that is up and not loopback, in the order the system lists interfaces. Any exception, such
     * as a SocketException, ends the search with null.
     */
    private static InetAddress find(Class<? extends InetAddress> type) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (type.isInstance(address) && !address.isLinkLocalAddress()) {
                        return address;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
