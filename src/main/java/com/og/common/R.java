package com.og.common;

public final class R {

	public static final class style {
		public static int animation_fade = 2131756117;
		public static int MyDialogStyle=2131755315;
		
	}
	public static final class anim {
		public static int fade_in=2130771996;
		public static int fade_out=2130771997;
	}
	
	public static final class drawable {
		public static int shape_btn_bg=2131165446;
		public static int shape_round_cancel=2131165447;
		public static int shape_round_white_20=2131165448;
	}
	 
	public static final class layout {
		public static int dialog_comm_text=2131427373;

	}
	
	public static final class id {
		public static int btn_comm_text_no = 2131230822;
		public static int btn_comm_text_yes = 2131230823;
		public static int btn_fl_out_background = 2131230824;
		public static int cb_no_prompt = 2131230832;
		public static int ll_centent = 2131230987;
		public static int tv_comm_text_content = 2131231230;
		public static int tv_comm_text_title = 2131231231;
	}

	public static final class string {
		public static int back=2131689503;
		public static int cancel = 2131689517;
		public static int cancel_download_hint = 2131689518;
		public static int open=2131689673;
		public static int sure=2131689691;
		public static int no_prompt = 2131689668;
	}
	
	public static final class color {
		public static int c_F74646=2131034296;
		public static int c_D9D9D9= 2131034295;
		public static int c_FF9B7B=2131034297;
		public static int c_50000000=2131034294;
		public static int c_333333=2131034293;
		public static int white=2131035017;
	}
}
