/*
 * Gathers integer resource identifiers for a drawing-on-photo library into one place, grouped by
 * kind in nested holder classes. Some constants are written as literal numbers and others are
 * copied from the generated R class, so callers read both kinds the same way through ResourceIds.
 * No method or shared state is involved. Every member is a static final int read directly, as in
 * ResourceIds.IdResources.seekbar_size.
 */
package com.km.drawonphotolib;

/**
 * The outer class declares no fields of its own and works only as a namespace, so every reference
 * takes the form ResourceIds.Kind.name.
 */
public final class ResourceIds {

    /**
     * View id constants. Every value here is a literal, so each one is a compile-time constant
     * that javac copies into any class reading it. Changing one therefore needs those readers
     * recompiled too, not just this file.
     */
    public static final class IdResources {

        /**
         * From seekbar_size down to linearLayout_natural3 the values rise by exactly one per line,
         * 2131755247 through 2131755274, which makes 28 consecutive numbers.
         */
        public static final int seekbar_size = 2131755247;
        public static final int seekbar_lock = 2131755248;
        public static final int Layout_color_lock = 2131755249;
        public static final int ambilwarna_viewContainer = 2131755250;
        public static final int ambilwarna_viewSatBri = 2131755251;
        public static final int ambilwarna_viewHue = 2131755252;
        public static final int ambilwarna_alphaCheckered = 2131755253;
        public static final int ambilwarna_overlay = 2131755254;
        public static final int ambilwarna_state = 2131755255;
        public static final int ambilwarna_color_tile = 2131755256;
        public static final int ambilwarna_oldColor = 2131755257;
        public static final int ambilwarna_newColor = 2131755258;
        public static final int ambilwarna_cursor = 2131755259;
        public static final int ambilwarna_alphaCursor = 2131755260;
        public static final int ambilwarna_target = 2131755261;
        public static final int layout_lockcolor = 2131755262;
        public static final int imageNo = 2131755263;
        public static final int imageYes = 2131755264;
        public static final int ambilwarna_pref_widget_box = 2131755265;
        public static final int relativeLayoutIcon = 2131755266;
        public static final int imageViewCategoryIcon = 2131755267;
        public static final int textView_cat_name = 2131755268;
        public static final int brush_style_1 = 2131755269;
        public static final int linearLayout_natural1 = 2131755270;
        public static final int brush_style_2 = 2131755271;
        public static final int linearLayout_natural2 = 2131755272;
        public static final int brush_style_3 = 2131755273;
        public static final int linearLayout_natural3 = 2131755274;
        /**
         * The last four fields break the ordering: they take 2131755245, 2131755243, 2131755246
         * and 2131755244. With the block above they fill 2131755243 to 2131755274 with no gap and
         * no repeat, so a new id added by hand must lie outside that whole range to stay distinct
         * from the rest.
         */
        public static final int preview = 2131755245;
        public static final int ambilwarna_dialogView = 2131755243;
        public static final int ambilwarna_brushWidth = 2131755246;
        public static final int ambilwarna_preview = 2131755244;
    }

    /**
     * Layout ids from two sources: two literals and two values read from R.layout. Fields set from
     * R take whatever value R supplies, while the literals stay exactly as written.
     */
    public static final class LayoutResources {
        /**
         * The two literal layout ids, 2130968636 and 2130968638, are two apart. Both lie outside
         * the view id range 2131755243 to 2131755274, so neither equals any constant in
         * IdResources.
         */
        public static final int draw_on_photo_lib_ambilwarna_pref_widget = 2130968636;
        public static final int draw_on_photo_lib_layout_natural_brush = 2130968638;
        /**
         * Plain alias: this field equals the same-named field of R.layout, so reading either one
         * gives the same number.
         */
        public static final int draw_on_photo_lib_ambilwarna_dialog = R.layout.draw_on_photo_lib_ambilwarna_dialog;
        public static final int draw_on_photo_lib_layout_effect_item = R.layout.draw_on_photo_lib_layout_effect_item;
    }

