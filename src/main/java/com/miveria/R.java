package com.miveria;

public final class R {
    private R() {
    }

    public static final class color {
        public static int backgroundColor = 2131034141;
        public static int backgroundColorNegative = 2131034142;
        public static int black = 2131034147;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int colorPrimaryVariant = 2131034164;
        public static int colorSecondaryContainer = 2131034165;
        public static int dividerColor = 2131034208;
        public static int gray = 2131034213;
        public static int muted = 2131034870;
        public static int text = 2131034893;
        public static int textNegative = 2131034894;
        public static int transparentGray = 2131034897;
        public static int white = 2131034898;
        public static int yellow = 2131034899;

        private color() {
        }
    }

    public static final class dimen {
        public static int img_banner = 2131100562;
        public static int img_lg = 2131100563;
        public static int img_llg = 2131100564;
        public static int img_lllg = 2131100565;
        public static int img_llmd = 2131100566;
        public static int img_lmd = 2131100567;
        public static int img_md = 2131100568;
        public static int img_navbar = 2131100569;
        public static int img_sm = 2131100570;
        public static int img_xs = 2131100571;
        public static int img_xxs = 2131100572;
        public static int logo_md = 2131100576;
        public static int margin_lg = 2131100965;
        public static int margin_md = 2131100966;
        public static int margin_sm = 2131100967;
        public static int margin_xl = 2131100968;
        public static int margin_xs = 2131100969;
        public static int margin_xxl = 2131100970;
        public static int text_lg = 2131101222;
        public static int text_md = 2131101223;
        public static int text_sm = 2131101224;
        public static int text_xs = 2131101225;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165328;
        public static int ic_menu_camera = 2131165332;
        public static int ic_menu_gallery = 2131165333;
        public static int ic_menu_slideshow = 2131165334;
        public static int ic_service_logo = 2131165340;
        public static int logo = 2131165342;
        public static int play_arrow_negative = 2131165415;
        public static int side_nav_bar = 2131165416;
        public static int stop_white = 2131165417;
        public static int stop_white_notification = 2131165418;

        private drawable() {
        }
    }

    public static final class font {
        public static int quicksand_bold = 2131230720;
        public static int quicksand_medium = 2131230721;
        public static int quicksand_regular = 2131230722;
        public static int quicksand_semi_bold = 2131230723;
        public static int superfmradio_fonts = 2131230724;

        private font() {
        }
    }

    public static final class id {
        public static int actions = 2131296325;
        public static int details = 2131296409;
        public static int icon = 2131296481;
        public static int player_details = 2131296621;
        public static int player_layout = 2131296622;
        public static int radios_list = 2131296629;
        public static int start = 2131296693;
        public static int stop = 2131296699;
        public static int streaming_loading = 2131296700;
        public static int webView = 2131296772;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_home = 2131492892;
        public static int player = 2131492969;
        public static int spinner_item = 2131492975;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int app_url = 2131755037;
        public static int dismiss = 2131755057;
        public static int no_internet_connection = 2131755177;
        public static int no_thanks = 2131755178;
        public static int notification_permission_txt = 2131755179;
        public static int notification_title = 2131755180;
        public static int notification_txt = 2131755181;
        public static int now_playing = 2131755182;
        public static int ok = 2131755183;
        public static int permission_request = 2131755189;
        public static int play = 2131755190;
        public static int stop = 2131755198;
        public static int super_balland_name = 2131755199;
        public static int super_balland_url = 2131755200;
        public static int super_laiko_name = 2131755201;
        public static int super_laiko_url = 2131755202;
        public static int super_pop_name = 2131755203;
        public static int super_pop_url = 2131755204;
        public static int super_radio_name = 2131755205;
        public static int super_radio_url = 2131755206;

        private string() {
        }
    }

    public static final class style {
        public static int Text = 2131820947;
        public static int TextNegative = 2131821068;
        public static int TextXsNegative = 2131821069;
        public static int Theme_SuperfmRadio = 2131821175;
        public static int Theme_SuperfmRadio_NoActionBar = 2131821176;
        public static int YourSpinnerPopupTheme = 2131821675;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
