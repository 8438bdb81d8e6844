package app.pet.handle

import android.content.Context
import com.solnevik.icloser.util.DialogManager

/** The texts of a confirm dialog about the cat. */
class DialogOption(val title: String, val subTitle: String, val cancelTitle: String, val confirmTitle: String)

/**
 * DialogManager takes the confirm text before the cancel text, the reverse of DialogOption's
 * order.
 */
fun showOptionDialog(ctx: Context, option: DialogOption, onConfirm: () -> Unit, onCancel: () -> Unit = {}) =
    DialogManager.create(ctx, option.title, option.subTitle, option.confirmTitle, option.cancelTitle, onConfirm = onConfirm, onCancel = onCancel).show()
