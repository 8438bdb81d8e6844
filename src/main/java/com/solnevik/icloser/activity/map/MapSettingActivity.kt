/*
 * Drives a settings screen with three location switches kept in three boolean fields: location
 * sharing, background (real-time) location, and the leave reminder. On every resume it checks
 * foreground location permission. Without permission everything is greyed out. With permission the
 * saved values are fetched and painted through updateLocationViews, which chains into
 * updateBackLocationViews and setLeaveAllowedState. Each user change sets the matching field,
 * repaints the affected views, logs an EventTracker event and sends all three fields through
 * uploadLocationInfo. The leave options are drawn as enabled only when location and background
 * location are both on, and on Android 10 and later only when background permission is granted.
 */
package com.solnevik.icloser.activity.map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.EventTracker
import app.common.ToastUtil
import app.common.UserSession
import app.common.ViewUtils
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import kotlinx.android.synthetic.main.activity_map_setting.*

class MapSettingActivity : BaseActivity() {

    //无网络异常
    private val netWorkError = { it: Exception ->
        it.printStackTrace()
        ToastUtil.show("网络请求失败，请重试")
    }

    //toast提示
    private val checkToast = { status: Int, msg: String ->
        ToastUtil.show(msg)
    }

    //无处理异常
    private val unknownError = { it: Exception ->
        ToastUtil.show(it.toString())
    }

    //上传返回异常
    private val uploadNetWorkError = { it: String ->

    }

    // Whether location sharing is on. It is forced to false when fine or coarse permission is
    // missing, otherwise loaded from UserSession, and uploaded as locationpermission.
    private var selfLocationIsOpen = false
    // Whether background location is on. It is loaded from UserSession, shown on
    // btn_back_location_open when permission allows, and uploaded as realtimepermission.
    private var selfBackLocationOpen = false
    // Whether the leave reminder is on. It starts true, so the greyed choice painted before any
    // server reply is the reminder option. It is loaded from location_push_permission_self and
    // uploaded as locationpushpermission, but unlike the other two flags it is never written to
    // UserSession.
    private var selfLeavePushOpen = true
    // The synthetic views imported from activity_map_setting, such as cl_pair_location_allow,
    // rl_leave_deny and btn_back_location_open, come from this layout.
    override val getLayoutResId = R.layout.activity_map_setting

    //初始化控件
    override fun initView() {

    }

    //获取数据
    override fun initData() {
    }

    // Runs on every return to the screen, including the return from MapLocationSettingActivity, so
    // permission changes made there are picked up. Calling initListener again replaces the earlier
    // listeners on the same views.
    override fun onResume() {
        super.onResume()
        checkLocationPermission()
        initListener()
    }

    /**
     * 更改离开提醒状态
     */
    private fun setLeaveAllowedState() {
        // Paints the leave options as enabled. The chosen one gets shape_63b2ff_rd15 and a blue
        // check, the other gets the e1e5f3 outline, and both become clickable. It is called only
        // from updateBackLocationViews when selfBackLocationOpen is true.
        if (selfLeavePushOpen) {
            //提醒另一半
            rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_allow.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            ViewUtils.hide(iv_leave_deny)
            ViewUtils.show(iv_leave_allow)
            iv_leave_allow.setImageResource(R.drawable.icon_blue_check)
            rl_leave_allow.isClickable = true
            rl_leave_deny.isClickable = true
        } else {
            //不提醒
            rl_leave_allow.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_deny.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            ViewUtils.hide(iv_leave_allow)
            ViewUtils.show(iv_leave_deny)
            iv_leave_deny.setImageResource(R.drawable.icon_blue_check)
            rl_leave_allow.isClickable = true
            rl_leave_deny.isClickable = true
        }
    }

