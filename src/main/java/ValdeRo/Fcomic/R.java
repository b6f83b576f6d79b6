package ValdeRo.Fcomic;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int folder=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int loading=0x7f020002;
        public static final int pic=0x7f020003;
        public static final int unknow=0x7f020004;
    }
    public static final class id {
        public static final int color=0x7f06001f;
        public static final int comic_name=0x7f060000;
        public static final int comic_now=0x7f060001;
        public static final int end=0x7f06001e;
        public static final int fc_list=0x7f060013;
        public static final int fc_msg=0x7f060011;
        public static final int fc_title=0x7f060010;
        public static final int fc_up=0x7f060012;
        public static final int fileitem_date=0x7f060016;
        public static final int fileitem_icon=0x7f060014;
        public static final int fileitem_name=0x7f060015;
        public static final int fileitem_size=0x7f060017;
        public static final int hot=0x7f06001d;
        public static final int imagewatch=0x7f060018;
        public static final int info_addtomycomic=0x7f060007;
        public static final int info_all=0x7f060006;
        public static final int info_icon=0x7f060003;
        public static final int info_info=0x7f060005;
        public static final int info_msg=0x7f060004;
        public static final int info_name=0x7f060002;
        public static final int info_ref=0x7f060008;
        public static final int moredownload=0x7f060009;
        public static final int popmain=0x7f06000a;
        public static final int read_down=0x7f06000d;
        public static final int read_image=0x7f06000b;
        public static final int read_page=0x7f06000f;
        public static final int read_pop=0x7f06000e;
        public static final int read_up=0x7f06000c;
        public static final int search_down=0x7f060026;
        public static final int search_result=0x7f060025;
        public static final int search_search1=0x7f060023;
        public static final int search_search2=0x7f060024;
        public static final int search_text=0x7f060022;
        public static final int item_simple_text=0x7f060019;
        public static final int main_search=0x7f06001b;
        public static final int main_searchtext=0x7f06001a;
        public static final int main_searxh2=0x7f06001c;
        public static final int main_list=0x7f060021;
        public static final int mycomic=0x7f060020;
    }
    public static final class layout {
        public static final int comic_item=0x7f030000;
        public static final int comicinfo=0x7f030001;
        public static final int comicread=0x7f030002;
        public static final int filechoose=0x7f030003;
        public static final int filelist_item=0x7f030004;
        public static final int imagewatch=0x7f030005;
        public static final int item_simple=0x7f030006;
        public static final int main=0x7f030007;
        public static final int search=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
