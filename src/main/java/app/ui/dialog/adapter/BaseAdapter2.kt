package app.ui.dialog.adapter

import java.lang.reflect.ParameterizedType

/** Binds the items of one type (T) in a CommonAdapter: their row layout and how a row shows an item. */
abstract class BaseAdapter2<T> {
    lateinit var commonAdapter: CommonAdapter

    /** The item type this binder takes, from its declaration `X : BaseAdapter2<Item>()`. */
    internal val itemClass: Class<*> by lazy {
        ((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>)
    }

    abstract fun getLayoutId(viewType: Int): Int

    abstract fun convert(vh: BaseViewHolder, data: T)

    /**
     * The cast holds because CommonAdapter picks this binder by itemClass.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun bind(vh: BaseViewHolder, data: Any) = convert(vh, data as T)
}
