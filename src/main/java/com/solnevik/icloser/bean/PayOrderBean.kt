package com.solnevik.icloser.bean

import com.google.gson.annotations.SerializedName

/** An order the server made: what WeChat Pay needs, or Alipay's order string. */
class PayOrderBean(val wechat: WechatOrder? = null, val alipay: String? = null) {

    class WechatOrder(
        val appid: String? = null,
        val partnerid: String? = null,
        val prepayid: String? = null,
        @SerializedName("package") val packageValue: String? = null,
        val noncestr: String? = null,
        val timestamp: String? = null,
        val sign: String? = null
    )
}
