package com.norlelor.video.plugin.biz;

public final class R {
	public static final class anim {
		public static final int epg_slide_down_enter_anim=0x75030000;
		public static final int share_toast_enter_anim=0x75030001;
		public static final int share_toast_exit_anim=0x75030002;
	}
	public static final class color {
		public static final int button_text_color_normal=0x75060000;
		public static final int item_option =0x75060001;
		public static final int setting_night_bg =0x75060002;
		public static final int transparent=0x75060003;
	}
	public static final class dimen {
		public static final int dimen_0100dp=0x75040003;
		public static final int dimen_010dp=0x75040004;
		public static final int dimen_016dp=0x75040005;
		public static final int dimen_025dp=0x75040006;
		public static final int dimen_028dp=0x75040007;
		public static final int dimen_02dp=0x75040008;
		public static final int dimen_030dp=0x75040009;
		public static final int dimen_03dp=0x7504000A;
		public static final int dimen_040dp=0x7504000B;
		public static final int dimen_043dp=0x7504000C;
		public static final int dimen_045dp=0x7504000D;
		public static final int dimen_050dp=0x7504000E;
		public static final int dimen_05dp=0x75040002;
		public static final int dimen_065dp=0x7504000F;
		public static final int dimen_071dp=0x75040010;
		public static final int dimen_07dp=0x75040011;
		public static final int dimen_080dp=0x75040012;
		public static final int dimen_0dp=0x75040013;
		public static final int dimen_1000dp=0x75040014;
		public static final int dimen_100dp=0x75040015;
		public static final int dimen_101dp=0x75040016;
		public static final int dimen_1024dp=0x75040017;
		public static final int dimen_103dp=0x75040018;
		public static final int dimen_104dp=0x75040019;
		public static final int dimen_10dp=0x7504001A;
		public static final int dimen_110dp=0x7504001B;
		public static final int dimen_111dp=0x7504001C;
		public static final int dimen_112dp=0x7504001D;
		public static final int dimen_1160dp=0x7504001E;
		public static final int dimen_1166dp=0x7504001F;
		public static final int dimen_117dp=0x75040020;
		public static final int dimen_118dp=0x75040021;
		public static final int dimen_11dp=0x75040000;
		public static final int dimen_120dp=0x75040022;
		public static final int dimen_1232dp=0x75040023;
		public static final int dimen_124dp=0x75040024;
		public static final int dimen_1280dp=0x75040025;
		public static final int dimen_129dp=0x75040026;
		public static final int dimen_12dp=0x75040027;
		public static final int dimen_130dp=0x75040028;
		public static final int dimen_133dp=0x75040029;
		public static final int dimen_134dp=0x7504002A;
		public static final int dimen_136dp=0x7504002B;
		public static final int dimen_137dp=0x7504002C;
		public static final int dimen_13dp=0x7504002D;
		public static final int dimen_140dp=0x7504002E;
		public static final int dimen_14dp=0x7504002F;
		public static final int dimen_150dp=0x75040030;
		public static final int dimen_152dp=0x75040031;
		public static final int dimen_154dp=0x75040032;
		public static final int dimen_15dp=0x75040033;
		public static final int dimen_160dp=0x75040034;
		public static final int dimen_165dp=0x75040035;
		public static final int dimen_166dp=0x75040036;
		public static final int dimen_16dp=0x75040037;
		public static final int dimen_16sp=0x75040038;
		public static final int dimen_170dp=0x75040039;
		public static final int dimen_172dp=0x7504003A;
		public static final int dimen_176dp=0x7504003B;
		public static final int dimen_17dp=0x7504003C;
		public static final int dimen_17sp=0x7504003D;
		public static final int dimen_180dp=0x7504003E;
		public static final int dimen_181dp=0x7504003F;
		public static final int dimen_186dp=0x75040040;
		public static final int dimen_189dp=0x75040041;
		public static final int dimen_18dp=0x75040042;
		public static final int dimen_18sp=0x75040043;
		public static final int dimen_190dp=0x75040044;
		public static final int dimen_195dp=0x75040045;
		public static final int dimen_19dp=0x75040046;
		public static final int dimen_19sp=0x75040047;
		public static final int dimen_1dp=0x75040048;
		public static final int dimen_200dp=0x75040049;
		public static final int dimen_205dp=0x7504004A;
		public static final int dimen_206dp=0x7504004B;
		public static final int dimen_20dp=0x7504004C;
		public static final int dimen_20sp=0x7504004D;
		public static final int dimen_211dp=0x7504004E;
		public static final int dimen_213dp=0x7504004F;
		public static final int dimen_216dp=0x75040050;
		public static final int dimen_21dp=0x75040051;
		public static final int dimen_228dp=0x75040052;
		public static final int dimen_22dp=0x75040053;
		public static final int dimen_22sp=0x75040054;
		public static final int dimen_234dp=0x75040055;
		public static final int dimen_235dp=0x75040056;
		public static final int dimen_239dp=0x75040057;
		public static final int dimen_23dp=0x75040058;
		public static final int dimen_23sp=0x75040059;
		public static final int dimen_240dp=0x7504005A;
		public static final int dimen_242dp=0x7504005B;
		public static final int dimen_24dp=0x7504005C;
		public static final int dimen_24sp=0x7504005D;
		public static final int dimen_255dp=0x7504005E;
		public static final int dimen_256dp=0x7504005F;
		public static final int dimen_259dp=0x75040060;
		public static final int dimen_25dp=0x75040061;
		public static final int dimen_25sp=0x75040062;
		public static final int dimen_265dp=0x75040063;
		public static final int dimen_266dp=0x75040064;
		public static final int dimen_267dp=0x75040065;
		public static final int dimen_26dp=0x75040066;
		public static final int dimen_26sp=0x75040067;
		public static final int dimen_270dp=0x75040068;
		public static final int dimen_27dp=0x75040069;
		public static final int dimen_27sp=0x7504006A;
		public static final int dimen_28dp=0x7504006B;
		public static final int dimen_28sp=0x7504006C;
		public static final int dimen_2dp=0x7504006D;
		public static final int dimen_300dp=0x7504006E;
		public static final int dimen_303dp=0x7504006F;
		public static final int dimen_308dp=0x75040070;
		public static final int dimen_30dp=0x75040071;
		public static final int dimen_30sp=0x75040072;
		public static final int dimen_310dp=0x75040073;
		public static final int dimen_31dp=0x75040074;
		public static final int dimen_32dp=0x75040075;
		public static final int dimen_32sp=0x75040076;
		public static final int dimen_330dp=0x75040077;
		public static final int dimen_333dp=0x75040078;
		public static final int dimen_336dp=0x75040079;
		public static final int dimen_33dp=0x7504007A;
		public static final int dimen_343dp=0x7504007B;
		public static final int dimen_345dp=0x7504007C;
		public static final int dimen_348dp=0x7504007D;
		public static final int dimen_350dp=0x7504007E;
		public static final int dimen_35dp=0x7504007F;
		public static final int dimen_36dp=0x75040080;
		public static final int dimen_37dp=0x75040081;
		public static final int dimen_37sp=0x75040082;
		public static final int dimen_380dp=0x75040083;
		public static final int dimen_38dp=0x75040084;
		public static final int dimen_39dp=0x75040085;
		public static final int dimen_3dp=0x75040086;
		public static final int dimen_401dp=0x75040087;
		public static final int dimen_405dp=0x75040088;
		public static final int dimen_40dp=0x75040089;
		public static final int dimen_41dp=0x7504008A;
		public static final int dimen_42dp=0x7504008B;
		public static final int dimen_436dp=0x7504008C;
		public static final int dimen_43dp=0x7504008D;
		public static final int dimen_440dp=0x7504008E;
		public static final int dimen_442dp=0x7504008F;
		public static final int dimen_44dp=0x75040090;
		public static final int dimen_450dp=0x75040091;
		public static final int dimen_458dp=0x75040092;
		public static final int dimen_45dp=0x75040093;
		public static final int dimen_45sp=0x75040094;
		public static final int dimen_460dp=0x75040095;
		public static final int dimen_467dp=0x75040096;
		public static final int dimen_46dp=0x75040097;
		public static final int dimen_474dp=0x75040098;
		public static final int dimen_47dp=0x75040099;
		public static final int dimen_48dp=0x7504009A;
		public static final int dimen_49dp=0x7504009B;
		public static final int dimen_4dp=0x7504009C;
		public static final int dimen_500dp=0x7504009D;
		public static final int dimen_506dp=0x7504009E;
		public static final int dimen_50dp=0x7504009F;
		public static final int dimen_533dp=0x750400A0;
		public static final int dimen_535dp=0x750400A1;
		public static final int dimen_53dp=0x750400A2;
		public static final int dimen_541dp=0x750400A3;
		public static final int dimen_54dp=0x750400A4;
		public static final int dimen_550dp=0x750400A5;
		public static final int dimen_553dp=0x750400A6;
		public static final int dimen_55dp=0x750400A7;
		public static final int dimen_56dp=0x750400A8;
		public static final int dimen_57dp=0x750400A9;
		public static final int dimen_58dp=0x75040001;
		public static final int dimen_5dp=0x750400AA;
		public static final int dimen_609dp=0x750400AB;
		public static final int dimen_60dp=0x750400AC;
		public static final int dimen_612dp=0x750400AD;
		public static final int dimen_63dp=0x750400AE;
		public static final int dimen_640dp=0x750400AF;
		public static final int dimen_64dp=0x750400B0;
		public static final int dimen_656dp=0x750400B1;
		public static final int dimen_65dp=0x750400B2;
		public static final int dimen_66dp=0x750400B3;
		public static final int dimen_67dp=0x750400B4;
		public static final int dimen_68dp=0x750400B5;
		public static final int dimen_6dp=0x750400B6;
		public static final int dimen_70dp=0x750400B7;
		public static final int dimen_73dp=0x750400B8;
		public static final int dimen_740dp=0x750400B9;
		public static final int dimen_74dp=0x750400BA;
		public static final int dimen_75dp=0x750400BB;
		public static final int dimen_76dp=0x750400BC;
		public static final int dimen_77sp=0x750400BD;
		public static final int dimen_786dp=0x750400BE;
		public static final int dimen_78dp=0x750400BF;
		public static final int dimen_7dp=0x750400C0;
		public static final int dimen_800dp=0x750400C1;
		public static final int dimen_80dp=0x750400C2;
		public static final int dimen_80sp=0x750400C3;
		public static final int dimen_82dp=0x750400C4;
		public static final int dimen_83dp=0x750400C5;
		public static final int dimen_84dp=0x750400C6;
		public static final int dimen_850dp=0x750400C7;
		public static final int dimen_85dp=0x750400C8;
		public static final int dimen_886dp=0x750400C9;
		public static final int dimen_8dp=0x750400CA;
		public static final int dimen_900dp=0x750400CB;
		public static final int dimen_907dp=0x750400CC;
		public static final int dimen_90dp=0x750400CD;
		public static final int dimen_945dp=0x750400CE;
		public static final int dimen_94dp=0x750400CF;
		public static final int dimen_95dp=0x750400D0;
	}
	public static final class drawable {
		public static final int update_dialog_progress_horizontal=0x75020000;
	}
	public final static class string {
		public static final int a_setting_speed_test_network_error=0x75050000;
		public static final int plugin_app_biz=0x75050001;
	}
	public static final class styleable {
		public static final int[] ActionBarCustomView={
			0x101000E, 0x1010095, 0x1010097, 0x101014F,
			0x101038C, 0x10103AC, 0x7F010002, 0x7F010003,
			0x7F010004, 0x7F010005, 0x7F010006, 0x7F010007,
			0x7F010008, 0x7F010009, 0x7F01000A, 0x7F01000B,
			0x7F01000C, 0x7F01000D, 0x7F01000E, 0x7F01000F,
			0x7F010010, 0x7F010011, 0x7F010012, 0x7F010013,
			0x7F010014, 0x7F010015, 0x7F010016, 0x7F010017,
			0x7F010018, 0x7F010019, 0x7F01001A, 0x7F01001B,
			0x7F01001C, 0x7F01001D, 0x7F01001E, 0x7F01001F,
			0x7F010020, 0x7F010021, 0x7F010022, 0x7F010023,
			0x7F010024
		};
		public static final int ActionBarCustomView_android_enabled=0;
		public static final int ActionBarCustomView_android_textSize=1;
		public static final int ActionBarCustomView_android_textStyle=2;
		public static final int ActionBarCustomView_android_text=3;
		public static final int ActionBarCustomView_android_textAllCaps=4;
		public static final int ActionBarCustomView_android_fontFamily=5;
		public static final int ActionBarCustomView_action_bar_item_defaultColor=6;
		public static final int ActionBarCustomView_action_bar_item_text=7;
		public static final int ActionBarCustomView_action_bar_item_textColor=8;
		public static final int ActionBarCustomView_action_bar_item_iconColor=9;
		public static final int ActionBarCustomView_action_bar_item_textFont=10;
		public static final int ActionBarCustomView_action_bar_item_textFontRes=11;
		public static final int ActionBarCustomView_action_bar_item_iconFont=12;
		public static final int ActionBarCustomView_action_bar_item_textSize=13;
		public static final int ActionBarCustomView_action_bar_item_iconResource=14;
		public static final int ActionBarCustomView_action_bar_item_messageDrawable=15;
		public static final int ActionBarCustomView_action_bar_item_fontIconResource=16;
		public static final int ActionBarCustomView_action_bar_item_fontIconSize=17;
		public static final int ActionBarCustomView_action_bar_item_iconPosition=18;
		public static final int ActionBarCustomView_action_bar_item_textPosition=19;
		public static final int ActionBarCustomView_action_bar_item_textGravity=20;
		public static final int ActionBarCustomView_action_bar_item_iconPaddingLeft=21;
		public static final int ActionBarCustomView_action_bar_item_iconPaddingRight=22;
		public static final int ActionBarCustomView_action_bar_item_iconPaddingTop=23;
		public static final int ActionBarCustomView_action_bar_item_iconPaddingBottom=24;
		public static final int ActionBarCustomView_action_bar_item_radiusTopLeft=25;
		public static final int ActionBarCustomView_action_bar_item_radiusTopRight=26;
		public static final int ActionBarCustomView_action_bar_item_radiusBottomLeft=27;
		public static final int ActionBarCustomView_action_bar_item_radiusBottomRight=28;
		public static final int ActionBarCustomView_action_bar_item_icon_right_margin=29;
		public static final int ActionBarCustomView_action_bar_item_borderColor=30;
		public static final int ActionBarCustomView_action_bar_item_borderWidth=31;
		public static final int ActionBarCustomView_action_bar_item_focusStartColor=32;
		public static final int ActionBarCustomView_action_bar_item_focusEndColor=33;
		public static final int ActionBarCustomView_action_bar_item_disabledColor=34;
		public static final int ActionBarCustomView_action_bar_item_disabledTextColor=35;
		public static final int ActionBarCustomView_action_bar_item_disabledBorderColor=36;
		public static final int ActionBarCustomView_action_bar_item_radius=37;
		public static final int ActionBarCustomView_action_bar_item_textAllCaps=38;
		public static final int ActionBarCustomView_action_bar_item_ghost=39;
		public static final int ActionBarCustomView_action_bar_item_useSystemFont=40;

