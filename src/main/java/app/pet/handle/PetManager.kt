package app.pet.handle

import android.content.Context
import android.content.Intent
import com.solnevik.icloser.cat.PetStoreActivity

/**
 * Holds only constants and keeps no state.
 */
object PetManager {
    /** The pet store's kind of goods that is the pet hospital's treatment. */
    const val hospitalShopId = 1
}

/** The pet store opened at a kind of goods, and what opened it. */
fun getHospitalBannerIntent(context: Context, shopId: Int, from: String): Intent =
    Intent(context, PetStoreActivity::class.java).putExtra(PetStoreActivity.EXTRA_SHOP_ID, shopId).putExtra(PetStoreActivity.EXTRA_FROM, from)
