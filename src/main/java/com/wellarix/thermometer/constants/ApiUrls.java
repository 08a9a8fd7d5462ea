/*
 * Builds every server endpoint as a string when the class initializes. The two base URLs come from
 * the wellarix.server system property, each with its own fallback, and each endpoint is one base
 * plus a fixed path. Account, knowledge, search, tips, label, cloud-computing, custom, doctor,
 * fetus, quickening, antenatal and vaccine paths sit under apiBaseUrl with an /api/ prefix, while
 * upload and query paths sit under cloudBaseUrl. Static fields initialize top to bottom, so the
 * bases must stay above every field that uses them.
 */
package com.wellarix.thermometer.constants;

/**
 * Everything here is fixed once the class loads. System.getProperty is read a single time during
 * initialization, so the property has to be set before ApiUrls is first touched, and later changes
 * to it leave these strings as they are. When the property is set, it replaces both apiBaseUrl and
 * cloudBaseUrl, so account and cloud endpoints then resolve against the same host. The two bases
 * differ only when the property is absent.
 */
public class ApiUrls {

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so parsing the literal
     * "false" always gives false. Nothing else feeds this field, so turning debug mode on means
     * changing this string itself.
     */
    public static final boolean debugMode = Boolean.parseBoolean("false");

    // =====================================================================================================
    // 账号基础API
    public static final String apiBaseUrl    = System.getProperty("wellarix.server", "http://api.example");

    // 云服务API
    public static final String cloudBaseUrl     = System.getProperty("wellarix.server", "http://data.example");
    /**
     * Ends with a slash so an endpoint name can be appended directly: uploadBaseUrl +
     * "create_user_sleep" equals createUserSleepUrl. The upload endpoints below spell out
     * cloudBaseUrl + "/upload/" instead of using this field, so editing this prefix alone does not
     * move them.
     */
    public static final String uploadBaseUrl    = cloudBaseUrl + "/upload/";
    /**
     * Same shape as uploadBaseUrl: queryBaseUrl + "get_user_sleep" equals getUserSleepUrl. The
     * query endpoints below likewise build their prefix from cloudBaseUrl directly.
     */
    public static final String queryBaseUrl     = cloudBaseUrl + "/query/";

    // 版本相关API
    // 1.最新体温计安卓apk版本信息
    public static final String androidVersionUrl  = apiBaseUrl + "/api/version/get_version_android";
    /**
     * Every path starts with a slash, so a base must not end with one. A property value S yields S
     * + "/api/version/get_version_device", but if S ends in "/" the result has a double slash
     * before api.
     */
    public static final String deviceVersionUrl  = apiBaseUrl + "/api/version/get_version_device";
    /**
     * All three version endpoints, including this log upload, hang off apiBaseUrl rather than
     * cloudBaseUrl. With no property set, they go to the account-side default host.
     */
    public static final String addPrintLogUrl = apiBaseUrl + "/api/version/add_print_log";

    // 用户相关API
    // 1.内部用户本地登陆接口
    public static final String localLoginUrl     = apiBaseUrl + "/api/user/local_login";
    // 2.内部用户本地注册接口
    public static final String basicRegisterUrl  = apiBaseUrl + "/api/user/basic_register";
    // 3.基于第三方帐号的关联
    public static final String thirdPartyUrl     = apiBaseUrl + "/api/user/get_third_party";
    // 4.基于第三方帐号取消关联
    public static final String thirdPartyUnbindUrl  = apiBaseUrl + "/api/user/third_party_ubind";
    // 5.注册根据手机发送短信(生成请求验证码)
    public static final String sendRegisterCodeUrl  = apiBaseUrl + "/api/user/send_verifycode_register";
    // 6.发送短信后台验证码接收接口
    public static final String checkMobileNumberUrl  = apiBaseUrl + "/api/user/check_mobile_number";
    // 7.更新内部用户的基础信息
    public static final String updateUserBasicUrl = apiBaseUrl + "/api/user/update_user_basic";
    // 8.修改用户密码接口
    public static final String updatePasswordUrl = apiBaseUrl + "/api/user/update_password";
    // 9.用户上传头像文件接口
    public static final String uploadUserPortraitUrl = apiBaseUrl + "/api/user/upload_user_portrait";
    // 10.取得内部用户的基础信息---获取user_id
    public static final String userBasicByUidUrl = apiBaseUrl + "/api/user/user_basic_byuid";
    // 11.第三方平台登陆
    public static final String thirdPartyLoginUrl = apiBaseUrl + "/api/user/third_party_login";
    // 12.APP问题反馈
    public static final String appFeedbackUrl = apiBaseUrl + "/api/user/up_app_feedback";
    // 13.绑定手环设备
    public static final String userDeviceBindUrl = apiBaseUrl + "/api/user/user_device_bind";
    // 14.忘记密码根据手机发送短信(生成请求验证码)
    public static final String sendFindPwdCodeUrl  = apiBaseUrl + "/api/user/send_verifycode_findpwd";
    // 15.忘记密码验证手机号与验证码接口
    public static final String checkFindPwdCodeUrl  = apiBaseUrl + "/api/user/check_verifycode_findpwd";
    // 16.忘记密码重新设置登录密码
    public static final String setPasswordUrl  = apiBaseUrl + "/api/user/set_password";
    // 17.上传用户行为记录接口
    public static final String uploadUserBehaviorUrl = apiBaseUrl + "/api/user/up_user_behavior";

