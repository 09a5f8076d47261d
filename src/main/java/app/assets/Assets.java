/*
 * Central table of asset paths and text keys, grouped into nested classes by kind: images in two
 * folders, a 3D model, sounds, shop data, ad data, text files and a set of string keys. Every
 * entry is a public static String without final, so any code can reassign it at run time.
 * GameApp.init hands Assets.class itself to loadAssets after naming image and imagepart as image
 * folders. Other code then refers to single entries by field, for example
 * getTextureRegion(ImagePartAssets.burningtrace) for the trail material and ShopAssets.price for
 * the price file that GameApp.loadPriceTable parses.
 */
package app.assets;

/**
 * The outer class has no fields or methods of its own. It is only the container whose nested
 * classes hold the entries, and it is the class object passed to loadAssets in GameApp.init.
 */
public class Assets {
    /**
     * Paths under imagepart/, the second of the two folders GameApp.init registers with
     * setImageFolders. The file extension is part of each value, so a file stored under another
     * extension needs its value edited. The burning trace texture used by GameApp.initMaterials
     * comes from this group.
     */
    public static class ImagePartAssets{
        /**
         * Numbered entries such as helpmenu0 to helpmenu2, level01 to level03 and jinpai0 to
         * jinpai2 form ordered sets. Nothing in this class collects them into an array, so another
         * member means another field with the next number.
         */
        public static String helpmenu0="imagepart/helpmenu0.png";
        public static String helpmenu1="imagepart/helpmenu1.png";
        public static String helpmenu2="imagepart/helpmenu2.png";
        public static String setting_btn_normal="imagepart/setting_btn_normal.png";
        public static String setting_btn_select="imagepart/setting_btn_select.png";
        /**
         * The logo and play entries each come in three variants, suffixed tw, en and zh. Each
         * variant is a separate field, and no value here is chosen by a parameter.
         */
        public static String logo_tw="imagepart/logo_tw.png";
        public static String logo_en="imagepart/logo_en.png";
        public static String level01="imagepart/level01.png";
        public static String logo_zh="imagepart/logo_zh.png";
        public static String play_tw="imagepart/play_tw.png";
        public static String play_en="imagepart/play_en.png";
        public static String play_zh="imagepart/play_zh.png";
        public static String set="imagepart/set.png";
        public static String level02="imagepart/level02.png";
        public static String level03="imagepart/level03.png";
        public static String fires="imagepart/fires.png";
        public static String pd="imagepart/pd.png";
        public static String pd_left="imagepart/pd_left.png";
        public static String cyanlight="imagepart/cyanlight.png";
        public static String boxlight="imagepart/boxlight.png";
        public static String box_achievement="imagepart/box_achievement.png";
        public static String btn_achievement="imagepart/btn_achievement.png";
        public static String jinpai0="imagepart/jinpai0.png";
        public static String jinpai1="imagepart/jinpai1.png";
        public static String jinpai2="imagepart/jinpai2.png";
        public static String menu="imagepart/menu.png";
        /**
         * menubg, head and bottom point to .jpg files, unlike the .png entries around them. JPEG
         * has no alpha channel, so these three images carry no transparency.
         */
        public static String menubg="imagepart/menubg.jpg";
        public static String head="imagepart/head.jpg";
        public static String head_left="imagepart/head_left.png";
        public static String icon_coin="imagepart/icon_coin.png";
        public static String icon_speed="imagepart/icon_speed.png";
        public static String icon_star="imagepart/icon_star.png";
        public static String icon_flyer="imagepart/icon_flyer.png";
        public static String icon_helpyou="imagepart/icon_helpyou.png";
        public static String icon_box="imagepart/icon_box.png";
        public static String icon_timemier="imagepart/icon_timemier.png";
        public static String icon_heart="imagepart/icon_heart.png";
        public static String icon_red="imagepart/icon_red.png";
        public static String icon_att="imagepart/icon_att.png";
        public static String icon_safe="imagepart/icon_safe.png";
        public static String xx="imagepart/xx.png";
        public static String xinshoujiaocheng="imagepart/xinshoujiaocheng.png";
        public static String btnbtn="imagepart/btnbtn.png";
        public static String head_right="imagepart/head_right.png";
        public static String bottom="imagepart/bottom.jpg";
        public static String recttop="imagepart/recttop.png";
        public static String rectbottom="imagepart/rectbottom.png";
        public static String headbg="imagepart/headbg.png";
        public static String coinbg="imagepart/coinbg.png";
        public static String coins="imagepart/coins.png";
        public static String velrotra_icon="imagepart/velrotra_icon.png";
        public static String skin_item_flag="imagepart/skin_item_flag.png";
        public static String skin_item_frame="imagepart/skin_item_frame.png";
        public static String rankbg="imagepart/rankbg.png";
        public static String rankbg_ext="imagepart/rankbg_ext.png";
        public static String share="imagepart/share.png";


