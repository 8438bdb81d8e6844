/*
 * Shows a non-cancelable, full-width dialog at the bottom of the screen where the user picks a
 * category of pet items and uses one on the pet. onCreate sets the layout, wires the dismiss
 * callback, records an impression, fills the category strip and the goods list, then attaches the
 * click handlers. Choosing a category asks the type adapter for that category's goods. Tapping an
 * item goes through GoodsItemListener, which may ask for confirmation before useGoods calls
 * PetHandleHelper.feed. On success, useGoods updates mood or satiety, item counts, both item lists
 * and the pet motion. currentType, currentMood and currentSatiety are shared between the dialog
 * and the listener.
 */
package app.pet.handle

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.common.ActivityHolder
import timber.log.Timber
import app.common.EventTracker
import app.common.ToastUtil
import app.ui.adapter.GoodsAdapter
import app.ui.adapter.PetTypeAdapter
import app.ui.adapter.PetTypeAdapter.TypeSelectListener
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.bean.PetHandleGoodsBean
import com.solnevik.icloser.bean.PetHandleGoodsItemsBean
import com.solnevik.icloser.cat.PetStoreActivity

/**
 * type picks the category shown first. currentMood and currentSatiety count as full at 1000 or
 * more, which makes the listener ask for confirmation before using an item.
 */
