/*
 * Drives a movie search page with three sections: recommended titles read from app-level JSON,
 * saved search words and play history, the last two loaded from MovieHistoryRepository. Repository
 * reads and deletes run inside launchWithDelayIO, and view updates are switched to
 * Dispatchers.Main. The search-history and play-history lists each have an edit mode, and the
 * handlers keep them apart: a tap elsewhere, or a tap on the other list, first ends whichever edit
 * mode is open. Tapping a recommendation, a history word or a play record starts
 * MovieSearchResultActivity with request code 1001. Views are found through a per-id cache that is
 * cleared in onDestroyView.
 */
package com.solnevik.icloser.movie.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.common.adapter.PlayHistoryAdapter
import app.shared.common.adapter.RecommendAdapter
import app.shared.common.adapter.SearchHistoryAdapter
import app.shared.common.db.MovieHistoryRepository
import app.common.EventTracker
import app.common.gone
import app.shared.common.util.launchWithDelayIO
import app.common.visible
import com.solnevik.icloser.CloserApp
import com.solnevik.icloser.R
import com.solnevik.icloser.base.BaseFragment
import com.solnevik.icloser.bean.MovieHistoryBean
import com.solnevik.icloser.bean.MovieSearchHistoryBean
import com.solnevik.icloser.movie.MovieSearchResultActivity
import com.solnevik.icloser.movie.view.SearchFoldLayout
import com.solnevik.icloser.view.flow.FlowListView
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

/**
 * 搜索
 */

