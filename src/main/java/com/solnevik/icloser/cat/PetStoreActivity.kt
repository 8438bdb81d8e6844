package com.solnevik.icloser.cat

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.common.UserSession
import app.http.api.ServiceManager
import app.http.repository.Repository
import app.pet.handle.PetGoodsPayDialog
import app.pet.handle.PetStoreRedState
import app.ui.dialog.adapter.BaseAdapter2
import app.ui.dialog.adapter.BaseViewHolder
import app.ui.dialog.adapter.CommonAdapter
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.PetGoodsBean

/** The pet store: the cat's goods for coins, the kind it was opened at first. */
class PetStoreActivity : BaseActivity() {
    private val adapter = CommonAdapter().register(GoodsBinder())
    private var gold = 0
    private var payDialog: PetGoodsPayDialog? = null

    override val getLayoutResId: Int get() = R.layout.activity_pet_store

    override fun initView() {
        // Opening the store clears its red dot.
        PetStoreRedState.instance.setRedShown(false)
        findViewById<RecyclerView>(R.id.rv_pet_store).let {
            it.layoutManager = GridLayoutManager(this, 3)
            it.adapter = adapter
        }
        adapter.setOnItemClickListener { data, _ ->
            val goods = data as PetGoodsBean
            // The dialog gets the balance as of this tap. buy() then refreshes it with the new
            // balance.
            payDialog = PetGoodsPayDialog(this, goods, gold) { goodsId, amount, isTreatment -> buy(goods, goodsId, amount, isTreatment) }
            payDialog?.show()
        }
    }

    override fun initData() {
        val bean = UserSession.getMainBean() ?: return
        // A missing extra gives "0". It is compared as text with each goods' category_id.
        val shopId = intent.getIntExtra(EXTRA_SHOP_ID, 0).toString()
        CoroutineLauncher.launch(lifecycleScope, { Repository.getPetStoreList(bean.userId ?: "", bean.pairId.toString(), 1) }, {
            // A non-200 status shows the server's message and leaves the list as it was.
            if (it.status != 200) return@launch ToastUtil.show(it.msg)
            showGold(it.data?.gold ?: 0)
            // Sorting by a Boolean descending puts the goods of the opened kind first. The sort is
            // stable, so each group keeps the server's order.
            adapter.setData(it.data?.list.orEmpty().sortedByDescending { goods -> goods.category_id == shopId })
        }, { ToastUtil.show(it.message) })
    }

    private fun buy(goods: PetGoodsBean, goodsId: Int, amount: Int, isTreatment: Boolean) {
        CoroutineLauncher.launch(lifecycleScope, { Repository.unwrapData(ServiceManager.api.buyPetGoods(goodsId, amount, isTreatment)) }, {
            // A null result keeps the old balance.
            showGold(it ?: gold)
            // The session must get the balance only after showGold has set it, so these two lines
            // keep this order.
            UserSession.setGold(gold)
            payDialog?.refresh(goods, gold)
            ToastUtil.show(getString(R.string.pet_store_bought))
        }, { ToastUtil.show(it.message) })
    }

    private fun showGold(gold: Int) {
        this.gold = gold
        findViewById<TextView>(R.id.tv_pet_store_gold).text = getString(R.string.pet_store_gold, gold)
    }

    private class GoodsBinder : BaseAdapter2<PetGoodsBean>() {
        override fun getLayoutId(viewType: Int): Int = R.layout.item_pet_store

        override fun convert(vh: BaseViewHolder, data: PetGoodsBean) {
            vh.itemView.findViewById<TextView>(R.id.tv_pet_goods_name).text = data.name
            vh.itemView.findViewById<TextView>(R.id.tv_pet_goods_price).text = vh.context.getString(R.string.pet_store_price, data.price)
        }
    }

    companion object {
        const val EXTRA_SHOP_ID = "shopId"
        const val EXTRA_FROM = "from"
        const val FROM_CAT_HANDLE_DRUG = "cat_handle_drug"

        /**
         * This passes no EXTRA_SHOP_ID, so shopId is "0" and only goods with that category_id go
         * first.
         */
        fun launch(activity: Activity) = activity.startActivity(Intent(activity, PetStoreActivity::class.java))
    }
}