        public static String bubble="imagepart/bubble.png";
        public static String cloud="imagepart/cloud.png";
        public static String cloud2="imagepart/cloud2.png";
        public static String star_top="imagepart/star_top.png";
        public static String star_bg="imagepart/star_bg.png";
        public static String iconcoin="imagepart/iconcoin.png";
        public static String burningtrace="imagepart/burningtrace.png";
        public static String diannaoduizhan="imagepart/diannaoduizhan.png";
        public static String btn_go="imagepart/btn_go.png";
        public static String btn_bg="imagepart/btn_bg.png";
        /**
         * imagepart/wifi.png and imagepart/iconcoin.png share file names with ImageAssets.wifi_png
         * and ImageAssets.iconcoin_png in image/. With both folders registered, only the folder
         * prefix in the value tells each pair apart, so keep the prefix when editing either one.
         */
        public static String wifi="imagepart/wifi.png";
        public static String toptop="imagepart/toptop.png";
        public static String backhome="imagepart/backhome.png";
        public static String loadingc="imagepart/loadingc.png";
        public static String dialogbg="imagepart/dialogbg.png";
        public static String msgbg="imagepart/msgbg.png";
        public static String finish="imagepart/finish.png";
        public static String gift="imagepart/gift.png";
        public static String checkbox="imagepart/checkbox.png";
        public static String checkboxgay="imagepart/checkboxgay.png";

        public static String good="imagepart/good.png";
        public static String add="imagepart/add.png";
        public static String hand="imagepart/hand.png";
        public static String starlingt="imagepart/starlingt.png";
        public static String endlogo="imagepart/endlogo.png";
        public static String paiweisai="imagepart/paiweisai.png";
        public static String nike="imagepart/nike.png";
        public static String quanqiupaiming="imagepart/quanqiupaiming.png";
    }
    /**
     * Paths under image/, the first folder registered in GameApp.init. Four fields carry a _png
     * suffix (levelup_png, speedup_png, wifi_png, iconcoin_png), while the stored path keeps the
     * plain file name; for example, levelup_png holds image/levelup.png. Each of these plain names
     * also belongs to a field in SoundAssets or ImagePartAssets.
     */
    public static class ImageAssets{
        public static String thermometer_bg="image/thermometer_bg.png";
        public static String thermometer_top="image/thermometer_top.png";
        public static String pointer="image/pointer.png";
        public static String centerbg="image/centerbg.png";
        public static String tank_life01="image/tank_life01.png";
        public static String tank_life02="image/tank_life02.png";
        public static String tank_levlebg="image/tank_levlebg.png";
        public static String backon="image/backon.png";
        public static String levelup_png="image/levelup.png";
        public static String amapbg="image/amapbg.png";
        public static String aarrow="image/aarrow.png";
        public static String directionin="image/directionin.png";
        public static String directionout="image/directionout.png";
        public static String jsbg="image/jsbg.png";

