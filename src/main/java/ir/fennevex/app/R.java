package ir.fennevex.app;

/**
 * Complete R class with all resources.
 */
public final class R {
    private R() {}

    public static final class color {
        public static int accent = 0x7f060019;
        public static int accent_dark = 0x7f06001a;
        public static int bg = 0x7f060023;
        public static int header_gradient_end = 0x7f060068;
        public static int header_gradient_start = 0x7f060069;
        public static int ic_launcher_background = 0x7f06006c;
        public static int on_accent = 0x7f0602fb;
        public static int surface = 0x7f06030a;
        public static int surface_alt = 0x7f06030b;
        public static int text_primary = 0x7f060312;
        public static int text_secondary = 0x7f060313;
        public static int vip_gold = 0x7f060316;
        public static int vip_on_gold = 0x7f060317;

        private color() {}
    }

    public static final class drawable {
        public static int bg_bubble_admin = 0x7f080079;
        public static int bg_bubble_user = 0x7f08007a;
        public static int bg_header_banner = 0x7f08007b;
        public static int bg_play_circle = 0x7f08007c;
        public static int bg_player_bottom = 0x7f08007d;
        public static int bg_player_top = 0x7f08007e;
        public static int bg_poster = 0x7f08007f;
        public static int bg_vip_badge = 0x7f080080;

        public static int ic_avatar_placeholder = 0x7f0800de;
        public static int ic_back = 0x7f0800df;
        public static int ic_categories = 0x7f0800e6;
        public static int ic_crown = 0x7f0800e9;
        public static int ic_dark_mode = 0x7f0800ea;
        public static int ic_delete = 0x7f0800eb;
        public static int ic_download = 0x7f0800ec;
        public static int ic_home = 0x7f0800ed;
        public static int ic_launcher_foreground = 0x7f0800ef;
        public static int ic_lock = 0x7f0800f0;
        public static int ic_logout = 0x7f0800f1;
        public static int ic_message = 0x7f0800f5;
        public static int ic_movie_placeholder = 0x7f0800f6;
        public static int ic_password = 0x7f0800fb;
        public static int ic_pause = 0x7f0800fc;
        public static int ic_play = 0x7f0800fd;
        public static int ic_power = 0x7f0800fe;
        public static int ic_profile = 0x7f0800ff;
        public static int ic_search = 0x7f080100;
        public static int ic_send = 0x7f080102;
        public static int ic_stats = 0x7f080103;
        public static int img_logo = 0x7f080104;

        private drawable() {}
    }

    public static final class id {
        public static int adBanner = 0x7f0a0047;
        public static int bottomBar = 0x7f0a0060;
        public static int bottomNav = 0x7f0a0061;
        public static int btnBack = 0x7f0a0066;
        public static int btnCamera = 0x7f0a0067;
        public static int btnChangePassword = 0x7f0a0068;
        public static int btnContact = 0x7f0a0069;
        public static int btnLogin = 0x7f0a006a;
        public static int btnLogout = 0x7f0a006b;
        public static int btnPlayPause = 0x7f0a006c;
        public static int btnRegister = 0x7f0a006d;
        public static int btnRetry = 0x7f0a006e;
        public static int btnSearch = 0x7f0a006f;
        public static int btnSend = 0x7f0a0070;
        public static int btnSendComment = 0x7f0a0071;
        public static int btnSubscription = 0x7f0a0072;
        public static int btnWatch = 0x7f0a0073;
        public static int bubbleRoot = 0x7f0a0074;

        public static int cardAppVisits = 0x7f0a007a;
        public static int cardComments = 0x7f0a007b;
        public static int cardMovieViews = 0x7f0a007c;

        public static int cardMovies = 0x7f0a007d;
        public static int cardTodayVisits = 0x7f0a007e;
        public static int cardUsers = 0x7f0a007f;
        public static int etComment = 0x7f0a00ce;
        public static int etMessage = 0x7f0a00cf;
        public static int etNew = 0x7f0a00d0;
        public static int etOld = 0x7f0a00d1;
        public static int etPassword = 0x7f0a00d2;
        public static int etRepeat = 0x7f0a00d3;
        public static int etSearch = 0x7f0a00d4;
        public static int etUsername = 0x7f0a00d5;
        public static int featuredRv = 0x7f0a010b;
        public static int fragmentContainer = 0x7f0a011c;
        public static int ivAd = 0x7f0a013f;

