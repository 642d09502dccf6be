// Stand-in for Huawei HMS Push Kit: a message HMS delivers to the app, its data payload as text.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
