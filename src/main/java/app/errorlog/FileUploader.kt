/*
 * Uploads local files or byte arrays to Qiniu storage and reports where they landed. Each
 * asynchronous upload first calls fetchToken, which asks the backend for an upload token and a
 * host. It then builds an UploadManager from the shared config and puts the data. On success the
 * callback gets host + "/" + key; every failure path gives false and an empty string.
 * uploadFileSync skips fetchToken, so the caller must supply the token. It blocks and returns only
 * the key.
 */
package app.errorlog

import app.common.CoroutineLauncher
import app.common.ToastUtil
import app.http.api.ResponseUtil
import app.http.api.ServiceManager
import app.log.Logger
import app.common.UrlConfig
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import kotlinx.coroutines.GlobalScope
import java.io.File

class FileUploader private constructor() {



    /**
     * Shared by every upload. uploadHost() is read once, when the singleton is built, so later
     * changes to UrlConfig do not reach this instance.
     */
    var config = Configuration.Builder()
        .connectTimeout(90)           // 链接超时。默认90秒
        .zone(FixedZone(arrayOf(UrlConfig.uploadHost())))  // 上传域名：本机服务（设置）
        .useHttps(false)              // 是否使用https上传域名
        .responseTimeout(90)          // 服务器响应超时。默认90秒
        .build()

    private fun fetchToken(onResult: (Boolean, String, String) -> Unit) {
        // If the coroutine fails, the onError handler still answers the caller with false and
        // empty strings, so callers always get a result.
        CoroutineLauncher.launch(GlobalScope, onError = {
            onResult(false, "", "")
        }) {
            val bean = ServiceManager.api.getToken()
            ResponseUtil.executeResponse(bean, {

                // Both "token" and "host" must be present. A map holding only "token" takes the
                // else branch and shows a toast.
                if (!it.isEmpty() && it.containsKey("token") && it.containsKey("host")) {
                    val token = it.getString("token")
                    val host = it.getString("host")
                    onResult(true, token, host)

                } else {
                    ToastUtil.show("上传失败")
                    onResult(false, "", "")
                }
            }, {
                // A failed response shows the same toast and reports failure.
                ToastUtil.show("上传失败")
                onResult(false, "", "")
            })
        }
    }


    fun uploadFileWithKey(filePath: File, fileKey: String, onResult: (Boolean, String) -> Unit) {
        fetchToken { success, token, host ->
            if (success) {
                val uploadManager = UploadManager(config)
                // Example: host "h" and returned key "logs/a.txt" give the callback
                // "h/logs/a.txt". Failures are logged here but show no toast.
                uploadManager.put(filePath, fileKey, token, UpCompletionHandler { key, info, res ->
                    //res包含hash、key等信息，具体字段取决于上传策略的设置
                    if (info.isOK) {
                        if (res.has("key")) {
                            onResult(true, host + "/" + res.getString("key"))
                        } else {
                            onResult(false, "")
                        }

                    } else {
                        onResult(false, "")
                        Logger.error("upload fail:" + info.error)
                    }
                }, null)
            } else {
                onResult(false, "")
            }
        }
    }

    fun uploadFile(filePath: File, onResult: (Boolean, String) -> Unit) {
        fetchToken { success, token, host ->
            if (success) {
                val uploadManager = UploadManager(config)
                // With a null key, the name comes from the server. The URL is therefore built from
                // whatever "key" res reports. Unlike the other uploads, failures here show a toast
                // instead of logging.
                uploadManager.put(filePath, null, token, UpCompletionHandler { key, info, res ->
                    //res包含hash、key等信息，具体字段取决于上传策略的设置
                    if (info.isOK) {
                        if (res.has("key")) {
                            onResult(true, host + "/" + res.getString("key"))
                        } else {
                            onResult(false, "")
                            ToastUtil.show("上传失败")
                        }

                    } else {
                        onResult(false, "")
                        ToastUtil.show("上传失败")
                    }
                }, null)
            } else {
                onResult(false, "")
            }
        }

    }

    fun uploadBytes(data: ByteArray, fileKey: String, onResult: (Boolean, String) -> Unit) {
        fetchToken { success, token, host ->
            if (success) {
                val uploadManager = UploadManager(config)
                // Same flow as uploadFileWithKey, but it sends the in-memory bytes instead of
                // reading a file.
                uploadManager.put(data, fileKey, token, UpCompletionHandler { key, info, res ->
                    //res包含hash、key等信息，具体字段取决于上传策略的设置
                    if (info.isOK) {
                        if (res.has("key")) {
                            onResult(true, host + "/" + res.getString("key"))
                        } else {
                            onResult(false, "")
                        }

                    } else {
                        onResult(false, "")
                        Logger.error("upload fail:" + info.error)
                    }
                }, null)
            } else {
                onResult(false, "")
            }
        }

    }

    /**
     * 文件上传同步方式
     * @param token 上传token
     * @param filePath 上传的本地文件
     * @param fileKey 上传到七牛的文件名
     */
    fun uploadFileSync(
        token: String,
        filePath: File,
        fileKey: String
    ): String? {
        val uploadManager = UploadManager(config)
        // syncPut blocks the calling thread until the upload ends, so this should not be called on
        // the main thread.
        val info = uploadManager.syncPut(filePath, fileKey, token, null)
        // Only status 200 with a "key" in the response counts as success. The result is the bare
        // key, with no host prefix.
        if (info.statusCode == 200) {
            if (info.response != null && info.response.has("key")) {
                return info.response.getString("key")
            }
        }
        return null
    }

    companion object {
        /**
         * The private constructor plus a synchronized lazy gives a single shared instance, created
         * on first access.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FileUploader() }
    }
}
