package pl.allegro.fogger;

public final class R {

    public static final class anim {

        public static final int activity_fade_in = 2130771980;
        public static final int activity_fade_out = 2130771981;

        private anim() {
        }
    }

    public static final class id {

        public static final int blurLayer = 2131362119;
        public static final int blur_background = 2131362120;
        public static final int blurredLayers = 2131362124;
        public static final int window_container = 2131364442;

        public static final int drawerBlurBackground = 2131362590;
        public static final int drawerBlurBackgroundBackground = 2131362591;

        private id() {
        }
    }

    public static final class layout {

        public static final int image = 2131558528;
        public static final int blur_dialog_container = 2131558471;
        public static final int blurred_background_for_drawer = 2131558472;

        private layout() {
        }

    }

    public static final class string {

        public static final int app_name = 2131820601;
        public static final int drawer_content_view_tag = 2131820677;


        public static final int view_with_drawer_tag = 2131820971;

        private string() {
        }
    }

    public static final class style {

        public static final int BaseDialogAnimation = 2131886301;
        public static final int DialogContainer = 2131886308;

        private style() {
        }
    }

    private R() {
    }
}
