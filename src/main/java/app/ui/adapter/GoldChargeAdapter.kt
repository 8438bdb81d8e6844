/*
 * Binds one gold-coin recharge option to its list item view: the coin icon, optional top and
 * bottom tag images, the coin count, the price and an optional bonus label. Each optional part is
 * shown only when its field carries something and hidden otherwise, and every item uses the single
 * layout returned by getLayoutId.
 */
package app.ui.adapter

import androidx.core.content.res.ResourcesCompat
import app.common.hide
import app.common.load
import app.common.show
import app.common.span.SpanBuilder
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.GoldChargeListBean
import kotlinx.android.synthetic.main.item_gold_charge_list.view.*

/**
 * 金币充值列表的适配器
 */
class GoldChargeAdapter() : BaseAdapter2<GoldChargeListBean>() {
    override fun convert(vh: BaseViewHolder, data: GoldChargeListBean) {
        with(vh) {
            itemView.apply {
                iv_coin_image.load(data.icon)
                // Both branches set visibility explicitly, so the tag's state never depends on
                // what this item view displayed before; a null or empty tag hides it.
                if (data.tag.isNullOrEmpty()) {
                    iv_coin_top_tag.hide()
                } else {
                    iv_coin_top_tag.show()
                    iv_coin_top_tag.load(data?.tag)
                }
                if (data.saleImage.isNullOrEmpty()) {
                    iv_coin_bottom_tag.hide()
                } else {
                    iv_coin_bottom_tag.show()
                    iv_coin_bottom_tag.load(data.saleImage)
                }

                tv_coin.text = data.coin.toString()//金币数量
                tv_money.text = "￥${data.money / 100}"//价格，分转元
                // Only a positive bonus shows the label; zero or a negative extra hides it.
                if (data.extra > 0) {//充x 送x金币
                    tv_send_coin.show()
                    // The label is a span of two pieces: the 送 character in one font and the bonus
                    // number in a bold digit font, each loaded from resources with the holder's
                    // context.
                    tv_send_coin.text = SpanBuilder().append("送", typeface = ResourcesCompat.getFont(vh.context, com.solnevik.im.R.font.child_typeface))
                        .append(data.extra.toString(), typeface = ResourcesCompat.getFont(vh.context, com.solnevik.im.R.font.din_alternate_bold))
                        .build()
                } else {
                    tv_send_coin.hide()
                }
            }
        }
    }

    override fun getLayoutId(viewType: Int) = R.layout.item_gold_charge_list

}
