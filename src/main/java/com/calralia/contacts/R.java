package com.calralia.contacts;

public final class R {

	public static final class layout {

		public static final int item_contact = 2130968770;
		public static final int layout_contacts = 2130968787;
	}

	public static final class string {

		public static final int app_name = 2131296352;
		public static final int hello_world = 2131296544;
		public static final int menu_settings = 2131296620;
	}

	public static final class style {

		public static final int AppBaseTheme = 2131361967;

		public static final int AppTheme = 2131361968;
	}

	public static final class color {

		public static final int bg_color = 2131558610;

		public static final int bg_color_deep = 2131558611;

		public static final int black = 2131558624;

		public static final int black_half = 2131558626;

		public static final int blue = 2131558628;

		public static final int no_color = 2131558823;

		public static final int text_color = 2131558893;

		public static final int white = 2131558916;
	}

	public static final class drawable {
		public static final int search = 2130837938;

		public static final int search_bar_edit_normal = 2130837939;

		public static final int search_bar_edit_pressed = 2130837940;

		public static final int search_bar_icon_normal = 2130837941;

		public static final int clear_button = 2130837691;

		public static final int check_false = 2130837687;

		public static final int check_true = 2130837688;

		public static final int selector_checkbox_contact = 2130837957;

		public static final int head_default = 2130837716;

		public static final int line_diviver = 2130837852;

		public static final int solid_divider_ccc = 2130837971;

		public static final int solid_divider_fff = 2130837972;

		public static final int text_field = 2130837987;

		public static final int shade_bg = 2130837964;

		public static final int sidebar_background = 2130837969;

		public static final int show_head_toast_bg = 2130837968;

		public static final int ic_launcher = 2130837753;

		public static final int emotionstore_progresscancelbtn = 2130837710;
	}

	public static final class id {

		public static final int cbChecked = 2131690417;

		public static final int catalog = 2131689759;

		public static final int dialog = 2131689663;

		public static final int et_search = 2131690455;

		public static final int ivClearText = 2131690456;

		public static final int lv_contacts = 2131690457;

		public static final int number = 2131690418;

		public static final int sidrbar = 2131689662;

		public static final int title = 2131689568;

		public static final int layoutContainer = 2131690454;

	}
}