    // 资讯相关API
    // A.所有根分类信息接口
    public static final String allClassifyListUrl  = apiBaseUrl + "/api/knowledge/all_classify_list";
    // B.取得资讯ID条件资讯列表接口
    public static final String knowledgeClassIdListUrl  = apiBaseUrl + "/api/knowledge/knowledge_classid_list";
    // C.关键字检索的关键字资讯列表接口
    public static final String knowledgeSearchListUrl  = apiBaseUrl + "/api/knowledge/knowledge_search_list";
    // D.追加资讯的点赞数接口
    public static final String knowledgeUpdateClicksUrl  = apiBaseUrl + "/api/knowledge/knowledge_update_clicks";
    // F.创建资讯分类接口
    public static final String createKnowledgeClassUrl  = apiBaseUrl + "/api/knowledge/knowledge_create_classct";
    // G.取得全部资讯分类名称接口
    public static final String getKnowledgeClassUrl  = apiBaseUrl + "/api/knowledge/get_knowledge_classct";
    // H.创建资讯
    public static final String createKnowledgeUrl = apiBaseUrl + "/api/knowledge/knowledge_create_ct";
    // I.删除资讯
    public static final String deleteKnowledgeUrl = apiBaseUrl + "/api/knowledge/knowledge_delete_ct";
    // J.取得全部资讯
    public static final String getKnowledgeUrl = apiBaseUrl + "/api/knowledge/get_knowledge_ct";

    // 搜索相关API
    // 1.搜索中的关键字资讯接口
    public static final String searchListUrl  = apiBaseUrl + "/api/search/list";
    // 2.取得全部的搜索关键字接口
    public static final String searchKeyWordUrl  = apiBaseUrl + "/api/search/key_word";

    // 分娩后检查相关API
    // 1.取得分娩后检查的症状列表
    public static final String allSymptomListUrl  = apiBaseUrl + "/api/tips/all_symptom_list";
    // 2.取得贴士
    public static final String allTipsUrl  = apiBaseUrl + "/api/tips/get_all_tips";
    // 3.取得暖心话
    public static final String warmTipsUrl  = apiBaseUrl + "/api/tips/get_tips_warm";

    // 上传相关API
    // 体温自定义设置数据上传据接口
    public static final String createUserCustomUrl = cloudBaseUrl + "/upload/create_user_custom";
    // 多天体温数据接口
    public static final String createUserDayTemperatureUrl = cloudBaseUrl + "/upload/create_user_day_temperature";
    // 月经日历数据上传接口
    public static final String createUserCalendarUrl = cloudBaseUrl + "/upload/create_user_calendar";
    // 体温实时数据上传接口
    public static final String createUserMinuteTemperatureUrl = cloudBaseUrl + "/upload/create_user_minute_temperature";
    // 上传睡眠统计数据
    public static final String createUserSleepUrl = cloudBaseUrl + "/upload/create_user_sleep";

    // 查询相关API
    // 取得用户的体温实时数据查询接口
    public static final String getUserMinuteTemperatureUrl = cloudBaseUrl + "/query/get_user_minute_temperature";
    // 取得用户的最终体温自定义设置数据查询接口
    public static final String getUserLastCustomUrl = cloudBaseUrl + "/query/get_user_last_custom";
    // 取得用户基础体温数据查询接口
    public static final String getUserBaseTemperatureUrl = cloudBaseUrl + "/query/get_user_base_temperature";
    // 同步睡眠统计数据
    public static final String getUserSleepUrl = cloudBaseUrl + "/query/get_user_sleep";
    // 月经日历数据查询接口
    public static final String getUserCalendarUrl = cloudBaseUrl + "/query/get_user_calendar";

