package com.welmerio.findsexoffenders;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int btn_contactaddy=0x7f020000;
        public static final int btn_contactaddy_press=0x7f020001;
        public static final int btn_contactaddy_select=0x7f020002;
        public static final int btn_currentloc=0x7f020003;
        public static final int btn_currentloc_press=0x7f020004;
        public static final int btn_currentloc_select=0x7f020005;
        public static final int btn_enteraddy=0x7f020006;
        public static final int btn_enteraddy_press=0x7f020007;
        public static final int btn_enteraddy_select=0x7f020008;
        public static final int btn_moreapps=0x7f020009;
        public static final int btn_moreapps_press=0x7f02000a;
        public static final int btn_moreapps_select=0x7f02000b;
        public static final int btn_searcharound=0x7f02000c;
        public static final int btn_searcharound_press=0x7f02000d;
        public static final int btn_searcharound_select=0x7f02000e;
        public static final int contactaddy=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int icon_big=0x7f020011;
        public static final int list_background=0x7f020012;
        public static final int marker=0x7f020013;
        public static final int no_photo=0x7f020014;
    }
    public static final class id {
        public static final int adv_add_etr=0x7f050004;
        public static final int adv_main=0x7f050009;
        public static final int adv_map=0x7f05001d;
        public static final int adv_off_detail=0x7f05001c;
        public static final int detail_aliases=0x7f05001b;
        public static final int detail_city=0x7f05000d;
        public static final int detail_designation=0x7f050019;
        public static final int detail_dob=0x7f050018;
        public static final int detail_eyes=0x7f050015;
        public static final int detail_gender=0x7f050012;
        public static final int detail_hair=0x7f050014;
        public static final int detail_height=0x7f050016;
        public static final int detail_map_btn=0x7f050010;
        public static final int detail_name=0x7f05000b;
        public static final int detail_offense=0x7f050011;
        public static final int detail_photo=0x7f05000a;
        public static final int detail_race=0x7f050013;
        public static final int detail_scars=0x7f05001a;
        public static final int detail_state=0x7f05000e;
        public static final int detail_street=0x7f05000c;
        public static final int detail_weight=0x7f050017;
        public static final int detail_zip=0x7f05000f;
        public static final int edit_city=0x7f050001;
        public static final int edit_search=0x7f050003;
        public static final int edit_street=0x7f050000;
        public static final int edit_zip=0x7f050002;
        public static final int list_by_curent_location=0x7f050005;
        public static final int list_by_enter_address=0x7f050007;
        public static final int list_by_pick_contact=0x7f050006;
        public static final int list_more_app=0x7f050008;
        public static final int pure_map=0x7f05001e;
    }
    public static final class layout {
        public static final int address_enter=0x7f030000;
        public static final int loading_dialog=0x7f030001;
        public static final int locating_dialog=0x7f030002;
        public static final int main_entrance_activity=0x7f030003;
        public static final int offender_detail=0x7f030004;
        public static final int pure_map_activity=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    };
}