        public static String jiaohuan="image/jiaohuan.png";
        public static String jiaohuan2="image/jiaohuan2.png";
        public static String changeclip="image/changeclip.png";
        public static String setting="image/setting.png";
        public static String btnprop="image/btnprop.png";
        public static String shoot="image/shoot.png";
        public static String touchpad_bg="image/touchpad_bg.png";
        public static String killed="image/killed.png";
        public static String parallelogram="image/parallelogram.png";
        public static String yellowlight="image/yellowlight.png";
        public static String icon_missile="image/icon_missile.png";
        public static String icon_shield="image/icon_shield.png";
        public static String icon_nitrogen="image/icon_nitrogen.png";
        public static String icon_bomb="image/icon_bomb.png";
        public static String icon_banana="image/icon_banana.png";
        public static String icon_smokebomb="image/icon_smokebomb.png";
        public static String speedup_png="image/speedup.png";
        public static String clock="image/clock.png";
        public static String wifi_png="image/wifi.png";
        public static String iconcoin_png="image/iconcoin.png";
        public static String rank_bg="image/rank_bg.png";
        public static String touchpad_center="image/touchpad_center.png";
    }
    /**
     * model is a .g3db file, libGDX's binary 3D model format, with model.png and model_mini.png
     * beside it in model/. user carries no extension, so its value names the path exactly as
     * written.
     */
    public static class ModelAssets{
        public static String model="model/model.g3db";
        public static String model_mini="model/model_mini.png";
        public static String model_png="model/model.png";
        public static String user="model/user";
    }
    /**
     * Every entry is an .mp3 under music/. Numbered families (boom, boom1 and boom2; caita1 and
     * caita2; sou1 to sou3; jiqiangsheng3 and jiqiangsheng4) are separate fields, and nothing in
     * this class picks among them.
     */
    public static class SoundAssets{
            public static String avatar="music/avatar.mp3";
            public static String boom="music/boom.mp3";
            public static String boom1="music/boom1.mp3";
            public static String boom2="music/boom2.mp3";
            public static String button="music/button.mp3";
            public static String caita1="music/caita1.mp3";
            public static String caita2="music/caita2.mp3";
            public static String close="music/close.mp3";
            public static String color="music/color.mp3";
            public static String crow="music/crow.mp3";
            public static String dahua="music/dahua.mp3";
            public static String enter="music/enter.mp3";
            public static String gameover="music/gameover.mp3";
            public static String headmusic="music/headmusic.mp3";
            public static String houzi="music/houzi.mp3";
            public static String huandanjia="music/huandanjia.mp3";
            public static String ice="music/ice.mp3";
            public static String iceit="music/iceit.mp3";
            public static String jinshusheng="music/jinshusheng.mp3";
            public static String jiqiangsheng3="music/jiqiangsheng3.mp3";
            public static String jiqiangsheng4="music/jiqiangsheng4.mp3";
            public static String killone="music/killone.mp3";
            public static String lahuan="music/lahuan.mp3";
            public static String levelup="music/levelup.mp3";
            public static String movetank="music/movetank.mp3";
            public static String posui="music/posui.mp3";
            public static String pubble="music/pubble.mp3";
            public static String sou1="music/sou1.mp3";
            public static String sou2="music/sou2.mp3";
            public static String sou3="music/sou3.mp3";
            public static String speedup="music/speedup.mp3";
            public static String tieguan="music/tieguan.mp3";
            public static String tita="music/tita.mp3";
            public static String usecoin="music/usecoin.mp3";
            public static String wurenji="music/wurenji.mp3";
    }
    /**
     * skin, its suffixed variants and price have no extension, while tank0 to tank7 are .png.
     * GameApp.loadPriceTable reads price as plain text, one row per line with six comma-separated
     * integers, so that parser fixes the file's format, not this class.
     */
    public static class ShopAssets{
        public static String skin="shop/skin";
        /**
         * Seven suffixed variants follow the base skin entry. Each one is an independent path, so
         * a new variant needs its own field.
         */
        public static String skin_ko="shop/skin_ko";
        public static String skin_en="shop/skin_en";
        public static String skin_rtw="shop/skin_rtw";
        public static String skin_ru="shop/skin_ru";
        public static String skin_ja="shop/skin_ja";
        public static String skin_fr="shop/skin_fr";
        public static String skin_de="shop/skin_de";
        public static String price="shop/price";
        /**
         * Eight tank images numbered 0 to 7, with no array tying a number to a field. A ninth
         * image would need a new field, tank8.
         */
        public static String tank0="shop/tank0.png";
        public static String tank1="shop/tank1.png";
        public static String tank2="shop/tank2.png";
        public static String tank3="shop/tank3.png";
        public static String tank4="shop/tank4.png";
        public static String tank5="shop/tank5.png";
        public static String tank6="shop/tank6.png";
        public static String tank7="shop/tank7.png";
    }
    /**
     * Three images and two text lists, one list named for iOS and one for Android.
     * AppState.isAndroid holds the platform test, but nothing in this class picks between the two
     * lists.
     */
    public static class AdAssets{
        public static String game0="ad/game0.png";
        public static String game1="ad/game1.png";
        public static String game2="ad/game2.png";
        public static String games_ios="ad/games_ios.txt";
        public static String games_android="ad/games_android.txt";
    }
    /**
     * Text files under txts/. achievement comes in a base form plus _en and _tw variants, and
     * emojis has a single file.
     */
    public static class TextAssets{
        public static String achievement="txts/achievement.txt";
        public static String achievement_en="txts/achievement_en.txt";
        public static String achievement_tw="txts/achievement_tw.txt";
        public static String emojis="txts/emojis.txt";
    }