    // 标签相关API
    // 标签列表查询接口
    public static final String labelListUrl = apiBaseUrl + "/api/label/get_label_list";
    // 编辑用户个人标签
    public static final String editUserLabelUrl = apiBaseUrl + "/api/label/edit_user_label";
    // 获取用户个人标签
    public static final String getUserLabelUrl = apiBaseUrl + "/api/label/get_user_label";
    // 获取分娩后检测标签
    public static final String getUserHealthUrl = apiBaseUrl + "/api/label/get_user_health";
    // 修改用户分娩时选择的标签接口
    public static final String editUserHealthUrl = apiBaseUrl + "/api/label/edit_user_health";
    // 编辑用户锁定排卵期周期
    public static final String editUserLockCycleUrl = apiBaseUrl + "/api/label/edit_user_lock_cycle";
    // 解锁排卵期周期接口
    public static final String deleteUserLockCycleUrl = apiBaseUrl + "/api/label/del_user_lock_cycle";
    // 取得用户锁定的排卵期周期接口
    public static final String getUserLockCycleListUrl = apiBaseUrl + "/api/label/get_user_lock_cycle_list";
    // 取得分娩后检测列表
    public static final String getUserHealthListUrl = apiBaseUrl + "/api/label/get_user_health_list";

    // 云计算相关API
    // 推荐用户提交/修改排卵期参数接口
    public static final String getUserMatchModelUrl  = apiBaseUrl + "/api/cloud_computing/get_user_match_model";
    // 用户提交/修改排卵期参数接口
    public static final String computeUserMatchModelUrl  = apiBaseUrl + "/api/cloud_computing/computing_user_match_model";
    // 获取行经标签
    public static final String getCalendarTagUrl  = apiBaseUrl + "/api/cloud_computing/get_calendar_tag";
    // 获取健康日历
    public static final String getIndexCalendarHealthyUrl  = apiBaseUrl + "/api/cloud_computing/get_index_calendar_healthy";
    // 获取整个日历页面
    public static final String getCalendarPageUrl = apiBaseUrl + "/api/cloud_computing/get_calendar_page";

    // 自定义广告相关API
    // 获取所有自定义广告
    public static final String getCustomPublicUrl  = apiBaseUrl + "/api/custom/get_custom_public";
    // 添加自定义广告
    public static final String addCustomPublicUrl  = apiBaseUrl + "/api/custom/add_custom_public";
    // 获取广告消息
    public static final String getCustomMessageUrl  = apiBaseUrl + "/api/custom/get_custom_message";
    // 获取闪屏广告页面
    public static final String getCustomAdvertUrl  = apiBaseUrl + "/api/custom/get_custom_advert";
    // 获取关于页面网址
    public static final String aboutCompanyUrl  = apiBaseUrl + "/api/custom/get_about_company_url";
    // 闪屏广告点击数接口
    public static final String setCustomAdvertClicksUrl  = apiBaseUrl + "/api/custom/set_custom_advert_clicks_no";

    // 问医生相关API
    // 查看医生
    public static final String lookDoctorUrl  = apiBaseUrl + "/api/xywydoctor/look_doctor";
    // 咨询医生
    public static final String askDoctorUrl  = apiBaseUrl + "/api/xywydoctor/ask_doctor";

    // 取得胎儿发育情况列表接口
    public static final String getFetusGrowthListUrl  = apiBaseUrl + "/api/fetusgrowth/get_fetusgrowth_list";

    // 胎动相关API
    // 上传胎动数据接口
    public static final String uploadQuickeningInfoUrl  = apiBaseUrl + "/api/quickening/upload_quickening_info";

    // 获取胎动列表
    public static final String getQuickeningListUrl  = apiBaseUrl + "/api/quickening/get_quickening_list";
    // 获取未做产检列表
    public static final String getAntenatalExamineInfoUrl  = apiBaseUrl + "/api/antenatal/get_antenatalExamine_info";
    // 取得未进行疫苗列表
    public static final String getVaccineListUrl  = apiBaseUrl + "/api/vaccine/get_vaccine_list";
    // 取得疫苗详细信息
    public static final String getVaccineInfoUrl  = apiBaseUrl + "/api/vaccine/get_vaccine_info";

    /**
     * A fixed literal with an explicit port and no path. It ignores wellarix.server, so setting
     * that property leaves this value as written.
     */
    public static final String legacyServerUrl   = "http://203.0.113.10:8080";
}
