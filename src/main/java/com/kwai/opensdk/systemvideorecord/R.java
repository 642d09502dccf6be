package com.kwai.opensdk.systemvideorecord;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int user_live_running = 2131624484;
        public static final int user_voip_running = 2131624485;

        private string() {
        }
    }
}
