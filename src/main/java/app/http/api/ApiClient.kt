package app.http.api

import app.common.UserSession
import app.http.repository.ApiService
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.bean.BaseBean
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Retrofit client of the app server (base URL: the api_base_url setting). Every request carries the
 * signed-in user's token and id; replies holding a fastjson JSONObject are read with fastjson, the
 * beans with Gson.
 */
class ApiClient {
    /**
     * This is built when ApiClient is constructed; it needs the app context and a base URL ending
     * in "/".
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(CloserApp.context!!.getString(R.string.api_base_url))
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("token", UserSession.AccountStore.getUserToken() ?: "")
                .header("userid", UserSession.AccountStore.userId)
                .build())
        }.build())
        .addConverterFactory(FastJsonReplies())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val apiService = retrofit.create(ApiService::class.java)

    fun getApiService(): ApiService = apiService

    /**
     * Extra services made here share the same client, headers and converters.
     */
    fun <T> create(cl: Class<T>): T = retrofit.create(cl)

    private class FastJsonReplies : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
            if (type == JSONObject::class.java) {
                // string() reads the whole body and closes it.
                return Converter<ResponseBody, JSONObject> { JSON.parseObject(it.string()) }
            }
            if (type is ParameterizedType && type.rawType == BaseBean::class.java && type.actualTypeArguments[0] == JSONObject::class.java) {
                return Converter<ResponseBody, BaseBean<JSONObject>> {
                    val reply = JSON.parseObject(it.string())
                    // A missing status reads as 0, a missing msg as "", and a missing data as
                    // null.
                    BaseBean(reply.getIntValue("status"), reply.getString("msg") ?: "", reply.getJSONObject("data"))
                }
            }
            return null
        }
    }
}
