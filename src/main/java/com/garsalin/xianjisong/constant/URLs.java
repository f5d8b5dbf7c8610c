/*
 * Defines the full HTTP addresses of the shop API; every field other than BASEURL is BASEURL
 * followed by a path under /shopapi/index.php/. Each field is a static final String set from a
 * constant expression, so the concatenation is done at compile time and the finished text is
 * inlined into classes that read it; editing BASEURL reaches those classes only after they are
 * recompiled. The /shopapi/index.php/ prefix is typed out in each string rather than held in a
 * constant of its own, so changing it means editing every field. A few addresses end in a question
 * mark, ready for a query string.
 */
package com.garsalin.xianjisong.constant;

public class URLs {
/**
 * Holds scheme and host with no trailing slash, and every path below starts with one, so joining
 * them gives a single separator: BASEURL + "/shopapi/index.php/user/login" becomes BASEURL's text
 * followed directly by /shopapi/index.php/user/login.
 */
public static final String BASEURL = "https://shop-api.example";

    /**
     * Path segments differ in capitalization from one constant to another (comment, Goods,
     * Exchange_goods, Account). Each string is sent exactly as written, so keep the case when
     * moving or renaming a field.
     */
    public static final String PING_JIA_GOODS=BASEURL + "/shopapi/index.php/comment/order_comment_detail";
    public static final String HOME_TOWN_SHIP=BASEURL + "/shopapi/index.php/first/get_area_information";//首页地区所有的
    /**
     * The trailing question mark means a caller should append only key=value pairs. For example,
     * GOODS_PARAM + "a=1" gives .../Goods/goods_param?a=1, while appending another question mark
     * would place it inside the query.
     */
    public static final String GOODS_PARAM=BASEURL + "/shopapi/index.php/Goods/goods_param?";//规格
    public static final String GOODS_CONTENT=BASEURL + "/shopapi/index.php/Goods/goods_desc?";//商品内容
    public static final String GOODS_JDETAIL=BASEURL + "/shopapi/index.php/Exchange_goods/exchange_goodsDetail";//积分详情
    public static final String TO_PAY_ORDER=BASEURL + "/shopapi/index.php/payment/pay";//支付


    /**
     * Uses lowercase exchange_goods, while JI_FEN_SHOP and GOODS_JDETAIL use Exchange_goods. The
     * two spellings are distinct strings, so a shared prefix cannot be factored out without
     * changing some of them.
     */
    public static final String BUY_JIFEN_GOODS=BASEURL + "/shopapi/index.php/exchange_goods/buy";//购买积分入口

    public static final String CHU_ZHI_KA=BASEURL + "/shopapi/index.php/Valuecard/getValuecardlog";
    public static final String BACK_GOODS_REASON=BASEURL + "/shopapi/index.php/back/back_repair_detail";

    public static  final String CREATE_ORDER_JIFEN=BASEURL + "/shopapi/index.php/exchange_goods/create_order";//提交创建订单

    public static final String JI_FEN_SHOP=BASEURL + "/shopapi/index.php/Exchange_goods/exchange_goodsList?";

    public static final String CREATE_ORDER_PIN=BASEURL + "/shopapi/index.php/pintuan/pintuan_buy";//拼团立即购买

    public static final String DELIVERY_COMMITE=BASEURL + "/shopapi/index.php/back/back_delivery_add";//提交售后申请

    public static final String GOODS_BACK_SUMITE=BASEURL + "/shopapi/index.php/back/back_goods_add";


    public static final String PINTUAN_SHARE=BASEURL + "/shopapi/index.php/User_pintuan/share";
    public static final String OREDER_BACK_SUMITE=BASEURL + "/shopapi/index.php/back/back_order_add";

    /**
     * Holds the same string as TUI_GOODS_REASON, back/back_goods_detail. Editing one leaves the
     * other pointing at the old path.
     */
    public static final String USER_BACK_INFO=BASEURL + "/shopapi/index.php/back/back_goods_detail";

