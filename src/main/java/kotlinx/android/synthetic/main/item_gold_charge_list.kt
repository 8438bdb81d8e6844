package kotlinx.android.synthetic.main.item_gold_charge_list.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.icloser.R

/**
 * Resolved under the receiver view on every read. Call it on the item root inflated from this
 * layout.
 */
val View.iv_coin_image: ImageView get() = findViewById(R.id.iv_coin_image)
val View.iv_coin_top_tag: ImageView get() = findViewById(R.id.iv_coin_top_tag)
val View.iv_coin_bottom_tag: ImageView get() = findViewById(R.id.iv_coin_bottom_tag)
val View.tv_coin: TextView get() = findViewById(R.id.tv_coin)
val View.tv_money: TextView get() = findViewById(R.id.tv_money)
val View.tv_send_coin: TextView get() = findViewById(R.id.tv_send_coin)
