/*
 * Binds each RoomInfo in mList to a list row that shows the cover, platform icon, anchor, title,
 * tag, platform name and forecast start time, plus a reservation button styled from
 * appointNext_flag. Tapping the tag opens the tag page. Tapping the button on an item that is
 * already reserved opens its detail page. Otherwise the tap logs analytics events, checks the
 * system notification setting and the "notice" preference, and shows either a confirm dialog or a
 * notification permission prompt. Confirming sends appointNextOperate with the push token fetched
 * in the constructor. On status 200 the bean's flag is flipped and notifyDataSetChanged redraws
 * the rows through setYYIcon.
 */
package com.solnevik.LiveTrailer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.google.gson.Gson;
import com.solnevik.LiveTrailer.Interface.Retrofit;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.bean.Result;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.Constant;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.Permission;
import com.solnevik.LiveTrailer.utils.RoundedCornersTransform;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.LiveTrailer.utils.TimeUtil;
import com.solnevik.LiveTrailer.utils.Util;
import com.solnevik.push.sdk.PushAgent;
import com.solnevik.push.sdk.PushInfoEditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreBroadcastDetailAdapter extends BaseAdapter {

    private final Fragment mFragment;
    private AlertDialog dialog;
    private Activity mContext;
    private ArrayList<RoomInfo> mList;
    /**
     * Filled in asynchronously by the push SDK callback set up in the constructor, so it stays
     * null until that callback runs, and any request sent before then carries null.
     */
    private String token;
    /**
     * Not used for display; it is only passed on unchanged to JumpUtil.JumpToDetail.
     */
    private int num;

    public PreBroadcastDetailAdapter(Activity context,
                                     ArrayList<RoomInfo> list, Fragment fragment,int num) {
        mFragment = fragment;
        mContext = context;
        mList = list;
        this.num = num;

        // getToken reports its result through the callback rather than returning it, so the
        // adapter can be used before the token arrives.
        PushAgent.getToken(context, new PushInfoEditor.ResultCallback<String>() {
            @Override
            public void onResult(String token) {
                PreBroadcastDetailAdapter.this.token = token;
            }
        });
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView never calls getView for it.
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return (mList == null) ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable if the list is reordered or items are
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflation and all findViewById lookups happen only for a new row; a recycled row gets
        // its cached holder back from the view tag.
        if (view == null) {
            holder = new ViewHolder();
            view = View
                    .inflate(mContext, R.layout.item_listview_prebroadcast_detail, null);
            holder.anchor = view.findViewById(R.id.pre_detail_author);
            holder.endTime = view.findViewById(R.id.pre_detail_time);
            holder.resource = view.findViewById(R.id.pre_detail_resource);
            holder.tag = view.findViewById(R.id.pre_detail_tag);
            holder.title = view.findViewById(R.id.pre_detail_title);
            holder.text_yy = view.findViewById(R.id.yy_text);
            holder.img_yy = view.findViewById(R.id.yy_img);
            holder.img = view.findViewById(R.id.pre_detail_img);
            holder.icon = view.findViewById(R.id.pre_detail_icon);

            // One transform per holder, created once and reused for every cover later loaded into
            // this recycled row.
            holder.transform = new RoundedCornersTransform(mContext, 8);
            holder.transform.setNeedCorner(true, true, false, false);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RoomInfo bean = mList.get(position);
        // The placeholder shows until Glide finishes loading, which also hides the previous item's
        // cover in a recycled row.
        Glide.with(view).load(bean.getLive_cover()).transform(holder.transform).placeholder(R.mipmap.zb_zwt_img2).into(holder.img);
        Glide.with(view).load(bean.getLive_platform_url()).into(holder.icon);
        holder.anchor.setText(bean.getPo_name());
        holder.title.setText(bean.getLive_title());
        holder.tag.setText("#" + bean.getLive_tag() + "#");
        // Listeners are set again on every bind so they capture the current bean and not an item
        // this recycled row showed earlier.
        holder.tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.JumpToTag(mContext, bean.getLive_tag(), bean.getLive_tag_id());
            }
        });
        //直播平台
        holder.resource.setText(bean.getLive_platform_name());

        //1为预约
        if (bean.getAppointNext_flag() == 1) {
            // Note the inverted argument: flag 1 passes false, which gives the reserved style. Any
            // other flag value, not only 0, gives the "reserve" style.
            setYYIcon(holder, false);
        } else {
            setYYIcon(holder, true);
        }

        //预告时间
        holder.endTime.setText(TimeUtil.getTime(bean.getLive_date_forecast(), "H:mm开播"));

        holder.text_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查询到预约就跳转至详情页
                if ( bean.getAppointNext_flag() == 1) {
                    JumpUtil.JumpToDetail(mFragment,mContext, bean, position, 2,num);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("tab", "直播预告");
                    map.put("tag", bean.getLive_tag());
                    map.put("title", bean.getLive_title());
                    Util.pushUtil(mContext, "SY.Button.CK", map);


                    // Order of checks: if system notifications are off, show the permission
                    // prompt. If they are on but the stored "notice" preference is false, show
                    // only a toast and return with no dialog. Only when both allow it does the
                    // confirm dialog open.
                    if (NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {

                        if (!SPUtils.getBoolean(mContext, "notice")) {

                            Toast.makeText(mContext, "请在设置里面打开提醒通知", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Map<String, String> map2 = new HashMap<>();
                        map2.put("tab", "直播预告");
                        map2.put("title", bean.getLive_title());
                        Util.pushUtil(mContext, "SY.TC.IM", map2);


                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        View inflate = View.inflate(mContext, R.layout.alert_go, null);
                        builder.setView(inflate);
                        TextView title = inflate.findViewById(R.id.alertGO_title);
                        title.setText("确认预约，到时您将收到提醒");
                        TextView determineBtn = inflate.findViewById(R.id.alertGO_ok);
                        determineBtn.setText("确认");
                        TextView cancelBtn = inflate.findViewById(R.id.alertGO_cancel);
                        cancelBtn.setText("取消");
                        // Kept in a local, so a late callback dismisses its own dialog and not a
                        // newer one.
                        final AlertDialog dialog = builder.show();
                        // Only the attribute object's width and height are changed here; the
                        // transparent background below removes the window's default frame so only
                        // the inflated layout is drawn.
                        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        determineBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Map<String, String> map3 = new HashMap<>();
                                map3.put("tab", "直播预告");
                                map3.put("title", bean.getLive_title());
                                map3.put("option", "确定预约");
                                Util.pushUtil(mContext, "SY.TC.CK", map3);

                                Retrofit retrofit = Util.getRetrofit();
                                // The Application context outlives the activity, so the toasts and
                                // Util calls in the network callback still have a context if the
                                // screen has closed.
                                final Context context = mContext.getApplication();
                                Boolean operate_flag;
                                //点击则修改，0为未预约，1为预约；成功后才写入
                                if (bean.getAppointNext_flag() == 1) {
                                    operate_flag = false;
                                } else {
                                    operate_flag = true;
                                }
                                // The live id is read from mList at this row's position when the
                                // button is pressed; the request is queued and its result arrives
                                // later on the callback.
                                retrofit.appointNextOperate(mList.get(position).getLive_id(), operate_flag, Util.getMacAddress(context),
                                        token, Util.getPackageCode(context), Util.getPackageName(context), "android", Constant.BRAND, Util.getAppName(context))
                                        .enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                try {
                                                    // Only status 200 stores the flag and redraws the rows.
                                                    // Any other status leaves the row as it was drawn, with
                                                    // no toast.
                                                    String string = response.body().string();
                                                    Result result = new Gson().fromJson(string, Result.class);
                                                    if (result.getStatus() == 200) {
                                                        // The flag is written only after the server
                                                        // confirms. notifyDataSetChanged then rebinds the
                                                        // visible rows, so setYYIcon redraws this button in
                                                        // its new style.
                                                        bean.setAppointNext_flag(operate_flag ? 1 : 0);
                                                        notifyDataSetChanged();
                                                        if (!operate_flag) {

                                                            Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(context, "预约成功", Toast.LENGTH_SHORT).show();
                                                        }

                                                        dialog.dismiss();

                                                    }
                                                } catch (IOException e) {
                                                    Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                    e.printStackTrace();
                                                } catch (NullPointerException e) {
                                                    Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();

                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }
                                        });
                                // The dialog closes as soon as the request is queued, so the
                                // outcome is shown only through the toast and the row redraw.
                                dialog.dismiss();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog closes first, then the cancel choice is logged under
                                // the same event name as the confirm choice, told apart by the
                                // "option" value.
                                dialog.dismiss();
                                Map<String, String> map4 = new HashMap<>();
                                map4.put("tab", "直播预告");
                                map4.put("title", bean.getLive_title());
                                map4.put("option", "我再想想");
                                Util.pushUtil(mContext, "SY.TC.CK", map4);
                            }
                        });
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        View inflate = View.inflate(mContext, R.layout.alert_go, null);
                        builder.setView(inflate);
                        TextView title = inflate.findViewById(R.id.alertGO_title);
                        title.setText("预约提醒需要开启系统通知，是否开启权限？");
                        TextView determineBtn = inflate.findViewById(R.id.alertGO_ok);
                        determineBtn.setText("去开启");
                        TextView cancelBtn = inflate.findViewById(R.id.alertGO_cancel);
                        cancelBtn.setText("取消");
                        // This branch stores the dialog in the field, which its two listeners
                        // below read when a button is pressed.
                        dialog = builder.show();
                        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        determineBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The Permission helper handles opening the system setting; the
                                // prompt closes right after the call returns.
                                Permission.notificationPermission(mContext);
                                dialog.dismiss();
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }

            }
        });

        return view;
    }

    /**
     * 设置预约按钮样式
     */
    private void setYYIcon(ViewHolder holder, Boolean operate_flag) {
        // The argument means "offer to reserve": false draws the reserved text, color and icon,
        // and true draws the reserve-now text, color and icon.
        if (!operate_flag) {
            holder.text_yy.setText("已预约");
            holder.text_yy.setTextColor(0xffbdabff);
            holder.img_yy.setImageResource(R.mipmap.yg_yyy_icon);
        } else {
            holder.text_yy.setText("一键预约");
            holder.text_yy.setTextColor(0xff9678ff);
            holder.img_yy.setImageResource(R.mipmap.yy_card_icon2);
        }
    }

    /**
     * 回调接口
     */
    private OnItenClickListener onItenClickListener;

    /**
     * Callback contract with one hook for a whole-item click and one for a click on a child view;
     * the setter below stores the implementation.
     */
    public interface OnItenClickListener {
        void onItemClick();

        void onChildViewClick(View childView);
    }

    public void setOnItenClickListener(OnItenClickListener onItenClickListener) {
        this.onItenClickListener = onItenClickListener;
    }

    /**
     * Caches one row's view lookups and its cover transform; one instance exists per inflated row,
     * stored as that row's tag.
     */
    class ViewHolder {

        TextView anchor;//主播

        ImageView img;

        TextView endTime;

        TextView tag;

        TextView resource;

        TextView title;

        TextView text_yy;

        ImageView img_yy;

        ImageView icon;

        RoundedCornersTransform transform;//圆角矩形

    }
}