    public static  final String CANCEL_BACK_ORDER=BASEURL + "/shopapi/index.php/back/cancel_back_order";//取消申请
    public static final String BUSINESS_FINISH=BASEURL + "/shopapi/index.php/User_team/business_finish";//业绩达成
    public static final String RECOMMEND=BASEURL + "/shopapi/index.php/User_team/user_recommend";//我的推荐列表
    public static final String ORDER_BACK_LIST=BASEURL + "/shopapi/index.php/back/back_list";//售后列表
    public static final String JIFEN=BASEURL + "/shopapi/index.php/Account/getPayPoints";
    public static final String GUI_ZE=BASEURL + "/shopapi/index.php/User_team/business_reward";
    public static final String GIFT_LIST=BASEURL + "/shopapi/index.php/User_vip_gift/gift_purchase";
    public static final String GIFT_INFO=BASEURL + "/shopapi/index.php/User_vip_gift/gift_info";
    public static final String GIFT_BUY=BASEURL + "/shopapi/index.php/User_vip_gift/gift_buy";
    public static final String TEAM_LIST=BASEURL + "/shopapi/index.php/User_team/my_team_detail";
    /**
     * Not the same endpoint as TO_PAY_ORDER, which targets payment/pay; this one is
     * User_grade/pay. Pick the constant by its path rather than by its name.
     */
    public static final String TO_PAY=BASEURL + "/shopapi/index.php/User_grade/pay";
    public static  final String BUY_CENTER=BASEURL + "/shopapi/index.php/User_grade/business_center";
    public static final String TEAM_ORDER_LIST=BASEURL + "/shopapi/index.php/User_team/team_order";
    public static final String TEAM_PERSON_ORDER_LIST=BASEURL + "/shopapi/index.php/User_team/userOrderList";

    /**
     * Uses back/back_order_detail, while TUI_GOODS_REASON and USER_BACK_INFO use
     * back/back_goods_detail. The order and goods variants are separate paths.
     */
    public static final String TUI_ORDER_REASON=BASEURL + "/shopapi/index.php/back/back_order_detail";
    //地区的处理
    public static final String SELECT_ADDRESS=BASEURL + "/shopapi/index.php/User_address/select_area";

    //用户权益说明书
    public static final String SET_ACTICLE=BASEURL + "/shopapi/index.php/user/setting_article";
    //新闻资讯
    public static final String NEW_LIST=BASEURL + "/shopapi/index.php/app_news/index";
    //新闻资讯详情
    public static final String NEW_DETAIL=BASEURL + "/shopapi/index.php/app_news/news_info";

    //线下自提点列表
    public static final String PICK_UP_LIST=BASEURL + "/shopapi/index.php/Pickup/pickup_list";
    public static final String TOPIC_GOODS_LIST=BASEURL + "/shopapi/index.php/topic/topic_goods_list";
    //三级返利订单
    public static final String THREE_LIST=BASEURL + "/shopapi/index.php/User_three_rebate/user_rebate_order";
    ///用户的物流信息
    public static final String WULIU=BASEURL + "/shopapi/index.php/order/order_delivery";
    //商品的评论列表
    public static final String PING_JIA=BASEURL + "/shopapi/index.php/Goods/goods_comment";
    //提现列表
    public static final String TIXIAN_LIST=BASEURL + "/shopapi/index.php/Account/getWithdrawLog";
    //申请新增地址
    public static final String ADDRESS_ADD=BASEURL + "/shopapi/index.php/User_address/address_insert";
    //申请修改地址
    public static final String ADDRESS_UPDATE=BASEURL + "/shopapi/index.php/User_address/address_update";

    //申请选择收货地址
    public static final String ADDRESS_SELECT=BASEURL + "/shopapi/index.php/User_address/address_default";

    //申请删除收货地址
    public static final String ADDRESS_DEL=BASEURL + "/shopapi/index.php/User_address/address_del";

