package renrevik.image.basic;

public final class R {
    private R() {
    }

    /**
     * 字体资源
     */
    public static final class font {
        public static int cuqianjianti = 0x7f080000;
        public static int cuyuanjianti = 0x7f080001;
        public static int fangzhengcuhuoyi = 0x7f080002;
        public static int feifanjianti = 0x7f080003;
        public static int fzshjt = 0x7f080004;
        public static int fzsjt = 0x7f080005;
        public static int fzskjt = 0x7f080006;
        public static int fzxbsjt = 0x7f080007;
        public static int fzxs = 0x7f080008;
        public static int hupojianti = 0x7f080009;
        public static int jiangnanqingren = 0x7f08000a;
        public static int jianzhijianti = 0x7f08000b;
        public static int katongjianti = 0x7f08000c;

        private font() {
        }
    }

    public static final class raw {
        public static int permission_file_anime = 0x7f0d0000;

        private raw() {
        }
    }

}
