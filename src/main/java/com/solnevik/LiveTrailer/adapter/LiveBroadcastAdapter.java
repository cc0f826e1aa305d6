/*
 * Binds a list of live rooms, one RoomInfo per row, reusing row views through a ViewHolder. Each
 * bind loads the cover and platform icon with Glide, fills the text and viewer count, and sets a
 * tag-click jump and a "go" button. The go button logs an impression and shows a confirmation
 * dialog. Confirm logs the choice and jumps to the room with JumpUtil.Jump; cancel logs and
 * dismisses. mPushTagId chooses which analytics events are sent: 0 sends the tag-list events, and
 * any other value sends the home-tab events.
 */
package com.solnevik.LiveTrailer.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.RoundedCornersTransform;
import com.solnevik.LiveTrailer.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LiveBroadcastAdapter extends BaseAdapter {
    private Context mContext;       //上下文环境
    private ArrayList<RoomInfo> mList;      //列表数据源
    private AlertDialog dialog;     //跳转提示弹窗
    private Fragment mFragment;     //所在fragment
    private int mPushTagId;         //用于数据统计

    /**
     * A pushTagId of 0 selects the XQ.TAGTC.* events; any other value selects the SY.* events.
     */
    public LiveBroadcastAdapter(Context mContext, ArrayList<RoomInfo> mList, Fragment fragment, int pushTagId) {
        this.mContext = mContext;
        this.mList = mList;
        this.mPushTagId = pushTagId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for rows.
        return mList != null? mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null? mList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The bean is read before the view check; this relies on the position being below
        // getCount.
        final RoomInfo bean = mList.get(position);
        // View lookups and the per-row RoundedCornersTransform with radius 12 happen only when a
        // row is inflated; recycled rows take the holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.listviewitem_livebroadvast, null);
            holder = new ViewHolder();

            holder.tag = convertView.findViewById(R.id.grid_view_tag);
            holder.title = convertView.findViewById(R.id.gridview_item_title);
            holder.watchingNumber = convertView.findViewById(R.id.grid_view_item_watching);
            holder.anchor = convertView.findViewById(R.id.grid_view_item_anchor);
            holder.resource = convertView.findViewById(R.id.grid_view_item_resource);
            holder.go = convertView.findViewById(R.id.grid_view_item_go);
            holder.Image = convertView.findViewById(R.id.grid_view_item_img);
            holder.icon = convertView.findViewById(R.id.grid_view_item_small_icon);
            holder.transform = new RoundedCornersTransform(mContext, 12);
            holder.transform.setNeedCorner(true, true, false, false);
            holder.watchingIcon = convertView.findViewById(R.id.grid_view_item_watch_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Glide is bound to the row view, so the loads follow that view's lifecycle; loading into
        // the same ImageView on rebind replaces the earlier request.
        Glide.with(convertView)
                .load(bean.getLive_cover())
                .transform(holder.transform)
                .placeholder(R.mipmap.zb_zwt_img2)
                .into(holder.Image);
        Glide.with(convertView)
                .load(bean.getLive_platform_url())
                .into(holder.icon);
        holder.tag.setText("#" + bean.getLive_tag() + "#");
        // A new listener is set on every bind, so a recycled row jumps to the tag of the bean it
        // now shows.
        holder.tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.JumpToTag(mContext,bean.getLive_tag(),bean.getLive_tag_id());
            }
        });
        holder.title.setText(bean.getLive_title());
        // Both branches set the text and the icon's visibility because rows are recycled. A count
        // of 0 blanks the text and hides the icon as INVISIBLE, which keeps its space. Otherwise
        // Util.numberUtil formats the count and the icon is shown again.
        if (bean.getLive_num() == 0) {
            holder.watchingNumber.setText("");
            holder.watchingIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.watchingNumber.setText( Util.numberUtil(bean.getLive_num()) );
            holder.watchingIcon.setVisibility(View.VISIBLE);
        }
        holder.anchor.setText(bean.getPo_name());
        holder.resource.setText(bean.getLive_platform_name());

        holder.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 0, one event, XQ.TAGTC.IM, is sent with tab, tag and anchor name. Otherwise
                // two events are sent in order: SY.Button.CK with tab, tag and title, then
                // SY.TC.IM with tab and title.
                if (mPushTagId == 0) {  //标签列表统计打点
                    Map<String, String> map = new HashMap<>();
                    map.put("tab", "正在直播");
                    map.put("tag",bean.getLive_tag());
                    map.put("zbname",bean.getPo_name());
                    Util.pushLog(mContext, "XQ.TAGTC.IM", map);
                } else {        //数据统计打点
                    Map<String, String> map = new HashMap<>();
                    map.put("tab", "正在直播");
                    map.put("tag", bean.getLive_tag());
                    map.put("title", bean.getLive_title());
                    Util.pushLog(mContext, "SY.Button.CK", map);
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("tab", "正在直播");
                    map1.put("title", bean.getLive_title());
                    Util.pushLog(mContext, "SY.TC.IM", map1);
                }

                // A fresh dialog is built from the alert_go layout on each press; only the texts
                // differ from the other adapters' dialogs.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View view1 = View.inflate(mContext, R.layout.alert_go, null);
                builder.setView(view1);

                TextView title = view1.findViewById(R.id.alert_title_text);
                title.setText("确认前往直播间？");
                TextView goButton = view1.findViewById(R.id.alert_title_go);
                goButton.setText("确认");
                TextView goCancel = view1.findViewById(R.id.alert_title_cancel);
                goCancel.setText("取消");
                // The field keeps the latest dialog, and the confirm and cancel listeners read it
                // when clicked to dismiss it.
                dialog = builder.show();

                // Wrap-content size is written back with setAttributes, and the transparent
                // background leaves only the inflated layout visible.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The confirm choice is logged before the jump, using the room's schema, URL and
                // platform name, and then the dialog is dismissed.
                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPushTagId == 0) {  //标签列表统计打点
                            Map<String, String> map = new HashMap<>();
                            map.put("tab", "正在直播");
                            map.put("zbname",bean.getPo_name());
                            map.put("option", "确定");
                            Util.pushLog(mContext, "XQ.TAGTC.CK", map);
                        } else {        //数据统计打点
                            Map<String, String> map = new HashMap<>();
                            map.put("tab", "正在直播");
                            map.put("title", bean.getLive_title());
                            map.put("option", "确定前往");
                            Util.pushLog(mContext, "SY.TC.CK", map);
                        }
                        JumpUtil.Jump(mContext,bean.getLive_schema(),bean.getLive_url(),bean.getLive_platform_name());
                        dialog.dismiss();
                    }
                });
                // Cancel logs through Util.pushUtil with option "取消" under the same event name as
                // confirm, then only dismisses.
                goCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPushTagId == 0) {  //标签列表统计打点
                            Map<String, String> map = new HashMap<>();
                            map.put("tab", "正在直播");
                            map.put("zbname",bean.getPo_name());
                            map.put("option", "取消");
                            Util.pushUtil(mContext, "XQ.TAGTC.CK", map);
                        } else {        //数据统计打点
                            Map<String, String> map = new HashMap<>();
                            map.put("tab", "正在直播");
                            map.put("title", bean.getLive_title());
                            map.put("option", "取消");
                            Util.pushUtil(mContext, "SY.TC.CK", map);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Filled once per inflated row in getView and kept on the row view as its tag.
     */
    class ViewHolder {
        TextView tag, title, watchingNumber, anchor, resource;        //标签    标题    观看人数    主播     平台
        LinearLayout go;        //前往按钮
        ImageView Image, icon, watchingIcon;         //直播封面图    平台图标    观看图标
        RoundedCornersTransform transform;
    }
}
