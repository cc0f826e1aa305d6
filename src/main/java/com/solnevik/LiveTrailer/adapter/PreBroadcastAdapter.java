/*
 * Shows preview broadcasts grouped by day, with one ListView row per group. Each row has a date
 * header and a nested RecyclerView whose PreBroadcatRecyclerAdapter lists that day's items. After
 * each bind, getView registers a one-shot layout listener that records the row's measured height
 * in arr at the row's position. Callers read those heights through getListItemHeight.
 */
package com.solnevik.LiveTrailer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.bean.PreViewLiveBroadcastList;
import com.solnevik.LiveTrailer.utils.TimeUtil;

import java.util.ArrayList;

public class PreBroadcastAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<PreViewLiveBroadcastList> mPreViewList;
    /**
     * Row heights indexed by position and filled as rows are laid out; getListItemHeight returns
     * this same list, so callers see later updates.
     */
    private ArrayList<Integer> arr = new ArrayList<>();
    private Fragment mFragment;
    private PreBroadcastDetailAdapter.OnItenClickListener onItenClickListener;

    public PreBroadcastAdapter(FragmentActivity context, ArrayList<PreViewLiveBroadcastList> preViewList, Fragment fragment) {
        this.mContext = context;
        this.mPreViewList = preViewList;
        this.mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mPreViewList == null?0:mPreViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPreViewList == null? null: mPreViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The bean is read before the view check, relying on the position being below getCount.
        PreViewLiveBroadcastList bean = mPreViewList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext,R.layout.listview_item_prelivebroadcast,null);
            holder.timeTitle = convertView.findViewById(R.id.text_prelivebroadcast_time_title);
            holder.dataList = convertView.findViewById(R.id.listview_prelivebroadcast_listview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on both new and recycled rows, so each bind rebuilds the nested list and records a
        // fresh height.
        holder.bindData(bean,position);
        getViewHeight(convertView,position);
        return convertView;
    }

     class ViewHolder {
        TextView timeTitle;     //日期
        RecyclerView dataList;      //直播内容列表

        /**
         * Each bind gets a new LinearLayoutManager and a new nested adapter built from
         * bean.getmList() and the row position.
         */
        public void bindData(PreViewLiveBroadcastList bean, int position) {
            timeTitle.setText(TimeUtil.isRecentDay(bean.getData(), "yyyy年M月d日"));
            dataList.setLayoutManager(new LinearLayoutManager(mContext));
            dataList.setAdapter(new PreBroadcatRecyclerAdapter(mContext, bean.getmList(), mFragment,position));
        }
    }

    /*获取listView对应item的高度*/
    public ArrayList<Integer> getListItemHeight() {
        return arr;
    }

    private void getViewHeight(final View itemView, final int position) {
        final ViewTreeObserver viewTreeObserver = itemView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so each registration records one height only.
                itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this); //移除监听器
                int itemViewHeight = itemView.getMeasuredHeight(); //获取高度
                if (arr != null) {
                    // Appends for a new position (padding with 0 for rows not yet laid out) and
                    // overwrites on rebind, so index i matches row i.
                    if (arr.size() <= position) {
                        while (arr.size() < position) arr.add(0);
                        // For example, with arr = [120] and position 3 measured at 200, the loop
                        // pads to [120, 0, 0] and the add gives [120, 0, 0, 200].
                        arr.add(itemViewHeight); //保存到列表中
                    } else {
                        // Continuing the example, rebinding position 1 at 150 gives [120, 150, 0,
                        // 200].
                        arr.set(position,itemViewHeight);
                    }
                } else {
                    arr.add(itemViewHeight);
                }

            }
        });
    }

    /*设置条目监听*/
    public void setOnItenClickListener(PreBroadcastDetailAdapter.OnItenClickListener l) {
        // Replaces any listener set earlier.
        onItenClickListener = l;
    }
}
