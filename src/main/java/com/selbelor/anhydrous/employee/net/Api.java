/*
 * Holds every server endpoint the app calls as a string constant. The host comes from the system
 * property employee.api.ip, falling back to a fixed default, and each endpoint is ROOT_URL
 * followed by a path. Static fields initialize in declaration order when the class first loads, so
 * all endpoints are fixed at that moment. Several constants resolve to the same path, and any
 * change must be made to each of them.
 */
package com.selbelor.anhydrous.employee.net;

public class Api {
    /**
     * Not final, but the final endpoints below copy its value during class initialization, so
     * assigning IP later changes none of them.
     */
    public static String IP = System.getProperty("employee.api.ip", "https://app.service.example");
    /**
     * Every endpoint starts with this prefix; login, for example, becomes IP followed by
     * "/app/login/token".
     */
    public static String ROOT_URL = IP + "/app";

    /** 注册*/
    public static final String registerAccount = ROOT_URL + "/login/registerAccount";

    /** 更新认证信息*/
    public static final String auth = ROOT_URL + "/worker/mine/worker/auth/submit";

    /**
     * Shares the /common/ prefix that several requests without the /worker/ or /user/ segments
     * also use.
     */
    public static final String getSmsCode = ROOT_URL + "/common/getSmsCode";
    /** 重置密码*/
    public static final String reset_pwd = ROOT_URL + "/common/resetPwdBySmsCode";


    /** 登录*/
    public static final String login = ROOT_URL + "/login/token";
    /** 抢单大厅-列表*/
    public static final String getSnatchOrderList = ROOT_URL + "/worker/snatch/order/list";
    /** 抢单大厅-详情*/
    public static final String getSnatchOrderInfo = ROOT_URL + "/worker/snatch/order/info";
    /** 抢单大厅-开始抢单*/
    public static final String robOrder = ROOT_URL + "/worker/snatch/order/robbing";
    /** 抢单大厅-开关状态获取*/
    public static final String getWorkStatus = ROOT_URL + "/worker/snatch/status/get";
    /** 获取轨迹*/
    public static final String trackGet = ROOT_URL + "/common/user/track/get";
    /** 新增轨迹*/
    public static final String track = ROOT_URL + "/user/mine/user/track/add";
    /** 抢单大厅-修改开关状态*/
    public static final String changeWorkStatus = ROOT_URL + "/worker/snatch/status/update";
    /** 个人中心  合计数据*/
    public static final String getSynthesisData = ROOT_URL + "/worker/mine/synthesis/data";
    /** 我的--信息 */
    public static final String mineInfo = ROOT_URL + "/user/mineInfo";

    /** 我的-认证信息*/
    public static final String getAuthInfo = ROOT_URL + "/worker/mine/worker/auth/info";
    /** 用户信息*/
    public static final String getUserInfo = ROOT_URL + "/user/mineInfo";
    /**
     * getUserInfo, userInfo and mineInfo all resolve to the same /user/mineInfo URL.
     */
    public static final String userInfo = ROOT_URL + "/user/mineInfo";

    /** 产品信息*/
    public static final String getGoodsDetail = ROOT_URL + "/common/worker/product/info";

    public static final String get_phone = ROOT_URL + "/common/get_phone";

    /** 我的抢单列表*/
    public static final String mySnatchOrderList = ROOT_URL + "/worker/snatch/order/robbed";
    /** 开始服务*/
    public static final String startService = ROOT_URL + "/worker/snatch/start/service";
    /** 完成服务*/
    public static final String finishService = ROOT_URL + "/worker/snatch/finish/service";

    public static final String userInit = ROOT_URL + "/user/userInit";

