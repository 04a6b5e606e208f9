package com.google.android.libraries.mediaframework;

public final class R {
	public static final class color {
		public static final int transparent_black_hex_8=0x7f0e009d;
	}
	public static final class drawable {
		// aapt resource value: 0x7f0200d2
		public static final int gmf_icon=0x7f0200d2;

		// aapt resource value: 0x7f0200db
		public static final int ic_action_full_screen=0x7f0200db;

		// aapt resource value: 0x7f0200dc
		public static final int ic_action_overflow=0x7f0200dc;

		// aapt resource value: 0x7f0200dd
		public static final int ic_action_pause=0x7f0200dd;

		// aapt resource value: 0x7f0200de
		public static final int ic_action_pause_large=0x7f0200de;

		// aapt resource value: 0x7f0200df
		public static final int ic_action_play=0x7f0200df;

		// aapt resource value: 0x7f0200e0
		public static final int ic_action_play_large=0x7f0200e0;

		// aapt resource value: 0x7f0200e1
		public static final int ic_action_return_from_full_screen=0x7f0200e1;

		// aapt resource value: 0x7f020107
		public static final int ic_launcher=0x7f020107;

	}
	public static final class id {
		// aapt resource value: 0x7f1001e5
		public static final int actions_container=0x7f1001e5;

		// aapt resource value: 0x7f1001e7
		public static final int bottom_chrome=0x7f1001e7;

		// aapt resource value: 0x7f1001eb
		public static final int fullscreen=0x7f1001eb;

		// aapt resource value: 0x7f1001e3
		public static final int logo_image=0x7f1001e3;

		// aapt resource value: 0x7f1001e9
		public static final int mediacontroller_progress=0x7f1001e9;

		// aapt resource value: 0x7f1001e1
		public static final int middle_section=0x7f1001e1;

		// aapt resource value: 0x7f1001e6
		public static final int pause=0x7f1001e6;

		// aapt resource value: 0x7f1001ec
		public static final int subtitles=0x7f1001ec;

		// aapt resource value: 0x7f100218
		public static final int surface_view=0x7f100218;

		// aapt resource value: 0x7f1001e8
		public static final int time_current=0x7f1001e8;

		// aapt resource value: 0x7f1001ea
		public static final int time_duration=0x7f1001ea;

		// aapt resource value: 0x7f1001e2
		public static final int top_chrome=0x7f1001e2;

		// aapt resource value: 0x7f1001e4
		public static final int video_title=0x7f1001e4;

	}
	public static final class layout {
		// aapt resource value: 0x7f030088
		public static final int playback_control_layer=0x7f030088;

		// aapt resource value: 0x7f03008c
		public static final int subtitle_layer=0x7f03008c;

		// aapt resource value: 0x7f030094
		public static final int video_surface_layer=0x7f030094;

	}
	public static final class string {
		// aapt resource value: 0x7f09021a
		public static final int fullscreen_button=0x7f09021a;

		// aapt resource value: 0x7f090237
		public static final int logo_image=0x7f090237;

		// aapt resource value: 0x7f090242
		public static final int overflow=0x7f090242;

		// aapt resource value: 0x7f090248
		public static final int pause=0x7f090248;

		// aapt resource value: 0x7f09024b
		public static final int seekbar=0x7f09024b;

		// aapt resource value: 0x7f09024c
		public static final int select_an_action=0x7f09024c;

		// aapt resource value: 0x7f09026d
		public static final int time_current=0x7f09026d;

		// aapt resource value: 0x7f09026e
		public static final int time_duration=0x7f09026e;

	}
	public static final class style {
		// aapt resource value: 0x7f0a00dd
		public static final int DemoButton=0x7f0a00dd;

		// aapt resource value: 0x7f0a010b
		public static final int PlayerTheme=0x7f0a010b;

		// aapt resource value: 0x7f0a010d
		public static final int RootTheme=0x7f0a010d;

	}
}
