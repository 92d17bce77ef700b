package com.oppo.widget.moodalbum;

public final class R {
    public static final class array {
        public static final int oppo_time_line_path_x=0x7f060000;
        public static final int oppo_time_line_path_y=0x7f060001;
        public static final int oppo_time_path_contain_points=0x7f060002;
        public static final int oppo_time_path_offset_down=0x7f060003;
        public static final int oppo_time_path_offset_up=0x7f060004;
        public static final int oppo_time_photo_offset_x=0x7f060005;
        public static final int oppo_time_photo_offset_y=0x7f060006;
    }
    public static final class attr {
        /** <p>Default value for dockIntent1.
<p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
         */
        public static final int dockIntent1=0x7f010002;
        /** <p>Default value for dockIntent2.
<p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
         */
        public static final int dockIntent2=0x7f010003;
        /** <p>Default value for dockIntent3.
<p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
         */
        public static final int dockIntent3=0x7f010004;
        /** <p>Default value for pointIndicator.
<p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int pointIndicator=0x7f010000;
        /** <p>Default value for pointIndicatorFocus.
<p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int pointIndicatorFocus=0x7f010001;
    }
    public static final class color {
        public static final int button_tcolor=0x7f070003;
        public static final int date_color=0x7f070000;
        public static final int edit_text_hint_color=0x7f070005;
        public static final int info_color=0x7f070001;
        public static final int mood_text_color=0x7f070006;
        public static final int oppo_solid_time_text_color=0x7f070004;
        public static final int oppo_time_line_text_color=0x7f070002;
    }
    public static final class dimen {
        public static final int bigpoint_offset_y=0x7f080033;
        public static final int button_tsize=0x7f080023;
        public static final int camera_control_height=0x7f080004;
        public static final int camera_control_width=0x7f080005;
        public static final int camera_frame_height=0x7f080002;
        public static final int camera_preview_bottom_margin=0x7f080003;
        public static final int close_button_height=0x7f08000a;
        public static final int close_button_right_margin=0x7f080008;
        public static final int close_button_textsize=0x7f08000b;
        public static final int close_button_top_margin=0x7f080007;
        public static final int close_button_width=0x7f080009;
        public static final int control_margin_top=0x7f080057;
        public static final int date_bottom_margin=0x7f08000c;
        public static final int edit_button_frame_bottommargin=0x7f080022;
        public static final int edit_button_frame_height=0x7f08001f;
        public static final int edit_button_frame_leftmargin=0x7f080020;
        public static final int edit_button_frame_rightmargin=0x7f080021;
        public static final int edit_button_height=0x7f080026;
        public static final int edit_button_width=0x7f080025;
        public static final int edit_frame_position_y_adjust=0x7f080054;
        public static final int edit_picture_frame_height=0x7f08001e;
        public static final int edit_picture_margin_left=0x7f08004f;
        public static final int edit_picture_margin_right=0x7f080050;
        public static final int edit_text_bottom_margin=0x7f080024;
        public static final int edit_text_height=0x7f080046;
        public static final int edit_text_margin_left=0x7f080049;
        public static final int edit_text_margin_right=0x7f08004a;
        public static final int edit_text_padding_left=0x7f080047;
        public static final int edit_text_padding_right=0x7f080048;
        public static final int hint_second_default_y=0x7f080041;
        public static final int image_view_padding_bottom=0x7f08002a;
        public static final int image_view_padding_large=0x7f080059;
        public static final int image_view_padding_left=0x7f080027;
        public static final int image_view_padding_right=0x7f080028;
        public static final int image_view_padding_small=0x7f080058;
        public static final int image_view_padding_top=0x7f080029;
        public static final int info_area_left_margin=0x7f08000f;
        public static final int info_area_left_padding=0x7f080012;
        public static final int info_area_right_margin=0x7f080010;
        public static final int info_area_right_padding=0x7f080013;
        public static final int info_margin=0x7f08000d;
        public static final int info_margin_bottom=0x7f08000e;
        public static final int info_text_size=0x7f080011;
        public static final int min_height=0x7f080001;
        public static final int min_width=0x7f080000;
        public static final int mood_internal_line=0x7f08002d;
        public static final int mood_text_size=0x7f08002b;
        public static final int picture_bottom_margin=0x7f08002c;
        public static final int picture_bottom_padding=0x7f080015;
        public static final int picture_date_size=0x7f080017;
        public static final int picture_frame_height=0x7f080016;
        public static final int picture_frame_position_y_adjust=0x7f080053;
        public static final int picture_left_padding=0x7f080018;
        public static final int picture_right_padding=0x7f080019;
        public static final int picture_top_padding=0x7f080014;
        public static final int solid_timeline_height=0x7f080056;
        public static final int solid_timeline_margintop=0x7f080055;
        public static final int take_picture_bottom_margin=0x7f080006;
        public static final int text_counts_height=0x7f08004c;
        public static final int text_counts_margin_bottom=0x7f08004e;
        public static final int text_counts_margin_right=0x7f08004d;
        public static final int text_counts_width=0x7f08004b;
        public static final int text_offset_x=0x7f080031;
        public static final int text_offset_y=0x7f080032;
        public static final int timeline_area_left_margin=0x7f08001c;
        public static final int timeline_area_left_padding=0x7f08001a;
        public static final int timeline_area_right_margin=0x7f08001d;
        public static final int timeline_area_right_padding=0x7f08001b;
        public static final int timeline_bg_offset_x=0x7f080038;
        public static final int timeline_bg_offset_y=0x7f080039;
        public static final int timeline_circle_x_offset=0x7f08003a;
        public static final int timeline_circle_y_offset=0x7f08003b;
        public static final int timeline_height=0x7f080052;
        public static final int timeline_hint_default_x=0x7f08003f;
        public static final int timeline_hint_default_y=0x7f080040;
        public static final int timeline_hint_text_offset=0x7f080042;
        public static final int timeline_hint_text_scroller_offset=0x7f080044;
        public static final int timeline_hint_text_size=0x7f08003e;
        public static final int timeline_hour_x_offset=0x7f080037;
        public static final int timeline_image_view_height=0x7f08002f;
        public static final int timeline_image_view_width=0x7f08002e;
        public static final int timeline_margin_Top=0x7f080051;
        public static final int timeline_offset_x=0x7f080035;
        public static final int timeline_path_start_x=0x7f080030;
        public static final int timeline_path_stroke_width=0x7f080043;
        public static final int timeline_scroller_offset_y=0x7f080045;
        public static final int timeline_solid_text_h_offset_y=0x7f08003d;
        public static final int timeline_solid_text_offset_y=0x7f08003c;
        public static final int timeline_text_offset_x=0x7f080034;
        public static final int timeline_year_x_offset=0x7f080036;
    }
    public static final class drawable {
        public static final int btn_open_camera=0x7f020000;
        public static final int camera_control_frame=0x7f020001;
        public static final int camera_preview_fg=0x7f020002;
        public static final int circle=0x7f020003;
        public static final int close_button=0x7f020004;
        public static final int edit_background=0x7f020021;
        public static final int edit_button=0x7f020005;
        public static final int edit_button_normal=0x7f020006;
        public static final int edit_button_pressed=0x7f020007;
        public static final int ic_focus_failed=0x7f020008;
        public static final int ic_focus_focused=0x7f020009;
        public static final int ic_focus_focusing=0x7f02000a;
        public static final int ic_moodalbum=0x7f02000b;
        public static final int info_bg=0x7f02000c;
        public static final int light_button=0x7f02000d;
        public static final int light_button_off=0x7f02000e;
        public static final int open_camera=0x7f02000f;
        public static final int oppo_btn_camera_shutter_holo=0x7f020010;
        public static final int oppo_time_line=0x7f020011;
        public static final int oppo_time_line_big_point=0x7f020012;
        public static final int oppo_time_line_photo0=0x7f020013;
        public static final int oppo_timelint_default=0x7f020014;
        public static final int oppo_timelint_hint_default1=0x7f020015;
        public static final int oppo_timelint_hint_default2=0x7f020016;
        public static final int picture_bg=0x7f020017;
        public static final int preview=0x7f020018;
        public static final int private_icon=0x7f020019;
        public static final int private_icon_focus=0x7f02001a;
        public static final int solid_time_line=0x7f02001b;
        public static final int switch_button=0x7f02001c;
        public static final int switch_button_span=0x7f02001d;
        public static final int take_background=0x7f02001e;
        public static final int time_line_bg=0x7f02001f;
        public static final int transparent=0x7f020020;
    }
    public static final class id {
        public static final int camer_control_frame=0x7f0c0015;
        public static final int camera_preview=0x7f0c0010;
        public static final int camera_preview_foreground=0x7f0c0013;
        public static final int cameraframe=0x7f0c000f;
        public static final int camerapreviewframe=0x7f0c000e;
        public static final int close_button=0x7f0c0018;
        public static final int edit_button_frame=0x7f0c0004;
        public static final int edit_mood=0x7f0c0007;
        public static final int edit_picture=0x7f0c0003;
        public static final int edit_picture_ain_frame=0x7f0c0002;
        public static final int edit_picture_frame=0x7f0c0001;
        public static final int edit_picture_window_frame=0x7f0c0000;
        public static final int focus_indicator=0x7f0c0012;
        public static final int focus_indicator_rotate_layout=0x7f0c0011;
        public static final int galleryframe=0x7f0c0009;
        public static final int info=0x7f0c001c;
        public static final int light_button=0x7f0c0019;
        public static final int light_button_off=0x7f0c001a;
        public static final int negativeButton=0x7f0c0006;
        public static final int open_button=0x7f0c0016;
        public static final int picture_animate=0x7f0c000d;
        public static final int picture_animate_frame=0x7f0c000c;
        public static final int positiveButton=0x7f0c0005;
        public static final int shutter_button=0x7f0c0017;
        public static final int solid_time_line=0x7f0c000a;
        public static final int switch_button=0x7f0c001b;
        public static final int take_photo_animate=0x7f0c0014;
        public static final int text_counts=0x7f0c0008;
        public static final int time_line_container=0x7f0c000b;
    }
    public static final class integer {
        public static final int is_draw_one_picture=0x7f090003;
        public static final int is_need_limit_capture=0x7f090004;
        public static final int oppo_hour_text_size=0x7f090002;
        public static final int oppo_time_line_text_size=0x7f090000;
        public static final int oppo_year_text_size=0x7f090001;
    }
    public static final class layout {
        public static final int edit_frame=0x7f030000;
        public static final int widget_self=0x7f030001;
    }
    public static final class raw {
        public static final int camera_shutter=0x7f050000;
    }
    public static final class string {
        public static final int Close=0x7f0a0002;
        public static final int IMAGE_BUCKET_NAME=0x7f0a000c;
        public static final int app_name=0x7f0a0000;
        public static final int camera_error_title=0x7f0a0001;
        public static final int camera_in_use=0x7f0a001b;
        public static final int cancel=0x7f0a0010;
        public static final int confirm_delete=0x7f0a0018;
        public static final int confirm_delete_ok=0x7f0a0019;
        public static final int date=0x7f0a000d;
        public static final int delete=0x7f0a000f;
        public static final int dockIntent1=0x7f0a0014;
        public static final int dockIntent2=0x7f0a0015;
        public static final int dockIntent3=0x7f0a0016;
        public static final int edit=0x7f0a001c;
        public static final int edit_mood_hint=0x7f0a0013;
        public static final int external_to_internal=0x7f0a0007;
        public static final int external_to_internal_camera=0x7f0a000a;
        public static final int image_file_name_format=0x7f0a0003;
        public static final int internal_external_no_enough_space=0x7f0a0005;
        public static final int internal_low_storage_space=0x7f0a000b;
        public static final int internal_no_enough_space=0x7f0a0006;
        public static final int internal_to_external=0x7f0a0008;
        public static final int internal_to_external_camera=0x7f0a0009;
        public static final int no_storage=0x7f0a0004;
        public static final int ok=0x7f0a0011;
        public static final int oppo_timeline_hint=0x7f0a0017;
        public static final int picture_not_exist=0x7f0a001a;
        public static final int send_to=0x7f0a0012;
        public static final int share=0x7f0a000e;
    }
    public static final class style {
        public static final int Transparent2=0x7f0b0000;
    }
    public static final class styleable {
        /**      Attributes that can be used with a privatepage.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #privatepage_dockIntent1 com.oppo.widget.moodalbum:dockIntent1}</code></td><td></td></tr>
       <tr><td><code>{@link #privatepage_dockIntent2 com.oppo.widget.moodalbum:dockIntent2}</code></td><td></td></tr>
       <tr><td><code>{@link #privatepage_dockIntent3 com.oppo.widget.moodalbum:dockIntent3}</code></td><td></td></tr>
       <tr><td><code>{@link #privatepage_pointIndicator com.oppo.widget.moodalbum:pointIndicator}</code></td><td></td></tr>
       <tr><td><code>{@link #privatepage_pointIndicatorFocus com.oppo.widget.moodalbum:pointIndicatorFocus}</code></td><td></td></tr>
       </table>
       @see #privatepage_dockIntent1
       @see #privatepage_dockIntent2
       @see #privatepage_dockIntent3
       @see #privatepage_pointIndicator
       @see #privatepage_pointIndicatorFocus
         */
        public static final int[] privatepage = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.oppo.widget.moodalbum.R.attr#dockIntent1}
          attribute's value can be found in the {@link #privatepage} array.

          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".