    public static final class StringResources {
        /**
         * Display names for three brush effects. The literals run 2131689472, 2131689473 and
         * 2131689474, one apart, in the same order as the suffixes 1 to 3.
         */
        public static final int brush_effect_name_1 = 2131689472;
        public static final int brush_effect_name_2 = 2131689473;
        public static final int brush_effect_name_3 = 2131689474;
    }

    public static final class RawResources {
        /**
         * The name repeats the DrawableResources entry draw_on_photo_lib_ic_special_effect_brush_9
         * with an _svg suffix, but the two are separate fields. This one is a literal and that one
         * comes from R.drawable, and nothing here ties their values together.
         */
        public static final int draw_on_photo_lib_ic_special_effect_brush_9_svg = 2131230720;
    }

    public static final class DrawableResources {
        /**
         * Nearly every drawable id is forwarded one to one from R.drawable under the identical
         * name; only the final three fields are literals.
         */
        public static final int draw_on_photo_lib_ambilwarna_alphacheckered_tiled = R.drawable.draw_on_photo_lib_ambilwarna_alphacheckered_tiled;
        public static final int draw_on_photo_lib_ambilwarna_arrow_down = R.drawable.draw_on_photo_lib_ambilwarna_arrow_down;
        public static final int draw_on_photo_lib_ambilwarna_arrow_right = R.drawable.draw_on_photo_lib_ambilwarna_arrow_right;
        public static final int draw_on_photo_lib_ambilwarna_cursor = R.drawable.draw_on_photo_lib_ambilwarna_cursor;
        public static final int draw_on_photo_lib_ambilwarna_target = R.drawable.draw_on_photo_lib_ambilwarna_target;
        public static final int draw_on_photo_lib_bg_brush_style_btn = R.drawable.draw_on_photo_lib_bg_brush_style_btn;
        public static final int draw_on_photo_lib_bg_brush_style_preview = R.drawable.draw_on_photo_lib_bg_brush_style_preview;
        public static final int draw_on_photo_lib_bg_photo = R.drawable.draw_on_photo_lib_bg_photo;
        public static final int draw_on_photo_lib_bg_pop_up = R.drawable.draw_on_photo_lib_bg_pop_up;
        public static final int draw_on_photo_lib_bg_preview_phone = R.drawable.draw_on_photo_lib_bg_preview_phone;
        public static final int draw_on_photo_lib_brush_five_selector = R.drawable.draw_on_photo_lib_brush_five_selector;
        public static final int draw_on_photo_lib_brush_four_selector = R.drawable.draw_on_photo_lib_brush_four_selector;
        public static final int draw_on_photo_lib_brush_one_selector = R.drawable.draw_on_photo_lib_brush_one_selector;
        public static final int draw_on_photo_lib_brush_six_selector = R.drawable.draw_on_photo_lib_brush_six_selector;
        public static final int draw_on_photo_lib_brush_three_selector = R.drawable.draw_on_photo_lib_brush_three_selector;
        public static final int draw_on_photo_lib_brush_two_selector = R.drawable.draw_on_photo_lib_brush_two_selector;
        /**
         * The brush buttons come in normal and selected pairs for numbers 1 to 18, listed in text
         * order of the number, so 10 to 18 appear before 1 to 9.
         */
        public static final int draw_on_photo_lib_btn_brush_10_normal = R.drawable.draw_on_photo_lib_btn_brush_10_normal;
        public static final int draw_on_photo_lib_btn_brush_10_selected = R.drawable.draw_on_photo_lib_btn_brush_10_selected;
        public static final int draw_on_photo_lib_btn_brush_11_normal = R.drawable.draw_on_photo_lib_btn_brush_11_normal;
        public static final int draw_on_photo_lib_btn_brush_11_selected = R.drawable.draw_on_photo_lib_btn_brush_11_selected;
        public static final int draw_on_photo_lib_btn_brush_12_normal = R.drawable.draw_on_photo_lib_btn_brush_12_normal;
        public static final int draw_on_photo_lib_btn_brush_12_selected = R.drawable.draw_on_photo_lib_btn_brush_12_selected;
        public static final int draw_on_photo_lib_btn_brush_13_normal = R.drawable.draw_on_photo_lib_btn_brush_13_normal;
        public static final int draw_on_photo_lib_btn_brush_13_selected = R.drawable.draw_on_photo_lib_btn_brush_13_selected;
        public static final int draw_on_photo_lib_btn_brush_14_normal = R.drawable.draw_on_photo_lib_btn_brush_14_normal;
        public static final int draw_on_photo_lib_btn_brush_14_selected = R.drawable.draw_on_photo_lib_btn_brush_14_selected;
        public static final int draw_on_photo_lib_btn_brush_15_normal = R.drawable.draw_on_photo_lib_btn_brush_15_normal;
        public static final int draw_on_photo_lib_btn_brush_15_selected = R.drawable.draw_on_photo_lib_btn_brush_15_selected;
        public static final int draw_on_photo_lib_btn_brush_16_normal = R.drawable.draw_on_photo_lib_btn_brush_16_normal;
        public static final int draw_on_photo_lib_btn_brush_16_selected = R.drawable.draw_on_photo_lib_btn_brush_16_selected;
        public static final int draw_on_photo_lib_btn_brush_17_normal = R.drawable.draw_on_photo_lib_btn_brush_17_normal;
        public static final int draw_on_photo_lib_btn_brush_17_selected = R.drawable.draw_on_photo_lib_btn_brush_17_selected;
        public static final int draw_on_photo_lib_btn_brush_18_normal = R.drawable.draw_on_photo_lib_btn_brush_18_normal;
        public static final int draw_on_photo_lib_btn_brush_18_selected = R.drawable.draw_on_photo_lib_btn_brush_18_selected;
        public static final int draw_on_photo_lib_btn_brush_1_normal = R.drawable.draw_on_photo_lib_btn_brush_1_normal;
        public static final int draw_on_photo_lib_btn_brush_1_selected = R.drawable.draw_on_photo_lib_btn_brush_1_selected;
        public static final int draw_on_photo_lib_btn_brush_2_normal = R.drawable.draw_on_photo_lib_btn_brush_2_normal;
        public static final int draw_on_photo_lib_btn_brush_2_selected = R.drawable.draw_on_photo_lib_btn_brush_2_selected;
        public static final int draw_on_photo_lib_btn_brush_3_normal = R.drawable.draw_on_photo_lib_btn_brush_3_normal;
        public static final int draw_on_photo_lib_btn_brush_3_selected = R.drawable.draw_on_photo_lib_btn_brush_3_selected;
        public static final int draw_on_photo_lib_btn_brush_4_normal = R.drawable.draw_on_photo_lib_btn_brush_4_normal;
        public static final int draw_on_photo_lib_btn_brush_4_selected = R.drawable.draw_on_photo_lib_btn_brush_4_selected;
        public static final int draw_on_photo_lib_btn_brush_5_normal = R.drawable.draw_on_photo_lib_btn_brush_5_normal;
        public static final int draw_on_photo_lib_btn_brush_5_selected = R.drawable.draw_on_photo_lib_btn_brush_5_selected;
        public static final int draw_on_photo_lib_btn_brush_6_normal = R.drawable.draw_on_photo_lib_btn_brush_6_normal;
        public static final int draw_on_photo_lib_btn_brush_6_selected = R.drawable.draw_on_photo_lib_btn_brush_6_selected;
        public static final int draw_on_photo_lib_btn_brush_7_normal = R.drawable.draw_on_photo_lib_btn_brush_7_normal;
        public static final int draw_on_photo_lib_btn_brush_7_selected = R.drawable.draw_on_photo_lib_btn_brush_7_selected;
        public static final int draw_on_photo_lib_btn_brush_8_normal = R.drawable.draw_on_photo_lib_btn_brush_8_normal;
        public static final int draw_on_photo_lib_btn_brush_8_selected = R.drawable.draw_on_photo_lib_btn_brush_8_selected;
        public static final int draw_on_photo_lib_btn_brush_9_normal = R.drawable.draw_on_photo_lib_btn_brush_9_normal;
        public static final int draw_on_photo_lib_btn_brush_9_selected = R.drawable.draw_on_photo_lib_btn_brush_9_selected;
        /**
         * The eraser, button_cancle and button_done entries keep the same normal and selected
         * pairing as the brush buttons.
         */
        public static final int draw_on_photo_lib_btn_eraser_normal = R.drawable.draw_on_photo_lib_btn_eraser_normal;
        public static final int draw_on_photo_lib_btn_eraser_selected = R.drawable.draw_on_photo_lib_btn_eraser_selected;
        public static final int draw_on_photo_lib_button_cancle_normal = R.drawable.draw_on_photo_lib_button_cancle_normal;
        public static final int draw_on_photo_lib_button_cancle_selected = R.drawable.draw_on_photo_lib_button_cancle_selected;
        public static final int draw_on_photo_lib_button_done_normal = R.drawable.draw_on_photo_lib_button_done_normal;
        public static final int draw_on_photo_lib_button_done_selected = R.drawable.draw_on_photo_lib_button_done_selected;
        public static final int draw_on_photo_lib_fade_out_color = R.drawable.draw_on_photo_lib_fade_out_color;
        public static final int draw_on_photo_lib_fade_out_seekbar = R.drawable.draw_on_photo_lib_fade_out_seekbar;
        public static final int draw_on_photo_lib_heart = R.drawable.draw_on_photo_lib_heart;
        public static final int draw_on_photo_lib_ic_color_picker = R.drawable.draw_on_photo_lib_ic_color_picker;
        public static final int draw_on_photo_lib_ic_folder = R.drawable.draw_on_photo_lib_ic_folder;
        public static final int draw_on_photo_lib_ic_special_effect_brush_9 = R.drawable.draw_on_photo_lib_ic_special_effect_brush_9;
        public static final int draw_on_photo_lib_progress = R.drawable.draw_on_photo_lib_progress;
        public static final int draw_on_photo_lib_progress_background = R.drawable.draw_on_photo_lib_progress_background;
        public static final int draw_on_photo_lib_progress_fill = R.drawable.draw_on_photo_lib_progress_fill;
        public static final int draw_on_photo_lib_seekbar_btn_normal = R.drawable.draw_on_photo_lib_seekbar_btn_normal;
        public static final int draw_on_photo_lib_seekbar_btn_selected = R.drawable.draw_on_photo_lib_seekbar_btn_selected;
        public static final int draw_on_photo_lib_selector_cancel = R.drawable.draw_on_photo_lib_selector_cancel;
        public static final int draw_on_photo_lib_selector_done = R.drawable.draw_on_photo_lib_selector_done;
        public static final int draw_on_photo_lib_star = R.drawable.draw_on_photo_lib_star;
        public static final int draw_on_photo_lib_triangle = R.drawable.draw_on_photo_lib_triangle;
        /**
         * The last three drawables are literals rather than R references. seekbar_line is
         * 2130837798, and ambilwarna_hue and ambilwarna_alphacheckered are 2130837590 and
         * 2130837589, one apart.
         */
        public static final int seekbar_line = 2130837798;
        public static final int ambilwarna_hue = 2130837590;
        /**
         * This is a different field from draw_on_photo_lib_ambilwarna_alphacheckered_tiled above.
         * This one is the literal 2130837589, the other comes from R.drawable, and the two values
         * are independent.
         */
        public static final int ambilwarna_alphacheckered = 2130837589;
    }
}
