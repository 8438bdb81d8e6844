/*
 * Shows a purchase popup for one pet-shop item: its image, name, effects and price, and a quantity
 * picker. The user's coin balance decides how many units can be picked and whether the buy button
 * is enabled. On buy, it passes the item id, the quantity and whether the item is in category 1 to
 * the buyGoods callback. onCreate wires the listeners and fills the views. refresh swaps in a new
 * item and balance, resets the quantity and fills the views again, so one dialog can be reused.
 */
package app.pet.handle

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.common.EventTracker
import app.common.ImageLoader
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.PetGoodsBean
import com.solnevik.icloser.view.AmountView
import kotlin.math.roundToInt

class PetGoodsPayDialog(
    val ctx: Context,
    petGoodsBean: PetGoodsBean,
    coin: Int,
    val buyGoods: (Int, Int, Boolean) -> Unit
) : TransparentStatusDialog(ctx) {

    private var petGoodsBean:PetGoodsBean = petGoodsBean

    private var coinCount:Int = coin

    /**
     * Call only after the dialog has been created, because it looks up views that exist only once
     * onCreate has set the content view.
     */
    fun refresh(petGoodsBean: PetGoodsBean,coin:Int){
        this.petGoodsBean = petGoodsBean
        this.coinCount = coin
        findViewById<AmountView>(R.id.am_view).reset()
        bindViews()
    }

    private fun submitPurchase() {
        // Nothing is bought when the item has no id or the picked quantity is zero or less.
        val goodsId = petGoodsBean.id?.toInt() ?: return
        val amount = findViewById<AmountView>(R.id.am_view).amount
        if (amount > 0)
            // The flag is true for category 1, which is also the category whose quantity bindViews
            // locks.
            buyGoods(goodsId,amount,petGoodsBean.category_id?.toInt()==1)
    }

    private fun bindViews(){
        petGoodsBean.img?.also {
            ImageLoader.loadImage(findViewById(R.id.iv_goods_image), it)
        }
        findViewById<TextView>(R.id.tv_goods_name).run {
            text = petGoodsBean.name
        }
        petGoodsBean.endecode_effect?.effects?.also {
            val sb = StringBuilder()
            it.forEach {
                // Each effect becomes a plus sign, its value and the label that effectsMap holds
                // for its column, with tabs between entries.
                sb.append("+${it.value}${PetHandleHelper.instance.effectsMap[it.column]}\t\t\t\t")
            }
            findViewById<TextView>(R.id.tv_effects).run {
                text = sb
            }
        }
        petGoodsBean.price?.toInt()?.also {
            findViewById<TextView>(R.id.tv_coin).run {
                text = it.toString()
                if( it != 0 )
                    // The quantity cap is the balance divided by the price, using integer
                    // division: 250 coins at price 100 gives a cap of 2. A price of 0 skips the
                    // cap, which also avoids dividing by zero.
                    this@PetGoodsPayDialog.findViewById<AmountView>(R.id.am_view).setMaxAmount(coinCount/it)
                // When a single unit costs more than the balance, the notice shows the shortfall,
                // and the buy button is disabled and dimmed.
                if( it > coinCount ){
                    this@PetGoodsPayDialog.findViewById<TextView>(R.id.tv_notice).run {
                        visibility = View.VISIBLE
                        text = "还差${it - coinCount}金币，快和另一半去赚金币吧"
                    }
                    this@PetGoodsPayDialog.findViewById<View>(R.id.btn_buy).run {
                        isEnabled = false
                        alpha = 0.6f
                    }
                    // Inside this run block, alpha belongs to the price text, so the price is
                    // dimmed too.
                    alpha = 0.6f
                } else {
                    this@PetGoodsPayDialog.findViewById<TextView>(R.id.tv_notice).run {
                        visibility = View.INVISIBLE
                    }
                }
            }
        }

        petGoodsBean.category_id?.toInt()?.also {
            // Items in category 1 have a fixed quantity. Other categories can be changed.
            findViewById<AmountView>(R.id.am_view).setAmountChangeable(it != 1)
        }
    }

    private fun bindListeners(){
        findViewById<View>(R.id.btn_buy).setOnClickListener {
            EventTracker.onEvent("PetMall.PayPopup.CK")
            submitPurchase()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The type is "2" when the chosen total exceeds the balance, otherwise "1". For
            // example, 3 units at price 100 with 250 coins gives 300 − 250 = 50, so the type is
            // "2".
            EventTracker.onEvent(" PetMall.PayPopup.OFF",
                "type", ((findViewById<AmountView>(R.id.am_view).amount) * (petGoodsBean.price?.toInt()?:0) - coinCount).run {  if( this > 0 ) "2" else "1" }
            )
            dismiss()
        }

        // On each quantity change, the price text shows the total cost. The buy button is enabled
        // only when the quantity is above zero and the total fits the balance: 2 units at price
        // 100 with 250 coins stays enabled, and 3 units disables it.
        findViewById<AmountView>(R.id.am_view).setOnAmountChangeListener {
            val amount = findViewById<AmountView>(R.id.am_view).amount
            val total = amount * petGoodsBean.price!!.toInt()
            findViewById<TextView>(R.id.tv_coin).run tvCoin@{
                text = total.toString()

                if( amount > 0 ){
                    this@PetGoodsPayDialog.findViewById<View>(R.id.btn_buy).run {
                        alpha = 1.0f
                        this@tvCoin.alpha = 1.0f
                        isEnabled = true
                        if (total > coinCount) {
                            isEnabled = false
                            alpha = 0.6f
                            this@tvCoin.alpha = 0.6f
                        }
                    }
                } else {
                    this@PetGoodsPayDialog.findViewById<View>(R.id.btn_buy).run {
                        alpha = 0.6f
                        this@tvCoin.alpha = 0.6f
                        isEnabled = false
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_pet_goods);

        bindListeners()
        bindViews()
    }

    override fun onStart() {
        super.onStart()

        window?.run {
            val dlp = attributes
            val wm = this@PetGoodsPayDialog.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            val screenWidth = display.width
            // The dialog width is 84.8% of the screen width, rounded, so a 1080-pixel screen gives
            // 916.
            dlp.width = (screenWidth * 0.848f).roundToInt()
            dlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            dlp.gravity = Gravity.CENTER
            dlp.dimAmount = 0.6f
        }
    }

    override fun show() {
        super.show()

        // The impression event is logged after the dialog is shown.
        EventTracker.onEvent("PetMall.PayPopup.IM")
    }
}
