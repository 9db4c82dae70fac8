package com.manuelpeinado.quickreturnheader;

public final class R {

    public static final class id {
        public static int frame = 2131427497;

        public static int rqh__container = 2131427499;

        public static int rqh__content_bottom_margin = 2131427501;

        public static int rqh__content_top_margin = 2131427500;

        public static int rqh__scroll_view = 2131427498;
    }

    public static final class layout {

        public static int qrh__listview_container = 2130903128;

        public static int qrh__scrollview_container = 2130903129;
    }
}
