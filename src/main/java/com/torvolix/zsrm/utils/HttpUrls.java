/*
 * Central table of request endpoints, each a string built by joining a few host prefixes to fixed
 * paths, so moving a host means editing one prefix constant rather than every endpoint. Most
 * endpoints hang off BASE_URL, either directly or through USER_BASE_URL. OUT_URL holds the pages
 * opened as external links. The log-upload and search endpoints sit on hosts of their own that
 * none of the prefixes reach, and two entries also embed App.SITECODE.
 */
package com.torvolix.zsrm.utils;

/**
 * 统一管理所有请求的URL
 */

public class HttpUrls {
    public static final String BASE_URL = "http://api.videohub.example";// 基础URL

    /**
     * The four URLs ending in "?" are ready to have a query string appended straight onto them;
     * the others carry no query separator, so parameters cannot simply be concatenated onto them.
     */
    public static final String CHECK_NEW_MESSAGE = BASE_URL + "/api/checknewmsg.php?"; // 检测新消息
    public static final String COMMENT_URL = BASE_URL + "/api/comment_v2.php?";//评论
    public static final String COMMENTLIST_URL = BASE_URL + "/api/comment_list_v2.php?";//评论列表
    public static final String COMMENTDETAIL_URL = BASE_URL + "/api/comment_detail_v2.php?";//评论详情

    /**
     * A prefix separate from BASE_URL; only the two page links below and NAVIGATION_URL are built
     * on it.
     */
    public static final String OUT_URL = "http://portal.videohub.example";// 外链分支

    public static final String COLLECT_URL = OUT_URL + "/html/shoucang.html";// 收藏外链地址
    public static final String ABOUT_URL = OUT_URL + "/html/about.html"; // 关于外链地址

    /**
     * Absolute address on a host of its own, so changing BASE_URL or OUT_URL does not move it.
     */
    public static final String UPLOAD_LOG_URL = "http://203.0.113.10/info/postcorrection.php";
    /**
     * Ends with a slash, so the endpoints built on it append bare file names; the result has the
     * same "/api/" path as entries written as BASE_URL + "/api/...".
     */
    public static final String USER_BASE_URL = BASE_URL + "/api/";
    public static final String GET_USERINFO = USER_BASE_URL + "login_verify.php";// 获取自己上次登录用户信息
    public static final String LOGIN_URL = USER_BASE_URL + "login.php";// 登录
    public final static String NAVIGATION_URL = OUT_URL + "/api/append_nodes.php"; //底部tab栏数据
    public final static String UPDATA_ITEM_HISTORY = BASE_URL + "/api/watch_record.php"; //上报单个播放记录
    public final static String REGISTER_URL = USER_BASE_URL + "register.php";// 注册
    public static final String CODE_URL = USER_BASE_URL + "code.php";// 获取验证码
    /**
     * App.SITECODE is joined in once when the string is built, so this URL already carries its
     * site_code parameter and further parameters would be joined with "&".
     */
    public final static String VERSIONUPDATE = BASE_URL + "/app/init.php?site_code="+ App.SITECODE;	//初始化、检查更新
    public final static String XIEYI_URL = "http://static.videohub.example/appinfomation.php?id="+ App.SITECODE;	//获取注册协议
    public static final String BIND_PHONE_URL = USER_BASE_URL + "bind_phone.php";// 手机绑定
    public static final String MODIFY_URL = USER_BASE_URL + "userinfo_modify.php"; // 个人信息修改
    public static final String UPDATE_FILE_URL = USER_BASE_URL + "file_upload.php"; // 文件上传
    public static final String IS_COLLECT_URL = USER_BASE_URL + "has_collect.php"; // 判断视频是否被收藏
    public static final String ADD_COLLECT_URL = USER_BASE_URL + "collect.php"; // 添加收藏
    public static final String DEL_COLLECT_URL = USER_BASE_URL + "del_collect.php"; // 删除收藏
    public static final String LOGOUT_URL = USER_BASE_URL + "logout.php";//退出登录
    public static final String BAO_LIAO_LIST = USER_BASE_URL + "baoliao_list_info.php"; // 爆料
    public static final String BAO_LIAO_CONTENT = USER_BASE_URL + "baoliao_content.php"; // 爆料内容提交
    public static final String UNBIND_PHONE_URL = USER_BASE_URL + "unbind.php"; //解除手机号码绑定
    public static final String FIND_PSD_URL = USER_BASE_URL + "find_passwd.php";//忘记密码
    public static final String COMMENT_REPLY_ME_URL = USER_BASE_URL + "my_comment.php"; // 评论回复我的
    public static final String BAOLIAO_REPLY_ME_URL = USER_BASE_URL + "baoliaoreply_list.php"; // 爆料回复我的
    public static final String COMMENT_REPLY_DETAIL_URL = USER_BASE_URL + "my_comment_all.php"; // 评论回复我的详情
    public static final String BAOLIAO_DETAIL_URL = USER_BASE_URL + "baoliao_detail.php"; // 爆料回复我的详情
    public static final String BAOLIAO_URL = USER_BASE_URL + "baoliao.php"; // 爆料发布
    public static final String FEEDBACK_URL = USER_BASE_URL + "feedback.php"; // 用户反馈
    /**
     * Both search endpoints use a different host and do not follow BASE_URL.
     */
    public static final String SEARCH_URL = "http://search.videohub-dev.example/api/search_result.php";//搜索结果
    public static final String SEARCH_HOT_URL = "http://search.videohub-dev.example/api/search_init.php";//搜索热词
    public final static String HISTORY_DEL_URL = BASE_URL + "/api/history_del.php"; // 历史记录删除
    public final static String HISTORY_ALL_URL = BASE_URL + "/api/watch_history_all.php"; // 历史记录获取
	public final static String THIRD_LOGIN_URL = BASE_URL +"/api/third_login.php"; //第三方登录
	public final static String THIRD_REGISTER_URL = BASE_URL +"/api/third_register.php"; //第三方注册
}
