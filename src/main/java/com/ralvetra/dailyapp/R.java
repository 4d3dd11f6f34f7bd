package com.ralvetra.dailyapp;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131034187;
        public static int activity_vertical_margin = 2131034188;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int arrow_left = 2131099736;
        public static int arrow_right = 2131099737;
        public static int btn_hdpi = 2131099739;
        public static int btn_xhdpi = 2131099740;
        public static int button__hdpi = 2131099741;
        public static int button_normal_hdpi = 2131099742;
        public static int button_normal_xhdpi = 2131099743;
        public static int button_xhdpi = 2131099744;
        public static int daily1 = 2131099791;
        public static int daily2 = 2131099792;
        public static int daily3 = 2131099793;
        public static int daily4 = 2131099794;
        public static int ic_splash_logo = 2131099812;
        public static int launch_icon = 2131099813;
        public static int notification_icon = 2131099839;
        public static int splash = 2131099853;
        public static int splash_first = 2131099854;
        public static int splash_logo = 2131099855;

        private drawable() {
        }
    }

    public static final class id {
        public static int progressBar = 2131165387;
        public static int splash_first = 2131165423;
        public static int splash_logo = 2131165424;
        public static int splashlogo = 2131165425;
        public static int viewQuoteBtn = 2131165474;

        private id() {
        }
    }

    public static final class layout {
        public static int splash = 2131296325;

        private layout() {
        }
    }

    public static final class raw {
        public static int export = 2131361792;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131427374;
        public static int default_web_client_id = 2131427420;
        public static int firebase_database_url = 2131427424;
        public static int gcm_defaultSenderId = 2131427425;
        public static int google_api_key = 2131427426;
        public static int google_app_id = 2131427427;
        public static int google_crash_reporting_api_key = 2131427428;
        public static int google_storage_bucket = 2131427429;
        public static int menu_settings = 2131427432;
        public static int project_id = 2131427443;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131492869;
        public static int AppTheme = 2131492870;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131623937;

        private xml() {
        }
    }
}
