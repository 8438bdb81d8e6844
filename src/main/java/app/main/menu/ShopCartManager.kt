package app.main.menu

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

/** The goods the user put in the shop cart. */
class ShopCartManager private constructor() {
    /**
     * One array is shared with the checkout through getCart, so removals there change the cart
     * itself.
     */
    private val cart = JSONArray()
    val cartLiveData = MutableLiveData<JSONArray>()

    /** Publishes the cart again, so its views recount it (e.g. against a new gold balance). */
    fun refresh() {
        // postValue allows calls off the main thread. Observers get the same array instance each
        // time.
        cartLiveData.postValue(cart)
    }

    /** The goods in the cart: the array that the checkout shows and takes goods out of. */
    fun getCart(): JSONArray = cart

    /**
     * Goods match by their "id" field, not by object identity; a missing id reads as 0.
     */
    fun contains(goods: JSONObject) = cart.any { (it as JSONObject).getIntValue("id") == goods.getIntValue("id") }

    /** Puts goods in the cart, or takes them out. */
    fun toggle(goods: JSONObject) {
        // removeIf returns false when no goods of this id were in the cart; only then are they
        // added, so each id is held at most once.
        if (!cart.removeIf { (it as JSONObject).getIntValue("id") == goods.getIntValue("id") }) cart.add(goods)
        refresh()
    }

    fun clearCart() {
        cart.clear()
        refresh()
    }

    /** The kinds (category ids) of the goods in the cart. */
    fun getTypes(): List<Int> = cart.map { (it as JSONObject).getIntValue("category_id") }.distinct()

    /** Where goods of these kinds go: every kind the shops sell goes to the couple's home, the only address there is. */
    fun getAddressId(types: List<Int>): Int = 0

    companion object {
        private val shared by lazy { ShopCartManager() }

        fun getInstance(): ShopCartManager = shared
    }
}