    /**
     * Unlike the other groups, these values are not file paths: each value repeats its field name
     * exactly, for example ok holds "ok" and attrack holds "attrack". Renaming a field leaves its
     * key text unchanged unless the value is edited too. Spellings such as attrack, buysuccses or
     * cliccontinue must stay as they are, because the value is the key text itself.
     */
    public static class StringKeys{
        public static String quithelp="quithelp";
        public static String lifetime="lifetime";
        public static String ok="ok";
        public static String pending="pending";
        public static String get="get";
        public static String receive="receive";
        public static String addbattle="addbattle";
        public static String computerbattle="computerbattle";
        public static String beginnertutorial="beginnertutorial";
        public static String graphictutorial="graphictutorial";
        public static String toucheggstudio="toucheggstudio";
        public static String music="music";
        public static String effect="effect";
        public static String level="level";
        public static String share="share";
        public static String achievement="achievement";
        public static String version="version";
        public static String coin="coin";
        public static String help1="help1";
        /**
         * Entries are not in numeric order; help and prophelp keys are interleaved, as in help1,
         * prophelp9, help3, prophelp0. help0 to help12 and prophelp0 to prophelp9 are all present
         * somewhere in the class, so scan all of it before treating a number as free.
         */
        public static String prophelp9="prophelp9";
        public static String help3="help3";
        public static String prophelp0="prophelp0";
        public static String prophelp8="prophelp8";
        public static String help4="help4";
        public static String help5="help5";
        public static String help2="help2";
        public static String help6="help6";
        public static String prophelp1="prophelp1";
        public static String prophelp2="prophelp2";
        public static String help7="help7";
        public static String help8="help8";
        public static String help9="help9";
        public static String help10="help10";
        public static String help11="help11";
        public static String musicauthor="musicauthor";
        public static String prophelp7="prophelp7";
        public static String prophelp6="prophelp6";
        public static String prophelp5="prophelp5";
        public static String prophelp4="prophelp4";
        public static String prophelp3="prophelp3";
        /**
         * Several names appear in more than one group with different kinds of value. gift, share
         * and achievement here hold bare keys, while ImagePartAssets.gift, ImagePartAssets.share
         * and TextAssets.achievement hold file paths. A static on-demand import of two groups at
         * once therefore makes these names ambiguous where they are used.
         */
        public static String gift="gift";
        public static String programmer="programmer";
        public static String getcoin="getcoin";
        public static String aboutwe="aboutwe";
        public static String gameover="gameover";
        public static String cliccontinue="cliccontinue";
        public static String drone="drone";
        public static String freeze="freeze";
        public static String defense="defense";
        public static String supplement="supplement";
        public static String passiveprops="passiveprops";
        public static String shield="shield";
        public static String getout="getout";
        /**
         * nologin and notloggedin, notnet and notnetwork, and timebomb and timedbomb are distinct
         * keys with distinct values. They are not aliases, so each one resolves separately.
         */
        public static String nologin="nologin";