        public static int ivAvatar = 0x7f0a0140;
        public static int ivCrown = 0x7f0a0141;
        public static int ivPoster = 0x7f0a0142;
        public static int labelFeatured = 0x7f0a0145;
        public static int latestRv = 0x7f0a0147;
        public static int llPlans = 0x7f0a0151;
        public static int nav_categories = 0x7f0a0190;
        public static int nav_home = 0x7f0a0191;
        public static int nav_profile = 0x7f0a0192;
        public static int nav_stats = 0x7f0a0193;
        public static int playerRoot = 0x7f0a01c7;
        public static int playerView = 0x7f0a01c8;
        public static int progress = 0x7f0a01cd;
        public static int progressBuffering = 0x7f0a01ce;
        public static int rvCategories = 0x7f0a01dc;
        public static int rvComments = 0x7f0a01dd;
        public static int rvMessages = 0x7f0a01de;
        public static int rvMovies = 0x7f0a01df;
        public static int seekBar = 0x7f0a01f4;
        public static int swipeRefresh = 0x7f0a0221;
        public static int switchDark = 0x7f0a0222;
        public static int tilNew = 0x7f0a0242;
        public static int tilOld = 0x7f0a0243;
        public static int tilPassword = 0x7f0a0244;
        public static int tilRepeat = 0x7f0a0245;
        public static int tilUsername = 0x7f0a0246;

        public static int topBar = 0x7f0a024d;
        public static int topRv = 0x7f0a024f;
        public static int tvAppVisits = 0x7f0a0259;
        public static int tvCategory = 0x7f0a025a;

        public static int tvComments = 0x7f0a025b;
        public static int tvCommentsCount = 0x7f0a025c;
        public static int tvDate = 0x7f0a025d;
        public static int tvDescription = 0x7f0a025e;
        public static int tvDuration = 0x7f0a025f;
        public static int tvEmpty = 0x7f0a0260;
        public static int tvGoLogin = 0x7f0a0261;
        public static int tvGoRegister = 0x7f0a0262;
        public static int tvHeader = 0x7f0a0263;
        public static int tvMemberSince = 0x7f0a0264;
        public static int tvMeta = 0x7f0a0265;
        public static int tvMovieTitle = 0x7f0a0266;
        public static int tvMovieViews = 0x7f0a0267;
        public static int tvMovies = 0x7f0a0268;
        public static int tvName = 0x7f0a0269;
        public static int tvNoComments = 0x7f0a026a;
        public static int tvOfflineMessage = 0x7f0a026b;
        public static int tvPlanDays = 0x7f0a026c;
        public static int tvPlanDesc = 0x7f0a026d;
        public static int tvPlanPrice = 0x7f0a026e;
        public static int tvPlanTitle = 0x7f0a026f;
        public static int tvPlansEmpty = 0x7f0a0270;
        public static int tvPosition = 0x7f0a0271;
        public static int tvRank = 0x7f0a0272;
        public static int tvSubDescription = 0x7f0a0273;
        public static int tvSubDetail = 0x7f0a0274;
        public static int tvSubNote = 0x7f0a0275;
        public static int tvSubState = 0x7f0a0276;
        public static int tvSubStatus = 0x7f0a0277;
        public static int tvSubTitle = 0x7f0a0278;
        public static int tvSubscription = 0x7f0a0279;
        public static int tvText = 0x7f0a027a;
        public static int tvTitle = 0x7f0a027b;
        public static int tvTodayVisits = 0x7f0a027c;
        public static int tvUsername = 0x7f0a027d;
        public static int tvUsers = 0x7f0a027e;
        public static int tvViews = 0x7f0a027f;
        public static int tvVip = 0x7f0a0280;
        public static int tvVipBadge = 0x7f0a0281;
        public static int tvYear = 0x7f0a0282;
        public static int webView = 0x7f0a0292;

        private id() {}
    }

    public static final class layout {
        public static int activity_contact = 0x7f0d001c;
        public static int activity_login = 0x7f0d001d;
        public static int activity_main = 0x7f0d001e;
        public static int activity_movie_details = 0x7f0d001f;
        public static int activity_movies = 0x7f0d0020;
        public static int activity_offline = 0x7f0d0021;
        public static int activity_patch_web = 0x7f0d0022;
        public static int activity_player = 0x7f0d0023;
        public static int activity_register = 0x7f0d0024;
        public static int activity_splash = 0x7f0d0025;
        public static int activity_subscription = 0x7f0d0026;
        public static int dialog_change_password = 0x7f0d0037;
        public static int fragment_categories = 0x7f0d0042;
        public static int fragment_home = 0x7f0d0043;
        public static int fragment_profile = 0x7f0d0044;
        public static int fragment_stats = 0x7f0d0045;
        public static int item_category = 0x7f0d0048;
        public static int item_comment = 0x7f0d0049;
        public static int item_message = 0x7f0d004a;
        public static int item_movie_featured = 0x7f0d004b;
        public static int item_movie_grid = 0x7f0d004c;
        public static int item_plan = 0x7f0d004d;
        public static int item_top_movie = 0x7f0d004e;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav = 0x7f0f0000;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        private mipmap() {}
    }

