/*
 * Pages a fixed list of views in a ViewPager. With more than one view it loops without end: the
 * count is Integer.MAX_VALUE and each position maps to the view at position % size, so the same
 * View objects are detached and re-attached as the user swipes. A single view gives a count of 1
 * and no looping.
 */
package com.solnevik.LiveTrailer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> viewLists;

    private Context mContext;

    public ViewPagerAdapter(ArrayList<View> viewLists, Context context) {
        this.viewLists = viewLists;
        mContext = context;
    }

    @Override
    public int getCount() {
        if (viewLists.size() == 1) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (viewLists.size() == 1) {
            container.addView(viewLists.get(0));
            return viewLists.get(0);
        }
        // Example: with three views, pager position 7 maps to view index 1.
        int index = position % viewLists.size();

        View child = viewLists.get(index);

        // A view can have only one parent, and with looping the same view may still be attached
        // for another position, so it is detached before being added.
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            parent.removeView(child);
        }
        Log.d("测试", "创建位置: " + index);
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Example: two views, current item 5 maps to index 1, and destroying position 3 also maps
        // to index 1, so the check below keeps that view attached.
        position = position % viewLists.size();
        Log.d("测试", "destroyItem: " + position);
        // With two views the destroyed page's view may already be the shown page's: it stays.
        if (((ViewPager) container).getCurrentItem() % viewLists.size() != position) {
            container.removeView((View) object);
        }

    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
    }


}