          <p>This corresponds to the global attribute
          resource symbol {@link com.oppo.widget.moodalbum.R.attr#dockIntent1}.
          @attr description
        */
        public static final int privatepage_dockIntent1 = 2;
        /**
          <p>This symbol is the offset where the {@link com.oppo.widget.moodalbum.R.attr#dockIntent2}
          attribute's value can be found in the {@link #privatepage} array.

          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".

          <p>This corresponds to the global attribute
          resource symbol {@link com.oppo.widget.moodalbum.R.attr#dockIntent2}.
          @attr description
        */
        public static final int privatepage_dockIntent2 = 3;
        /**
          <p>This symbol is the offset where the {@link com.oppo.widget.moodalbum.R.attr#dockIntent3}
          attribute's value can be found in the {@link #privatepage} array.

          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".

          <p>This corresponds to the global attribute
          resource symbol {@link com.oppo.widget.moodalbum.R.attr#dockIntent3}.
          @attr description
        */
        public static final int privatepage_dockIntent3 = 4;
        /**
          <p>This symbol is the offset where the {@link com.oppo.widget.moodalbum.R.attr#pointIndicator}
          attribute's value can be found in the {@link #privatepage} array.
          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.

          <p>This corresponds to the global attribute
          resource symbol {@link com.oppo.widget.moodalbum.R.attr#pointIndicator}.
          @attr description
        */
        public static final int privatepage_pointIndicator = 0;
        /**
          <p>This symbol is the offset where the {@link com.oppo.widget.moodalbum.R.attr#pointIndicatorFocus}
          attribute's value can be found in the {@link #privatepage} array.
          <p>May be a reference to another resource, in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute in
the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be an integer value, such as "<code>100</code>".
<p>May be a boolean value, such as "<code>true</code>" or
"<code>false</code>".
<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.

          <p>This corresponds to the global attribute
          resource symbol {@link com.oppo.widget.moodalbum.R.attr#pointIndicatorFocus}.
          @attr description
        */
        public static final int privatepage_pointIndicatorFocus = 1;
    }
    public static final class xml {
        public static final int ninebg=0x7f040000;
        public static final int private_info=0x7f040001;
        public static final int widget_info=0x7f040002;
    }
}