    /**
     * 更改离开提醒状态
     */
    private fun updateLeaveViews(isOpen:Boolean){
        // isOpen is the new background switch state. The method repaints the leave row for it and
        // logs the change with the current reminder choice. Example: turning the switch off with
        // the reminder on shows a grey check on the allow option, makes both options unclickable,
        // and logs 关闭实时定位 with 提醒另一半.
        if(isOpen){
            rl_leave_allow.isClickable = true
            rl_leave_deny.isClickable = true
            if(selfLeavePushOpen){
                rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                rl_leave_allow.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
                ViewUtils.hide(iv_leave_deny)
                ViewUtils.show(iv_leave_allow)
                iv_leave_allow.setImageResource(R.drawable.icon_blue_check)
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","打开实时定位",
                    "remind","提醒另一半")
            }else{
                rl_leave_allow.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                rl_leave_deny.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
                ViewUtils.show(iv_leave_deny)
                ViewUtils.hide(iv_leave_allow)
                iv_leave_deny.setImageResource(R.drawable.icon_blue_check)
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","打开实时定位",
                    "remind","不提醒")
            }
        }else{
            // Turning background location off disables the row but keeps showing the current
            // choice with a grey check, so turning it back on shows the same choice again.
            rl_leave_allow.isClickable = false
            rl_leave_deny.isClickable = false
            if (selfLeavePushOpen) {
                ViewUtils.show(iv_leave_allow)
                ViewUtils.hide(iv_leave_deny)
                iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","关闭实时定位",
                    "remind","提醒另一半")
            } else {
                ViewUtils.show(iv_leave_deny)
                ViewUtils.hide(iv_leave_allow)
                iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","关闭实时定位",
                    "remind","不提醒")
                }
            // This is the disabled look: deny keeps the e1e5f3 outline and allow gets the c5cde6
            // outline, the same pair the other disabling paths use.
            rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
            }
    }


    /**
     * 根据定位开关更新定位及后台定位相关的view
     */
    private fun updateLocationViews() {
        // Repaints everything from the loaded fields. With location on, the background and guide
        // groups appear and updateBackLocationViews decides the leave row. With location off those
        // groups are hidden and the leave row is disabled directly.
        if (selfLocationIsOpen) {
            cl_pair_location_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            cl_pair_location_allow.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            ViewUtils.show(group_back_location)
            ViewUtils.show(group_auto)
            ViewUtils.show(group_back)
            ViewUtils.hide(tv_location_recommend)
            ViewUtils.show(tv_back_location_recommend)
            ViewUtils.hide(iv_location_deny)
            ViewUtils.show(iv_location_allow)
            // Hands the switch and the leave row to updateBackLocationViews, which weighs
            // selfBackLocationOpen against background permission.
            updateBackLocationViews()
        } else {
            cl_pair_location_allow.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            cl_pair_location_deny.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            // With location off, the leave row is always disabled, whatever the background switch
            // shows.
            rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
            rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_deny.isClickable = false
            rl_leave_allow.isClickable = false
            ViewUtils.hide(group_back_location)
            ViewUtils.hide(group_auto)
            ViewUtils.hide(group_back)
            ViewUtils.hide(iv_location_allow)
            ViewUtils.show(iv_location_deny)
            ViewUtils.show(tv_location_recommend)
            ViewUtils.hide(tv_back_location_recommend)
            //未开启定位时置灰提醒选项
            if (selfLeavePushOpen) {
                //提醒另一半
                ViewUtils.show(iv_leave_allow)
                ViewUtils.hide(iv_leave_deny)
                iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
            } else {
                //不提醒
                ViewUtils.show(iv_leave_deny)
                ViewUtils.hide(iv_leave_allow)
                iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
            }
        }
    }

    /**
     * 后台定位根据版本
     */
    private fun updateBackLocationViews() {
        // From Android 10 onward, background location needs its own ACCESS_BACKGROUND_LOCATION
        // grant. Below that level only the stored selfBackLocationOpen decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//后台定位
            // Without the grant the switch is forced off and the leave row disabled, while
            // selfBackLocationOpen itself keeps its value.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                //关闭
                btn_back_location_open.isChecked = false
                rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
                if (selfLeavePushOpen) {
                    ViewUtils.show(iv_leave_allow)
                    ViewUtils.hide(iv_leave_deny)
                    iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
                } else {
                    ViewUtils.show(iv_leave_deny)
                    ViewUtils.hide(iv_leave_allow)
                    iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
                }
                rl_leave_allow.isClickable = false
                rl_leave_deny.isClickable = false
            } else {//有权限
                // With the grant, the switch shows the stored value. On gives the enabled row
                // through setLeaveAllowedState; off gives the greyed, unclickable row.
                btn_back_location_open.isChecked = selfBackLocationOpen
                if (selfBackLocationOpen) {//后台定位已开启
                    setLeaveAllowedState()
                } else {
                    rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                    rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
                    if (selfLeavePushOpen) {
                        //提醒另一半
                        ViewUtils.show(iv_leave_allow)
                        ViewUtils.hide(iv_leave_deny)
                        iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
                    } else {
                        //不提醒
                        ViewUtils.show(iv_leave_deny)
                        ViewUtils.hide(iv_leave_allow)
                        iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
                    }
                    rl_leave_allow.isClickable = false
                    rl_leave_deny.isClickable = false
                }
            }
        } else {
            // Handled the same way as the granted case above.
            btn_back_location_open.isChecked = selfBackLocationOpen
            if (selfBackLocationOpen) {//后台定位已开启
                setLeaveAllowedState()
            } else {
                rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
                if (selfLeavePushOpen) {
                    //提醒另一半
                    ViewUtils.show(iv_leave_allow)
                    ViewUtils.hide(iv_leave_deny)
                    iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
                } else {
                    //不提醒
                    ViewUtils.show(iv_leave_deny)
                    ViewUtils.hide(iv_leave_allow)
                    iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
                }
                rl_leave_allow.isClickable = false
                rl_leave_deny.isClickable = false
            }
        }
    }

    // Fetches the saved settings. Exceptions go to netWorkError, and checkToast, which only shows
    // the message, is passed as the error callback. Only the reminder flag is read from the
    // response body; location and background come from UserSession, which uploadLocationInfo
    // writes only after a successful upload. So after a failed upload, the next resume paints the
    // values from before that change.
    private fun checkLocationInfo() {
        CoroutineLauncher.launch(
            lifecycleScope,
            netWorkError
        ) {
            val result = ServiceManager.api.getLocationInfo()
            ResponseUtil.executeResponseError(
                result, {
                    // A null body leaves every field and view as it was.
                    it?.let {
                        // Skips repainting when the activity is already finishing.
                        if (!isFinishing) {
                            selfLocationIsOpen = UserSession.isLocationOpen()
                            selfBackLocationOpen = UserSession.isBackLocationOpen()
                            // Any value other than 1 counts as reminder off.
                            selfLeavePushOpen = it.location_push_permission_self == 1
                            updateLocationViews()
                        }
                    }
                },
                checkToast
            )
        }
    }

    /**
     * 检查权限
     */
    private fun checkLocationPermission() {
        // Both fine and coarse location must be granted; missing either one counts as no
        // permission.
        if ((ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        ) {//没有定位权限
            // Only selfLocationIsOpen changes here; the other two fields keep their values, and
            // nothing is fetched or uploaded on this path.
            selfLocationIsOpen = false
            cl_pair_location_deny.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            cl_pair_location_allow.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
            ViewUtils.show(iv_location_deny)
            ViewUtils.hide(iv_location_allow)
            rl_leave_allow.isClickable = false
            rl_leave_deny.isClickable = false
            if (selfLeavePushOpen) {
                //提醒另一半
                ViewUtils.show(iv_leave_allow)
                ViewUtils.hide(iv_leave_deny)
                iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
            } else {
                //不提醒
                ViewUtils.show(iv_leave_deny)
                ViewUtils.hide(iv_leave_allow)
                iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
            }
            ViewUtils.hide(group_back_location)
            ViewUtils.hide(group_auto)
            ViewUtils.hide(group_back)
            ViewUtils.show(tv_location_recommend)
            ViewUtils.hide(tv_back_location_recommend)
        } else {
            // With permission, the views are repainted only once the server reply arrives.
            checkLocationInfo()
        }
    }

    //初始化点击监听
    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        //开启后台定位权限
        btn_back_location_open.setOnCheckedChangeListener { view, isChecked ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//后台定位
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {//有权限
                    // selfBackLocationOpen is assigned before uploadLocationInfo because the
                    // upload reads the fields to build its request.
                    updateLeaveViews(isChecked)
                    selfBackLocationOpen = isChecked
                    uploadLocationInfo()
                } else if (isChecked) {//没有权限设置
                    // Without background permission the switch keeps whatever state the user
                    // toggled it to. The next resume resets it through updateBackLocationViews,
                    // which sets isChecked to false while permission is missing; that reset asks
                    // for nothing.
                    startActivity(
                        Intent(this, MapLocationSettingActivity::class.java)
                    )
                }
            }else{
                // Below Android 10 no background grant is needed, so every toggle is applied and
                // uploaded at once.
                updateLeaveViews(isChecked)
                selfBackLocationOpen = isChecked
                uploadLocationInfo()
            }
        }

        //不开启定位
        cl_pair_location_deny.setOnClickListener {
            cl_pair_location_deny.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            cl_pair_location_allow.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
            ViewUtils.hide(group_back_location)
            ViewUtils.hide(group_auto)
            ViewUtils.hide(group_back)
            ViewUtils.show(tv_location_recommend)
            ViewUtils.hide(tv_back_location_recommend)
            ViewUtils.hide(iv_location_allow)
            ViewUtils.show(iv_location_deny)

            //未开启定位时置灰提醒选项
            if (selfLeavePushOpen) {
                //提醒另一半
                ViewUtils.show(iv_leave_allow)
                ViewUtils.hide(iv_leave_deny)
                iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","不开启定位",
                    "remind","提醒另一半")
            } else {
                //不提醒
                ViewUtils.show(iv_leave_deny)
                ViewUtils.hide(iv_leave_allow)
                iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","不开启定位",
                    "remind","不提醒")

            }
            // Turning location off keeps the background switch value in selfBackLocationOpen, so
            // realtimepermission is uploaded unchanged next to locationpermission=0.
            selfLocationIsOpen = false
            selfBackLocationOpen = btn_back_location_open.isChecked
            rl_leave_deny.isClickable = false
            rl_leave_allow.isClickable = false
            uploadLocationInfo()
        }

        //开启定位
        cl_pair_location_allow.setOnClickListener {
            // Uses the same permission rule as checkLocationPermission. Without both grants the
            // user is sent to MapLocationSettingActivity, and no field changes and no upload
            // happen.
            if ((ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED)
            ) {//没有权限去设置
                startActivity(
                    Intent(this, MapLocationSettingActivity::class.java)
                )
            } else {
                cl_pair_location_allow.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
                cl_pair_location_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                // The leave row follows the switch as currently shown rather than
                // selfBackLocationOpen.
                if (btn_back_location_open.isChecked) {
                    if (selfLeavePushOpen) {
                        rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                        rl_leave_allow.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
                        ViewUtils.show(iv_leave_allow)
                        ViewUtils.hide(iv_leave_deny)
                        iv_leave_allow.setImageResource(R.drawable.icon_blue_check)
                    } else {
                        rl_leave_deny.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
                        rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
                        ViewUtils.show(iv_leave_deny)
                        ViewUtils.hide(iv_leave_allow)
                        iv_leave_deny.setImageResource(R.drawable.icon_blue_check)
                    }
                } else {
                    if (selfLeavePushOpen) {
                        //提醒另一半
                        ViewUtils.show(iv_leave_allow)
                        ViewUtils.hide(iv_leave_deny)
                        iv_leave_allow.setImageResource(R.drawable.icon_gray_check)
                    } else {
                        //不提醒
                        ViewUtils.show(iv_leave_deny)
                        ViewUtils.hide(iv_leave_allow)
                        iv_leave_deny.setImageResource(R.drawable.icon_gray_check)
                    }
                    rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
                    rl_leave_allow.setBackgroundResource(R.drawable.shape_stroke_c5cde6_rd15)
                }
                ViewUtils.show(group_back_location)
                ViewUtils.show(group_auto)
                ViewUtils.show(group_back)
                ViewUtils.hide(tv_location_recommend)
                ViewUtils.show(tv_back_location_recommend)
                ViewUtils.show(iv_location_allow)
                ViewUtils.hide(iv_location_deny)
                selfLocationIsOpen = true
                // Copies the switch into selfBackLocationOpen and makes the leave row clickable
                // only when the switch is on, so the upload carries all three current values.
                // Example: with the switch off and the reminder on, the upload sends
                // locationpermission=1, realtimepermission=0, locationpushpermission=1.
                selfBackLocationOpen = btn_back_location_open.isChecked
                rl_leave_deny.isClickable = selfBackLocationOpen
                rl_leave_allow.isClickable = selfBackLocationOpen
                uploadLocationInfo()
            }
            // This event is logged on both paths, including when the user was only sent off to
            // grant permission.
            if (selfLeavePushOpen) {
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","开启定位",
                    "remind","提醒另一半")
            } else {
                //不提醒
                EventTracker.onEvent("Location.Setup.CK",
                    "Location","开启定位",
                    "remind","不提醒")

            }
        }


        //不提醒
        rl_leave_deny.setOnClickListener {
            // Choosing no reminder updates the field, highlights the deny option with a blue check
            // and uploads at once; the event always carries the 开启定位 label.
            selfLeavePushOpen = false
            ViewUtils.hide(iv_leave_allow)
            ViewUtils.show(iv_leave_deny)
            iv_leave_deny.setImageResource(R.drawable.icon_blue_check)
            rl_leave_deny.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            rl_leave_allow.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            uploadLocationInfo()
            EventTracker.onEvent("Location.Setup.CK",
                "Location","开启定位",
                "remind","不提醒")
        }

        //提醒另一半
        rl_leave_allow.setOnClickListener {
            // The mirror of the deny option: it sets the reminder on, highlights allow and uploads
            // at once.
            selfLeavePushOpen = true
            ViewUtils.hide(iv_leave_deny)
            ViewUtils.show(iv_leave_allow)
            iv_leave_allow.setImageResource(R.drawable.icon_blue_check)
            rl_leave_deny.setBackgroundResource(R.drawable.shape_stoke_e1e5f3_rd15)
            rl_leave_allow.setBackgroundResource(R.drawable.shape_63b2ff_rd15)
            uploadLocationInfo()
            EventTracker.onEvent("Location.Setup.CK",
                "Location","开启定位",
                "remind","提醒另一半")
        }

        // Both guide links open the same MapLocationGuideVideoActivity with no extras, so the
        // opened screen cannot tell which link was used.
        tv_auto_set.setOnClickListener {
            //自启动设置
            startActivity(Intent(this, MapLocationGuideVideoActivity::class.java))
        }

        tv_back_set.setOnClickListener {
            //后台设置
            startActivity(Intent(this, MapLocationGuideVideoActivity::class.java))
        }
    }

    // Sends all three fields as 1 or 0, read when the coroutine body runs, so a quick second
    // change is reflected in whichever request reads the fields later. Exceptions are shown by
    // unknownError as the exception text. uploadNetWorkError, passed as the error callback,
    // ignores its message.
    private fun uploadLocationInfo() {
        CoroutineLauncher.launch(
            lifecycleScope,
            unknownError
        ) {
            val params = mutableMapOf<String, Any>()
            // Example: location on, background off, reminder off sends {locationpermission=1,
            // realtimepermission=0, locationpushpermission=0}.
            params["locationpermission"] = if (selfLocationIsOpen) 1 else 0
            params["realtimepermission"] = if (selfBackLocationOpen) 1 else 0
            params["locationpushpermission"] = if (selfLeavePushOpen) 1 else 0
            val result = ServiceManager.api.uploadLocation(params)
            ResponseUtil.executeResponse(
                result, {
                    // On a true result only the location and background flags are saved to
                    // UserSession; the reminder flag is reloaded from the server by
                    // checkLocationInfo. A false result leaves UserSession unchanged while the
                    // views keep showing the new choice.
                    if (it) {
                        UserSession.setBackLocationOpen(selfBackLocationOpen)
                        UserSession.setLocationOpen(selfLocationIsOpen)
                    }
                },
                uploadNetWorkError
            )
        }
    }
}
