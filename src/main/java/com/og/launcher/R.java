package com.og.launcher;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int in_bottom = 2130771999;
        public static int out_bottom = 2130772013;
        public static int slide_out_left = 2130772014;
        public static int slide_out_right = 2130772015;

        private anim() {
        }
    }

    public static final class attr {
        public static int currentPogress = 2130903387;
        public static int progressColor = 2130903934;
        public static int strokeColor = 2130904045;
        public static int strokeWith = 2130904047;
        public static int textColor = 2130904143;
        public static int textSize = 2130904161;

        private attr() {
        }
    }

    public static final class color {
        public static int AliceBlue = 2131034112;
        public static int AntiqueWhite = 2131034113;
        public static int Aqua = 2131034114;
        public static int Aquamarine = 2131034115;
        public static int Azure = 2131034116;
        public static int Beige = 2131034117;
        public static int Bisque = 2131034118;
        public static int Black = 2131034119;
        public static int BlanchedAlmond = 2131034120;
        public static int Blue = 2131034121;
        public static int BlueViolet = 2131034122;
        public static int Brown = 2131034123;
        public static int BurlyWood = 2131034124;
        public static int CadetBlue = 2131034125;
        public static int Chartreuse = 2131034126;
        public static int Chocolate = 2131034127;
        public static int Coral = 2131034128;
        public static int CornflowerBlue = 2131034129;
        public static int Cornsilk = 2131034130;
        public static int Crimson = 2131034131;
        public static int Cyan = 2131034132;
        public static int DarkBlue = 2131034133;
        public static int DarkCyan = 2131034134;
        public static int DarkGoldenrod = 2131034135;
        public static int DarkGray = 2131034136;
        public static int DarkGreen = 2131034137;
        public static int DarkKhaki = 2131034138;
        public static int DarkMagenta = 2131034139;
        public static int DarkOliveGreen = 2131034140;
        public static int DarkOrange = 2131034141;
        public static int DarkOrchid = 2131034142;
        public static int DarkRed = 2131034143;
        public static int DarkSalmon = 2131034144;
        public static int DarkSeaGreen = 2131034145;
        public static int DarkSlateBlue = 2131034146;
        public static int DarkSlateGray = 2131034147;
        public static int DarkTurquoise = 2131034148;
        public static int DarkViolet = 2131034149;
        public static int DeepPink = 2131034150;
        public static int DeepSkyBlue = 2131034151;
        public static int DimGray = 2131034152;
        public static int DodgerBlue = 2131034153;
        public static int FireBrick = 2131034154;
        public static int FloralWhite = 2131034155;
        public static int ForestGreen = 2131034156;
        public static int Fuchsia = 2131034157;
        public static int Gainsboro = 2131034158;
        public static int GhostWhite = 2131034159;
        public static int Gold = 2131034160;
        public static int Goldenrod = 2131034161;
        public static int Gray = 2131034162;
        public static int Green = 2131034163;
        public static int GreenYellow = 2131034164;
        public static int Honeydew = 2131034165;
        public static int HotPink = 2131034166;
        public static int IndianRed = 2131034167;
        public static int Indigo = 2131034168;
        public static int Ivory = 2131034169;
        public static int Khaki = 2131034170;
        public static int Lavender = 2131034171;
        public static int LavenderBlush = 2131034172;
        public static int LawnGreen = 2131034173;
        public static int LemonChiffon = 2131034174;
        public static int LightBlue = 2131034175;
        public static int LightCoral = 2131034176;
        public static int LightCyan = 2131034177;
        public static int LightGoldenrodYellow = 2131034178;
        public static int LightGreen = 2131034179;
        public static int LightGrey = 2131034180;
        public static int LightPink = 2131034181;
        public static int LightSalmon = 2131034182;
        public static int LightSeaGreen = 2131034183;
        public static int LightSkyBlue = 2131034184;
        public static int LightSlateGray = 2131034185;
        public static int LightSteelBlue = 2131034186;
        public static int LightYellow = 2131034187;
        public static int Lime = 2131034188;
        public static int LimeGreen = 2131034189;
        public static int Linen = 2131034190;
        public static int Magenta = 2131034191;
        public static int Maroon = 2131034192;
        public static int MediumAquamarine = 2131034193;
        public static int MediumBlue = 2131034194;
        public static int MediumOrchid = 2131034195;
        public static int MediumPurple = 2131034196;
        public static int MediumSeaGreen = 2131034197;
        public static int MediumSlateBlue = 2131034198;
        public static int MediumSpringGreen = 2131034199;
        public static int MediumTurquoise = 2131034200;
        public static int MediumVioletRed = 2131034201;
        public static int MidnightBlue = 2131034202;
        public static int MintCream = 2131034203;
        public static int MistyRose = 2131034204;
        public static int Moccasin = 2131034205;
        public static int NavajoWhite = 2131034206;
        public static int Navy = 2131034207;
        public static int OldLace = 2131034208;
        public static int Olive = 2131034209;
        public static int OliveDrab = 2131034210;
        public static int Orange = 2131034211;
        public static int OrangeRed = 2131034212;
        public static int Orchid = 2131034213;
        public static int PaleGoldenrod = 2131034214;
        public static int PaleGreen = 2131034215;
        public static int PaleTurquoise = 2131034216;
        public static int PaleVioletRed = 2131034217;
        public static int PapayaWhip = 2131034218;
        public static int PeachPuff = 2131034219;
        public static int Peru = 2131034220;
        public static int Pink = 2131034221;
        public static int Plum = 2131034222;
        public static int PowderBlue = 2131034223;
        public static int Purple = 2131034224;
        public static int Red = 2131034225;
        public static int RosyBrown = 2131034226;
        public static int RoyalBlue = 2131034227;
        public static int SaddleBrown = 2131034228;
        public static int Salmon = 2131034229;
        public static int SandyBrown = 2131034230;
        public static int SeaGreen = 2131034231;
        public static int Seashell = 2131034232;
        public static int Sienna = 2131034233;
        public static int Silver = 2131034234;
        public static int SkyBlue = 2131034235;
        public static int SlateBlue = 2131034236;
        public static int SlateGray = 2131034237;
        public static int Snow = 2131034238;
        public static int SpringGreen = 2131034239;
        public static int SteelBlue = 2131034240;
        public static int Tan = 2131034241;
        public static int Teal = 2131034242;
        public static int Thistle = 2131034243;
        public static int Tomato = 2131034244;
        public static int Turquoise = 2131034245;
        public static int Violet = 2131034246;
        public static int Wheat = 2131034247;
        public static int WhiteSmoke = 2131034248;
        public static int Yellow = 2131034249;
        public static int YellowGreen = 2131034250;
        public static int black = 2131034284;
        public static int c_333333 = 2131034293;
        public static int c_50000000 = 2131034294;
        public static int c_D9D9D9 = 2131034295;
        public static int c_F74646 = 2131034296;
        public static int c_FF9B7B = 2131034297;
        public static int purple_200 = 2131034996;
        public static int purple_500 = 2131034997;
        public static int purple_700 = 2131034998;
        public static int teal_200 = 2131035011;
        public static int teal_700 = 2131035012;
        public static int white = 2131035017;

        private color() {
        }
    }

    public static final class drawable {
        public static int btn_background = 2131165306;
        public static int circle_bar = 2131165315;
        public static int circle_bar_indeterminate = 2131165316;
        public static int error = 2131165341;
        public static int folder = 2131165342;
        public static int ic_diamond_app = 2131165354;
        public static int ic_download = 2131165355;
        public static int ic_launcher_background = 2131165357;
        public static int ic_launcher_foreground = 2131165358;
        public static int icon_image_round = 2131165367;
        public static int icon_update = 2131165368;
        public static int launcher_background = 2131165369;
        public static int og_icon = 2131165441;
        public static int process_icon = 2131165442;
        public static int selector_item_tv_bg = 2131165443;
        public static int selector_item_tv_bg_enabled = 2131165444;
        public static int selector_item_tv_bg_un_enabled = 2131165445;
        public static int side_btn = 2131165449;

        private drawable() {
        }
    }

    public static final class id {
        public static int already_install_desc = 2131230797;
        public static int btn_state = 2131230825;
        public static int button = 2131230826;
        public static int cb_placeholder = 2131230833;
        public static int checkBox = 2131230842;
        public static int close_all_button = 2131230851;
        public static int close_button = 2131230852;
        public static int description = 2131230881;
        public static int download_btn = 2131230895;
        public static int fl_app_item = 2131230931;
        public static int folder_rv = 2131230934;
        public static int icon = 2131230954;
        public static int image_round = 2131230961;
        public static int internalText = 2131230967;
        public static int ll = 2131230986;
        public static int name = 2131231048;
        public static int progress_bar = 2131231089;
        public static int round_progress = 2131231101;
        public static int rv = 2131231104;
        public static int rv2 = 2131231105;
        public static int rv_promotion = 2131231106;
        public static int textView = 2131231203;
        public static int textView2 = 2131231204;
        public static int title = 2131231215;
        public static int tv_name = 2131231232;
        public static int tv_value = 2131231233;
        public static int black_list = 2131231488;
        public static int blacklist_edit_btn = 2131231489;
        public static int edit_list_check = 2131231490;
        public static int edit_list_tv = 2131231491;
        public static int list_edit_cancel = 2131231492;
        public static int list_edit_change = 2131231493;
        public static int list_edit_title = 2131231494;
        public static int list_edit_view = 2131231495;
        public static int list_item_tv = 2131231496;
        public static int root_config_cancel = 2131231497;
        public static int root_config_change = 2131231498;
        public static int white_list = 2131231499;
        public static int whitelist_edit_btn = 2131231500;

        private id() {
        }
    }

    public static final class layout {
        public static int app = 2131427356;
        public static int folder = 2131427374;
        public static int item_promotion = 2131427375;
        public static int main = 2131427381;
        public static int prepare_dialog = 2131427434;
        public static int process = 2131427435;
        public static int process_manager = 2131427436;
        public static int promo_download_dialog_checkbox = 2131427437;
        public static int promotion_download_dialog = 2131427438;
        public static int edit_list_dialog = 2131427584;
        public static int edit_list_item = 2131427585;
        public static int list_item = 2131427586;
        public static int root_dialog = 2131427587;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int accelerating_update = 2131689499;
        public static int app_name = 2131689501;
        public static int cancel = 2131689517;
        public static int close = 2131689523;
        public static int close_all_app = 2131689524;
        public static int confirm_remove_promotion = 2131689546;
        public static int confirm_update_promotion = 2131689547;
        public static int download_progress = 2131689551;
        public static int finished = 2131689559;
        public static int go_finish = 2131689560;
        public static int go_to_download = 2131689561;
        public static int install_ing = 2131689566;
        public static int not_show_again = 2131689670;
        public static int process_manager = 2131689679;
        public static int releasing_wait = 2131689682;
        public static int edit_black_list = 2131689984;
        public static int edit_list_error = 2131689985;
        public static int edit_white_list = 2131689986;

        private string() {
        }
    }

    public static final class style {
        public static int MyDialogStyle = 2131755315;
        public static int MyProgressBar = 2131755316;
        public static int Theme_AppCompat_Translucent = 2131755549;
        public static int Theme_Launcher = 2131755556;
        public static int Theme_Transparent = 2131755631;
        public static int animation_fade = 2131756117;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] DesktopDownloadProcessView = {2130903387, 2130903934, 2130904045, 2130904047, 2130904143, 2130904161};
        public static int DesktopDownloadProcessView_currentPogress = 0;
        public static int DesktopDownloadProcessView_progressColor = 1;
        public static int DesktopDownloadProcessView_strokeColor = 2;
        public static int DesktopDownloadProcessView_strokeWith = 3;
        public static int DesktopDownloadProcessView_textColor = 4;
        public static int DesktopDownloadProcessView_textSize = 5;

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int net_config = 2131886082;
        public static int provider_paths = 2131886083;

        private xml() {
        }
    }
}
