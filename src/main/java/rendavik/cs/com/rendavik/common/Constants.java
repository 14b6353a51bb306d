/*
 * Central table of app-wide values: preference file and key names, a local storage folder, request
 * endpoints for login, avatar, profile edits, payment and game pages, and names used for
 * downloading the installer. Most fields are public static but not final, so any code can reassign
 * them at runtime, and every reader then sees the new value.
 */
package rendavik.cs.com.rendavik.common;

public class Constants {

    /**
     * 缓存
     */
    //文件存取位置
    public static String IMAGEURL = "/mouse/sdcard/test/";
    //SP
    public static String SP = "sp";
    //图片链接
    public static String QDYURL = "http://upload.h5cdn.example/uploads/2016/10-25/680fe53820e20505.jpg";
    //是否第一次打开
    public static String ISFIRST ="isFirst";
    /**
     * These are key strings, not the stored values themselves.
     */
    public static String BSS_ID = "bss_id";
    public static String BBS_SYNC_URL = "bbs_sync_url";
    public static String SESSION_ID="session_id";
    public static String COOKIE = "cookie";
    public static String GID = "gid";
    /**
     * Like the keys above, this is not final, so a reassignment elsewhere changes the key for
     * every later lookup.
     */
    public static String BOSS = "boss";

    /**
     * 网络
     */
    //渠道号
    public static String CHANNID="";
    //配置渠道信息服务地址
    public static String SERVICE_URL = "";
    // 登录接口
    public static String Login = "https://wvw.h5portal.example/api/app_yxbb.php?act=login";
    //头像获取url
    public static String Avatar = "http://bbs.h5portal.example/api/get_9377_avatar.php";
    //用户信息修改url
    public static String Modify =
            "http://wvw.h5portal.example/users/users_do.php?";
    //头像接口
    public static String PORTRAIT = "http://wvw.h5portal.example/api/app_yxbb.php?";

    // 网络请求超时标识
    public static final int HTTP_REQUEST_TIMEOUT = 1014;

    /**
     * 信息
     */
    //版本号

    public static String DEV_REVISION="1.0";
    //支付链接
    public static String ALIPAYURL ="http://wvw.h5portal.example/h5/pay.php";
    //微信支付网关
    public static String WXPAYGATEWAYURL ="https://paya.swiftpass.cn/pay/gateway";
    //游戏页面链接
    public static String GAMEURL ="http://wvw.h5portal.example/h5/game.php?gid=";
    // 记录日志链接
    public static String URL_COMMIT_LOG = "http://wvw.h5portal.example/form/submit.php?";
    //列表刷新动作
    public static final int LV_ACTION_REFRESH = 1;


    /**
     * 程序增加标识名称
     */
    //程序界面标识
    public static final String PREFS_APP_STATUS = "cs_9377";
    //个人信息
    public static final String PREFS_USER_MINE = "ME_CS";
    //下载路径
    public static final String APK_DOWNLOAD_URL = "url";
    //下载文件名
    public static final String DOWNLOAD_FILE_NAME = "游戏保镖.apk";
}
