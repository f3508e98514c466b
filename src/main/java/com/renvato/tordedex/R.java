package com.renvato.tordedex;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background = 2130771969;
        public static final int ic_launcher_foreground = 2130771970;
        public static final int icon = 2130771971;
    }

    public static final class id {
        private id() {}

        public static final int imageView1 = 2130837504;
        public static final int lblTitle = 2130837505;
        public static final int progressBar = 2130837506;
    }

    public static final class layout {
        private layout() {}

        public static final int loading = 2130903040;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2130968576;
        public static final int ic_launcher_round = 2130968577;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131034112;
        public static final int exit_alert_message = 2131034113;
        public static final int exit_alert_no = 2131034114;
        public static final int exit_alert_title = 2131034115;
        public static final int exit_alert_yes = 2131034116;
    }
}
