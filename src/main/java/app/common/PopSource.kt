package app.common

/**
 * 自定义推送弹窗来源定义枚举
 */
enum class PopSource(val source:String){
    /**
     * 红包弹窗
     */
    HOME_RED_PACKET_POP("首页红包弹窗"),

    /**
     * 首页浮窗广告
     */
    HOME_POP_AD("首页浮窗广告"),
    /**
     * 公告栏banner
     */
    BULLETIN_BOARD_BANNER("公告栏banner"),

    /**
     * 轨迹引导弹窗
     */
    TRACK_LEAD_POP("轨迹引导弹窗"),


    //家具 装扮商城 浮窗 引导相关
    /**
     * 浮窗广告
     */
    SHOP_AD_POP("家具商城浮窗广告"),
    /**
     * 浮窗会员商品
     */
    SHOP_VIP_POP("家具商城会员商品引导弹窗"),
    /**
     * 装扮商城浮窗广告
     */
    DRESS_SHOP_AD_POP("装扮商城浮窗广告"),

    /**
     * 装扮 会员引导
     */
    DRESS_SHOP_VIP_POP("装扮商城会员商品引导弹窗"),

    /**
     * 个人中心
     */
    PERSON_CENTER("个人中心"),

    /**
     * 查看登录引导弹窗
     */
    LOG_IN_CHECK_POP("查看登录引导弹窗"),

    /**
     * 匹配页数据回复弹窗
     */
    RECOVER_DATA_POP("匹配页数据回复弹窗"),

    /**
     * 过期弹窗
     */
    VIP_OVERDUE_POP("过期弹窗"),

    /**
     * 聊天备份恢复页
     */
    CHAT_BACKUP_RESTORE("聊天备份恢复页"),

    /**
     * 任务页会员签到翻倍
     */
    VIP_SIGN_DOUBLE("任务页会员签到翻倍"),

    /**
     * 定制开屏 引导弹窗
     */
    CUSTOMIZE_TRAIL_POP("定制开屏引导弹窗"),

    /**
     *日记引导
     */
    DIARY_LEAD_POP("日记引导弹窗"),

    /**
     * 默契挑战引导弹窗
     */
    CHALLENGES_LEAD_POP("默契挑战引导弹窗"),

    /**
     *甜言蜜语 补卡
     */
    CHAT_RETROACTIVE_POP("甜言蜜语补卡引导弹窗"),

    /**
     * 开屏
     */
    OPEN_VIP_ADD("开屏"),

    /**
     * 挽留红包
     */
    DETAINMENT_RED_PACKET("挽留红包"),

    /**
     * Fallback with an empty source label, for callers that have no defined pop source.
     */
    EMPTY_SOURCE("")
}