    /**
     * Pairs with SHOP_ADD and COLLECT_SHOP, which use the same Collect segment, while DEL_GOODS,
     * GOODS_ADD and COLLECT_GOODS cover goods. Only the Supplier part of the action name
     * (delCollectSupplier versus delCollect) separates the two groups, so a typo there silently
     * swaps them.
     */
    public static final String DEL_SHOP=BASEURL + "/shopapi/index.php/Collect/delCollectSupplier";
    //申请删除商品
    public static final String DEL_GOODS=BASEURL + "/shopapi/index.php/Collect/delCollect";
    //申请取消提现
    public static final String TIXIAN_CANCLE=BASEURL + "/shopapi/index.php/account/cancelWithdraw";
    //消息
    public static final String MESSAGE_INFO=BASEURL + "/shopapi/index.php/message/system_message_info";
    //消息确定删除
    public static final String MESSAGE_DEL=BASEURL + "/shopapi/index.php/message/del_system_message";
    //消息
    public static final String MESSAGE_LIST=BASEURL + "/shopapi/index.php/message/system_message_list";
    public static final String PAY_LIST=BASEURL + "/shopapi/index.php/payment/get_enable_payment";
    //分销商品详情列表
    public static final String GOODS_LIST_SHOP=BASEURL + "/shopapi/index.php/Goods_category/supplier_goods_list";
    public static final String SHOP_ADD=BASEURL + "/shopapi/index.php/Collect/addCollectSupplier";
    //商品添加收藏
    public static final String GOODS_ADD=BASEURL + "/shopapi/index.php/Collect/addCollect";
    //商品收藏列表
    public static final String COLLECT_GOODS=BASEURL + "/shopapi/index.php/Collect/getCollectList";
    /**
     * Sits under User_pintuan, as MINE_PINTUAN_LIST and PINTUAN_SHARE do, whereas PINTUAN_GOODS,
     * PINTUAN_LIST and the other addresses here use the lowercase pintuan segment. These are
     * separate paths, not aliases.
     */
    public static final String PINTUAN_DETAIL=BASEURL + "/shopapi/index.php/User_pintuan/info";
    public static final String PINTUAN_TEAM_LIST=BASEURL + "/shopapi/index.php/pintuan/team_list";
    //商品取消订单
    public static final String ORDER_CANCLE=BASEURL + "/shopapi/index.php/order/cancel_order";
    //提交订单地址修改
    public static final String ORDER_CONFIRM_ADDRESS=BASEURL + "/shopapi/index.php/buy/change_address";
    //提交订单地址修改
    public static final String ORDER_CONFIRM_ADDRESS_PIN=BASEURL + "/shopapi/index.php/pintuan/pintuan_change_address";
    public static final String PINTUAN_GOODS=BASEURL + "/shopapi/index.php/pintuan/pintuan_info";
    //商品的购买
    public static final String ORDER_CONFIRM=BASEURL + "/shopapi/index.php/buy/confirm_order";
    //商品评价提交
    public static final String ORDER_COMMITE=BASEURL + "/shopapi/index.php/comment/order_comment_add";
    public static final String DELIVERY_LIST=BASEURL + "/shopapi/index.php/back/get_delivery_list";
    public static final String POINT=BASEURL + "/shopapi/index.php/user/login_present_point";

    //商品售后
    public static final String ORDER_BACK=BASEURL + "/shopapi/index.php/back/back_info";
    public static final String PINTUAN_GO=BASEURL + "/shopapi/index.php/pintuan/join_team";
    public static final String COLLECT_SHOP=BASEURL + "/shopapi/index.php/Collect/getCollectSupplierList";

    ///我的长期优惠
    public static final String SHOU_YI=BASEURL + "/shopapi/index.php/User_three_rebate/user_rebate";
    public static final String TI_XIAN_ADD=BASEURL + "/shopapi/index.php/Account/addAccountLog";

    ///客服
    public static final String KE_FU=BASEURL + "/shopapi/index.php/chat/get_chat_url";
    //本月推荐分销
    public static final String RECOMMEND_SUPPLIER=BASEURL + "/shopapi/index.php/user_supplier_recommend/recommend_list";

    //推荐信息好友
    public static final String SHARE_MEMBER=BASEURL + "/shopapi/index.php/user/share_register";
    //退货原因
    public static final String TUI_GOODS_REASON=BASEURL + "/shopapi/index.php/back/back_goods_detail";
    ///商品的确认收货
    public static final String ORDER_SURE=BASEURL + "/shopapi/index.php/order/received";
    //商品列表
    public static final String GOODS_LIST=BASEURL + "/shopapi/index.php/Goods_category/goods_list";

    //商品分享的地址
    public static final String GOODS_SHARE=BASEURL + "/shopapi/index.php/goods/share_goods";
    //提交订单去付款
    public static final String CREATE_ORDER=BASEURL + "/shopapi/index.php/buy/create_order";
    public static final String PINTUAN_GOODS_DESC=BASEURL + "/shopapi/index.php/pintuan/pintuan_goods_desc";
    //验证码校验
    public static final String MESSAGE_VALIDATE=BASEURL + "/shopapi/index.php/user/validate_forget_code";
    //确定订单
    public static final String JIESUAN_PIN=BASEURL + "/shopapi/index.php/pintuan/pintuan_confirm";

    public static final String ADDRESS_LIST=BASEURL + "/shopapi/index.php/User_address/address";
    /**
     * Like GOODS_PARAM, GOODS_CONTENT, JI_FEN_SHOP and GOODS_SUB, this address ends in a question
     * mark. Callers append a query directly, with no extra separator.
     */
    public static final String MINE_MONEY=BASEURL + "/shopapi/index.php/Account/getAccountDetail?";
    public static final String GOODS_SUB=BASEURL + "/shopapi/index.php/Goods_category/goods_sub_category?";
    public static final String USER_INFO=BASEURL + "/shopapi/index.php/user/modify_user_info";
    public static final String FEED_BACK=BASEURL + "/shopapi/index.php/user/feedback";
    //设置支付密码
    public static final String ZHIFU_PWD_SET=BASEURL + "/shopapi/index.php/user_security/open_pay_password";
    //关闭支付密码
    public static final String ZHIFU_PWD_CLOSE=BASEURL + "/shopapi/index.php/user_security/close_pay_password";
    //上传支持密码校验码
    public static final String SEND_MESSAGE_ZHIFU=BASEURL + "/shopapi/index.php/user_security/send_auth_code";
    //抢购商品
    public static final String QIANG=BASEURL + "/shopapi/index.php/Goods_promote/goods_promote";