        public static String app_name="app_name";
        public static String name="name";
        public static String go="go";
        public static String setnetwork="setnetwork";
        public static String help0="help0";
        public static String category="category";

        public static String rank="rank";
        public static String skinname="skinname";
        public static String playbtn="playbtn";
        public static String replay="replay";
        public static String backmenu="backmenu";
        public static String saygood="saygood";
        public static String sharegame="sharegame";
        public static String score="score";
        public static String attrack="attrack";
        public static String missiled="missiled";

        public static String missilenumber="missilenumber";
        public static String ifquit="ifquit";
        public static String moregame="moregame";

        public static String sound="sound";
        public static String morescore="morescore";
        public static String shop="shop";
        public static String quit="quit";
        public static String missile="missile";
        public static String nitrogen="nitrogen";
        public static String set="set";
        public static String combat="combat";
        public static String nitrogenbottle="nitrogenbottle";
        public static String autokill="autokill";
        public static String speedmax="speedmax";
        public static String achievementpoint="achievementpoint";
        public static String timedbomb="timedbomb";
        public static String speedup="speedup";
        public static String smokebomb="smokebomb";
        public static String initiativeprops="initiativeprops";
        public static String clipcapacity="clipcapacity";
        public static String timeout="timeout";
        public static String notnet="notnet";
        public static String notloggedin="notloggedin";
        public static String reach="reach";
        public static String timebomb="timebomb";
        public static String heart="heart";
        public static String achievementtxt="achievementtxt";
        public static String adnoload="adnoload";
        public static String adnoloading="adnoloading";
        public static String advancedtutorial="advancedtutorial";
        public static String bananapeel="bananapeel";
        public static String basicteaching="basicteaching";
        public static String buymsg="buymsg";
        public static String buysuccses="buysuccses";
        public static String checkinfail="checkinfail";
        public static String checkinsucces="checkinsucces";
        public static String cpu="cpu";
        public static String creategame="creategame";
        public static String doubleright="doubleright";
        public static String drafter="drafter";
        public static String earnedrewards="earnedrewards";
        public static String exp="exp";
        public static String findroom="findroom";
        public static String freecoin="freecoin";
        public static String habit="habit";
        public static String headicon="headicon";
        public static String help12="help12";
        public static String highdefinition="highdefinition";
        public static String howday="howday";
        public static String iconmean="iconmean";
        public static String infrared="infrared";
        public static String ischina="ischina";
        public static String joystick="joystick";
        public static String kills="kills";
        public static String launchbutton="launchbutton";
        public static String levelrequirement="levelrequirement";
        public static String loadingreturn="loadingreturn";
        public static String loadinguser="loadinguser";
        public static String loadtxt="loadtxt";
        public static String logo="logo";
        public static String nohascoin="nohascoin";
        public static String nolevel="nolevel";
        public static String notnetwork="notnetwork";
        public static String okbuy="okbuy";
        public static String owned="owned";
        public static String planner="planner";
        public static String privacypolicy="privacypolicy";
        public static String qualifying="qualifying";
        public static String received="received";
        public static String shadow="shadow";
        public static String sharefail="sharefail";
        public static String sharesucces="sharesucces";
        public static String sharesuccesbut="sharesuccesbut";
        public static String shutdown="shutdown";
        public static String timemachine="timemachine";
        public static String trackmark="trackmark";
        public static String translator="translator";
        /**
         * The who-prefixed keys sit together near the end, but field order carries no meaning.
         * Each entry is an independent static field, so new keys can go anywhere in the class.
         */
        public static String whodead="whodead";
        public static String whodrone="whodrone";
        public static String whokillwho="whokillwho";
        public static String whoonbanana="whoonbanana";
        public static String whoputbanana="whoputbanana";
        public static String whoputbomb="whoputbomb";
        public static String whoputsmoke="whoputsmoke";
        public static String whostoptime="whostoptime";
        public static String yououtline="yououtline";
    }
}
