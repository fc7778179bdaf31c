package cyou.joiplay.gameenginedetector;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher_background = 2131230937;
        public static final int ic_launcher_foreground = 2131230938;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_round = 2131689473;
    }
}
