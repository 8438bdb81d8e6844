package com.solnevik.icloser.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** A page part: its layout, then its views set up, then its data loaded. */
abstract class BaseFragment : Fragment() {

    abstract fun layoutID(): Int

    abstract fun initView()

    abstract fun initData()

    /**
     * Not attached to the container here; the fragment manager adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutID(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, so initView can find its children.
        initView()
        initData()
    }
}