    public static final String update = ROOT_URL + "/user/update";
    public static final String getSliders = ROOT_URL + "/common/get/sliders";
    /**
     * getAreaAll and get_all_area point to the same /common/get_all_area path.
     */
    public static final String getAreaAll = ROOT_URL + "/common/get_all_area";
    /**
     * Goes through /worker/order/own/confirm, a different path from getOrderInfo's
     * /worker/order/confirm.
     */
    public static final String orderConfirm = ROOT_URL + "/worker/order/own/confirm";
    public static final String orderRanking = ROOT_URL + "/common/worker/order/ranking";
    public static final String incomeRanking = ROOT_URL + "/common/worker/income/ranking";
    public static final String updateMine = ROOT_URL + "/user/updateMine";
    public static final String myMallOrderList = ROOT_URL + "/worker/order/own/buy";
    public static final String myMallOrderDetail = ROOT_URL + "/worker/order/info";
    public static final String myBalanceTotal = ROOT_URL + "/worker/mine/balance/total";
    public static final String getWithdrawDay = ROOT_URL + "/worker/mine/cashout/day";
    public static final String withdraw = ROOT_URL + "/worker/mine/cashout/add";
    public static final String myBalanceRecordList = ROOT_URL + "/worker/mine/balance/log";
    public static final String withdrawRecord = ROOT_URL + "/worker/mine/cashout/log";
    /**
     * The commission paths sit under /worker/mine/commission, next to the plain cashout paths
     * under /worker/mine/cashout.
     */
    public static final String commissionWithdrawRecord = ROOT_URL + "/worker/mine/commission/cashout/log";
    public static final String commissionWithdraw = ROOT_URL + "/worker/mine/commission/cashout";
    /**
     * The message list and detail used here live under /worker/mine/message, while message_list,
     * message_page and message_detail further down use /mine/.
     */
    public static final String meeageList = ROOT_URL + "/worker/mine/message/list";
    public static final String meeageDetail = ROOT_URL + "/worker/mine/message/info";
    public static final String thirdBind = ROOT_URL + "/user/thirdBind";
    public static final String bindMobile = ROOT_URL + "/user/bindMobile";
    public static final String resetPwdBySmsCode = ROOT_URL + "/common/resetPwdBySmsCode";
    public static final String appindex = ROOT_URL + "/common/appindex";
    public static final String coupon_list = ROOT_URL + "/common/coupon_list";
    public static final String get_coupon = ROOT_URL + "/coupon/get_coupon";
    public static final String allcity = ROOT_URL + "/common/allcity";
    public static final String hot_tables = ROOT_URL + "/common/hot_tables";
    public static final String more_types = ROOT_URL + "/common/more_types";
    public static final String shop_list = ROOT_URL + "/common/shop_list";
    public static final String sort_types = ROOT_URL + "/common/sort_types";
    public static final String get_districts = ROOT_URL + "/common/get_districts";
    public static final String shop_info = ROOT_URL + "/common/shop_info";
    public static final String add_collect = ROOT_URL + "/collect/add_collect";
    public static final String product_info = ROOT_URL + "/common/product_info";
    public static final String worker_product_list = ROOT_URL + "/common/worker/product/list";
    public static final String comment_list = ROOT_URL + "/common/comment_list";
    public static final String add_cart = ROOT_URL + "/cart/add_cart";
    public static final String product_by_now = ROOT_URL + "/cart/product_by_now";
    public static final String cart_list = ROOT_URL + "/cart/cart_list";
    public static final String cart_delete = ROOT_URL + "/cart/cart_delete";
    public static final String cart_update_checked = ROOT_URL + "/cart/cart_update_checked";
    public static final String cart_update_number = ROOT_URL + "/cart/cart_update_number";
    public static final String life_page = ROOT_URL + "/common/life_page";
    public static final String get_cart_to_buy = ROOT_URL + "/order/get_cart_to_buy";
    public static final String can_use_coupons = ROOT_URL + "/coupon/can_use_coupons";
    public static final String add_order_from_cart = ROOT_URL + "/order/add_order_from_cart";

    /**
     * Despite the name, this is the /worker/order/confirm path; the pay request getPayInfo uses
     * /pay/getOrderInfo.
     */
    public static final String getOrderInfo = ROOT_URL + "/worker/order/confirm";

    public static final String getPayInfo = ROOT_URL + "/pay/getOrderInfo";
    public static final String payList = ROOT_URL + "/payconfig/list";

    public static final String my_order_list = ROOT_URL + "/order/my_order_list";
    public static final String order_cancel = ROOT_URL + "/order/order_cancel";
    /**
     * The only endpoint under the /file/ prefix.
     */
    public static final String upload = ROOT_URL + "/file/upload";
    public static final String order_delete = ROOT_URL + "/order/order_delete";
    public static final String order_apply_refund = ROOT_URL + "/order/order_apply_refund";
    public static final String order_detail = ROOT_URL + "/order/order_detail";
    /**
     * The double underscore is part of the requested path, not only the field name.
     */
    public static final String evaluate_product__list = ROOT_URL + "/order/evaluate_product__list";
    public static final String add_comment = ROOT_URL + "/order/add_comment";
    public static final String my_collect_list = ROOT_URL + "/collect/my_collect_list";
    public static final String my_coupons = ROOT_URL + "/coupon/my_coupons";
    public static final String add_feedback = ROOT_URL + "/worker/mine/feedback/add";
    public static final String message_page = ROOT_URL + "/mine/message_page";
    public static final String getVersion = ROOT_URL + "/common/get_version";
    /**
     * Same URL as getVersion just above.
     */
    public static final String get_version = ROOT_URL + "/common/get_version";
    public static final String message_list = ROOT_URL + "/mine/message_list";
    /**
     * Address listing, default address, adding and deleting use /worker/mine/address paths, while
     * modify_address uses /mine/modify_address.
     */
    public static final String my_address_list = ROOT_URL + "/worker/mine/address/list/own";
    public static final String my_default_address = ROOT_URL + "/worker/mine/address/list/own/default";
    public static final String get_all_area = ROOT_URL + "/common/get_all_area";
    public static final String add_address = ROOT_URL + "/worker/mine/address/add";
    public static final String qr_code = ROOT_URL + "/worker/mine/qr/code";
    public static final String mine_commission = ROOT_URL + "/worker/mine/commission";
    public static final String invite_users = ROOT_URL + "/worker/mine/invite/users";
    public static final String commission_log = ROOT_URL + "/worker/mine/commission/log";
    public static final String invite_orders = ROOT_URL + "/worker/mine/invite/orders";

    public static final String modify_address = ROOT_URL + "/mine/modify_address";
    public static final String modify_mobile = ROOT_URL + "/mine/modify_mobile";
    /**
     * Password change by old password goes through /user/, unlike the SMS reset under /common/.
     */
    public static final String changePwd = ROOT_URL + "/user/resetPwdByOldPwd";
    public static final String changeMobile = ROOT_URL + "/user/changeMobile";
    /**
     * The agreement is fetched from the generic /common/html/info path.
     */
    public static final String get_agreement = ROOT_URL + "/common/html/info";
    public static final String account_bind_status = ROOT_URL + "/mine/account_bind_status";
    public static final String del_address = ROOT_URL + "/worker/mine/address/own/del";
    public static final String message_detail = ROOT_URL + "/mine/message_detail";
}
