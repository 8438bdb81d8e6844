/*
 * Handles taps on a pairing row's action icon. If the row's uid is the signed-in user's, it asks
 * CpddHelper to delete the entry and, in the callback, updates the adapter's list and view.
 * Otherwise it logs events and opens a PairPopup whose confirm action asks for the pairing.
 */
package app.ui.adapter

import android.view.View

import com.solnevik.icloser.bean.CpddListBean

import app.common.EventTracker
import app.common.UserSession
import app.zendatro.CpddHelper
import app.zendatro.PairPopup
import app.ui.dialog.adapter.BaseViewHolder

class CpddActionClickListener(
    private val itemView: View,
    private val adapter: CpddListAdapter,
    private val bean: CpddListBean,
    private val holder: BaseViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (bean.uid == UserSession.AccountStore.userId) {
            CpddHelper.instance.deleteCpdd {
                adapter.commonAdapter!!.listData.remove(bean)
                adapter.commonAdapter!!.notifyDataSetChanged()
                // Runs after the removal, so the stored list matches what is shown.
                CpddHelper.instance.updateCpddList(adapter.commonAdapter!!.listData as MutableList<CpddListBean>)
            }
        } else {
            EventTracker.onEvent("Cpdd.Pair.CK")
            val context = itemView.context
            PairPopup(context, bean) {
                EventTracker.onEvent("Cpdd.PairPopup.PromptlyPair.CK")
                CpddHelper.instance.makeCp(context, bean.uid)
            }.show()
            EventTracker.onEvent("Cpdd.PairPopup.IM")
        }
    }
}
