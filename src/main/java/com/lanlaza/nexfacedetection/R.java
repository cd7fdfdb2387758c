package com.lanlaza.nexfacedetection;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int end = 2131230853;
        public static final int icon = 2131230902;
        public static final int none = 2131230945;
        public static final int normal = 2131230946;
        public static final int title = 2131231085;
    }

    public static final class color {
        private color() {}

        public static final int primary_text_default_material_dark = 2131034128;
        public static final int ripple_material_light = 2131034131;
        public static final int secondary_text_default_material_dark = 2131034133;
        public static final int secondary_text_default_material_light = 2131034134;
    }
}