class MovieSearchFragment : BaseFragment(), SearchHistoryAdapter.Listener, View.OnClickListener,
    TextureView.SurfaceTextureListener {
    /**
     * Created in initView; everything that reads these adapters assumes initView has already run.
     */
    private lateinit var mSearchAdapter: SearchHistoryAdapter
    private lateinit var mRecommendAdapter: RecommendAdapter
    private lateinit var mPlayHisAdapter: PlayHistoryAdapter

    /**
     * These are the lists last given to the adapters' setData. The delete handlers remove items
     * from them and then call the adapters' notify methods.
     */
    private var mSearchDatas: MutableList<MovieSearchHistoryBean>? = null
    private var mRecommendData: MutableList<MovieSearchHistoryBean>? = null
    private var mPlayHisData: MutableList<MovieHistoryBean>? = null

    /**
     * Maps a view id to the view found under getView(). A lookup that finds nothing stores null,
     * so the search is repeated on the next call.
     */
    private var mViewCache: HashMap<Int, View?>? = null

    //切换播放记录的编辑状态
    private fun refreshPlayHistoryDelete() {
        mPlayHisAdapter.toggleEditMode()
        if (mPlayHisAdapter.isEditMode()) {
            findViewById<ImageView>(R.id.btn_play_history_delete).gone()
            findViewById<TextView>(R.id.tv_play_history_delete).visible()
            findViewById<View>(R.id.placeholder_movie_search_delete).visible()
            findViewById<LinearLayout>(R.id.ll_movie_search_delete).visible()
        } else {
            findViewById<ImageView>(R.id.btn_play_history_delete).visible()
            findViewById<TextView>(R.id.tv_play_history_delete).gone()
            findViewById<View>(R.id.placeholder_movie_search_delete).gone()
            findViewById<LinearLayout>(R.id.ll_movie_search_delete).gone()
        }
    }

    //切换搜索历史的编辑状态
    private fun refreshSearchHistoryDelete() {
        mSearchAdapter.toggleEditMode()
        if (mSearchAdapter.isEditMode()) {
            findViewById<LinearLayout>(R.id.ll_search_history_delete).visible()
            findViewById<ImageView>(R.id.btn_search_history_delete).gone()
        } else {
            findViewById<LinearLayout>(R.id.ll_search_history_delete).gone()
            findViewById<ImageView>(R.id.btn_search_history_delete).visible()
        }
    }

    private fun recordSearchWord(keyWords: String?) {
        // Uses GlobalScope, so the save is not cancelled when this fragment's view is destroyed.
        GlobalScope.launchWithDelayIO { MovieHistoryRepository.getInstance().saveSearchWord(keyWords) }
    }

    /**
     * The section is made visible only when the repository returns a non-empty list. With null or
     * empty results it keeps its layout visibility and the adapter is never given data.
     */
    private fun initPlayHisData() {
        mPlayHisData = mutableListOf()
        viewLifecycleOwner.lifecycleScope.launchWithDelayIO {
            val historyData = MovieHistoryRepository.getInstance().getPlayHistoryList()

            if (historyData != null && historyData.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    findViewById<RelativeLayout>(R.id.rl_movie_play_history)
                        .visible()
                    // For example, with 7 records returned the label reads that only the recent 5
                    // are shown.
                    if (historyData.size >= 5) {
                        findViewById<TextView>(R.id.tv_search_no_more).text = "只展示近5条历史"
                    }
                    mPlayHisData = historyData
                    mPlayHisAdapter.setData(mPlayHisData!!)
                }
            }
        }
    }

    /**
     * Builds recommendations from the "data" array of CloserApp.getRecommendMovieJson(). Each
     * entry's "title" becomes searchContent and its "url" becomes searchUrl. If the JSON or array
     * is missing or empty, the adapter still receives an empty list.
     */
    private fun initRecommendData() {
        mRecommendData = mutableListOf()
        val recommendDatas = CloserApp.getRecommendMovieJson()
        val jsonArray = recommendDatas?.getJSONArray("data")
        if (jsonArray != null && jsonArray.isNotEmpty()) {
            for (i in 0 until jsonArray.size) {
                val movieBean = jsonArray.getJSONObject(i)
                val bean = MovieSearchHistoryBean()
                bean.searchContent = movieBean.getString("title")
                bean.searchUrl = movieBean.getString("url")
                mRecommendData?.add(bean)
            }
        }
        mRecommendAdapter.setData(mRecommendData)
    }

    /**
     * Loads the search history once when data is initialised. The section is shown only for a
     * non-empty result, and the section is never hidden here.
     */
    private fun initSearchHistoryData() {
        mSearchDatas = mutableListOf()
        viewLifecycleOwner.lifecycleScope.launchWithDelayIO {
            val searchData = MovieHistoryRepository.getInstance().getSearchHistoryList()
            if (searchData != null && searchData.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    findViewById<RelativeLayout>(R.id.rl_movie_search_history)
                        .visible()
                    mSearchDatas = searchData
                    mSearchAdapter.setData(mSearchDatas)
                }
            }
        }
    }

    /**
     * Called from onResume so that searches saved elsewhere appear on return. Unlike
     * initSearchHistoryData, it always hands the result to the adapter, even null or empty. It
     * also resets the fold layout to 2 lines first, and shows the section when there are entries.
     */
    private fun refreshSearchHistory() {
        viewLifecycleOwner.lifecycleScope.launchWithDelayIO {
            val searchData = MovieHistoryRepository.getInstance().getSearchHistoryList()
            withContext(Dispatchers.Main) {
                findViewById<SearchFoldLayout>(R.id.list_search_history).setFoldLines(2)
                mSearchDatas = searchData
                mSearchAdapter.setData(mSearchDatas)
                if (!mSearchDatas.isNullOrEmpty()) {
                    findViewById<RelativeLayout>(R.id.rl_movie_search_history).visible()
                }
            }
        }
    }

    /**
     * Called by SearchHistoryAdapter for a per-item delete. The repository row is removed first,
     * then the in-memory entry. The section is hidden once the list reaches size 0.
     */
    override fun onDelClick(item: MovieSearchHistoryBean, position: Int) {
        lifecycleScope.launchWithDelayIO {
            MovieHistoryRepository.getInstance().deleteSearchHistory(item)
            withContext(Dispatchers.Main) {

                mSearchDatas?.remove(item)
                findViewById<SearchFoldLayout>(R.id.list_search_history).setFoldLines(2)
                mSearchAdapter.notifyDataChanged()
                if (mSearchDatas?.size == 0) {
                    findViewById<RelativeLayout>(R.id.rl_movie_search_history)
                        .gone()
                }
            }
        }
    }

    /**
     * Runs the recommendation load synchronously; the two history loads finish later on their own
     * coroutines.
     */
    override fun initData() {
        //热门视频数据
        initRecommendData()
        //搜索记录
        initSearchHistoryData()
        //播放记录
        initPlayHisData()
    }

    /**
     * Creates all three adapters and wires every click handler. The TextureView listener is set
     * before mPlayHisAdapter exists, so onSurfaceTextureAvailable relies on the adapter being
     * assigned by then.
     */
    override fun initView() {
        findViewById<TextureView>(R.id.textureView_movie_search).surfaceTextureListener = this
        mSearchAdapter = SearchHistoryAdapter()
        mSearchAdapter.setListener(this)
        findViewById<SearchFoldLayout>(R.id.list_search_history).setAdapter(mSearchAdapter)
        mRecommendAdapter = RecommendAdapter()
        // A tap on a recommendation only ends an open edit mode, if there is one; otherwise it
        // opens the result screen.
        mRecommendAdapter.setOnItemClickListener(object : RecommendAdapter.OnItemClickListener {
            override fun onItemClick(i: Int, item: MovieSearchHistoryBean) {
                EventTracker.onEvent("Movie.SearchPage.CK", "type", "推荐视频", "name", item.searchContent!!)

                if (mSearchAdapter.isEditMode()) {
                    refreshSearchHistoryDelete()
                    return
                }
                if (mPlayHisAdapter.isEditMode()) {
                    refreshPlayHistoryDelete()
                    return
                }
                val intent = Intent(getContext(), MovieSearchResultActivity::class.java)

                // The URL wins when it is non-empty. An item with url "" and title "X" sends "X",
                // while one with a non-empty url sends that url.
                intent.putExtra(
                    "searchWord",
                    item.searchUrl?.takeIf { it.isNotEmpty() } ?: item.searchContent
                )

                (context as Activity).startActivityForResult(
                    intent,
                    1001
                )
            }
        })
        findViewById<FlowListView>(R.id.list_search_recommend).setAdapter(mRecommendAdapter)

        findViewById<RecyclerView>(R.id.list_play_history).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.list_play_history).isNestedScrollingEnabled = false

        // The decoration overrides nothing, so it adds no offsets and draws nothing.
        findViewById<RecyclerView>(R.id.list_play_history).addItemDecoration(object : RecyclerView.ItemDecoration() {})
        mPlayHisAdapter = PlayHistoryAdapter()
        val textureView: TextureView =
            findViewById<TextureView>(R.id.textureView_movie_search)
        // The adapter gets the same TextureView whose SurfaceTexture is later passed to it in
        // onSurfaceTextureAvailable.
        mPlayHisAdapter.setTextureView(textureView)
        mPlayHisAdapter.setOnItemClickListener(object : PlayHistoryAdapter.OnItemClickListener {


            // A tap while search history is in edit mode only leaves that mode. A tap in
            // play-history edit mode toggles the item's selection. Otherwise the record's playUrl
            // is sent as "watchUrl".
            override fun onItemClick(i: Int, data: MovieHistoryBean) {

                EventTracker.onEvent("Movie.SearchPage.CK", "type", "播放记录")
                if (mSearchAdapter.isEditMode()) {
                    refreshSearchHistoryDelete()
                    return
                }

                //编辑状态下点击为选中/取消选中
                if (mPlayHisAdapter.isEditMode()) {
                    mPlayHisAdapter.toggleSelect(i, data)
                    return
                }

                val intent = Intent(getContext(), MovieSearchResultActivity::class.java)
                intent.putExtra("watchUrl", data.playUrl)
                (context as Activity).startActivityForResult(
                    intent,
                    1001
                )
            }
        })
        val linearLayoutManager = LinearLayoutManager(getContext())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.list_play_history)
            .layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.list_play_history)
            .adapter = mPlayHisAdapter

        // Entering play-history edit mode first closes search-history edit mode, so only one list
        // is editable at a time.
        findViewById<FrameLayout>(R.id.fl_play_history_delete).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (mSearchAdapter.isEditMode()) {
                    refreshSearchHistoryDelete()
                }
                refreshPlayHistoryDelete()
            }
        })
        findViewById<TextView>(R.id.btn_movie_del_all).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                mPlayHisAdapter.selectAll()
            }
        })
        // Confirms deletion. When isAllSelected is true, every entry in mPlayHisData is deleted
        // from the repository and the list is cleared. Otherwise only getSelectedList() entries
        // are deleted and removed. Both paths then leave edit mode and notify the adapter.
        findViewById<TextView>(R.id.btn_movie_del_sure).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (mPlayHisAdapter.isAllSelected()) {
                    // The !! throws if mPlayHisData is null, but initPlayHisData assigns it before
                    // this listener can run.
                    val count = mPlayHisData?.size!!
                    if (count > 0) {
                        lifecycleScope.launchWithDelayIO {
                            mPlayHisData!!.forEach {
                                MovieHistoryRepository.getInstance().deletePlayHistory(it)
                            }
                            mPlayHisData?.clear()

                            withContext(Dispatchers.Main) {
                                refreshPlayHistoryDelete()
                                findViewById<RelativeLayout>(R.id.rl_movie_play_history).gone()
                                mPlayHisAdapter.notifyDataSetChanged()
                                // After a full clear the size is 0, so the "no more" text is
                                // always set here.
                                if (mPlayHisData?.size!! < 5) {
                                    findViewById<TextView>(R.id.tv_search_no_more).text = "没有更多了"

                                }
                            }
                        }
                    }
                } else {
                    // With nothing selected, list.size is 0, no coroutine starts and edit mode
                    // stays on.
                    val list = mPlayHisAdapter.getSelectedList()
                    if (list.size > 0) {
                        lifecycleScope.launchWithDelayIO {

                            list?.forEach {

                                MovieHistoryRepository.getInstance().deletePlayHistory(it)
                            }
                            mPlayHisData?.removeAll(list)
                            // Empties the adapter's selection list after the removal, so a later
                            // confirm does not reuse these items.
                            list.clear()

                            withContext(Dispatchers.Main) {

                                refreshPlayHistoryDelete()
                                if (mPlayHisData?.size == 0) {

                                    findViewById<RelativeLayout>(R.id.rl_movie_play_history)
                                        .gone()
                                }
                                mPlayHisAdapter.notifyDataSetChanged()
                                // For example, deleting 2 of 5 records leaves 3, which is below 5,
                                // so the label changes to "no more".
                                if (mPlayHisData?.size!! < 5) {
                                    findViewById<TextView>(R.id.tv_search_no_more).text = "没有更多了"
                                }
                            }
                        }

                    }
                }
            }
        })


        // Unfolds the search list before entering edit mode, so entries hidden by the fold can
        // also be deleted. Play-history edit mode is closed first.
        findViewById<ImageView>(R.id.btn_search_history_delete).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (mPlayHisAdapter.isEditMode()) {
                    refreshPlayHistoryDelete()
                }
                findViewById<SearchFoldLayout>(R.id.list_search_history).unfold()
                refreshSearchHistoryDelete()
            }
        })

        // Deletes each stored search word through the repository, then hides the section and
        // empties the list. Search-history edit mode is left as it was.
        findViewById<TextView>(R.id.btn_search_his_delall).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (!mSearchDatas.isNullOrEmpty()) {
                    lifecycleScope.launchWithDelayIO {
                        mSearchDatas!!.forEach { MovieHistoryRepository.getInstance().deleteSearchHistory(it) }
                        withContext(Dispatchers.Main) {
                            findViewById<RelativeLayout>(R.id.rl_movie_search_history)
                                .gone()
                            mSearchDatas?.clear()
                            mSearchAdapter.notifyDataChanged()
                        }
                    }
                }
            }
        })

        findViewById<TextView>(R.id.btn_search_his_delok).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                refreshSearchHistoryDelete()
            }
        })
        // Both background containers route to onClick, which ends any open edit mode.
        findViewById<RelativeLayout>(R.id.rl_movie_search_parent).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_movie_search_parent).setOnClickListener(this)
    }

    /**
     * Called by SearchHistoryAdapter for an item tap. An open play-history edit mode is closed and
     * nothing opens. In search edit mode the tap is ignored. Otherwise the stored word is sent as
     * "searchWord".
     */
    override fun onHistoryClick(item: MovieSearchHistoryBean, position: Int) {
        EventTracker.onEvent("Movie.SearchPage.CK", "type", "历史记录")

        if (mPlayHisAdapter.isEditMode()) {
            refreshPlayHistoryDelete()
            return
        }
        if (mSearchAdapter.isEditMode()) {
            return
        }
        val intent = Intent(getActivity(), MovieSearchResultActivity::class.java)

        intent.putExtra("searchWord", item.searchContent)

        activity?.startActivityForResult(
            intent,
            1001
        )
    }


    /**
     * Public entry point for ending both edit modes. Each refresh call is guarded by isEditMode,
     * since the refresh methods toggle rather than set the mode.
     */
    fun exitEditMode() {
        //退出所有编辑状态
        if (mSearchAdapter.isEditMode()) {
            refreshSearchHistoryDelete()
        }
        if (mPlayHisAdapter.isEditMode()) {
            refreshPlayHistoryDelete()
        }

    }

    override fun layoutID(): Int {
        return R.layout.layout_movie_search_fragment
    }

    /**
     * Only the two background container ids act; any other view id is ignored.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if ((id == R.id.fl_movie_search_parent) || (id == R.id.rl_movie_search_parent)) {
            if (mPlayHisAdapter.isEditMode()) {
                refreshPlayHistoryDelete()
            }
            if (mSearchAdapter.isEditMode()) {
                refreshSearchHistoryDelete()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        //更新搜索历史
        refreshSearchHistory()
    }

    /**
     * Hands the newly available surface to the play-history adapter.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        mPlayHisAdapter.setSurfaceTexture(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

    }

    /**
     * Returning false means, by the TextureView contract, that the framework does not release the
     * SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        return false

    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    private fun clearViewCache() {
        if (mViewCache != null) mViewCache?.clear()
    }

    /**
     * Returns null when the fragment has no view yet, and otherwise caches the lookup result under
     * its id.
     */
    private fun getCachedView(idResId: Int): View? {
        if (mViewCache == null) {
            mViewCache = HashMap()
        }
        var view = mViewCache?.get(idResId)
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById<View>(idResId)
            mViewCache?.set(idResId, view)
        }
        return view
    }

    //从缓存中取控件
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewById(id: Int): T = getCachedView(id) as T

    /**
     * Dropping the cache keeps views from an old hierarchy from being returned after the view is
     * recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