		public static final int[] ContentView={
			0x7F010025,0x7F010026,0x7F010027
		};
		public static final int ContentView_layout_empty=0;
		public static final int ContentView_layout_error=1;
		public static final int ContentView_layout_loading=2;

		public static final int[] DetailExpandButton={
			0x7F010028, 0x7F010029, 0x7F01002A
		};
		public static final int DetailExpandButton_dis=0;
		public static final int DetailExpandButton_src=1;
		public static final int DetailExpandButton_canExpand=2;

		public static final int[] DetailExpandLayout={
			0x7F01002B
		};
		public static final int DetailExpandLayout_direction=0;

		public static final int[] NewGiantAdToolItemView={
			0x7F01002C, 0x7F01002D, 0x7F01002E, 0x7F01002F
		};
		public static final int NewGiantAdToolItemView_ngiant_ad_text=0;
		public static final int NewGiantAdToolItemView_ngiant_ad_textSize=1;
		public static final int NewGiantAdToolItemView_ngiant_ad_iconResource=2;
		public static final int NewGiantAdToolItemView_ngiant_ad_auto_fix=3;

		public static final int[] RoundedImageView={
			0x101011D,
			0x7F010030, 0x7F010031, 0x7F010032, 0x7F010033, 0x7F010034,
			0x7F010035, 0x7F010036, 0x7F010037, 0x7F010038, 0x7F010039,
			0x7F01003A, 0x7F01003B
		};
		public static final int RoundedImageView_android_scaleType=0;
		public static final int RoundedImageView_riv_corner_radius=1;
		public static final int RoundedImageView_riv_corner_radius_top_left=2;
		public static final int RoundedImageView_riv_corner_radius_top_right=3;
		public static final int RoundedImageView_riv_corner_radius_bottom_left=4;
		public static final int RoundedImageView_riv_corner_radius_bottom_right=5;
		public static final int RoundedImageView_riv_border_width=6;
		public static final int RoundedImageView_riv_border_color=7;
		public static final int RoundedImageView_riv_mutate_background=8;
		public static final int RoundedImageView_riv_oval=9;
		public static final int RoundedImageView_riv_tile_mode=10;
		public static final int RoundedImageView_riv_tile_mode_x=11;
		public static final int RoundedImageView_riv_tile_mode_y=12;

		public static final int[] SmartViewPager={
			0x7F01003C
		};
		public static final int SmartViewPager_orientationpage=0;

		public static final int[] TopLayers={
			0x7F01003D, 0x7F01003E, 0x7F01003F
		};
		public static final int TopLayers_focusView=0;
		public static final int TopLayers_offLightLayer=1;
		public static final int TopLayers_WaveAnimLayer=2;

		public static final int[] alignmenttextview={
			0x7F010040
		};
		public static final int alignmenttextview_max_line_is=0;

		public static final int[] icontext={
			0x7F010041, 0x7F010042, 0x7F010043
		};
		public static final int icontext_max_line=0;
		public static final int icontext_line_space=1;
		public static final int icontext_text_align=2;
	}
}