    /**
     * Targets index/index, not first/index, which HOME_PICTURE uses. Both end in /index, so
     * compare the segment before it.
     */
    public static final String HOME_GOODS=BASEURL + "/shopapi/index.php/index/index";
    //我的团队
    public static final String MINE_TEAM=BASEURL + "/shopapi/index.php/User_team/my_team";
    public static final String PINTUAN_LIST=BASEURL + "/shopapi/index.php/pintuan/pintuan_list";
    public static final String MINE_PINTUAN_LIST=BASEURL + "/shopapi/index.php/User_pintuan/pintuan_list";
    public static final String ORDER_LIST=BASEURL + "/shopapi/index.php/order/order_list";//获取列表
    public static final String ORDER=BASEURL + "/shopapi/index.php/order/order_info";//订单详情
    public static final String SYSTEM_TIME=BASEURL + "/shopapi/index.php/first/server_time";//系统的时间

    //购物车的数量
    public static final String CHANG_NUM=BASEURL + "/shopapi/index.php/Cart/charnum";
    public static final String CAR_LIST=BASEURL + "/shopapi/index.php/Cart/cart_list";
    public static final String ADD_CAR=BASEURL + "/shopapi/index.php/Cart/cart_add";
    public static final String MINE=BASEURL + "/shopapi/index.php/user/user_center";
    public static final String ATTR_SELECT=BASEURL + "/shopapi/index.php/Goods/attrprice";
    public static final String CAR_DEL=BASEURL + "/shopapi/index.php/Cart/cart_del";
    public static final String PICTURE_CLICK=BASEURL + "/shopapi/index.php/first/home_banner_info";

    public static final String RED_JI_LU=BASEURL + "/shopapi/index.php/dividend/dividend_log_list";
    public static final String RED_LAI_YUAN=BASEURL + "/shopapi/index.php/dividend/dividend_from_list";
    public static final String RED_LIST=BASEURL + "/shopapi/index.php/Bonus/getBonusList";
    /**
     * Lowercase supplier here, while SHOP_LIST uses Supplier. The two strings differ in more than
     * the action name.
     */
    public static final String SHOP_DETAL=BASEURL + "/shopapi/index.php/supplier/supplier_info";
    public static final String SHOP_LIST=BASEURL + "/shopapi/index.php/Supplier/supplier_list";
    public static final String TI_XIAN_BEFORE=BASEURL + "/shopapi/index.php/account/withdrawView";
    public static final String VIP_HOME=BASEURL + "/shopapi/index.php/User_grade/grade_buy";

    public static final String USER_LOGIN = BASEURL + "/shopapi/index.php/user/login";//登录地址
    public static final String VERSION = BASEURL + "/shopapi/index.php/first/app_version";

    public static final String HELP_LIST = BASEURL + "/shopapi/index.php/user/help_list";
    /**
     * One of five addresses under the first segment, along with HOME_TOWN_SHIP, SYSTEM_TIME,
     * PICTURE_CLICK and VERSION. Renaming that segment means editing all five strings, since none
     * of them is built from a shared prefix constant.
     */
    public static final String HOME_PICTURE = BASEURL +"/shopapi/index.php/first/index";
    public static final String SEND_MESSAGE = BASEURL +"/shopapi/index.php/user/send_verification_code";//获取短信验证码
    /**
     * Carries the same trailing comment as SEND_MESSAGE but targets user/send_forget_code instead
     * of user/send_verification_code. MESSAGE_VALIDATE checks the code on
     * user/validate_forget_code.
     */
    public static final String SEND_MESSAGE_FORGET = BASEURL +"/shopapi/index.php/user/send_forget_code";//获取短信验证码

    //注册
    public static final String USER_REGISTER = BASEURL +"/shopapi/index.php/user/register";
    //设置新密码
    public static final String PASSWORD_RESET = BASEURL +"/shopapi/index.php/user/reset_password";

    /**
     * Unlike GOODS_PARAM and GOODS_CONTENT, this address has no trailing question mark, so a
     * caller must add its own separator before any query.
     */
    public static final String GOODS_DETAIL = BASEURL +"/shopapi/index.php/Goods/goodsinfo";
    public static final String GOODS_SORT = BASEURL +"/shopapi/index.php/Goods_category/goods_category";

    /**
     * Sits in the same user segment as USER_LOGIN, but its string carries no trailing comment.
     */
    public static final String USER_LOGOUT = BASEURL +"/shopapi/index.php/user/logout";

}
