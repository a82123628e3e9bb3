package com.pelbeza.culliganap;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int btn_approve = 2131165273;
        public static final int btn_clear = 2131165278;
        public static final int btn_close = 2131165279;
        public static final int btn_normal = 2131165280;
        public static final int btn_reject = 2131165285;
        public static final int btn_save = 2131165286;
        public static final int btn_update = 2131165287;
        public static final int cell_border = 2131165288;
        public static final int cell_border_fixed = 2131165289;
        public static final int circle_priority = 2131165290;
        public static final int circle_shadow = 2131165291;
        public static final int client_logo = 2131165292;
        public static final int container_bg = 2131165293;
        public static final int container_bg_app_background = 2131165294;
        public static final int dashboard = 2131165295;
        public static final int delegate = 2131165296;
        public static final int drop_down = 2131165303;
        public static final int edit_disabled_rounded_corner = 2131165304;
        public static final int edit_rounded_corner = 2131165305;
        public static final int expand_bottom_arc = 2131165308;
        public static final int expand_top_arc = 2131165309;
        public static final int home = 2131165312;
        public static final int ic_action_delete = 2131165313;
        public static final int ic_action_done = 2131165314;
        public static final int ic_action_exit_to_app = 2131165315;
        public static final int ic_arrow_right = 2131165316;
        public static final int ic_audit = 2131165317;
        public static final int ic_baseline_arrow_back_24 = 2131165318;
        public static final int ic_baseline_calendar_today_24 = 2131165319;
        public static final int ic_baseline_clear_24 = 2131165320;
        public static final int ic_baseline_date_range_24 = 2131165321;
        public static final int ic_baseline_keyboard_arrow_down_24 = 2131165322;
        public static final int ic_baseline_keyboard_arrow_right_24 = 2131165323;
        public static final int ic_baseline_keyboard_arrow_up_24 = 2131165324;
        public static final int ic_baseline_preview_24 = 2131165325;
        public static final int ic_baseline_print_24 = 2131165326;
        public static final int ic_baseline_search_24 = 2131165327;
        public static final int ic_baseline_search_white_24 = 2131165328;
        public static final int ic_content_clear = 2131165330;
        public static final int ic_image_edit = 2131165331;
        public static final int ic_launcher_background = 2131165333;
        public static final int ic_launcher_foreground = 2131165334;
        public static final int ic_menu_camera = 2131165338;
        public static final int ic_menu_gallery = 2131165339;
        public static final int ic_menu_manage = 2131165340;
        public static final int ic_menu_search = 2131165341;
        public static final int ic_menu_send = 2131165342;
        public static final int ic_menu_share = 2131165343;
        public static final int ic_menu_slideshow = 2131165344;
        public static final int ic_white_arrow_right = 2131165350;
        public static final int icon_suth_alone = 2131165351;
        public static final int logo_smartleap_accounting = 2131165353;
        public static final int logo_suth = 2131165354;
        public static final int more = 2131165373;
        public static final int print = 2131165398;
        public static final int rounded_bg = 2131165400;
        public static final int search = 2131165401;
        public static final int side_nav_bar = 2131165402;
        public static final int smartap = 2131165403;
        public static final int spinner_border = 2131165404;
        public static final int thumbnail_one = 2131165409;
        public static final int thumbnail_three = 2131165410;
        public static final int thumbnail_two = 2131165411;
        public static final int white_arc = 2131165416;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_about = 2131492892;
        public static final int activity_approver_selection = 2131492893;
        public static final int activity_audit_trail = 2131492894;
        public static final int activity_doc_viewer = 2131492895;
        public static final int activity_glhome = 2131492896;
        public static final int activity_home = 2131492897;
        public static final int activity_invoice_details = 2131492898;
        public static final int activity_list = 2131492899;
        public static final int activity_login = 2131492900;
        public static final int activity_main = 2131492901;
        public static final int activity_pdfviewer = 2131492902;
        public static final int activity_search = 2131492903;
        public static final int activity_search_list = 2131492904;
        public static final int activity_splash_screen = 2131492905;
        public static final int activity_sso = 2131492906;
        public static final int app_bar_main = 2131492908;
        public static final int autocomplete_dropdown = 2131492909;
        public static final int content_main = 2131492914;
        public static final int fragment_dashboard = 2131492931;
        public static final int fragment_delegation = 2131492932;
        public static final int fragment_home = 2131492933;
        public static final int fragment_more = 2131492934;
        public static final int include_search_combo = 2131492935;
        public static final int inflate_approver_list_item = 2131492936;
        public static final int inflate_approver_selection = 2131492937;
        public static final int inflate_delegation_list = 2131492938;
        public static final int inflate_gl_entry = 2131492939;
        public static final int nav_header_main = 2131492986;
        public static final int row_audit_trail = 2131492993;
        public static final int row_exception = 2131492994;
        public static final int row_gl_edit = 2131492995;
        public static final int row_include_checkbox = 2131492996;
        public static final int row_include_combo = 2131492997;
        public static final int row_include_invoice = 2131492998;
        public static final int row_include_invoice_attachment = 2131492999;
        public static final int row_include_invoice_comments = 2131493000;
        public static final int row_include_invoice_comments_simple = 2131493001;
        public static final int row_include_period = 2131493002;
        public static final int row_include_text_area = 2131493003;
        public static final int row_list_tasks = 2131493004;
        public static final int row_list_tasks_simple = 2131493005;
        public static final int row_search_child = 2131493006;
        public static final int row_search_header = 2131493007;

        private layout() {
        }
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131296263;
        public static final int action_audit = 2131296305;
        public static final int action_favorite = 2131296316;
        public static final int action_print = 2131296323;
        public static final int activity_main = 2131296327;
        public static final int amount = 2131296333;
        public static final int approverID = 2131296336;
        public static final int approverName = 2131296337;
        public static final int bottom_navigation = 2131296351;
        public static final int btnContainer = 2131296365;
        public static final int btn_add = 2131296366;
        public static final int btn_approve = 2131296367;
        public static final int btn_cancel = 2131296368;
        public static final int btn_clear = 2131296369;
        public static final int btn_close = 2131296370;
        public static final int btn_reassign = 2131296371;
        public static final int btn_reject = 2131296372;
        public static final int btn_reset = 2131296373;
        public static final int btn_revoke = 2131296374;
        public static final int btn_save = 2131296375;
        public static final int btn_search = 2131296376;
        public static final int btn_show_add_layout = 2131296377;
        public static final int btn_submit = 2131296378;
        public static final int btn_update = 2131296379;
        public static final int businessUnit = 2131296380;
        public static final int button1 = 2131296381;
        public static final int checkbox = 2131296390;
        public static final int checked_text_item = 2131296392;
        public static final int clientLogo = 2131296401;
        public static final int comments = 2131296406;
        public static final int commentsHistory = 2131296407;
        public static final int comments_by = 2131296408;
        public static final int companyHeader = 2131296409;
        public static final int contactUsView = 2131296412;
        public static final int countContainer = 2131296420;
        public static final int delegationListContainer = 2131296431;
        public static final int deleteBtn = 2131296432;
        public static final int description = 2131296435;
        public static final int divider = 2131296448;
        public static final int docHeader = 2131296449;
        public static final int dp_end_date = 2131296450;
        public static final int dp_start_date = 2131296451;
        public static final int drawer_layout = 2131296458;
        public static final int editBtn = 2131296463;
        public static final int editGL = 2131296464;
        public static final int email = 2131296467;
        public static final int email_login_form = 2131296468;
        public static final int email_sign_in_button = 2131296469;
        public static final int emptyText = 2131296470;
        public static final int endDate = 2131296472;
        public static final int entryContainer = 2131296476;
        public static final int et_bal_amount = 2131296479;
        public static final int et_comments = 2131296480;
        public static final int et_delegation_reason = 2131296481;
        public static final int et_invoices_to = 2131296482;
        public static final int et_total_amount = 2131296483;
        public static final int exception = 2131296484;
        public static final int exceptionList = 2131296485;
        public static final int fillable_area = 2131296493;
        public static final int fixed_column = 2131296497;
        public static final int glCode = 2131296504;
        public static final int group = 2131296508;
        public static final int helpView = 2131296514;
        public static final int imageView = 2131296525;
        public static final int imageView2 = 2131296526;
        public static final int imageView3 = 2131296527;
        public static final int img_splash = 2131296528;
        public static final int invoiceAttachmentHeaderTxt = 2131296531;
        public static final int invoiceDescriptionText = 2131296532;
        public static final int invoice_attachment = 2131296533;
        public static final int invoice_attachment_values = 2131296534;
        public static final int invoice_description_child_container = 2131296535;
        public static final int invoice_description_container = 2131296536;
        public static final int iv_addit = 2131296544;
        public static final int iv_doc_viewer = 2131296545;
        public static final int iv_icon = 2131296546;
        public static final int linearLayout = 2131296556;
        public static final int linearLayout1 = 2131296557;
        public static final int list = 2131296558;
        public static final int ll_add_gl = 2131296561;
        public static final int ll_audit = 2131296562;
        public static final int ll_comments = 2131296563;
        public static final int ll_delegation = 2131296564;
        public static final int ll_dynamic_container = 2131296565;
        public static final int ll_excp_list = 2131296566;
        public static final int ll_gl = 2131296567;
        public static final int ll_revoke = 2131296568;
        public static final int ll_search_fields = 2131296569;
        public static final int login_form = 2131296571;
        public static final int logoutView = 2131296572;
        public static final int mainLayout = 2131296573;
        public static final int nav_gallery = 2131296630;
        public static final int nav_logout = 2131296631;
        public static final int nav_manage = 2131296632;
        public static final int nav_search = 2131296633;
        public static final int nav_settings = 2131296634;
        public static final int nav_slideshow = 2131296635;
        public static final int nav_view = 2131296636;
        public static final int nextApprover = 2131296645;
        public static final int nextApprover1 = 2131296646;
        public static final int page = 2131296658;
        public static final int page_home = 2131296659;
        public static final int password = 2131296665;
        public static final int poweredBy = 2131296675;
        public static final int processed_date = 2131296676;
        public static final int progressBar = 2131296677;
        public static final int recyclerView = 2131296685;
        public static final int relativeLayout = 2131296686;
        public static final int remote_pdf_root = 2131296687;
        public static final int rl_search = 2131296693;
        public static final int role = 2131296694;
        public static final int saveLoginCheckBox = 2131296697;
        public static final int scrollView = 2131296706;
        public static final int scrollingPart = 2131296708;
        public static final int searchApprover = 2131296709;
        public static final int searchView = 2131296710;
        public static final int selection_list = 2131296723;
        public static final int settingsView = 2131296725;
        public static final int shape_id = 2131296726;
        public static final int specialInstructionText = 2131296739;
        public static final int special_Instruction = 2131296740;
        public static final int special_instruction_child_container = 2131296742;
        public static final int spinnerContainer = 2131296743;
        public static final int ssoLogin = 2131296752;
        public static final int sso_spinner = 2131296753;
        public static final int startDate = 2131296756;
        public static final int start_date = 2131296760;
        public static final int table_header = 2131296771;
        public static final int textAutoComplete = 2131296791;
        public static final int textBox = 2131296792;
        public static final int textView4 = 2131296798;
        public static final int title_comments_History_count = 2131296811;
        public static final int tl_dynamic_fields = 2131296814;
        public static final int toolbar = 2131296816;
        public static final int tv_about = 2131296828;
        public static final int tv_allotted_user = 2131296829;
        public static final int tv_amount = 2131296830;
        public static final int tv_approval = 2131296831;
        public static final int tv_approval_queue = 2131296832;
        public static final int tv_approverName = 2131296833;
        public static final int tv_business_unit = 2131296834;
        public static final int tv_circle = 2131296835;
        public static final int tv_comment_by = 2131296836;
        public static final int tv_comments = 2131296837;
        public static final int tv_comments_count = 2131296838;
        public static final int tv_company_name = 2131296839;
        public static final int tv_completed = 2131296840;
        public static final int tv_contactUs = 2131296841;
        public static final int tv_content_approval = 2131296842;
        public static final int tv_current_queue = 2131296843;
        public static final int tv_current_status = 2131296844;
        public static final int tv_date = 2131296845;
        public static final int tv_date_assigned = 2131296846;
        public static final int tv_date_urn = 2131296847;
        public static final int tv_delegateReason = 2131296848;
        public static final int tv_delegation_reason = 2131296849;
        public static final int tv_delegation_status = 2131296850;
        public static final int tv_delete = 2131296851;
        public static final int tv_desc = 2131296852;
        public static final int tv_doc_type = 2131296853;
        public static final int tv_document = 2131296854;
        public static final int tv_edit = 2131296855;
        public static final int tv_empty_msg = 2131296856;
        public static final int tv_end_date = 2131296857;
        public static final int tv_erp_number = 2131296858;
        public static final int tv_exception = 2131296859;
        public static final int tv_gl_code = 2131296860;
        public static final int tv_gl_header = 2131296861;
        public static final int tv_help = 2131296862;
        public static final int tv_inprogess = 2131296863;
        public static final int tv_invoice_count = 2131296864;
        public static final int tv_invoice_date = 2131296865;
        public static final int tv_invoice_no = 2131296866;
        public static final int tv_invoice_status = 2131296867;
        public static final int tv_invoices_to = 2131296868;
        public static final int tv_key = 2131296869;
        public static final int tv_location = 2131296870;
        public static final int tv_logout = 2131296871;
        public static final int tv_opco_company = 2131296872;
        public static final int tv_po_number = 2131296873;
        public static final int tv_priorityCSS = 2131296874;
        public static final int tv_priorityFlag = 2131296875;
        public static final int tv_processed_by = 2131296876;
        public static final int tv_processed_date = 2131296877;
        public static final int tv_queue_name = 2131296878;
        public static final int tv_queue_status = 2131296879;
        public static final int tv_role = 2131296880;
        public static final int tv_start_date = 2131296881;
        public static final int tv_status = 2131296882;
        public static final int tv_title = 2131296883;
        public static final int tv_uploaded_by = 2131296884;
        public static final int tv_uploaded_queue = 2131296885;
        public static final int tv_urn = 2131296886;
        public static final int tv_value = 2131296887;
        public static final int tv_vendor_code = 2131296888;
        public static final int tv_vendor_name = 2131296889;
        public static final int username = 2131296895;
        public static final int vendor = 2131296896;
        public static final int version = 2131296897;
        public static final int version1 = 2131296898;
        public static final int versionName = 2131296899;
        public static final int view_pager = 2131296901;
        public static final int webview = 2131296908;

        private id() {
        }
    }

    public static final class string {
        public static final int action_reset = 2131755036;
        public static final int action_sign_in = 2131755037;
        public static final int app_name = 2131755040;
        public static final int approval_count = 2131755042;
        public static final int btn_approve = 2131755045;
        public static final int btn_clear = 2131755046;
        public static final int btn_reject = 2131755047;
        public static final int btn_save = 2131755048;
        public static final int btn_search = 2131755049;
        public static final int com_crashlytics_android_build_id = 2131755055;
        public static final int comment_by = 2131755056;
        public static final int comments = 2131755057;
        public static final int company_header = 2131755059;
        public static final int company_value = 2131755060;
        public static final int completed_count = 2131755061;
        public static final int default_count = 2131755063;
        public static final int default_notification_channel_id = 2131755064;
        public static final int default_web_client_id = 2131755066;
        public static final int dummy_button = 2131755070;
        public static final int dummy_content = 2131755071;
        public static final int error_field_required = 2131755072;
        public static final int error_invalid_password = 2131755074;
        public static final int exception = 2131755075;
        public static final int gcm_defaultSenderId = 2131755083;
        public static final int google_api_key = 2131755084;
        public static final int google_app_id = 2131755085;
        public static final int google_crash_reporting_api_key = 2131755086;
        public static final int google_storage_bucket = 2131755087;
        public static final int hello_blank_fragment = 2131755088;
        public static final int in_process_count = 2131755091;
        public static final int invoice_description = 2131755092;
        public static final int location_value = 2131755094;
        public static final int navigation_drawer_close = 2131755176;
        public static final int navigation_drawer_open = 2131755177;
        public static final int priority_css_count = 2131755184;
        public static final int processed_date = 2131755185;
        public static final int project_id = 2131755186;
        public static final int prompt_email = 2131755187;
        public static final int prompt_password = 2131755188;
        public static final int pwd_test = 2131755189;
        public static final int role = 2131755190;
        public static final int select_exc = 2131755192;
        public static final int spl_instruction = 2131755193;
        public static final int title_Invoice_Details = 2131755195;
        public static final int title_List = 2131755196;
        public static final int title_URN = 2131755197;
        public static final int title_activity_main = 2131755198;
        public static final int title_activity_splash_screen = 2131755199;
        public static final int title_business_unit = 2131755200;
        public static final int title_comments_History = 2131755201;
        public static final int title_communicate = 2131755202;
        public static final int title_document_header = 2131755203;
        public static final int title_gallery = 2131755204;
        public static final int title_gl_header = 2131755205;
        public static final int title_import = 2131755206;
        public static final int title_invoice_attachments = 2131755207;
        public static final int title_invoice_excp_reasons = 2131755208;
        public static final int title_invoice_spinnetr = 2131755209;
        public static final int title_login = 2131755210;
        public static final int title_next_approver = 2131755211;
        public static final int title_send = 2131755212;
        public static final int title_share = 2131755213;
        public static final int title_slideshow = 2131755214;
        public static final int title_tools = 2131755215;
        public static final int title_vendor = 2131755216;
        public static final int tv_amount = 2131755217;
        public static final int tv_android_email = 2131755218;
        public static final int tv_android_studio = 2131755219;
        public static final int tv_date = 2131755220;
        public static final int tv_delete = 2131755221;
        public static final int tv_description = 2131755222;
        public static final int tv_document = 2131755223;
        public static final int tv_edit = 2131755224;
        public static final int tv_email = 2131755225;
        public static final int tv_gl_code = 2131755226;
        public static final int tv_location = 2131755227;
        public static final int tv_pending_approval = 2131755228;
        public static final int tv_text = 2131755229;
        public static final int tv_uploaded_by = 2131755230;
        public static final int tv_uploaded_queue = 2131755231;
        public static final int tv_username = 2131755232;
        public static final int warning = 2131755233;

        private string() {
        }
    }

    public static final class menu {
        public static final int activity_main_drawer = 2131558400;
        public static final int bottom_navigation = 2131558401;
        public static final int doc_menu = 2131558402;
        public static final int doc_print = 2131558403;

        private menu() {
        }
    }

    public static final class attr {
        public static final int metaButtonBarButtonStyle = 2130903710;
        public static final int metaButtonBarStyle = 2130903711;

        private attr() {
        }
    }

    public static final class color {
        public static final int background = 2131034141;
        public static final int black = 2131034146;
        public static final int black_overlay = 2131034147;
        public static final int btn_approve = 2131034160;
        public static final int btn_bg = 2131034161;
        public static final int btn_reject = 2131034162;
        public static final int btn_save = 2131034163;
        public static final int btn_update = 2131034164;
        public static final int colorAccent = 2131034173;
        public static final int colorHint = 2131034183;
        public static final int colorPrimary = 2131034184;
        public static final int colorPrimaryDark = 2131034185;
        public static final int container_bg = 2131034186;
        public static final int container_header_bg = 2131034187;
        public static final int darkGray = 2131034188;
        public static final int red_btn_bg_pressed_color = 2131034729;
        public static final int txt_color = 2131034751;
        public static final int white = 2131034753;

        private color() {
        }
    }

    public static final class styleable {
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static final int[] ButtonBarContainerTheme = new int[]{R.attr.metaButtonBarButtonStyle, R.attr.metaButtonBarStyle};

        private styleable() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131820552;
        public static final int AppTheme_AppBarOverlay = 2131820553;
        public static final int AppTheme_NoActionBar = 2131820554;
        public static final int AppTheme_PopupOverlay = 2131820555;
        public static final int FullscreenActionBarStyle = 2131820825;
        public static final int FullscreenTheme = 2131820826;

        private style() {
        }
    }

    public static final class mipmap {
        public static final int document = 2131623936;
        public static final int ic_launcher = 2131623937;
        public static final int ic_launcher_round = 2131623938;
        public static final int icon_launcher = 2131623939;
        public static final int logo_blue = 2131623940;
        public static final int logo_suth = 2131623941;

        private mipmap() {
        }
    }

    public static final class font {
        public static final int proximanova_regular_webfont = 2131230720;
        public static final int proximanova_semibold = 2131230721;
        public static final int sutherland_font = 2131230722;

        private font() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099730;
        public static final int activity_vertical_margin = 2131099731;
        public static final int audit_text_size = 2131099734;
        public static final int button_size = 2131099770;
        public static final int container_header_height = 2131099783;
        public static final int container_header_size = 2131099784;
        public static final int container_text_size = 2131099785;
        public static final int invoice_commant_by_size = 2131099848;
        public static final int invoice_list_date_size = 2131099849;
        public static final int invoice_list_header_text_size = 2131099850;
        public static final int invoice_list_text_size = 2131099851;
        public static final int nav_header_height = 2131100243;
        public static final int nav_header_vertical_spacing = 2131100244;
        public static final int search_child_text_size = 2131100261;
        public static final int text_size = 2131100275;

        private dimen() {
        }
    }
}
