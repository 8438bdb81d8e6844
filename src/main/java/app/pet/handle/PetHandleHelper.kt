/*
 * Keeps one shared helper that loads a category's props from the server, shows them in a
 * PetHandleDialog, and sends prop-use operations (play, feed, toy, medicine) to the pet operate
 * endpoint. dispatchEffect is the public entry point. It routes by type to a private wrapper,
 * which calls operate. operate shows an optional loading dialog, builds the request map from
 * UserSession and reports through success and failure callbacks. Success also pushes the returned
 * petstatus into PetState. fetchGoods replaces the shared mCatGoods list, and guide and rank flags
 * are kept in a private SharedPreferences file.
 */
package app.pet.handle

import android.content.Context

import androidx.lifecycle.MutableLiveData

import app.bulletin.LoadingDialog
import app.common.ActivityHolder
import app.common.CoroutineLauncher
import app.common.EventTracker
import app.common.ToastUtil
import app.common.UserSession
import app.http.api.ResponseUtil
import app.http.api.ServiceManager

import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.activity.MainActivity
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.BaseBean
import com.solnevik.icloser.bean.PetHandleBean
import com.solnevik.icloser.bean.PetHandleEffectsBean
import com.solnevik.icloser.bean.PetHandleGoodsBean

import kotlinx.coroutines.GlobalScope

class PetHandleHelper private constructor() {
    /**
     * Cleared and refilled by fetchGoods only when the server returns a non-empty prop list, so an
     * empty or null response keeps the previous contents.
     */
    var mCatGoods: MutableList<PetHandleGoodsBean> = mutableListOf()
    /**
     * Nothing in this file posts a value here, and openPetHandleView returns this same LiveData
     * instance.
     */
    var catHandleViewShow = MutableLiveData<Boolean>()

    /** The cat's prop dialog opened (true) or closed (false): the cat's menu goes away. */
    val openPetHandleView get() = catHandleViewShow
    private var currentProType = 0

    /**
     * The type codes are sent as operatetype, and dispatchEffect and showToast branch on them.
     */
    companion object {
        const val TYPE_PLAY = 1     //玩耍
        const val TYPE_EAT = 2      //喂养
        const val TYPE_TOY = 3      //得到玩具
        const val TYPE_MEDICINE = 4 //打药
        const val SP_NAME = "pet_handler"
        /**
         * Built lazily under a lock, so concurrent first accesses get one helper. Building it
         * reads CloserApp.context, which must already be non-null.
         */
        val instance: PetHandleHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PetHandleHelper()
        }

