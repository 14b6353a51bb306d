package rendavik.cs.com.rendavik;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent = 0x7f060000;
        public static final int colorPrimary = 0x7f060001;
        public static final int colorPrimaryDark = 0x7f060002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class drawable {
        public static final int icon = 0x7f020000;
        public static final int icon1 = 0x7f020001;
        public static final int icon_ly = 0x7f020002;
        public static final int toaststyle = 0x7f020003;
    }
    public static final class id {
        public static final int activity_main = 0x7f080000;
        public static final int webview = 0x7f080001;
        public static final int imageView = 0x7f080002;
        public static final int message = 0x7f080003;
    }
    public static final class layout {
        public static final int activity_main = 0x7f040000;
        public static final int toast = 0x7f040001;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int icon = 0x7f030001;
        public static final int icon1 = 0x7f030002;
        public static final int icon_ly = 0x7f030003;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int request_error = 0x7f070001;
        public static final int service_error = 0x7f070002;
    }
}
