/*
 * Binds a list of finished broadcasts, one RoomInfo per row, with each row showing a cover,
 * platform icon, anchor, title, tag, end date and a reservation button. getView creates or reuses
 * a ViewHolder and stores it in the shared holder field. A new holder is also added to the static
 * registry before initData fills the row. The reservation button either opens the detail screen or
 * goes through the notification-permission checks. receiveBroadcast lets outside code switch the
 * rows bound to a position to the reserved look without touching the data.
 */
package com.solnevik.LiveTrailer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.AlertUtil;
import com.solnevik.LiveTrailer.utils.CornersTransform;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.Permission;
import com.solnevik.LiveTrailer.utils.RoundedCornersTransform;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.LiveTrailer.utils.TimeUtil;
import com.solnevik.LiveTrailer.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class EndLiveBroadcastAdapter extends BaseAdapter {
    /**
     * Passed to JumpUtil.JumpToDetail when the button of an already reserved row is clicked.
     */
    private Fragment mFragment;
    private String token;
    /**
     * Activity used to inflate rows, build transforms, and show toasts and dialogs, and passed to
     * the logging and jump helpers.
     */
    private Activity mContext;
    /**
     * Held by reference from the caller, so changes the caller makes to this list show on the next
     * getView; a null list yields a count of 0.
     */
    private ArrayList<RoomInfo> mList;
    /**
     * The holder of the row being bound. ViewHolder.bindData and initData write through this field
     * instead of their own instance, so it must be assigned before either runs.
     */
    private ViewHolder holder = null;
    /**
     * Static registry of the row holders, read by receiveBroadcast to restyle a row from outside
     * the adapter. Weakly held, so a closed screen's rows are not kept alive.
     */
    private static Set<ViewHolder> holderLists = Collections.newSetFromMap(new WeakHashMap<ViewHolder, Boolean>());
    /**
     * Holds the most recently shown permission dialog; its button listeners read this field when
     * clicked and dismiss whatever it holds then.
     */
    private AlertDialog dialog;
    private RequestOptions myOptions;

    public EndLiveBroadcastAdapter(Activity context, ArrayList<RoomInfo> mList, Fragment fragment) {
        this.mFragment = fragment;
        this.mContext = context;
        this.mList = mList;
        myOptions = new RequestOptions().transform(new CornersTransform(context, 12));
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView asks for no rows and getView never
        // reads mList.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ?mList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On a new row the views are looked up once and the holder is tagged on the view; on a
        // recycled row the holder comes back from the tag. Both paths assign the holder field
        // before initData runs.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.listviewitem_endlivebroadcast, null);
            holder.bindData(convertView);
            // Registration happens only when a row view is inflated, so the set holds one holder
            // per row view, not one per data item.
            holderLists.add(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Safe only because getView is called for positions below getCount, which is 0 when mList
        // is null.
        RoomInfo bean = mList.get(position);
        holder.initData(bean, convertView, position, parent);
        return convertView;
    }


    /**
     * Flag 1 gives the "已预约" text, its color and yyy_icon; any other value, including 0, gives
     * "下次提醒" with js_card_end.
     */
    private static void setStateImage(ViewHolder holder, int flag) {
        if (flag == 1) {
            holder.yy.setText("已预约");
            holder.yy.setTextColor(0xffBDABFF);
            holder.yyIcon.setImageResource(R.mipmap.yyy_icon);
        } else {
            holder.yy.setText("下次提醒");
            holder.yy.setTextColor(0xff9475FF);
            holder.yyIcon.setImageResource(R.mipmap.js_card_end);
        }
    }


    /**
     * 静态更新方法
     *
     * @param position
     */
    public static void receiveBroadcast(int position) {
        // Only restyles the holders now bound to that position; the RoomInfo flag is untouched,
        // so a later rebind redraws from the bean.
        for (ViewHolder h : holderLists) {
            // Every registered holder is checked, e.g. receiveBroadcast(3) restyles each holder
            // whose position is 3 and leaves the others as they are.
            if (h.position == position) {
                setStateImage(h, 1);
            }
        }
    }


    /**
     * An inner, non-static class, so it reads the adapter's mContext, mFragment, dialog and holder
     * fields directly.
     */
    class ViewHolder {
        TextView anchor, endTime, resource, tag, title, yy;         //主播    结束时间   平台   直播的标签  直播标题   预约文字
        ImageView img, yyIcon, icon;        //直播封面图  预约图标  平台图标
        RoundedCornersTransform transform;
        int position;       //当前绑定的行

        /**
         * Runs once per inflated row; the RoundedCornersTransform built here with radius 12 is
         * reused for every cover this row later loads.
         */
        private void bindData(View convertView) {
            holder.anchor = convertView.findViewById(R.id.grid_end_item_anchor);
            holder.endTime = convertView.findViewById(R.id.grid_end_item_watching);
            holder.resource = convertView.findViewById(R.id.grid_end_item_resource);
            holder.tag = convertView.findViewById(R.id.grid_end_tag);
            holder.title = convertView.findViewById(R.id.grid_end_item_title);
            holder.yy = convertView.findViewById(R.id.grid_end_item_yy);
            holder.img = convertView.findViewById(R.id.grid_end_item_img);
            holder.yyIcon = convertView.findViewById(R.id.grid_end_item_yyicon);
            holder.icon = convertView.findViewById(R.id.grid_end_item_small_icon);
            holder.transform = new RoundedCornersTransform(mContext, 12);
            holder.transform.setNeedCorner(true, true, false, false);

        }

        /**
         * Captures bean and position in the click listeners, so each click acts on the item bound
         * at that moment; a rebind replaces all listeners.
         */
        private void initData(RoomInfo bean, View view, int position, ViewGroup parent) {
            Glide.with(view)
                    .load(bean.getLive_cover())
                    .transform(holder.transform)
                    .placeholder(R.mipmap.zb_zwt_img2)
                    .into(holder.img);
            Glide.with(view)
                    .load(bean.getLive_platform_url())
                    .into(holder.icon);
            holder.anchor.setText(bean.getPo_name());
            holder.title.setText(bean.getLive_title());
            // Wraps the tag in '#', e.g. "#music#"; a null tag becomes "#null#" through string
            // concatenation.
            holder.tag.setText("#" + bean.getLive_tag() + "#");
            holder.tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.JumpToTag(mContext,bean.getLive_tag(),bean.getLive_tag_id());
                }
            });
            holder.resource.setText(bean.getLive_platform_name());
            holder.endTime.setText(TimeUtil.getTime(bean.getLive_date_end(), "M.d结束"));
            setStateImage(holder, bean.getAppointNext_flag());      //预约图标更新
            holder.yy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged before any branch, so every press is recorded whatever
                    // happens next.
                    Map<String, String> map = new HashMap<>();
                    map.put("tab", "最近结束");
                    map.put("tag", bean.getLive_tag());
                    map.put("title", bean.getLive_title());
                    Util.pushLog(mContext, "SY.Button.CK", map);
                    // Rows already reserved open the detail screen, with the fragment and row
                    // position passed along.
                    if (bean.getAppointNext_flag() == 1) {      //点击跳转详情页
                        JumpUtil.JumpToDetail(mFragment,mContext,bean,position,3);
                    } else {
                        // Notifications allowed but the "notice" preference false leads to a
                        // toast. Allowed and true leads to an impression log and then
                        // AlertUtil.nextAppointment. Disallowed leads to a dialog offering the
                        // permission screen.
                        if (NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
                            if (!SPUtils.getBoolean(mContext, "notice")) {
                                Toast.makeText(mContext, "请在设置里面打开提醒通知", Toast.LENGTH_SHORT).show();
                            } else {
                                Map<String, String> map1 = new HashMap<>();
                                map1.put("tab", "最近结束");
                                map1.put("title", bean.getLive_title());
                                Util.pushLog(mContext, "SY.TC.IM", map1);
                                //点击开始预约
                                AlertUtil.nextAppointment(mContext, bean, position);
                            }
                        } else {
                            // The dialog reuses the alert_go layout; "确定" calls
                            // Permission.notificationPermission and then dismisses, and "取消" only
                            // dismisses.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            View view = View.inflate(mContext, R.layout.alert_go, null);
                            builder.setView(view);

                            TextView title = view.findViewById(R.id.alert_title_text);
                            title.setText(bean.getPo_name() + "直播时，您将收到我们的提醒。");
                            TextView goButton = view.findViewById(R.id.alert_title_go);
                            goButton.setText("确定");
                            TextView cancel = view.findViewById(R.id.alert_title_cancel);
                            cancel.setText("取消");
                            // builder.show() both creates and displays the dialog; keeping it in
                            // the field lets the two button listeners dismiss it.
                            dialog = builder.show();

                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            // The transparent window background leaves only the inflated layout
                            // visible.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            goButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Permission.notificationPermission(mContext);
                                    dialog.dismiss();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            });
            // A recycled holder now answers for its new position only.
            holder.position = position;
        }
    }
}