class PetHandleDialog(
    private val ctx: Context,
    private val mPetGoodsBean: List<PetHandleGoodsBean>,
    private val type: Int,
    private var currentMood: Int,         //心情值
    private var currentSatiety: Int       //饱腹值
) : TransparentStatusDialog(ctx, cancelable = false) {

    /**
     * Highlights the initial type and also supplies the goods of a selected category through
     * loadGoods.
     */
    private val mTypeAdapter = PetTypeAdapter(type)
    private val mGoodsAdapter = GoodsAdapter()
    /**
     * Starts at the constructor type and changes on each tab selection. The store-click tracking
     * and GoodsItemListener read it to decide which event and which use rule apply.
     */
    private var currentType = type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the init calls below, since they all look up views from this layout.
        setContentView(R.layout.dialog_cat_handle)
        // Only a MainActivity context is notified; any other context gets no callback.
        setOnDismissListener {
            (ctx as? MainActivity)?.onPetHandleDialogDismiss()
        }
        // Uses the constructor type, so the impression always reflects the category the dialog
        // opened with.
        trackShowImpression()
        initMenu()
        initGoodsList()
        bindListeners()
    }

    private fun initMenu() {
        findViewById<RecyclerView>(R.id.rv_menu).run {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            mTypeAdapter.addData(mPetGoodsBean)
            adapter = mTypeAdapter
        }
    }

    private fun initGoodsList() {
        findViewById<RecyclerView>(R.id.rv_goods).run {
            (itemAnimator)?.let {
                it.addDuration = 0
                it.changeDuration = 0
                it.removeDuration = 0
                it.moveDuration = 0
                (it as SimpleItemAnimator).supportsChangeAnimations = false
            }

            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            //加载当前分类的道具
            val firstHandleGoodsBean = mPetGoodsBean.filter { it.type == type }
            if (firstHandleGoodsBean.isNotEmpty()) {
                if (!firstHandleGoodsBean[0].items.isNullOrEmpty()) {
                    mGoodsAdapter.addData(firstHandleGoodsBean[0].items!!)
                    this@PetHandleDialog.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.INVISIBLE
                } else {
                    this@PetHandleDialog.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    // The empty event is sent only when the category exists but has no items. A
                    // missing category shows the panel silently.
                    trackEmptyByType(type)
                }
            } else {
                this@PetHandleDialog.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            }
            adapter = mGoodsAdapter
        }
    }

    /**
     * Runs on every start, so the size and position are set again each time the dialog is shown.
     */
    override fun onStart() {
        super.onStart()
        //宽度铺满屏幕，底部显示
        window?.let {
            val params = it.attributes
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            params.width = display.width
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            // A dim of 0 leaves the screen behind the dialog undarkened.
            params.dimAmount = 0f
        }
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.tv_go_store).setOnClickListener {
            // With no current activity the tap does nothing, and the dialog stays open.
            ActivityHolder.currentActivity()?.let {
                PetStoreActivity.launch(it)
                // Uses currentType, so after switching to the type-3 tab the event recorded is the
                // plaything one.
                trackMallClickByType(currentType)
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        mTypeAdapter.setTypeSelectListener(object : TypeSelectListener {
            override fun onTypeSelected(
                position: Int, mPetTypeBean: PetHandleGoodsBean,
                Holder: RecyclerView.ViewHolder
            ) {
                // A category bean with a null type throws here.
                val type = mPetTypeBean.type!!
                currentType = type
                // Tab clicks are tracked only for categories other than 4; the drug event is sent
                // when a drug is actually used.
                if (type != 4) {
                    trackTabByType(type)
                }
                mTypeAdapter.loadGoods(type) {
                    if (it.isNotEmpty()) {
                        mGoodsAdapter.addData(it)
                        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.INVISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                        trackEmptyByType(type)
                    }
                }
            }
        })

        //空状态视图吞掉点击
        findViewById<LinearLayout>(R.id.ll_empty).setOnClickListener { }
        // The nested listener keeps this dialog so it can read its state and call useGoods.
        mGoodsAdapter.setListener(GoodsItemListener(this@PetHandleDialog))
    }

    /**
     * Both flags are set only after the user confirms a "full" prompt. On success they pin the
     * matching value at 1000, so the next tap prompts again. errorCb is empty, so a failed call
     * leaves counts, lists and values as they were.
     */
    private fun useGoods(
        itemData: PetHandleGoodsItemsBean,
        position: Int, isSatietyFull: Boolean = false, isMoodFull: Boolean = false
    ) {
        PetHandleHelper.instance.feed(itemData.proptype!!,
            itemData.id!!, resultCb = {
                if (isSatietyFull) {
                    currentSatiety = 1000
                }
                if (isMoodFull) {
                    currentMood = 1000
                }
                val builder = StringBuffer()
                it.effects?.forEach { bean ->
                    builder.append(
                        (if (bean.value > 0) "+" else "-") + bean.value +
                                PetHandleHelper.instance
                                    .getColumnNames()[bean.column] + "  "
                    )
                }
                val msg = if (builder.length >= 2) builder.substring(0, builder.length - 2) else builder.toString()
                ToastUtil.show(msg)
                if ((itemData.num ?: 0) > 0) {
                    // The count is lowered locally after a successful use, for example 2 becomes
                    // 1, and only that row is redrawn.
                    itemData.num = itemData.num!! - 1
                    mGoodsAdapter.notifyItemChanged(position)
                }
                if ((itemData.num ?: 0) <= 0) {
                    //位置已不在列表中时不再处理
                    if (position >= mGoodsAdapter.data.size) {
                        // Leaves the callback altogether, so the empty-panel check and the pet
                        // motion below are skipped when the position is out of range.
                        return@feed
                    }
                    //数量为0时，同时从分类数据中移除该道具
                    mPetGoodsBean.filter { bean -> bean.type == itemData.proptype }
                        .let { items ->
                            if (items.isNotEmpty()) {
                                // Also removes the item from the category data held by the dialog,
                                // so mPetGoodsBean stays in step with the adapter. The range check
                                // avoids an index error when that list is shorter.
                                if (position < items[0].items!!.size) {
                                    items[0].items!!.removeAt(position)
                                }
                            }
                        }
                    mGoodsAdapter.data.removeAt(position)
                    // A full redraw is used because the removal shifts the positions of every
                    // later row.
                    mGoodsAdapter.notifyDataSetChanged()
                }
                if (mGoodsAdapter.data.isEmpty()) {
                    // Tracks by the item's own proptype rather than currentType.
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    trackEmptyByType(itemData.proptype!!)
                }
                //展示宠物动作
                val motion = when (itemData.proptype) {
                    2 -> 9
                    3 -> 10
                    4 -> 11
                    else -> 7
                }
                PetState.instance.setPetMotion(motion)
            }, errorCb = {
                //失败时不做处理
            })
    }

    /**
     * Types other than 2, 3 and 4 send no event. The same holds for the two trackers below.
     */
    private fun trackMallClickByType(type: Int) {
        when (type) {
            2 -> EventTracker.onEvent("Pet.Feed.PetMall.CK")
            3 -> EventTracker.onEvent("Pet.Plaything.PetMall.CK")
            4 -> EventTracker.onEvent("Pet.Drug.PetMall.CK")
        }
    }

    private fun trackGoodsClickByType(type: Int, goodsName: String) {
        when (type) {
            2 -> EventTracker.onEvent("Pet.Feed.Goods.CK", "goods", goodsName)
            3 -> EventTracker.onEvent("Pet.Plaything.Goods.CK", "goods", goodsName)
            4 -> EventTracker.onEvent("Pet.Drug.CK", "goods", goodsName)
        }
    }

    private fun trackEmptyByType(type: Int) {
        when (type) {
            2 -> EventTracker.onEvent("Pet.Feed.Nothing.IM")
            3 -> EventTracker.onEvent("Pet.Plaything.Nothing.IM")
            4 -> EventTracker.onEvent("Pet.Drug.Nothing.IM")
        }
    }

    private fun trackShowImpression() {
        when (type) {
            2 -> EventTracker.onEvent("Pet.Feed.IM")
            3 -> EventTracker.onEvent("Pet.Plaything.IM")
            4 -> EventTracker.onEvent("Pet.Drug.IM")
        }
    }

    /**
     * Only types 2 and 3 have tab events.
     */
    private fun trackTabByType(type: Int) {
        when (type) {
            2 -> EventTracker.onEvent("Pet.Feed.Tab.CK")
            3 -> EventTracker.onEvent("Pet.Plaything.Tab.CK")
        }
    }

    /**
     * Decides, per item tap, whether to use the item at once, ask first, or redirect, based on the
     * dialog's currentType.
     */
    class GoodsItemListener(private val dialog: PetHandleDialog) :
        GoodsAdapter.DataListener<PetHandleGoodsItemsBean> {

        override fun onItemSelected(
            position: Int,
            itemData: PetHandleGoodsItemsBean,
            holder: RecyclerView.ViewHolder
        ) {
            if (itemData.num ?: 0 <= 0) {
                ToastUtil.show("道具不够,请先兑换！")
                return
            }
            Timber.i("「HandlePet」choosed:${itemData.name}")
            // The branch follows the selected tab, not the item's proptype, and any other type
            // does nothing.
            when (dialog.currentType) {
                2 -> {
                    dialog.trackGoodsClickByType(dialog.currentType, itemData.name ?: "")
                    // The timestamp is set at tap time, before any prompt or server result, so it
                    // is set even if the user cancels.
                    PetState.instance.lastFullSatiety = System.currentTimeMillis()
                    // At 1000 or more satiety the user must confirm. Confirming uses the item with
                    // isSatietyFull, which keeps satiety pinned at 1000.
                    if (dialog.currentSatiety >= 1000) {
                        //饱腹值满提示
                        showOptionDialog(dialog.ctx,
                            DialogOption(
                                title = dialog.ctx.getString(R.string.pet_handle_satiety_full_title),
                                subTitle = dialog.ctx.getString(R.string.pet_handle_satiety_full_subtitle),
                                cancelTitle = dialog.ctx.getString(R.string.pet_handle_satiety_full_cancel),
                                confirmTitle = dialog.ctx.getString(R.string.pet_handle_satiety_full_confirm)
                            ), {
                                dialog.useGoods(itemData, position, isSatietyFull = true)
                            })
                    } else {
                        dialog.useGoods(itemData, position)
                    }
                }
                3 -> {
                    dialog.trackGoodsClickByType(dialog.currentType, itemData.name ?: "")
                    // Mirrors the satiety branch with mood and isMoodFull.
                    if (dialog.currentMood >= 1000) {
                        //心情值满提示
                        showOptionDialog(dialog.ctx,
                            DialogOption(
                                title = dialog.ctx.getString(R.string.pet_handle_mood_full_title),
                                subTitle = dialog.ctx.getString(R.string.pet_handle_mood_full_subtitle),
                                cancelTitle = dialog.ctx.getString(R.string.pet_handle_mood_full_cancel),
                                confirmTitle = dialog.ctx.getString(R.string.pet_handle_mood_full_confirm)
                            ), {
                                dialog.useGoods(itemData, position, isMoodFull = true)
                            })
                    } else {
                        dialog.useGoods(itemData, position)
                    }
                }
                4 -> {
                    // The dialog is dismissed before either path, so the hospital prompt and the
                    // drug use happen after it closes.
                    dialog.dismiss()
                    // The drug is used only when sickness reaches PetState.MIN_VALUE_SICK_BUTTON.
                    // Below that, the user is offered the hospital page instead.
                    if (PetState.instance.sick >= PetState.MIN_VALUE_SICK_BUTTON) {
                        EventTracker.onEvent("Pet.Drug.Tab.CK")
                        dialog.useGoods(itemData, position)
                    } else {
                        showOptionDialog(dialog.ctx,
                            DialogOption(
                                title = dialog.ctx.getString(R.string.pet_hospital_title),
                                subTitle = dialog.ctx.getString(R.string.pet_hospital_sub_title),
                                cancelTitle = dialog.ctx.getString(R.string.pet_hospital_cancel),
                                confirmTitle = dialog.ctx.getString(R.string.pet_hospital_confirm)
                            ), {
                                EventTracker.onEvent("Pet.Hospital.PetDrugDialog.Tab.CK")
                                // Opens the hospital page for PetManager.hospitalShopId, passing
                                // the drug-from-handle source constant.
                                dialog.ctx.startActivity(getHospitalBannerIntent(dialog.ctx, PetManager.hospitalShopId, PetStoreActivity.FROM_CAT_HANDLE_DRUG))
                            }, {
                                // Closing the prompt only records an event; no item is used.
                                EventTracker.onEvent("Pet.Hospital.PetDrugDialog.Close.CK")
                            })
                    }
                }
            }
        }
    }
}
