package com.welnerel.iwatch.library;

public final class R {
	public static final class array {
		public static final int syncFrequency = 0x7f050000;
		public static final int syncFrequencyValues = 0x7f050001;
	}

	public static final class color {
		public static final int black = 0x7f060001;
		public static final int clear_background = 0x7f060006;
		public static final int introduct_layour_color = 0x7f060003;
		public static final int introduct_unselected = 0x7f060004;
		public static final int language_unselected = 0x7f060005;
		public static final int red_color = 0x7f060007;
		public static final int sub_main_color = 0x7f060002;
		public static final int white = 0x7f060000;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070000;
		public static final int activity_vertical_margin = 0x7f070001;
	}

	public static final class drawable {
		public static final int icon = 0x7f020000;
		public static final int splash = 0x7f020001;
		public static final int v16_taptotell_rec = 0x7f020002;
	}

	public static final class id {
		public static final int btnCancel = 0x7f0a0007;
		public static final int btnSetRecord = 0x7f0a0008;
		public static final int btnStart = 0x7f0a0005;
		public static final int btnStop = 0x7f0a0006;
		public static final int imageView1 = 0x7f0a0001;
		public static final int menu_settings = 0x7f0a000a;
		public static final int prefShareLocationChk = 0x7f0a0009;
		public static final int recLayout = 0x7f0a0002;
		public static final int recProgress = 0x7f0a0004;
		public static final int recText = 0x7f0a0003;
		public static final int webview = 0x7f0a0000;
	}

	public static final class layout {
		public static final int main = 0x7f030000;
		public static final int splash = 0x7f030001;
		public static final int voice_record = 0x7f030002;
	}

	public static final class menu {
		public static final int settings = 0x7f090000;
	}

	public static final class string {
		public static final int FEED_POST_URL = 0x7f080009;
		public static final int FEED_URL = 0x7f080008;
		public static final int GCM_REGISTER_SERVER_URL = 0x7f080005;
		public static final int LOCATION_ID = 0x7f080004;
		public static final int MY_DOMAIN = 0x7f080003;
		public static final int POST_URL = 0x7f080007;
		public static final int SERVER_URL = 0x7f080006;
		public static final int TRACKING_URL = 0x7f080002;
		public static final int app_info = 0x7f080011;
		public static final int app_loading = 0x7f080010;
		public static final int app_name = 0x7f080001;
		public static final int audio_format = 0x7f080015;
		public static final int choose_format_title = 0x7f080012;
		public static final int hello = 0x7f080000;
		public static final int menu_settings = 0x7f08000a;
		public static final int pref_location_enable = 0x7f08000f;
		public static final int pref_notification = 0x7f08000b;
		public static final int pref_notification_enable = 0x7f08000d;
		public static final int pref_notification_summary = 0x7f08000e;
		public static final int title_activity_main = 0x7f08000c;
		public static final int recActivity = 0x7f080019;
		public static final int recText = 0x7f080016;
		public static final int recTextCompleted = 0x7f080017;
		public static final int recTextError = 0x7f080018;
		public static final int start_recording = 0x7f080013;
		public static final int stop_recording = 0x7f080014;
	}

	public static final class xml {
		public static final int settings = 0x7f040000;
	}
}
