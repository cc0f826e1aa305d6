/*
 * Shows the detail page of one live broadcast room. It reads a RoomInfo and index values from the
 * launching intent's "bundle" extra, fetches the full room record with Retrofit, and fills the
 * title, streamer, time and booking buttons from the parsed MaiInfo. Follow, booking, share and
 * enter-room actions go through dialogs; a booking change is sent by askRetrofit once a push token
 * arrives, and the new flag is broadcast. Two inner receivers, registered in initData after a
 * load, keep the page in sync with those broadcasts. On leaving, setResultData packs the room and
 * the caller's indexes into the activity result.
 */
package com.solnevik.LiveTrailer.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.solnevik.LiveTrailer.Interface.Retrofit;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.bean.MaiInfo;
import com.solnevik.LiveTrailer.bean.Result;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.utils.AppointUtil;
import com.solnevik.LiveTrailer.utils.Constant;
import com.solnevik.LiveTrailer.utils.CornersTransform;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.OnlineConfigAgent;
import com.solnevik.LiveTrailer.utils.PackageUtils;
import com.solnevik.LiveTrailer.utils.Permission;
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

public class MaiDetailActivity extends AppCompatActivity {
    private ImageView mViewPager;
    private ImageView mBack;
    private TextView mName;
    private TextView mTitle;
    private TextView mTime;
    private TextView mDetail;
    private ImageView mHead;
    private LinearLayout mPreView;
    private LinearLayout mDisPreView;
    private LinearLayout mDouble;
    private ScrollView mScrollView;
    private ConstraintLayout mLoading;
    private ConstraintLayout mLoadFail;
    private TextView mReload;
    private LinearLayout mLeft;
    /**
     * Parsed server record for this room, assigned when a response body is parsed. Click handlers,
     * receivers and setResultData all read it at call time and mutate its RoomInfo in place, so
     * the RoomInfo returned as "bean" carries any synced flags.
     */
    private MaiInfo maiInfo;
    private TextView mPreText;
    private LinearLayout mDots;//点点的布局
    private ArrayList<ImageView> dot_imgs;//小点点控件的集合
    /**
     * Numeric form of style, set in initData. It picks the layout branch there, travels into
     * needAlertDialog, and picks the result branch in setResultData.
     */
    private int flag;
    private ImageView mSmallIcon;
    private TextView mFocus;
    /**
     * Listens for booking changes and is created only in initData; onDestroy unregisters it only
     * if it is non-null.
     */
    private AppointNextBroadcast mBroadcast;
    /**
     * Raw "style" string from the launch bundle. "2" also makes netWork read "i1", and it picks
     * the logged button name when booking.
     */
    private String style;
    private ImageView mShare;
    /**
     * Holds the most recently shown dialog. Every dialog builder in this class overwrites it, and
     * each button handler dismisses whatever the field holds when the button is clicked.
     */
    private AlertDialog dialog;
    /**
     * position and dayPosition come from the launch bundle and go back unchanged as "i" and "j". -1
     * in position selects the short result path.
     */
    private int position, dayPosition;
    private ImageView mLoadingImg;
    private TextView mPlatformName;
    /**
     * Becomes true only after the server confirms a booking change. setResultData turns it into
     * RESULT_OK, otherwise RESULT_CANCELED, for every style except position -1.
     */
    private Boolean hasChanged = false;
    /**
     * Last token delivered by PushAgent.getToken, copied here just before the booking request is
     * built.
     */
    private String pushToken;
    /**
     * Follow-state receiver, also created only in initData and unregistered in onDestroy when
     * present.
     */
    private MyBroadcast mAppointBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before netWork, because netWork toggles the loading and failure
        // layouts that initView looks up; initEvent then attaches listeners to those same views.
        super.onCreate(savedInstanceState);
        Util.setTitleText(this);
        initView();
        netWork();
        initEvent();
    }

    /**
     * live_flag 1, 2 and 3 map to the ended, forecast and live labels (as MainFragment.shouldJump
     * reads them). Any other value returns null, which HashMap stores as a null "tab".
     */
    private String getTag() {
        switch (maiInfo.getRoomInfo().getLive_flag()) {
            case 1:
                return "最近结束";
            case 2:
                return "直播预告";
            case 3:
                return "正在直播";
        }
        return null;
    }

    /**
     * Looks up all views and hides the three button rows, the scroll view and the failure layout,
     * so only the loading layout is visible until the request answers.
     */
    private void initView() {
        Util.setTitleText(this);
        setContentView(R.layout.activity_mai_detail);
        mBack = findViewById(R.id.btn_detail_back);
        mShare = findViewById(R.id.btn_detail_share);
        mViewPager = findViewById(R.id.viewpager_detail);
        mName = findViewById(R.id.text_mai_detail_name);
        mTime = findViewById(R.id.text_mai_detail_time);
        mDetail = findViewById(R.id.mai_detail_detail);
        mTitle = findViewById(R.id.text_mai_detail_title);
        mHead = findViewById(R.id.img_mai_detail_head);
        mDisPreView = findViewById(R.id.mai_pre_dispreview);
        mPreView = findViewById(R.id.mai_pre_preview);
        mDouble = findViewById(R.id.mai_live_double);
        mDisPreView.setVisibility(View.GONE);
        mPreView.setVisibility(View.GONE);
        mDouble.setVisibility(View.GONE);
        mLeft = findViewById(R.id.mai_live_left);
        mLoading = findViewById(R.id.mai_loading);
        mScrollView = findViewById(R.id.scrollView_mai_detail);
        mScrollView.setVisibility(View.GONE);
        mLoadFail = findViewById(R.id.mai_load_fail);
        mReload = findViewById(R.id.mai_reload);
        mLoadFail.setVisibility(View.GONE);
        mLoadingImg = findViewById(R.id.mai_loading_animation);
        mPreText = findViewById(R.id.mai_pre_text);
        mSmallIcon = findViewById(R.id.mai_detai_icon);
        mFocus = findViewById(R.id.text_mai_detail_appoint);
        //加载动画
        CenterCrop centerCrop = new CenterCrop();
        // The plain transform crops static bitmaps, and the WebpDrawable variant applies the same
        // center crop to every frame of an animated WebP.
        RequestOptions requestOptions = new RequestOptions().optionalTransform(centerCrop).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop));
        Glide.with(this).load(R.drawable.loading).apply(requestOptions).into(mLoadingImg);
        mPlatformName = findViewById(R.id.mai_detail_platform);
    }

    private void netWork() {
        // The bundle must carry "style", "i" and a Serializable RoomInfo under "bean"; style "2"
        // also needs "i1". Integer.parseInt throws NumberFormatException on a missing or
        // non-numeric value.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        style = bundle.getString("style");
        position = Integer.parseInt(bundle.getString("i"));
        {
            if (style.equals("2"))
                dayPosition = Integer.parseInt(bundle.getString("i1"));
        }
        RoomInfo bean = (RoomInfo) bundle.getSerializable("bean");
        // Resets to the loading state first, so that a retry from the failure layout shows the
        // spinner again.
        mLoadFail.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        //发送数据请求
        Retrofit retrofit = Util.getRetrofit();
        // Only the live id is taken from the passed RoomInfo. The stored "uuid" and the app's
        // package code, name, platform, brand and app name go along as request parameters.
        Call<ResponseBody> call = retrofit.getLiveInfo(bean.getLive_id(), SPUtils.getString(this, "uuid"),
                Util.getPackageCode(this),
                Util.getPackageName(this),
                "android",
                Constant.BRAND,
                Util.getAppName(this));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit leaves body() null for a non-2xx response, so that case ends in the
                    // NullPointerException branch and shows the failure layout.
                    String s = response.body().string();
                    // The field must be set before getTag() below, because getTag reads it.
                    maiInfo = new Gson().fromJson(s, MaiInfo.class);
                    //统计
                    Map<String, String> map = new HashMap<>();
                    map.put("tab", getTag());
                    map.put("title", maiInfo.getRoomInfo().getLive_title());
                    // Logs an "XQ.IM" event whose "tab" comes from the server's live_flag and
                    // whose "title" is the room title.
                    Util.pushLog(getApplicationContext(), "XQ.IM", map);
                    mLoading.setVisibility(View.GONE);
                    mLoadFail.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                    // Runs only after the content is made visible. An exception thrown inside
                    // initData also ends in the catch branches below and swaps back to the failure
                    // layout.
                    initData();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException while reading the body is reported as a network problem; the
                    // parse and null failures below are reported as a server problem.
                    Toast.makeText(MaiDetailActivity.this, "请检查网络环境", Toast.LENGTH_SHORT).show();
                    mScrollView.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mLoadFail.setVisibility(View.VISIBLE);
                } catch (NullPointerException | JsonSyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(MaiDetailActivity.this, "服务器开了小差", Toast.LENGTH_SHORT).show();
                    mScrollView.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                    mLoadFail.setVisibility(View.VISIBLE);
                } catch (IllegalStateException e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure shows the same toast and failure layout as a bad response.
                Toast.makeText(MaiDetailActivity.this, "服务器开了小差", Toast.LENGTH_SHORT).show();
                mScrollView.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mLoadFail.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the page from maiInfo and registers both receivers. It must run only after maiInfo is
     * set, because every line here dereferences it.
     */
    private void initData() {
        mFocus.setVisibility(View.VISIBLE);
        // An appoint_flag of 1 means the streamer is followed, shown as "已关注" on the checked
        // background. Any other value shows "关注" on the dark background, the same rule MyBroadcast
        // applies.
        if (maiInfo.getRoomInfo().getAppoint_flag() == 1) {
            mFocus.setText("已关注");
            mFocus.setBackgroundResource(R.drawable.item_sub_author_checked);
        } else {
            mFocus.setText("关注");
            mFocus.setBackgroundResource(R.drawable.item_search_content_click_dark);
        }
        mPlatformName.setText(maiInfo.getRoomInfo().getLive_platform_name());
        Glide.with(this).load(maiInfo.getRoomInfo().getLive_platform_url()).into(mSmallIcon);
        mName.setVisibility(View.VISIBLE);
        mName.setText(maiInfo.getRoomInfo().getPo_name());
        mHead.setVisibility(View.VISIBLE);
        // The avatar is circle-cropped, and the WebpDrawable transform keeps animated WebP avatars
        // circular too.
        RequestOptions circleCrop = new RequestOptions().optionalTransform(new CircleCrop()).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new CircleCrop()));
        Glide.with(this).load(maiInfo.getRoomInfo().getPo_img())
                .apply(circleCrop)
                .into(mHead);
        // The detail image passes through Util.webpTojpg before loading, gets corners of radius 10
        // from CornersTransform, and shows the zb_zwt_img2 placeholder while it loads.
        Glide.with(this).load(Util.webpTojpg(maiInfo.getRoomInfo().getLive_detail_img())).apply(new RequestOptions().transform(new CornersTransform(this, 10)).placeholder(R.mipmap.zb_zwt_img2)).into(mViewPager);
        mDetail.setText(maiInfo.getRoomInfo().getLive_detail());
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.solnevik.searchuser");
        // Registered here rather than in onCreate, because its onReceive reads maiInfo, which
        // exists only after a load.
        mAppointBroadcast = new MyBroadcast();
        registerReceiver(mAppointBroadcast, mFilter);
        //设置可点击
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        // Builds "title #tag#". With title "Game night" and tag "FPS" the text is "Game night
        // #FPS#", 16 characters, so start = 16 - 3 - 2 = 11, the first '#', and the spans cover
        // "#FPS#".
        spanBuilder.append(maiInfo.getRoomInfo().getLive_title());
        spanBuilder.append(" #");
        spanBuilder.append(maiInfo.getRoomInfo().getLive_tag());
        spanBuilder.append("#");
        // Tapping the tag opens the tag page with the tag name and id. updateDrawState only clears
        // the underline and does not set the link colour, so the colour comes from the
        // ForegroundColorSpan added below.
        spanBuilder.setSpan(new
                                    ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View widget) {
                                            JumpUtil.JumpToTag(MaiDetailActivity.this, maiInfo.getRoomInfo().getLive_tag(), maiInfo.getRoomInfo().getLive_tag_id());
                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            ds.setUnderlineText(false);//去掉下划线
                                        }
                                    },
                spanBuilder.length() - maiInfo.getRoomInfo().getLive_tag().length() - 2,
                spanBuilder.length(),
                Spanned.SPAN_COMPOSING);
        mTitle.
                setText(spanBuilder);
        // Orange colour over the same "#tag#" range. The final setText below shows the text with
        // both spans.
        spanBuilder.
                setSpan(new
                                ForegroundColorSpan(Color.parseColor("#FF8E5B")),
                        spanBuilder.length() - maiInfo.getRoomInfo().getLive_tag().length() - 2, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan; without it
        // the tag would not react.
        mTitle.
                setMovementMethod(LinkMovementMethod.getInstance());
        mTitle.
                setText(spanBuilder);
        // Integer.valueOf throws NumberFormatException for a non-numeric style, before any layout
        // branch runs.
        flag = Integer.valueOf(style);
        //统计
        Map<String, String> map = new HashMap<>();
        map.put("title", maiInfo.getRoomInfo().getLive_title());
        // Styles 2 and 4 are forecast layouts, and 3 is the ended layout. Every other value,
        // including 1, takes the live layout. Case 4 comes after default in the text, but that has
        // no effect: 4 still matches its own case.
        switch (flag) {
            case 2: {
                // Shows the forecast time through TimeUtil with the pattern given.
                // appointNext_flag 1 means already booked, so it shows the cancel row; any other
                // value shows the book row.
                mPreText.setText("一键预约");
                mTime.setText(TimeUtil.isRecentDayForAuthor(maiInfo.getRoomInfo().getLive_date_forecast(), "M月d日 H:mm开播"));

                if (maiInfo.getRoomInfo().getAppointNext_flag() == 1) {
                    mDisPreView.setVisibility(View.VISIBLE);
                    mPreView.setVisibility(View.GONE);
                } else {
                    mDisPreView.setVisibility(View.GONE);
                    mPreView.setVisibility(View.VISIBLE);
                }
                //统计
                map.put("tab", "预约提醒");
                break;
            }
            // Ended rooms hide the whole button area, so neither booking row nor the enter-room
            // row can be used.
            case 3:
                mTime.setText("已结束");
                findViewById(R.id.layout_btn).setVisibility(View.GONE);
                //统计
                map.put("tab", "最近结束");
                break;
            // Live rooms show the row holding mLeft, which opens the enter-room dialog.
            default:
                mTime.setText("正在直播");
                mDouble.setVisibility(View.VISIBLE);
                //统计
                map.put("tab", "正在直播");
                break;
            case 4:
                mPreText.setText("一键预约");
                mTime.setText(TimeUtil.isRecentDayForAuthor(maiInfo.getRoomInfo().getLive_date_forecast(), "M月d日 H:mm开播"));

                if (maiInfo.getRoomInfo().getAppointNext_flag() == 1) {
                    mDisPreView.setVisibility(View.VISIBLE);
                    mPreView.setVisibility(View.GONE);
                } else {
                    mDisPreView.setVisibility(View.GONE);
                    mPreView.setVisibility(View.VISIBLE);
                }
                //统计
                map.put("tab", "预约提醒");
                break;
        }
        //广播接收器的注册
        mBroadcast = new MaiDetailActivity.AppointNextBroadcast();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.solnevik.livetrailer.appointnext");
        registerReceiver
                (mBroadcast, mIntentFilter);
    }

    /**
     * All listeners read maiInfo when clicked, not when attached, so they always see the latest
     * synced flags.
     */
    private void initEvent() {
        //预约关注的操作
        mFocus.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current follow flag, the streamer id and name, and the button
                        // itself. MyBroadcast keeps appoint_flag current, so a later click passes
                        // the updated flag.
                        AppointUtil.Companion.appoint(maiInfo.getRoomInfo().getAppoint_flag(), maiInfo.getRoomInfo().getPo_id(), mFocus, maiInfo.getRoomInfo().getPo_name(), MaiDetailActivity.this);
                    }
                });
        //进入指定作者个人页面
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and the avatar both open the author page with "po_id" under request
                // code 999. onActivityResult here only forwards results to UMShareAPI.
                Intent intent = new Intent(MaiDetailActivity.this, AuthorDetailActivity.class);
                intent.putExtra("po_id", maiInfo.getRoomInfo().getPo_id());
                startActivityForResult(intent, 999);
            }
        });
        mHead.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MaiDetailActivity.this, AuthorDetailActivity.class);
                        intent.putExtra("po_id", maiInfo.getRoomInfo().getPo_id());
                        startActivityForResult(intent, 999);
                    }
                });
        //退出按钮
        mBack.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setResultData has to run before finish so the caller receives the
                        // result; onBackPressed follows the same order.
                        setResultData();
                        finish();
                    }
                });
        //进直播间的按钮
        mLeft.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //弹窗确认前往直播间
                        AlertDialog.Builder builder = new AlertDialog.Builder(MaiDetailActivity.this);
                        // Reuses the generic alert_go layout and fills in the texts and buttons
                        // for the enter-room confirmation.
                        View view = View.inflate(MaiDetailActivity.this, R.layout.alert_go, null);
                        builder.setView(view);
                        TextView mText = view.findViewById(R.id.dialog_text);
                        mText.setText("确认前往直播间？");
                        TextView mConfirm = view.findViewById(R.id.dialog_confirm);
                        mConfirm.setText("确认");
                        TextView mCancel = view.findViewById(R.id.dialog_cancel);
                        mCancel.setText("取消");
                        dialog = builder.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        // The transparent window background lets the inflated layout's own shape
                        // show instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Confirming opens the room through JumpUtil with the live schema,
                                // the live URL and the platform name.
                                JumpUtil.Jump(MaiDetailActivity.this, maiInfo.getRoomInfo().getLive_schema(), maiInfo.getRoomInfo().getLive_url(), maiInfo.getRoomInfo().getLive_platform_name());
                            }
                        });
                        mCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
        //取消预约
        mDisPreView.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //统计
                        Map<String, String> map = new HashMap<>();
                        // Logs the "取消提醒" click with tag and title. needAlertDialog with false
                        // opens the cancel dialog only when notification permission is on;
                        // otherwise the user is asked to enable it first.
                        map.put("buttonname", "取消提醒");
                        map.put("tag", maiInfo.getRoomInfo().getLive_tag());
                        map.put("title", maiInfo.getRoomInfo().getLive_title());
                        Util.pushLog(getApplicationContext(), "XQ.BUTTON.CK", map);
                        if (Permission.isOpenNotifyPermision(MaiDetailActivity.this))
                            needAlertDialog(Util.getRetrofit(), false, flag);
                        else
                            askNotificationPermission();
                    }
                });
        //添加到预约
        mPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计
                Map<String, String> map = new HashMap<>();
                // Style "2" logs the click as "预约提醒" and every other style as "下次提醒". Both then
                // open the booking dialog through needAlertDialog with true.
                if (style.equals("2"))
                    map.put("buttonname", "预约提醒");
                else
                    map.put("buttonname", "下次提醒");
                map.put("tag", maiInfo.getRoomInfo().getLive_tag());
                map.put("title", maiInfo.getRoomInfo().getLive_title());
                Util.pushLog(getApplicationContext(), "XQ.BUTTON.CK", map);
                if (Permission.isOpenNotifyPermision(MaiDetailActivity.this))
                    needAlertDialog(Util.getRetrofit(), true, flag);
                else
                    askNotificationPermission();
            }
        });
        //分享的实现
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share before the room has loaded.
                if (maiInfo == null || maiInfo.getRoomInfo() == null)
                    return;
                // Sharing requires WRITE_EXTERNAL_STORAGE. Without it, a dialog explains why, and
                // its confirm button calls Permission.askPermissions instead of sharing.
                if (ActivityCompat.checkSelfPermission(MaiDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //弹窗提示没有存储权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(MaiDetailActivity.this);
                    View view = View.inflate(MaiDetailActivity.this, R.layout.alert_go, null);
                    builder.setView(view);
                    TextView mText = view.findViewById(R.id.dialog_text);
                    mText.setText("分享功能需要存储权限，请打开存储权限");
                    TextView mConfirm = view.findViewById(R.id.dialog_confirm);
                    mConfirm.setText("确定");
                    TextView mCancel = view.findViewById(R.id.dialog_cancel);
                    mCancel.setText("取消");
                    dialog = builder.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Permission.askPermissions(MaiDetailActivity.this);
                            dialog.dismiss();
                        }
                    });
                    mCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    //检测网络状态
                    if (Util.isNetworkConnected(MaiDetailActivity.this)) {
                        // The bottom share sheet opens only when Util.isNetworkConnected reports a
                        // connection; otherwise a toast reports the connection problem.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MaiDetailActivity.this);
                        View view = View.inflate(MaiDetailActivity.this, R.layout.dialog_share, null);
                        builder.setView(view);
                        dialog = builder.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        // A width of MATCH_PARENT combined with BOTTOM gravity makes the share
                        // sheet span the screen edge at the bottom.
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setGravity(Gravity.BOTTOM);
                        ConstraintLayout cancel = view.findViewById(R.id.share_cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        //分享的实现QQ、微信
                        ConstraintLayout qq = view.findViewById(R.id.share_qq);
                        // The share URL comes from the online config key "ShareURL", with a
                        // built-in default, and the live id is appended. The thumbnail is the
                        // converted detail image, and the room title becomes the description.
                        ConstraintLayout wx = view.findViewById(R.id.share_wx);
                        ConstraintLayout wxPyq = view.findViewById(R.id.share_pyq);
                        //动态配置分享链接
                        String urls = OnlineConfigAgent.getInstance().getConfigParams("ShareURL", "https://live.example/share/#/?live_id=");
                        //创建缩略图
                        //分享的并非是视频而是直播的详情页内容
                        UMImage image = new UMImage(MaiDetailActivity.this, Util.webpTojpg(maiInfo.getRoomInfo().getLive_detail_img()));
                        // 创建 UMWeb 对象
                        UMWeb web = new UMWeb(urls + maiInfo.getRoomInfo().getLive_id());
                        // The single UMWeb built here is shared by all three targets' click
                        // handlers.
                        web.setTitle("快来一起看更多精彩的直播预告!");
                        web.setThumb(image);
                        web.setDescription(maiInfo.getRoomInfo().getLive_title());
                        // Each target logs an "XQ.SHARE.CK" event with its name, then checks by
                        // package name that the target app is installed. If it is missing, a toast
                        // appears and nothing is shared. The chat and moments targets check the
                        // same package.
                        wx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //统计
                                Map<String, String> map = new HashMap<>();
                                map.put("target", "微信");
                                Util.pushLog(MaiDetailActivity.this, "XQ.SHARE.CK", map);
                                //微信分享
                                if (!PackageUtils.isAppInstalled(MaiDetailActivity.this, "com.tencent.mm"))
                                    Toast.makeText(MaiDetailActivity.this, "请先安装应用", Toast.LENGTH_SHORT).show();
                                else
                                    new ShareAction(MaiDetailActivity.this).withMedia(web)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .share();
                            }
                        });
                        //QQ分享
                        qq.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //统计
                                Map<String, String> map = new HashMap<>();
                                map.put("target", "QQ");
                                Util.pushLog(MaiDetailActivity.this, "XQ.SHARE.CK", map);
                                // Same flow for the SHARE_MEDIA.QQ platform, checked against its
                                // own package.
                                if (!PackageUtils.isAppInstalled(MaiDetailActivity.this, "com.tencent.mobileqq"))
                                    Toast.makeText(MaiDetailActivity.this, "请先安装应用", Toast.LENGTH_SHORT).show();
                                else
                                    new ShareAction(MaiDetailActivity.this).withMedia(web)
                                            .setPlatform(SHARE_MEDIA.QQ)
                                            .share();
                            }
                        });
                        wxPyq.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //统计
                                Map<String, String> map = new HashMap<>();
                                // Moments sharing uses SHARE_MEDIA.WEIXIN_CIRCLE but the same
                                // installed-package check as the chat target.
                                map.put("target", "朋友圈");
                                Util.pushLog(MaiDetailActivity.this, "XQ.SHARE.CK", map);
                                //朋友圈分享
                                if (!PackageUtils.isAppInstalled(MaiDetailActivity.this, "com.tencent.mm"))
                                    Toast.makeText(MaiDetailActivity.this, "请先安装应用", Toast.LENGTH_SHORT).show();
                                else
                                    new ShareAction(MaiDetailActivity.this).withMedia(web)
                                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .share();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mReload.

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retries the whole load. The failure layout that holds this button
                        // appears only after a failed load.
                        netWork();
                    }
                });
    }

    /**
     * Shown instead of a booking dialog when notification permission is off. Its confirm button
     * hands off to Permission.notificationPermission, and either button dismisses the dialog.
     */
    private void askNotificationPermission() {
        //弹窗提示开启通知权限
        AlertDialog.Builder builder = new AlertDialog.Builder(MaiDetailActivity.this);
        View view = View.inflate(MaiDetailActivity.this, R.layout.alert_go, null);
        builder.setView(view);
        TextView mText = view.findViewById(R.id.dialog_text);
        mText.setText("预约提醒需要开启系统通知，是否开启权限？");
        TextView mConfirm = view.findViewById(R.id.dialog_confirm);
        mConfirm.setText("去开启");
        TextView mCancel = view.findViewById(R.id.dialog_cancel);
        mCancel.setText("取消");
        dialog = builder.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission.notificationPermission(MaiDetailActivity.this);
                dialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //当appointNextFlag==false的时候是取消预约，appointNextFlag==true的时候是添加预约
    private void needAlertDialog(Retrofit retrofit, boolean appointNextFlag, int f) {
        //统计
        Map<String, String> map = new HashMap<>();
        // Logs "XQ.CANCELTC.IM" with the tag from getTag under the key "tag". The same map is
        // captured by the click handlers, which add "option" and log it again as "XQ.CANCELTC.CK".
        map.put("tag", getTag());
        map.put("title", maiInfo.getRoomInfo().getLive_title());
        Util.pushLog(getApplicationContext(), "XQ.CANCELTC.IM", map);
        AlertDialog.Builder builder = new AlertDialog.Builder(MaiDetailActivity.this);
        View view = View.inflate(MaiDetailActivity.this, R.layout.alert_go, null);
        builder.setView(view);
        TextView mText = view.findViewById(R.id.dialog_text);
        // Cancel path. The button texts are swapped here: the confirm view reads "取消" and keeps
        // the booking, while the cancel view reads "确定" and performs the cancellation.
        if (appointNextFlag == false) {
            mText.setText("是否要取消预约，若取消，您可能会错过该直播？");
            TextView mConfirm = view.findViewById(R.id.dialog_confirm);
            mConfirm.setText("取消");
            TextView mCancel = view.findViewById(R.id.dialog_cancel);
            mCancel.setText("确定");
            dialog = builder.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mConfirm.setOnClickListener(new View.OnClickListener() {
                //放弃取消的统计
                @Override
                public void onClick(View v) {
                    map.put("option", "放弃取消");
                    Util.pushLog(getApplicationContext(), "XQ.CANCELTC.CK", map);
                    dialog.dismiss();
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //仍要取消的统计
                    map.put("option", "仍要取消");
                    Util.pushLog(getApplicationContext(), "XQ.CANCELTC.CK", map);
                    // Only this button sends the cancellation; the other one just logs and closes.
                    askRetrofit(retrofit, appointNextFlag, f);
                    dialog.dismiss();
                }
            });
        } else {
            // Booking additionally requires the stored "notice" preference. When SPUtils reports
            // false, only a toast appears and no dialog or request follows.
            if (!SPUtils.getBoolean(MaiDetailActivity.this, "notice")) {
                Toast.makeText(MaiDetailActivity.this, "请在设置里面打开提醒通知", Toast.LENGTH_SHORT).show();
            } else {
                TextView mConfirm = view.findViewById(R.id.dialog_confirm);
                mText.setText("确认预约，到时您将收到提醒？");
                mConfirm.setText("确认");
                TextView mCancel = view.findViewById(R.id.dialog_cancel);
                mCancel.setText("取消");
                dialog = builder.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确定提醒
                        map.put("option", "确定提醒");
                        Util.pushLog(getApplicationContext(), "XQ.CANCELTC.CK", map);
                        // Sends the booking with true; "我再想想" only logs and closes.
                        askRetrofit(retrofit, appointNextFlag, f);
                        dialog.dismiss();
                    }
                });
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //我再想想
                        map.put("option", "我再想想");
                        Util.pushLog(getApplicationContext(), "XQ.CANCELTC.CK", map);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    private void askRetrofit(Retrofit retrofit, boolean b, int f) {
        // The uuid and package details are read here on the calling thread and captured for the
        // request, which is built later inside the token callback.
        String s = SPUtils.getString(MaiDetailActivity.this, "uuid");
        int packageCode = Util.getPackageCode(this);
        String packageName = Util.getPackageName(this);
        //获取推送的token
        PushAgent.getToken(this, new PushInfoEditor.ResultCallback<String>() {
            // Nothing is sent until getToken delivers a token. If the callback never arrives, no
            // request is made and no toast appears.
            @Override
            public void onResult(String token) {
                pushToken = token;
                // The request is built here, once getToken has answered, so it carries this token.
                Call<ResponseBody> call = retrofit.appointNextOperate(maiInfo.getRoomInfo().getLive_id(), b, s, pushToken
                        , packageCode, packageName, "android", Constant.BRAND, Util.getAppName(MaiDetailActivity.this));
                // The booking flag b goes to the server as a boolean; the broadcasts below encode
                // it as 1 for booked and 0 for cancelled.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String s = response.body().string();
                            Result result = new Gson().fromJson(s, Result.class);
                            // Everything below runs only when the server answers with data true. A
                            // false answer changes nothing and shows no toast.
                            if (result.isData()) {
                                // Marks the result for the caller; setResultData turns this into
                                // RESULT_OK.
                                hasChanged = true;
                                Intent intent = new Intent();
                                // Three broadcasts announce the change:
                                // "com.solnevik.searchcontent" carries the id as "live_id", and
                                // the other two carry it as "liveId".
                                intent.setAction("com.solnevik.searchcontent");
                                intent.putExtra("live_id", maiInfo.getRoomInfo().getLive_id());
                                intent.putExtra("appointNextFlag", b ? 1 : 0);
                                sendBroadcast(intent);
                                intent = new Intent();
                                intent.setAction("com.solnevik.appointnextflag");
                                intent.putExtra("liveId", maiInfo.getRoomInfo().getLive_id());
                                intent.putExtra("appointNextFlag", b ? 1 : 0);
                                sendBroadcast(intent);
                                Intent intent1 = new Intent();
                                // This action is the one AppointNextBroadcast listens for, so it
                                // updates this page's own booking rows and stored flag.
                                intent1.setAction("com.solnevik.livetrailer.appointnext");
                                intent1.putExtra("liveId", maiInfo.getRoomInfo().getLive_id());
                                intent1.putExtra("appointNextFlag", b == true ? 1 : 0);
                                sendBroadcast(intent1);
                                if (b) {
                                    Toast.makeText(MaiDetailActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MaiDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Read failures, unparsable bodies and null bodies all end in the same
                            // retry toast, and hasChanged stays as it was.
                            Toast.makeText(MaiDetailActivity.this, "操作失败，请重新尝试", Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException | JsonSyntaxException e) {
                            e.printStackTrace();
                            Toast.makeText(MaiDetailActivity.this, "操作失败，请重新尝试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(MaiDetailActivity.this, "操作失败，请重新尝试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Same exit path as the back button: set the result, then finish.
     */
    @Override
    public void onBackPressed() {
        setResultData();
        finish();
    }

    /**
     * Builds the activity result for the caller. If maiInfo is still null, the first line throws,
     * the empty catch swallows it, and this method sets no result.
     */
    private void setResultData() {
        Intent intent = new Intent();
        try {
            // "appoint_flag" is added for every caller, carrying the follow state after any syncs
            // from MyBroadcast.
            intent.putExtra("appoint_flag", maiInfo.getRoomInfo().getAppoint_flag());
            Bundle bundle = new Bundle();
            // position == -1 always returns RESULT_OK with only "i" in the bundle, whether or not
            // anything changed.
            if (position == -1) {
                bundle.putInt("i", position);
                intent.putExtra("bundle", bundle);
                setResult(RESULT_OK, intent.putExtra("bundle", bundle));
                return;
            } else {
                // Styles 1 and 3 add nothing more to the bundle. All styles then reach the final
                // setResult below with hasChanged deciding the code.
                switch (flag) {
                    case 1:
                    case 3:
                        break;
                    case 2: {
                        // Example: style 2, i 5, i1 1, one successful booking gives RESULT_OK with
                        // bean, i=5 and j=1.
                        bundle.putSerializable("bean", maiInfo.getRoomInfo());
                        bundle.putInt("i", position);
                        bundle.putInt("j", dayPosition);
                        intent.putExtra("bundle", bundle);
                        setResult(hasChanged == true ? RESULT_OK : RESULT_CANCELED, intent.putExtra("bundle", bundle));
                        break;
                    }
                    case 4: {
                        // Style 4 returns the bean and i only, with no day index.
                        bundle.putSerializable("bean", maiInfo.getRoomInfo());
                        bundle.putInt("i", position);
                        setResult(hasChanged == true ? RESULT_OK : RESULT_CANCELED, intent.putExtra("bundle", bundle));
                        break;
                    }
                }
                // Sets the result again with the same bundle and code, so for styles 2 and 4 the
                // outcome matches the case's own call.
                setResult(hasChanged == true ? RESULT_OK : RESULT_CANCELED, intent.putExtra("bundle", bundle));
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBroadcast and mAppointBroadcast are null when the detail never loaded, since they are
        // created only in initData.
        if (mBroadcast != null)
            unregisterReceiver(mBroadcast);
        if (mAppointBroadcast != null)
            unregisterReceiver(mAppointBroadcast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so it can finish a share that returned from the
        // target app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This keeps the booking buttons in sync with "com.solnevik.livetrailer.appointnext", which
     * askRetrofit also sends. -1 marks a missing extra, and the whole intent is ignored if either
     * extra is missing. Flag values other than 0 and 1 update the model but leave the buttons as
     * they are.
     */
    class AppointNextBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int appointLiveId = intent.getIntExtra("liveId", -1);
            int appointNextFlag = intent.getIntExtra("appointNextFlag", -1);
            if (appointLiveId != -1 && appointNextFlag != -1) {
                // maiInfo is non-null here, because the receiver is registered only after a load.
                // Broadcasts for other rooms are ignored.
                if (maiInfo.getRoomInfo().getLive_id() == appointLiveId) {
                    //同步当前直播的预约状态
                    maiInfo.getRoomInfo().setAppointNext_flag(appointNextFlag);
                    //此处设置预约详情页面的信息
                    if (appointNextFlag == 1) {
                        // Booked shows the cancel row and not-booked shows the book row, the same
                        // rule initData uses at load.
                        mDisPreView.setVisibility(View.VISIBLE);
                        mPreView.setVisibility(View.GONE);
                    } else if (appointNextFlag == 0) {
                        mDisPreView.setVisibility(View.GONE);
                        mPreView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * This keeps the follow button in sync with "com.solnevik.searchuser" for the streamer shown
     * here. -1 marks a missing "po_id" or "appoint" extra, and such intents are ignored.
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int po_id = intent.getIntExtra("po_id", -1);
            int appoint_flag = intent.getIntExtra("appoint", -1);
            if (po_id != -1 && appoint_flag != -1) {
                // Updating appoint_flag here means the next mFocus click passes the new state to
                // AppointUtil.
                if (po_id == maiInfo.getRoomInfo().getPo_id()) {
                    //同步主播的关注状态
                    maiInfo.getRoomInfo().setAppoint_flag(appoint_flag);

                    //此处设置预约详情页面的信息
                    if (appoint_flag == 1) {
                        // Same text and background rule as initData, so the button matches
                        // whatever changed the follow state elsewhere.
                        mFocus.setText("已关注");
                        mFocus.setBackgroundResource(R.drawable.item_sub_author_checked);
                    } else {
                        mFocus.setText("关注");
                        mFocus.setBackgroundResource(R.drawable.item_search_content_click_dark);
                    }
                }
            }
        }
    }
}
