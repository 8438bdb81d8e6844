/*
 * Shows a centered dialog that lists the permissions about to be requested, each with an icon, a
 * title and a purpose text. Callers pass permission strings to showPermissions, which turns them
 * into display beans, drops unknown and repeated ones, gives the list to the adapter and shows the
 * dialog. The confirm button either runs the request callback or opens the app's system settings
 * page, then dismisses the dialog. Mapping READ_PHONE_STATE or SYSTEM_ALERT_WINDOW sets a flag
 * that later lets a touch outside the dialog dismiss it and notify the dismiss listener.
 */
package app.bulletin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listener.DismissListener
import app.ui.adapter.PermissionAdapter
import app.ui.dialog.TransparentStatusDialog
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.PermissionBean

open class PermissionDialog(val ctx: Context,
                            private val openSettingsDirectly: Boolean = false,
                            private val request: () -> Unit) :
    TransparentStatusDialog(ctx) {

    private val adapter = PermissionAdapter()
    private var dismissListener: DismissListener? = null
    /**
     * Set only as a side effect of findPermissionBean and never reset, so once set it stays true
     * for the life of this dialog.
     */
    private var floatWindowRequested = false //是否包含悬浮窗或设备信息权限

    private fun findPermissionBean(permission: String): PermissionBean? {
        return when (permission) {
            Manifest.permission.CAMERA -> PermissionBean(
                R.drawable.ic_camera, "相机", "用于照相拍摄"
            )

            // Read and write storage map to the same icon and texts, so they show as one row when
            // the duplicate check treats their beans as equal.
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> PermissionBean(
                R.drawable.qxtc_cc_icon, "存储", "用于日常活动功能"
            )

            Manifest.permission.READ_PHONE_STATE -> {
                floatWindowRequested = true
                PermissionBean(
                    R.drawable.qxtc_sb_icon, "获取设备信息", "用于消息推送"
                )
            }

            Manifest.permission.RECORD_AUDIO -> PermissionBean(
                R.drawable.qxtc_yy_icon, "录音", "用于语音对讲"
            )

            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION -> PermissionBean(
                R.drawable.qxtc_wz_icon, "位置", "用于定位位置信息"
            )

            Manifest.permission.SYSTEM_ALERT_WINDOW -> {
                floatWindowRequested = true
                PermissionBean(
                    R.drawable.qxtc_xf_icon, "悬浮弹窗", "用于聊天气泡悬浮功能"
                )
            }

            else -> {
                // Permissions with no entry return null, and showPermissions skips them.
                return null
            }
        }
    }

    private fun openAppSettings() {
        with(context) {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.parse("package:$packageName")
                addCategory(Intent.CATEGORY_DEFAULT)
                // Starting an activity from a context that is not an Activity requires NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }
    }

    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * 展示权限列表
     */
    fun showPermissions(vararg permission: String) {
        val list = arrayListOf<PermissionBean>()
        for (p in permission) {
            findPermissionBean(p)?.let {
                // This relies on PermissionBean equality, so passing both storage permissions
                // gives one row only if equal contents compare equal.
                if (!list.contains(it)) {
                    list.add(it)
                }
            }
        }
        // The data is set before show(), and onCreate attaches the adapter on the first show.
        adapter.setData(list)
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        findViewById<RecyclerView>(R.id.rv_permissions).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@PermissionDialog.adapter
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (openSettingsDirectly) {
                openAppSettings()
            } else {
                request.invoke()
            }
            // The dialog closes on both paths, whether the callback ran or settings opened.
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = window
        if (dialogWindow != null) {
            val d = dialogWindow.attributes
            d.width = ViewGroup.LayoutParams.MATCH_PARENT
            d.height = ViewGroup.LayoutParams.WRAP_CONTENT
            d.gravity = Gravity.CENTER
            d.dimAmount = 0.6f
            // Outside touches do not cancel the dialog, so onTouchEvent decides what happens to
            // them.
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A press counts as outside when it falls more than 10 px left of, above or right of the
        // root layout, or 20 px below it. For example, with a root width of 600, x = 615 is
        // outside but x = 605 is not.
        if (event.action == MotionEvent.ACTION_DOWN && (event.x < -10 || event.y < -10 || event.x >= 10 + (findViewById<RelativeLayout>(
                R.id.rl_permission_dialog_root
            )).width || event.y >= 20 + findViewById<RelativeLayout>(R.id.rl_permission_dialog_root).height)
        ) {
            // Outside presses close the dialog only when the context is an Activity and a flagged
            // permission was shown.
            if (ctx is Activity && floatWindowRequested) {
                dismiss()
                dismissListener?.onDismiss()
            }
        }
        // Every touch is consumed, even one that does not dismiss.
        return true
    }
}
