/*
 * Keeps the shop catalogue and the list of owned goods in memory, caches them in shared
 * preferences, and publishes changes through LiveData. A single lazily built instance first loads
 * the cached catalogue, then `loadData` and `loadHave` fetch fresh copies on IO and apply them on
 * the main thread. Each fetch that succeeds replaces the shared `dataArray` or `haveList` and
 * reposts the catalogue, so observers can recompute ownership and filtering. `getAvailableGoods`,
 * `getGoodsName` and `isOwned` walk the same category, item and group nesting. A stored server
 * time stamp drives a persisted "new shop" flag.
 */
package app.main.menu

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Priority
import app.common.ErrorReporter
import app.common.ToastUtil
import app.common.UserSession
import app.errorlog.ErrorLogCenter
import app.http.api.ServiceManager
import app.router.ActionRouter
import app.log.Logger
import com.solnevik.icloser.CloserApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShopDataHelper private constructor() {

  /**
   * Catalogue as an array of categories, each holding an "items" array of goods (type 0) or groups
   * whose own "items" hold goods.
   */
  var dataArray = JSONArray()
  /**
   * Receives `dataArray` whenever the catalogue or owned list changes, and null when a catalogue
   * fetch is rejected or comes back empty.
   */
  val shopLiveData = MutableLiveData<JSONArray>()
  /**
   * Ids of owned goods, checked with `contains` in `isOwned`; it can be null, so readers guard for
   * that.
   */
  var haveList: JSONArray?
  var shopRed = MutableLiveData<Boolean>()

  /**
   * Requires `CloserApp.context` to be set before the first access to `instance`, otherwise the
   * `!!` throws.
   */
  val sp = CloserApp.context!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

  init {
    val str = sp.getString(SHOP_KEY, null)
    // The cached catalogue is only copied in when it parses to a non-empty array, so a missing
    // cache leaves `dataArray` empty.
    if (!str.isNullOrEmpty()) {
      val jsonList = JSON.parseArray(str)
      if (jsonList != null && !jsonList.isEmpty()) {
        dataArray.addAll(jsonList)
      }
    }
    haveList = JSON.parseArray(sp.getString(HAVE_KEY, ""))
    // `postValue` is used because the lazy instance may first be built off the main thread.
    shopLiveData.postValue(dataArray)
  }

  fun loadData() {
    GlobalScope.launch(Dispatchers.Main) {
      val responseApiResult = withContext(Dispatchers.IO) {
        // A null result here, or a failed call caught by `runCatching`, ends the coroutine without
        // posting anything.
        if (UserSession.getMainBean() == null) return@withContext null
        val pairId = UserSession.getMainBean()!!.pairId
        val userId = UserSession.getMainBean()!!.userId
        // The time stamp saved by the last successful fetch is sent back to the server.
        val timeStamp = sp.getString("TIME_STAMP", "")
        return@withContext runCatching {
          ServiceManager.api.getAllGoods(pairId.toString(), userId, timeStamp)
        }.getOrNull()
      }

      if (responseApiResult == null) return@launch

      val status = responseApiResult.getIntValue("status")
      if (status != 200) {
        Logger.log("ShopDataHelper", "getAllGoods====${status}请求家具商城数据不成功")
        shopLiveData.postValue(null)
        return@launch
      }
      val data = responseApiResult.getJSONArray("data")
      if (data == null || data.isEmpty()) {
        Logger.log("ShopDataHelper", "getAllGoods====${data}请求家具商城数据为空")
        shopLiveData.postValue(null)
        return@launch
      }

      // The new time stamp is stored before the catalogue is processed, and `checkNewShop` later
      // compares server times against it.
      sp.edit().putString("TIME_STAMP", responseApiResult.getString("timestamp"))
        .apply()
      dataArray = data

      if (dataArray.isNotEmpty()) {
        for (i in 0 until dataArray.size) {
          val temp = dataArray.getJSONObject(i)
          if (!temp.isNullOrEmpty()) {
            val children =
              temp.getJSONArray("items")
            // Only each category's "items" are preloaded, and categories that are null or empty
            // are skipped.
            preloadImages(children)
          }
        }
      }

      sortByIndex()
      shopLiveData.postValue(dataArray)

      // The sorted catalogue is cached so the next `init` starts from it.
      sp.edit().putString(SHOP_KEY, dataArray.toJSONString()).apply()
      ErrorLogCenter.instance.countLiveData.postValue(UserSession.isVip())
    }
  }

  private fun preloadImages(children: JSONArray?) {
    if (children.isNullOrEmpty()) return
    for (ch in children) {
      // A type 0 entry is a single good with a small and a full image, and other types are groups
      // with a small image plus nested goods.
      ch as JSONObject
      if (ch.isEmpty()) continue
      if (ch.getIntValue("type") == 0) {
        val tinyImg = ch.getString("tinyImg")
        val img = ch.getString("img")
        preloadImage(tinyImg)
        preloadImage(img)
      } else {
        val items = ch.getJSONArray("items")
        val tinyImg = ch.getString("tinyImg")
        if (!tinyImg.isNullOrEmpty()) {
          preloadImage(tinyImg)
        }
        if (items == null || items.isEmpty()) continue
        for (temp in items) {
          temp as JSONObject
          val innerTinyImg = temp.getString("tinyImg")
          val innerImg = temp.getString("img")
          preloadImage(innerTinyImg)
          preloadImage(innerImg)
        }
      }
    }
  }

  private fun sortByIndex() {
    runCatching {
      // Sorting is ascending by "index", where fastjson's `getIntValue` gives 0 when the key is
      // missing. For example, indices 3, 1, 2 become 1, 2, 3, and `runCatching` swallows a failed
      // cast.
      if (dataArray.size <= 1) return@runCatching
      dataArray.sortWith(compareBy { (it as JSONObject).getIntValue("index") })
    }
  }

  companion object {
    const val GOODS_TYPE_BOY: Int = -1
    const val GOODS_TYPE_BUBBLE: Int = -2
    const val GOODS_TYPE_CAT: Int = 1
    const val GOODS_TYPE_CAT_fAM: Int = 2
    const val GOODS_TYPE_DECORATE: Int = 3
    const val GOODS_TYPE_GIRL: Int = 4
    const val GOODS_TYPE_ICE_BOS: Int = 5
    const val GOODS_TYPE_LONG_CLICK_GUIDE: Int = 6
    const val GOODS_TYPE_NEW_YEAR_PACKAGE: Int = 7
    const val GOODS_TYPE_NUMBER: Int = 8
    const val GOODS_TYPE_PHONOGRAPH: Int = 9
    const val GOODS_TYPE_PHOTO: Int = 10
    const val GOODS_TYPE_PIG: Int = 11
    const val GOODS_TYPE_SOFA: Int = 12
    const val GOODS_TYPE_TEA_TABLE: Int = 13
    const val GOODS_TYPE_WALLPAPER: Int = 14
    const val GOODS_TYPE_WATCH_TV: Int = 15
    const val GOODS_TYPE_WENJUAN: Int = 16
    const val GOODS_TYPE_WINDOW: Int = 17
    const val GOODS_TYPE_AIR: Int = 20
    const val GOODS_TYPE_CARPET: Int = 23
    val instance: ShopDataHelper by lazy { ShopDataHelper() }

    const val SP_NAME: String = "SHOP_DATA"
    const val SHOP_KEY = "SHOP_KEY"

    const val HAVE_KEY = "HAVE_KEY"
  }

  fun preloadImage(image: String?) {
    val context = CloserApp.context!!
    // Loads at low priority into Glide's cache, keeping only the original data on disk, so later
    // displays can skip the network.
    Glide.with(context).load(image).priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.DATA)
      .preload()
  }

  fun addHaveItems(items: JSONArray?) {
    if (items == null) return
    // A first batch is adopted as the list itself. Later batches are appended and the catalogue is
    // reposted so observers refresh ownership.
    if (haveList == null) {
      haveList = items
    } else {
      haveList!!.addAll(items)
      shopLiveData.postValue(dataArray)
    }
  }

  fun clearHaveList() {
    // Clears both the persisted copy and the in-memory list.
    sp.edit().remove(HAVE_KEY).apply()
    haveList?.clear()
  }

  fun notifyGoodsObtained(goodsIds: JSONArray?, type: Int) {
    if (goodsIds == null) return
    for (j in goodsIds) {
      // Ids with no name in the current catalogue produce no toast. A `type` of 1 picks one
      // message, and any other value picks the other.
      j as Int
      val goodsName = getGoodsName(j)
      if (goodsName.isNullOrEmpty()) continue
      if (type == 1) {
        ToastUtil.show("对方刚刚购买了 $goodsName 商品")
      } else {
        ToastUtil.show("对方刚刚获得了 $goodsName 商品")
      }
    }
  }

  /**
   * Flattens the catalogue into individual goods. Group entries themselves are never added, only
   * their children. A good is skipped if its id was already taken, the router does not support it,
   * it is owned, or it is limited.
   */
  fun getAvailableGoods(): JSONArray {
    val result = JSONArray()
    val idArray = arrayListOf<Any>()
    for (p in dataArray) {
      p as JSONObject
      val children = p.
        getJSONArray("items")
      if (children.isNullOrEmpty()) continue
      for (temp in children) {
        temp as JSONObject
        if (temp.getIntValue("type") == 0) {
          val id = temp.getIntValue("id")
          if (idArray.contains(id) || !ActionRouter.instance.isSupported(temp) || isOwned(
              temp
            ) || isLimitGoods(temp)
          ) continue
          idArray.add(id)
          result.add(temp)
        } else {
          val item = temp.
            getJSONArray("items")
          if (item != null) {
            for (t in item) {
              t as JSONObject
              val id = t.getIntValue("id")
              if (idArray.contains(id) || !ActionRouter.instance.isSupported(t) || isOwned(t) ||
                isLimitGoods(t)
              ) continue
              idArray.add(id)
              result.add(t)
            }
          }
        }

      }
    }
    return result
  }

  /**
   * Returns the name of the first good whose id matches, using the same walk as
   * `getAvailableGoods`, or null when none matches or the catalogue is empty.
   */
  fun getGoodsName(id: Int): String? {
    if (dataArray.isEmpty()) return null
    for (p in dataArray) {
      p as JSONObject
      val children = p.
        getJSONArray("items")
      if (children.isNullOrEmpty()) continue
      for (temp in children) {
        temp as JSONObject
        if (temp.getIntValue("type") == 0) {
          val i = temp.getIntValue("id")
          if (i == id) {
            return temp.getString("name")
          }
        } else {
          val item = temp.
            getJSONArray("items") ?: continue
          for (t in item) {
            t as JSONObject
            val i = t.getIntValue("id")
            if (i == id) {
              return t.getString("name")
            }
          }
        }

      }
    }

    return null
  }

  fun checkNewShop(serveTime: Long?) {
    if (serveTime == null) return
    val timeStampStr = sp.getString("TIME_STAMP", null)
    // With no stored time stamp, any catalogue counts as new. Otherwise a server time of 1200
    // against a stored 1000 raises the flag, while an equal or older time leaves it as it is.
    if (TextUtils.isEmpty(timeStampStr)) {
      sp.edit().putBoolean("has_new_shop", true).apply()
      shopRed.postValue(true)
      return
    }
    try {
      val localTime = java.lang.Long.parseLong(timeStampStr!!)
      if (serveTime > localTime) {
        sp.edit().putBoolean("has_new_shop", true).apply()
        shopRed.postValue(true)
      }
    } catch (e: Exception) {
      // an unparsable stored time stamp is ignored
    }
  }

  fun clearNewShopFlag() {
    sp.edit().putBoolean("has_new_shop", false).apply()
    shopRed.postValue(false)
  }

  fun hasNewShop(): Boolean {
    return sp.getBoolean("has_new_shop", false)
  }

  /**
   * A zero or missing price counts as owned, as does "is_purchased". A group counts as owned only
   * if it has children and every child id is in `haveList`.
   */
  fun isOwned(shop: JSONObject): Boolean {
    if (shop.getIntValue("price") == 0) return true
    if (shop.getBoolean("is_purchased") == true) return true
    if (haveList.isNullOrEmpty()) return false
    if (shop.getIntValue("type") == 0) {
      return haveList!!.contains(shop.getIntValue("id"))
    } else {
      val children = shop.getJSONArray("items")
      if (children == null || children.isEmpty()) return false
      for (ch in children) {
        ch as JSONObject
        if (!haveList!!.contains(ch.getIntValue("id"))) return false
      }
    }
    return true
  }

  /**
   * True only for a non-empty array where every entry is limited, not owned, and has limit_type 2.
   * For example, 2 matches out of 3 gives false, and any failed cast also gives false.
   */
  fun isAllLimited(datas: JSONArray): Boolean {
    var count = 0
    try {
      datas.forEach {
        it as JSONObject
        val isLimit = it.getBooleanValue("isLimit")
        val limitType = it.getIntValue("limit_type")
        if (isLimit && !isOwned(
            it
          ) && limitType == 2
        ) {
          count++
        }
      }
    } catch (e: Exception) {
      return false
    }
    return !datas.isEmpty() && count == datas.size
  }

  /** The catalogue and the owned goods, again from the server. */
  fun refresh() {
    // Both calls start separate coroutines, so their replies can arrive in either order, and each
    // reposts the catalogue.
    loadData()
    loadHave()
  }

  fun loadHave() {
    GlobalScope.launch(Dispatchers.Main) {
      val responseApiResult = withContext(Dispatchers.IO) {
        if (UserSession.getMainBean() == null) return@withContext null
        val pairId = UserSession.getMainBean()!!.pairId
        return@withContext runCatching {
          ServiceManager.api.getHaveGoods(
            pairId.toString())
        }.getOrNull()
      }

      if (responseApiResult == null) return@launch
      val status = responseApiResult.getIntValue("status")
      if (status != 200) return@launch
      // Replaces the whole list with the server copy without persisting it under `HAVE_KEY`.
      haveList = responseApiResult.getJSONArray("data")
      shopLiveData.postValue(dataArray)

    }
  }

  private fun isLimitGoods(temp: JSONObject): Boolean {
    // Goods with limit_type 3 are excluded from `getAvailableGoods` only while
    // `ErrorReporter.isEnabled()` returns true.
    return (temp.getIntValue("limit_type") == 3
      && ErrorReporter.isEnabled())
  }
}
