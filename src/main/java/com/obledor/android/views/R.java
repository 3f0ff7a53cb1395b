package com.obledor.android.views;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040009;
        public static final int grow_from_bottom=0x7f04000b;
        public static final int grow_from_bottomleft_to_topright=0x7f04000c;
        public static final int grow_from_bottomright_to_topleft=0x7f04000d;
        public static final int grow_from_top=0x7f04000e;
        public static final int grow_from_topleft_to_bottomright=0x7f04000f;
        public static final int grow_from_topright_to_bottomleft=0x7f040010;
        public static final int pump_bottom=0x7f040011;
        public static final int pump_top=0x7f040012;
        public static final int rail=0x7f040013;
        public static final int shrink_from_bottom=0x7f040014;
        public static final int shrink_from_bottomleft_to_topright=0x7f040015;
        public static final int shrink_from_bottomright_to_topleft=0x7f040016;
        public static final int shrink_from_top=0x7f040017;
        public static final int shrink_from_topleft_to_bottomright=0x7f040018;
        public static final int shrink_from_topright_to_bottomleft=0x7f040019;
    }
    public static final class attr {
        public static final int bottom_border=0x7f010008;
        public static final int center_border=0x7f010007;
        public static final int click_remove_id=0x7f01001d;
        public static final int collapsed_height=0x7f01000d;
        public static final int drag_enabled=0x7f010017;
        public static final int drag_handle_id=0x7f01001b;
        public static final int drag_scroll_start=0x7f01000e;
        public static final int drag_start_mode=0x7f01001a;
        public static final int drop_animation_duration=0x7f010016;
        public static final int fling_handle_id=0x7f01001c;
        public static final int float_alpha=0x7f010013;
        public static final int float_background_color=0x7f010010;
        public static final int max_drag_scroll_speed=0x7f01000f;
        public static final int padding=0x7f010009;
        public static final int remove_animation_duration=0x7f010015;
        public static final int remove_enabled=0x7f010019;
        public static final int remove_mode=0x7f010011;
        public static final int round=0x7f01000c;
        public static final int slide_shuffle_speed=0x7f010014;
        public static final int sort_enabled=0x7f010018;
        public static final int top_border=0x7f010006;
        public static final int track_drag_sort=0x7f010012;
        public static final int useBackground=0x7f01000b;
        public static final int usePadding=0x7f01000a;
        public static final int use_default_controller=0x7f01001e;
    }
    public static final class color {
        public static final int BLACK=0x7f060020;
        public static final int GREEN=0x7f060022;
        public static final int LIGHT_GRAY = 0x7f060026;
        public static final int SCARLET = 0x7f060025;
        public static final int WHITE=0x7f060021;
        public static final int WHITE_GRAY=0x7f060027;
        public static final int clear_tint=0x7f060024;
        public static final int dark_tint=0x7f060023;
        public static final int radio_colors=0x7f06004b;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020075;
        public static final int action_item_selected=0x7f020076;
        public static final int arrow_down=0x7f020083;
        public static final int arrow_up=0x7f020087;
        public static final int icon=0x7f020141;
        public static final int left_corner=0x7f020169;
        public static final int popup=0x7f02018c;
        public static final int segment_all=0x7f02019f;
        public static final int segment_bottom=0x7f0201a0;
        public static final int segment_button=0x7f0201a1;
        public static final int segment_grey=0x7f0201a2;
        public static final int segment_grey_focus=0x7f0201a3;
        public static final int segment_grey_press=0x7f0201a4;
        public static final int segment_linear_all=0x7f0201a5;
        public static final int segment_linear_all_grey=0x7f0201a6;
        public static final int segment_linear_bottom=0x7f0201a7;
        public static final int segment_linear_left=0x7f0201a8;
        public static final int segment_linear_middle=0x7f0201a9;
        public static final int segment_linear_right=0x7f0201aa;
        public static final int segment_linear_top=0x7f0201ab;
        public static final int segment_middle=0x7f0201ac;
        public static final int segment_radio_grey_left=0x7f0201ad;
        public static final int segment_radio_grey_left_focus=0x7f0201ae;
        public static final int segment_radio_grey_left_press=0x7f0201af;
        public static final int segment_radio_grey_middle=0x7f0201b0;
        public static final int segment_radio_grey_middle_focus=0x7f0201b1;
        public static final int segment_radio_grey_middle_press=0x7f0201b2;
        public static final int segment_radio_grey_right=0x7f0201b3;
        public static final int segment_radio_grey_right_focus=0x7f0201b4;
        public static final int segment_radio_grey_right_press=0x7f0201b5;
        public static final int segment_radio_left=0x7f0201b6;
        public static final int segment_radio_middle=0x7f0201b7;
        public static final int segment_radio_right=0x7f0201b8;
        public static final int segment_radio_white_left=0x7f0201b9;
        public static final int segment_radio_white_left_focus=0x7f0201ba;
        public static final int segment_radio_white_left_press=0x7f0201bb;
        public static final int segment_radio_white_middle=0x7f0201bc;
        public static final int segment_radio_white_middle_focus=0x7f0201bd;
        public static final int segment_radio_white_middle_press=0x7f0201be;
        public static final int segment_radio_white_right=0x7f0201bf;
        public static final int segment_radio_white_right_focus=0x7f0201c0;
        public static final int segment_radio_white_right_press=0x7f0201c1;
        public static final int segment_top=0x7f0201c2;
        public static final int segment_white=0x7f0201c3;
        public static final int segment_white_focus=0x7f0201c4;
        public static final int toggle_button_background=0x7f0201f3;
    }
    public static final class id {
        public static final int arrow_down=0x7f080136;
        public static final int arrow_up=0x7f080135;
        public static final int button1=0x7f080102;
        public static final int button2=0x7f080103;
        public static final int iv_icon=0x7f08004f;
        public static final int no=0x7f08000a;

        public static final int scroller=0x7f080133;
        public static final int tracks=0x7f080134;
        public static final int tv_title=0x7f080050;
        public static final int yes=0x7f080009;

        public static final int vgv = 0x7f080101;

        public static final int clickRemove = 0x7f08000b;
        public static final int flingRemove = 0x7f08000c;
        public static final int onDown = 0x7f08000d;

        public static final int onLongPress = 0x7f08000f;
        public static final int onMove = 0x7f08000e;
    }
    public static final class layout {
        public static final int action_item_horizontal=0x7f030019;
        public static final int action_item_vertical=0x7f03001a;
        public static final int activity_main=0x7f03001b;
        public static final int horiz_separator=0x7f03004c;
        public static final int loading_view=0x7f030061;
        public static final int main=0x7f030062;
        public static final int popup_horizontal=0x7f03006b;
        public static final int popup_vertical=0x7f03006c;
    }
    public static final class string {
        public static final int app_name=0x7f090003;
        public static final int button1Text=0x7f090310;
        public static final int button2Text=0x7f090311;
        public static final int hello=0x7f09030f;
        public static final int off=0x7f090312;
        public static final int on=0x7f090313;
    }
    public static final class style {
        public static final int Animations=0x7f0a0004;
        public static final int Animations_PopDownMenu=0x7f0a0005;

        public static final int Animations_PopUpMenu=0x7f0a0009;
        public static final int Animations_PopUpMenu_Center=0x7f0a000c;
        public static final int Animations_PopUpMenu_Left=0x7f0a000a;
        public static final int Animations_PopUpMenu_Reflect=0x7f0a0011;
        public static final int Animations_PopUpMenu_Right=0x7f0a000b;

        public static final int Animations_PopDownMenu_Reflect=0x7f0a0010;

        public static final int Animations_PopDownMenu_Center=0x7f0a0008;
        public static final int Animations_PopDownMenu_Left=0x7f0a0006;
        public static final int Animations_PopDownMenu_Right=0x7f0a0007;

    }
    public static final class styleable {
        public static final int[] CompoundButton = {
            0x01010107
        };
        public static final int CompoundButton_android_button = 0;
        public static final int[] DragSortListView = {
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e
        };
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration =9;
        public static final int DragSortListView_fling_handle_id =15;
        public static final int DragSortListView_float_alpha =6;
        public static final int DragSortListView_float_background_color =3;
        public static final int DragSortListView_max_drag_scroll_speed =2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode =4;
        public static final int DragSortListView_slide_shuffle_speed =7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort =5;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] Segment = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        public static final int Segment_bottom_border = 2;
        public static final int Segment_center_border = 1;
        public static final int Segment_padding = 3;
        public static final int Segment_top_border = 0;
        public static final int[] SegmentLinear = {
            0x7f01000a, 0x7f01000b
        };
        public static final int SegmentLinear_useBackground = 1;
        public static final int SegmentLinear_usePadding = 0;
        public static final int[] ToggleButton = {
            0x010100d4, 0x7f01000c
        };
        public static final int ToggleButton_android_background = 0;
        public static final int ToggleButton_round = 1;
    }
}
