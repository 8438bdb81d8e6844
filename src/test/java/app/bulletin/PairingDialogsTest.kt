package app.bulletin

import android.Manifest
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.R
import com.solnevik.icloser.activity.BindActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PairingDialogsTest {

    private val activity = Robolectric.buildActivity(BindActivity::class.java).setup().get()

    @Test
    fun recoveringTheFormerPairsDataIsPaidOrFreeForMembers() {
        val history = JSONObject().fluentPut("gold", 30).fluentPut("diary_num", 2).fluentPut("memo_num", 4)
        val chosen = ArrayList<String>()
        // The 12 appears in the price text. The three callbacks are pay, VIP (passed a flag) and
        // cancel.
        val paid = RecoverDataPayDialog(activity, history, 12, 2, { chosen.add("pay") }, { chosen.add("vip $it") }, { chosen.add("cancel") })
        paid.show()
        assertEquals("恢复数据需要支付12元，支付后所有相关数据会恢复。是否恢复？", paid.findViewById<TextView>(R.id.tv_pay).text.toString())
        assertEquals("30", paid.findViewById<TextView>(R.id.tv_coin_num).text.toString())
        assertEquals(View.GONE, paid.findViewById<View>(R.id.tv_msg_num).visibility)
        paid.findViewById<View>(R.id.tv_normal_recover).performClick()

        // fluentPut changes history in place and returns it. With vip_status true, the paid button
        // hides.
        val free = RecoverDataPayDialog(activity, history.fluentPut("vip_status", true), 12, 2, { chosen.add("pay") }, { chosen.add("vip $it") }, { chosen.add("cancel") })
        free.show()
        assertEquals(View.GONE, free.findViewById<View>(R.id.tv_normal_recover).visibility)
        free.findViewById<View>(R.id.tv_vip_recover).performClick()
        // Only pay and the VIP callback with true fired; cancel never did.
        assertEquals(listOf("pay", "vip true"), chosen)
    }

    @Test
    fun thePermissionDialogListsEachPermissionOnceAndOpensTheSettings() {
        // With true, confirm opens the app's details settings instead of calling the callback.
        val dialog = PermissionDialog(activity, true) {}
        // The write and read storage permissions share one row, so three permissions list as two.
        dialog.showPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.rv_permissions).adapter!!.itemCount)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity.application).nextStartedActivity.action)

        var asked = false
        // Without the flag, confirm calls the callback so the caller can request again.
        val asking = PermissionDialog(activity) { asked = true }
        asking.showPermissions(Manifest.permission.CAMERA)
        asking.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(asked)
    }
}