        const val IS_SHOW_GUIDE_BUBBLE = "is_show_guide_bubble"
    }

    /**
     * Maps effect field keys to display labels, and male, female and intimacy all share one label.
     * getColumnNames returns this map as is.
     */
    var effectsMap: Map<String, String> = mapOf(
        Pair("mood", "心情值"),
        Pair("health", "健康值"),
        Pair("satiety", "饱腹值"),
        Pair("male", "好感度"),
        Pair("female", "好感度"),
        Pair("intimacy", "好感度")
    )

    /**
     * Status 201 is recorded as the eat upper limit and any other failure as abnormal. The failure
     * text is not passed on, so the caller hears nothing on failure.
     */
    private fun feed(propId: Int, dataBack: (PetHandleEffectsBean) -> Unit) {
        operate(TYPE_EAT, propId, true, 0, {
            showToast(TYPE_EAT, "success")
            dataBack.invoke(it)
        }, { msg, code ->
            if (code == 201) {
                showToast(TYPE_EAT, "upper limit")
            } else {
                showToast(TYPE_EAT, "abnormal")
            }
        })
    }

    /**
     * Uses the same pattern as feed, with 203 as the medicine upper-limit status. Here the
     * caller's callback runs before the success event is recorded.
     */
    private fun medicine(propId: Int, dataBack: (PetHandleEffectsBean) -> Unit) {
        operate(TYPE_MEDICINE, propId, true, 0, {
            dataBack.invoke(it)
            showToast(TYPE_MEDICINE, "success")
        }, { msg, code ->
            if (code == 203) {
                showToast(TYPE_MEDICINE, "upper limit")
            } else {
                showToast(TYPE_MEDICINE, "abnormal")
            }
        })
    }

    /**
     * Uses 202 as the toy upper-limit status.
     */
    private fun toy(propId: Int, dataBack: (PetHandleEffectsBean) -> Unit) {
        operate(TYPE_TOY, propId, true, 0, {
            dataBack.invoke(it)
            showToast(TYPE_TOY, "success")
        }, { msg, code ->
            if (code == 202) {
                showToast(TYPE_TOY, "upper limit")
            } else {
                showToast(TYPE_TOY, "abnormal")
            }
        })
    }

    /**
     * Only records an analytics event whose "type" parameter carries the outcome, and it shows no
     * toast itself. TYPE_PLAY and unknown types record nothing.
     */
    private fun showToast(type: Int, value: String) {
        when (type) {
            TYPE_EAT -> EventTracker.onEvent("Pet.Feed.Toast.IM", "type", value)
            TYPE_TOY -> EventTracker.onEvent("Pet.Plaything.Toast.IM", "type", value)
            TYPE_MEDICINE -> EventTracker.onEvent("Pet.Drug.Toast.IM", "type", value)
        }
    }


    /**
     * Play operation, where playTime travels as usetime and the failure callback gets the server
     * message and status.
     */
    private fun useItem(
        propId: Int,
        playTime: Long,
        onSuccess: (PetHandleEffectsBean) -> Unit,
        onFailure: (text: String, errorCode: Int) -> Unit
    ) {
        operate(TYPE_PLAY, propId, true, playTime, onSuccess, onFailure)
    }


    /**
     * Performs one prop operation: it optionally shows a loading dialog, launches the request in
     * GlobalScope, then calls exactly one of onSuccess or onFailure and dismisses the dialog on
     * every path it handles.
     */
    private fun operate(
        opreateType: Int,
        propId: Int,
        showLoading: Boolean,
        usetime: Long?,
        onSuccess: (PetHandleEffectsBean) -> Unit,
        onFailure: (text: String, errorCode: Int) -> Unit
    ) {
        // The dialog is local to this call, so each request dismisses only its own dialog.
        var dialog: LoadingDialog? = null
        val activity = ActivityHolder.currentActivity()
        // The loading dialog appears only over a live current activity. Otherwise the dialog stays
        // null and the later safe-call dismissals do nothing.
        if (showLoading && activity != null && !activity.isDestroyed && !activity.isFinishing) {
            dialog = dialog ?: LoadingDialog(activity)
            dialog.show()
        }
        // In the error lambda, play failures go to onFailure with code -1 so the caller can react,
        // while the other types only show a generic toast.
        CoroutineLauncher.launch(GlobalScope, { e ->
            if (opreateType == TYPE_PLAY) {
                onFailure("你的网络在开小差，麻烦重新撸一次啦", -1)
            } else {
                ToastUtil.show("铲屎官！出错了，再试一试呢")
            }
            if (showLoading) {
                dialog?.takeIf { it.isShowing }?.dismiss()
            }
        }) {
            val map = mutableMapOf<String, Any>()
            map["userid"] = UserSession.AccountStore.userId
            // A missing main bean or pairId is sent as the string "null", because toString is
            // called on a nullable value.
            map["pairid"] = UserSession.getMainBean()?.pairId.toString()
            map["operatetype"] = "$opreateType"
            map["propid"] = "$propId"
            // usetime is sent only for play, with null becoming 0. For example, useItem(1, 3000L,
            // …) sends usetime 3000.
            if (opreateType == TYPE_PLAY) {
                map["usetime"] = usetime ?: 0L
            }

            val baseBean: BaseBean<PetHandleEffectsBean> =
                ServiceManager.api.petOperate(map)
            // On failure, baseBean.status reaches onFailure; it is the code that feed, toy and
            // medicine compare against 201, 202 and 203. The text is then toasted.
            ResponseUtil.executeResponse(baseBean, {
                onSuccess(it)
                if (showLoading) {
                    dialog?.takeIf { d -> d.isShowing }?.dismiss()
                }
            }, { text ->
                onFailure(baseBean.msg, baseBean.status)
                ToastUtil.show(text)
                if (showLoading) {
                    dialog?.takeIf { it.isShowing }?.dismiss()
                }
            })
        }
    }


    /**
     * 获取该分类的道具列表并弹出道具弹窗: feed (2), toy (3) or medicine (4).
     */
    fun fetchGoods(context: Context, propType: Int) {
        // Any thrown error only produces a retry toast, and no dialog opens.
        CoroutineLauncher.launch(GlobalScope, { e ->
            ToastUtil.show("网络请求失败，请重试")
        }) {
            val map = mutableMapOf<String, Any>()
            map["userid"] = UserSession.AccountStore.userId
            map["pairid"] = UserSession.getMainBean()?.pairId.toString()
            map["proptype"] = propType.toString()
            val baseBean: BaseBean<PetHandleBean> =
                ServiceManager.api.petGoods(map)
            ResponseUtil.executeResponse(baseBean, {
                val data = it.prop
                // A null or empty list shows nothing and leaves mCatGoods unchanged.
                if (data != null && data.isNotEmpty()) {
                    mCatGoods.clear()
                    mCatGoods.addAll(data)
                    // Types 1–3 keep goods whose non-null type is at most 4, and type 4 keeps only
                    // type-4 goods. Example: goods typed 2, 5 and null with propType 2 show just
                    // the type-2 item.
                    if (propType < 4) {
                        val notDrugs = mCatGoods.filter { petHandleGoodsBean -> petHandleGoodsBean.type != null && petHandleGoodsBean.type!! <= 4 }
                        // The dialog opens only on a live BaseActivity and receives the response's
                        // mood and satiety values.
                        if (context is BaseActivity && !context.isDestroyed && !context.isFinishing) {
                            PetHandleDialog(
                                context,
                                notDrugs,
                                propType,
                                it.mood,
                                it.satiety
                            ).show()
                        }
                        // This notification is checked separately from the liveness test above, so
                        // a MainActivity is told even when no dialog was shown.
                        if (context is MainActivity) {
                            context.onPetHandleDialogShown()
                        }
                    } else {
                        val drugs =
                            mCatGoods.filter { petHandleGoodsBean -> petHandleGoodsBean.type == 4 }
                        if (context is BaseActivity && !context.isDestroyed && !context.isFinishing) {
                            PetHandleDialog(
                                context,
                                drugs,
                                propType,
                                it.mood,
                                it.satiety
                            ).show()
                        }
                        if (context is MainActivity) {
                            context.onPetHandleDialogShown()
                        }
                    }
                }
            }, { str ->
                ToastUtil.show(str)
            })

        }
    }

    /** Uses a prop of its kind (eat, toy, medicine) on the cat. */
    fun feed(type: Int, propId: Int, resultCb: (PetHandleEffectsBean) -> Unit, errorCb: (String) -> Unit) =
        dispatchEffect(type, propId, 0L, resultCb, errorCb)

    /**
     * Returns the live effectsMap reference, not a copy.
     */
    fun getColumnNames() = effectsMap

    /**
     * type 1.玩耍 2.喂养 3.送礼 4.打药
     * playTime:玩耍时长
     */
    fun dispatchEffect(
        type: Int,
        propId: Int,
        playTime: Long? = 0L,
        dataBack: (PetHandleEffectsBean) -> Unit,
        error: (String) -> Unit
    ) {
        // Unknown types do nothing and call neither callback. error is only ever invoked on the
        // play branch.
        when (type) {
            TYPE_PLAY -> {
                // Remaps the play prop id before sending: 97 becomes 1, 98 becomes 0 and any other
                // id becomes 2. So propId 42 is sent as propid 2.
                val id = when (propId) {
                    97 -> 1
                    98 -> 0
                    else -> 2
                }

                useItem(id, playTime ?: 0, { bean ->
                    dataBack.invoke(bean)
                    // Play results drive PetState's motion, while the other types overwrite
                    // basePetState.
                    bean.petstatus?.let { PetState.instance.setPetMotion(it.toInt()) }
                }, { msg, _ ->
                    error.invoke("你的网络在开小差，麻烦重新撸一次啦")
                })
            }
            // Eat, toy and medicine failures surface only through operate's toasts and tracking,
            // never through error.
            TYPE_EAT -> {
                feed(propId, { bean ->
                    dataBack.invoke(bean)
                    bean.petstatus?.let { PetState.instance.basePetState = it.toInt() }
                })
            }
            TYPE_TOY -> {
                toy(propId, { bean ->
                    dataBack.invoke(bean)
                    bean.petstatus?.let { PetState.instance.basePetState = it.toInt() }
                })
            }
            TYPE_MEDICINE -> {
                medicine(propId, { bean ->
                    dataBack.invoke(bean)
                    bean.petstatus?.let { PetState.instance.basePetState = it.toInt() }
                })
            }
        }
    }

    /**
     * apply writes asynchronously, and any exception is swallowed, so a failed write leaves the
     * old value.
     */
    fun setShowGuideBubble(isShow: Boolean) {
        try {
            sp.edit().putBoolean(IS_SHOW_GUIDE_BUBBLE, isShow).apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true until the flag has been written, as do the other getters.
     */
    fun isShowGuideBubble(): Boolean {
        return sp.getBoolean(IS_SHOW_GUIDE_BUBBLE, true)
    }

    fun setShowGuideRank(isShow: Boolean) {
        try {
            sp.edit().putBoolean("is_show_guide_rank", isShow).apply()
        } catch (e: Exception) {
        }
    }

    fun isShowGuideRank(): Boolean {
        return sp.getBoolean("is_show_guide_rank", true)
    }

    fun setPetRankDialog(isShow: Boolean) {
        try {
            sp.edit().putBoolean("pet_rank_dialog", isShow).apply()
        } catch (e: Exception) {
        }
    }

    fun isPetRankDialog(): Boolean {
        return sp.getBoolean("pet_rank_dialog", true)
    }


    /**
     * Initialized at construction, before any method can read it, from the application-wide
     * context.
     */
    private val sp = CloserApp.context!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
}
