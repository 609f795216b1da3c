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
		public static final int icon;
		public static final int splash = 0x7f020001;
		public static final int v16_taptotell_rec = 0x7f020002;

		static {
			icon = 2130837504;
		}
	}

	public static final class id {
		public static final int btnCancel;
		public static final int btnSetRecord;
		public static final int btnStart;
		public static final int btnStop;
		public static final int imageView1 = 0x7f0a0001;
		public static final int menu_settings = 0x7f0a000a;
		public static final int prefShareLocationChk = 0x7f0a0009;
		public static final int recLayout;
		public static final int recProgress;
		public static final int recText;
		public static final int webview = 0x7f0a0000;

		static {
			btnCancel = 2131361799;
			btnSetRecord = 2131361800;
			btnStart = 2131361797;
			btnStop = 2131361798;
			recLayout = 2131361794;
			recProgress = 2131361796;
			recText = 2131361795;
		}
	}

	public static final class layout {
		public static final int main = 0x7f030000;
		public static final int splash;
		public static final int voice_record;

		static {
			splash = 2130903041;
			voice_record = 2130903042;
		}
	}

	public static final class menu {
		public static final int settings = 0x7f090000;
	}

	public static final class string {
		public static final int FEED_POST_URL;
		public static final int FEED_URL;
		public static final int GCM_REGISTER_SERVER_URL;
		public static final int LOCATION_ID;
		public static final int MY_DOMAIN;
		public static final int POST_URL = 0x7f080007;
		public static final int SERVER_URL;
		public static final int TRACKING_URL;
		public static final int app_info = 0x7f080011;
		public static final int app_loading;
		public static final int app_name;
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
		public static final int recText;
		public static final int recTextCompleted;
		public static final int recTextError;
		public static final int start_recording = 0x7f080013;
		public static final int stop_recording = 0x7f080014;

		static {
			FEED_POST_URL = 2131230729;
			FEED_URL = 2131230728;
			GCM_REGISTER_SERVER_URL = 2131230725;
			LOCATION_ID = 2131230724;
			MY_DOMAIN = 2131230723;
			SERVER_URL = 2131230726;
			TRACKING_URL = 2131230722;
			app_loading = 2131230736;
			app_name = 2131230721;
			recText = 2131230742;
			recTextCompleted = 2131230743;
			recTextError = 2131230744;
		}
	}

	public static final class xml {
		public static final int settings;

		static {
			settings = 2130968576;
		}
	}
}
