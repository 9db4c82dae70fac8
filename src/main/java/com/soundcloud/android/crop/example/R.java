package com.soundcloud.android.crop.example;

public final class R {

    public static final class layout {
        public static int corp_activity_main = 2130903068;
        public static int crop__activity_crop = 2130903070;
        public static int crop__layout_done_cancel = 2130903071;
        public static int main = 2130903101;
    }

    public static final class drawable {
        public static int crop__divider = 2130837562;
        public static int crop__ic_cancel = 2130837563;
        public static int crop__ic_done = 2130837564;
        public static int crop__selectable_background = 2130837565;
        public static int crop__texture = 2130837566;
        public static int crop__tile = 2130837567;
        public static int ic_launcher = 2130837575;
        public static int texture = 2130837780;
        public static int tile = 2130837781;
    }

    public static final class color {
        public static int crop__button_bar = 2131361803;
        public static int crop__button_text = 2131361804;
        public static int crop__selector_focused = 2131361806;
        public static int crop__selector_pressed = 2131361805;
        public static int highlight = 2131361807;
    }

    public static final class id {
        public static int action_select = 2131427659;
        public static int btn_cancel = 2131427426;
        public static int btn_done = 2131427427;
        public static int crop_image = 2131427425;
        public static int done_cancel_bar = 2131427424;
        public static int result_image = 2131427423;
    }

    public static final class string {
        public static int action_select = 2131230778;
        public static int app_name = 2131230720;
        public static int crop__cancel = 2131230777;
        public static int crop__done = 2131230776;
        public static int crop__pick_error = 2131230775;
        public static int crop__saving = 2131230773;
        public static int crop__wait = 2131230774;
    }

    public static final class style {
        public static int Crop = 2131296262;
        public static int Crop_ActionButton = 2131296264;
        public static int Crop_ActionButtonText = 2131296265;
        public static int Crop_ActionButtonText_Cancel = 2131296267;
        public static int Crop_ActionButtonText_Done = 2131296266;
        public static int Crop_DoneCancelBar = 2131296263;
        public static int CustomTheme = 2131296268;
        public static int Widget_CropImageView = 2131296269;
    }

    public static final class dimen {
        public static int crop__bar_height = 2131165191;
    }

    public static final class menu {
        public static int activity_main = 2131689472;
    }

    public static final class styleable {
        public static final int[] CropImageView = {2130772002, 2130772003};
        public static int CropImageView_highlightColor = 0;
        public static int CropImageView_showThirds = 1;
    }

    public static final class attr {
        public static int cropImageStyle = 2130772001;
        public static int highlightColor = 2130772002;
        public static int showThirds = 2130772003;
    }
}
