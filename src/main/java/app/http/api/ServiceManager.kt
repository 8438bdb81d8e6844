/*
 * Holds one lazily built ApiClient and hands out service proxies from it. The api getter and
 * getService both build the client on first use and share the retrofit field.
 */
package app.http.api

import androidx.collection.ArrayMap
import app.http.repository.ApiService

object ServiceManager {
    private var mCacheServer: ArrayMap<String, Any>? = null
    private var retrofit: ApiClient? = null

    /**
     * 获取接口代理类
     */
    val api:ApiService
    get() {
        if (retrofit == null)
            synchronized(ServiceManager::class.java) {
                retrofit = ApiClient()
            }
        return retrofit!!.getApiService()
    }
    fun <T : Any> getService(cl: Class<T>): T {
        // If either field is null, the client is rebuilt and the cache starts as a new empty map.
        if (retrofit == null || mCacheServer == null)
            synchronized(ServiceManager::class.java) {
                retrofit = ApiClient()
                //初始化缓存map
                mCacheServer = ArrayMap()
            }
        //先查缓存
        mCacheServer!![cl.name] ?: kotlin.run {
            //没有则添加
            val service = retrofit!!.create(cl)
            //放入缓存
            mCacheServer!![cl.name] = service
        }
        return retrofit!!.create(cl)
    }

}
