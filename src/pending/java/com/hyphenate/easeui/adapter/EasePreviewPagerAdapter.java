/*
 * Feeds a ViewPager with one EasePreviewItemFragment per media Item, and hands each fragment the
 * HackyViewPager given at construction. The item list drives everything: getCount, getItem and
 * both lookups read it. setPrimaryItem keeps curFragment pointing at the page now shown.
 */
package com.hyphenate.easeui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.hyphenate.easeui.ui.EasePreviewItemFragment;
import com.hyphenate.easeui.widget.HackyViewPager;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * preview pager adapter
 *
 */
public class EasePreviewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Item> mItems = new ArrayList<>();

    private HackyViewPager mPager;

    public EasePreviewItemFragment curFragment;

    public EasePreviewPagerAdapter(FragmentManager fm,HackyViewPager pager) {
        super(fm);
        mPager = pager;
    }


    /**
     * Only appends to the list; callers must call notifyDataSetChanged before the pager shows the
     * new pages.
     */
    public void addAll(List<Item> items) {
        mItems.addAll(items);
    }

    public void addAll(int position, List<Item> items) {
        mItems.addAll(position, items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so
        // each page is built once and then reused.
        EasePreviewItemFragment fragment = EasePreviewItemFragment.newInstance(mItems.get(position));
        fragment.setPager(mPager);

        return fragment;
    }

    public Item getMediaItem(int position) {
        // Out-of-range positions give null; with three items, both 3 and -1 return null.
        if (position < 0 || position >= mItems.size())
            return null;
        return mItems.get(position);
    }

    public int getMediaItemPosition(Item item) {
        if (item == null)
            return -1;
        // Gives -1 for null or for an item not in the list; matching uses equals.
        return mItems.indexOf(item);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        curFragment = ((EasePreviewItemFragment) object);
    }

    public void setmItems(List<Item> list){
        // The list must be an ArrayList, and it is kept itself rather than copied.
        mItems = (ArrayList<Item>) list;
    }
}
