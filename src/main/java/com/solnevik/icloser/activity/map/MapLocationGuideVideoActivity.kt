/*
 * Plays a ROM-specific guide video and then shows system-settings shortcuts for that ROM. initData
 * reads the video list from the app config, picks the URL for the detected ROM, falls back to a
 * fixed URL, and wires up the VideoView, its thumbnail and its play button. loadFirstFrame draws a
 * frame of the chosen video into the thumbnail whenever the video sits idle. initView binds the
 * close and finish buttons and the location-setting button. That button hides the video views and
 * reveals one settings group per ROM, whose buttons launch settings screens.
 */
package com.solnevik.icloser.activity.map

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import app.common.CoroutineLauncher
import app.common.RomUtils
import app.common.ViewUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseActivity
import com.solnevik.icloser.bean.VideoBean
import com.zhihu.matisse.mediaplayer.VideoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MapLocationGuideVideoActivity : BaseActivity() {
    override val getLayoutResId: Int
        get() = R.layout.activity_map_location_guide_video
    /**
     * Set in initData and read by loadFirstFrame and the play button, so initData must set it
     * before either of them runs.
     */
    private var videoUrl: String? = null

    /**
     * Fetches a frame with MediaMetadataRetriever and shows it in iv_frame on the main thread. Any
     * failure is printed and leaves the thumbnail unchanged.
     */
    private fun loadFirstFrame() {
        CoroutineLauncher.launch(lifecycleScope) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoUrl, HashMap())
                val frame = retriever.frameAtTime
                // Switching to the Main thread
                withContext(Dispatchers.Main) {
                    // Skips the view update if the activity is already closing, because the frame
                    // lookup can finish after the user has left.
                    if (isFinishing) {
                        return@withContext
                    }
                    findViewById<ImageView>(R.id.iv_frame).setImageBitmap(frame)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on both success and failure, so the retriever's native resources are freed
                // once per call.
                retriever.release()
            }
        }
    }
    /**
     * This subclass keeps the List<VideoBean> generic type at runtime, so Gson can build typed
     * elements.
     */
    private class VideoListTypeToken : TypeToken<List<VideoBean>>()


    /**
     * Returns an empty list when the config is null or empty, or has no non-empty videoList array.
     * Otherwise Gson decodes the array's JSON text.
     */
    private fun loadVideoList(): List<VideoBean> {
        val apiError = CloserApp.getAppConfig()
        return if (apiError != null && !apiError.isEmpty()) {
            val asObject = apiError.getJSONArray("videoList")

            if (asObject == null || asObject.isEmpty()) {
                arrayListOf()
            } else {
                val listTypeToken = VideoListTypeToken().type
                Gson().fromJson(asObject.toJSONString(), listTypeToken)
            }

        } else {
            arrayListOf()
        }

    }

    override fun initData() {
        val loadVideoList = loadVideoList()
        // Pick the guide video that matches this device's ROM
        loadVideoList.forEach {
            // Only the first ROM check that is true applies. Among the list entries, the last one
            // whose rom matches wins; for example, two huawei entries leave the second one's URL.
            when {
                RomUtils.isHuawei() -> {
                    if (it.rom == "huawei") {
                        videoUrl = it.url
                    }

                }
                RomUtils.isXiaomi() -> {
                    if (it.rom == "xiaomi") {
                        videoUrl = it.url
                    }

                }
                RomUtils.isOppo() -> {
                    if (it.rom == "oppo") {
                        videoUrl = it.url
                    }

                }
                RomUtils.isVivo() -> {
                    if (it.rom == "vivo") {
                        videoUrl = it.url
                    }

                }
            }

        }
        // This also covers an unrecognized ROM or an empty list, so videoUrl is never null after
        // this step.
        if (videoUrl.isNullOrEmpty()) {
            videoUrl = "https://cdn.example/1635412059.MP4"
        }
        findViewById<VideoView>(R.id.video_view).setPlayButton(findViewById<ImageView>(R.id.video_play_button))
        findViewById<VideoView>(R.id.video_view).setThumbView(findViewById<ImageView>(R.id.iv_frame))

        loadFirstFrame()
        findViewById<VideoView>(R.id.video_view).setCompleteListener(object : VideoView.CompleteListener {
            override fun onStart() {
                ViewUtils.hide(findViewById<ImageView>(R.id.iv_frame))
                ViewUtils.show(findViewById<VideoView>(R.id.video_view))
            }

            // After playback ends, the frame is reloaded and the thumbnail is shown again over the
            // video.
            override fun onComplete() {
                ViewUtils.show(findViewById<VideoView>(R.id.video_view))
                loadFirstFrame()
                ViewUtils.show(findViewById<ImageView>(R.id.iv_frame))
            }

        })
        findViewById<ImageView>(R.id.video_play_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides the button and then plays videoUrl. The let guards against the nullable
                // field.
                ViewUtils.hide(findViewById<ImageView>(R.id.video_play_button))
                videoUrl?.let { findViewById<VideoView>(R.id.video_view).playUrl(it) }
            }

        })
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_map_location_close).setOnClickListener { finish() }
        // Opens the finish screen and closes this one, so pressing back does not return here.
        findViewById<ImageView>(R.id.iv_set_finish).setOnClickListener {
            startActivity(Intent(this, MapLocationSetFinishActivity::class.java))
            finish()
        }

        findViewById<TextView>(R.id.tv_location_setting).setOnClickListener {
            ViewUtils.show(findViewById<ImageView>(R.id.iv_set_finish))
            // Stops playback before hiding the video views, which turns the screen from the guide
            // video into the settings steps.
            findViewById<VideoView>(R.id.video_view).stop()
            ViewUtils.hide(findViewById<TextView>(R.id.tv_location_setting))
            ViewUtils.hide(findViewById<ImageView>(R.id.iv_guide_video))
            ViewUtils.hide(findViewById<VideoView>(R.id.video_view))
            ViewUtils.hide(findViewById<ImageView>(R.id.video_play_button))
            // The checks run in the order Xiaomi, Vivo, Oppo, Huawei. Any other ROM gets the
            // Huawei group.
            when {
                RomUtils.isXiaomi() -> {
                    ViewUtils.show(findViewById<Group>(R.id.group_mi_set))


                }
                RomUtils.isVivo() -> {
                    ViewUtils.show(findViewById<Group>(R.id.group_vivo_set))


                }
                RomUtils.isOppo() -> {
                    ViewUtils.show(findViewById<Group>(R.id.group_oppo))


                }
                RomUtils.isHuawei() -> {
                    ViewUtils.show(findViewById<Group>(R.id.group_hw))

                }
                else -> {
                    ViewUtils.show(findViewById<Group>(R.id.group_hw))

                }
            }

        }
        findViewById<TextView>(R.id.tv_hw_set).setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_SETTINGS
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_xm_unlimit_set).setOnClickListener {
            val intent2 = Intent()
            if (RomUtils.isXiaomi()) {
                // MIUI power keeper screen for this app, opened only if it can be resolved
                intent2.component = ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")
                intent2.putExtra("package_name", packageName)
                intent2.putExtra("package_label", resources.getString(R.string.app_name))
                // Starts the activity only if the component resolves, because startActivity on an
                // unresolvable intent throws ActivityNotFoundException. On other ROMs the click
                // does nothing.
                if (packageManager?.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY)?.isNotEmpty() == true) {
                    startActivity(intent2)
                }

            }
        }

        findViewById<TextView>(R.id.tv_xm_autostart_set).setOnClickListener {
            val localIntent2 = Intent()
            // Opens this app's details page through a package: URI.
            localIntent2.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            localIntent2.data = Uri.parse("package:$packageName")
            startActivity(localIntent2)
        }

        findViewById<TextView>(R.id.tv_vivo_auto_set).setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_vivo_power_set).setOnClickListener {
            // The click works only on Vivo ROMs, where it opens the general settings screen.
            if (RomUtils.isVivo()) {
                val intent = Intent()
                intent.action = Settings.ACTION_SETTINGS
                startActivity(intent)
            }
        }
        findViewById<TextView>(R.id.tv_oppo_set).setOnClickListener {
            if (RomUtils.isOppo()) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
        }
    }
}