    public static final class string {
        public static int ad_banner = 0x7f12001b;
        public static int add_comment_hint = 0x7f12001c;
        public static int all_movies = 0x7f12001d;
        public static int app_name = 0x7f12001f;
        public static int back = 0x7f120021;
        public static int btn_go_subscription = 0x7f120028;
        public static int btn_login = 0x7f120029;

        public static int btn_register = 0x7f12002a;
        public static int cancel = 0x7f120032;

        public static int change_avatar = 0x7f120033;
        public static int change_password = 0x7f120034;
        public static int comments_title = 0x7f120039;

        public static int confirm_delete_message = 0x7f12003a;
        public static int connection_error = 0x7f12003b;
        public static int contact_us = 0x7f12003c;
        public static int dark_theme = 0x7f12003d;
        public static int delete_message = 0x7f12003e;
        public static int empty_list = 0x7f12003f;
        public static int featured = 0x7f12007b;
        public static int guest = 0x7f12007c;

        public static int have_account = 0x7f12007d;
        public static int latest = 0x7f120081;
        public static int loading = 0x7f120082;

        public static int login_title = 0x7f120083;
        public static int logout = 0x7f120084;
        public static int logout_confirm = 0x7f120085;
        public static int member_since = 0x7f1200ac;
        public static int nav_categories = 0x7f1200eb;
        public static int nav_home = 0x7f1200ec;
        public static int nav_profile = 0x7f1200ed;

        public static int nav_stats = 0x7f1200ee;
        public static int new_password = 0x7f1200ef;
        public static int new_patch = 0x7f1200f0;
        public static int no_account = 0x7f1200f1;
        public static int no_category = 0x7f1200f2;
        public static int no_comments = 0x7f1200f3;
        public static int no_messages = 0x7f1200f4;
        public static int no_plans = 0x7f1200f5;
public static int offline_title = 0x7f1200f6;

public static int ok = 0x7f1200f7;
public static int old_password = 0x7f1200f8;
public static int password = 0x7f1200f9;
public static int patch_download = 0x7f1200fb;
public static int patch_later = 0x7f1200fc;
public static int patch_view = 0x7f1200fd;
public static int plan_days = 0x7f120102;

public static int plans_title = 0x7f120103;
public static int register_title = 0x7f120104;
public static int repeat_password = 0x7f120105;
public static int retry = 0x7f120106;
public static int search_hint = 0x7f120107;
    public static int send = 0x7f12010c;
        public static int stat_app_visits = 0x7f12010f;
public static int stat_comments = 0x7f120110;
    public static int stat_movie_views = 0x7f120111;

         public static int stat_movies = 0x7f120112;
    public static int stat_today_visits = 0x7f120113;
public static int stat_users = 0x7f120114;

    public static int stats_title = 0x7f120115;
    public static int sub_active_short = 0x7f120117;
    public static int subscription = 0x7f120118;
    public static int subscription_active = 0x7f120119;
        public static int subscription_days_left = 0x7f12011a;

        public static int subscription_none = 0x7f12011b;
public static int subscription_until = 0x7f12011c;
    public static int top_movies = 0x7f12011d;
        public static int type_message = 0x7f12011e;
        public static int user_comments = 0x7f12011f;
    public static int username = 0x7f120120;

            public static int views_count = 0x7f120121;
        public static int vip_badge = 0x7f120122;
public static int vip_locked_message = 0x7f120123;
public static int vip_locked_title = 0x7f120124;

        public static int vip_watch_button = 0x7f120125;
        public static int watch = 0x7f120126;




        private string() {}
    }

    public static final class style {
        public static int Theme_FenneVex = 0x7f13024c;

        public static int Theme_FenneVex_Player = 0x7f13024d;
        public static int Theme_FenneVex_Splash = 0x7f13024e;
        private style() {}
    }
}
