package com.kwai.opensdk.share;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int kwai_circle_loading = 2131165356;
        public static final int kwai_loading01 = 2131165390;
        public static final int kwai_loading02 = 2131165391;
        public static final int kwai_loading03 = 2131165392;
        public static final int kwai_loading04 = 2131165393;
        public static final int kwai_loading05 = 2131165394;
        public static final int kwai_loading06 = 2131165395;
        public static final int kwai_loading07 = 2131165396;
        public static final int kwai_loading08 = 2131165397;
        public static final int kwai_loading09 = 2131165398;
        public static final int kwai_loading10 = 2131165399;
        public static final int kwai_loading11 = 2131165400;
        public static final int kwai_loading12 = 2131165401;
        public static final int kwai_loading_background = 2131165402;
    }
    public static final class id {
        private id() {}
        public static final int label = 2131230904;
        public static final int loading = 2131230948;
        public static final int progress = 2131231023;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_loading = 2131427367;
    }
    public static final class string {
        private string() {}
        public static final int loading = 2131624293;
        public static final int loading_activity_handler = 2131624294;
    }
    public static final class style {
        private style() {}
        public static final int NoTitleTranslucent = 2131689640;
        public static final int dialog_style = 2131689844;
    }
}
