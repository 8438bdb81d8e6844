package app.main.menu

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONArray

/** The goods the user put in the shop cart. */
class ShopCartManager private constructor() {
    private val cart = JSONArray()
    val cartLiveData = MutableLiveData<JSONArray>()

    /** Publishes the cart again, so its views recount it (e.g. against a new gold balance). */
    fun refresh() {
        cartLiveData.postValue(cart)
    }

    companion object {
        private val shared by lazy { ShopCartManager() }

        fun getInstance(): ShopCartManager = shared
    }
}
