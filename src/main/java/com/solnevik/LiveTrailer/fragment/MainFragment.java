/*
 * Shows one scrolling home page with three stacked sections of rooms (ended rooms, live rooms and
 * forecast rooms grouped by day) and a three-button tab bar that scrolls to each section. Data
 * comes either as a serialized LiveAllInfo in the activity intent or from the Retrofit request in
 * updateAllList. Both paths fill the shared lists end, live and cache and then call
 * changeListData, which groups cache into forecast and notifies the adapters. Section offsets are
 * not fixed: getViewHeight stores measured pixel heights in the static heights array after layout,
 * and every scroll target and tab-highlight band is computed from those slots. The scroll listener
 * keeps the highlighted tab and the sticky date header in step with the position, while two
 * receivers update the swipe-report map and forecast appointment flags.
 */
package com.solnevik.LiveTrailer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.appbar.AppBarLayout;
import com.solnevik.LiveTrailer.abstract_.BaseLazyLoadFragment;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.activity.SearchActivity;
import com.solnevik.LiveTrailer.adapter.EndLiveBroadcastAdapter;
import com.solnevik.LiveTrailer.adapter.LiveBroadcastAdapter;
import com.solnevik.LiveTrailer.adapter.PreRecyclerView;
import com.solnevik.LiveTrailer.bean.LiveAllInfo;
import com.solnevik.LiveTrailer.bean.PreViewLiveBroadcastList;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.broadcast.MyReceiver;
import com.solnevik.LiveTrailer.utils.AnimationUtil;
import com.solnevik.LiveTrailer.utils.Constant;
import com.solnevik.LiveTrailer.utils.JumpUtil;
import com.solnevik.LiveTrailer.utils.RecycleViewUtil;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.LiveTrailer.utils.TimeUtil;
import com.solnevik.LiveTrailer.utils.Util;
import com.solnevik.LiveTrailer.view.CustomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Setup runs in onFragmentFirst, not onCreateView, so every view field stays null until that hook
 * has run.
 */
public class MainFragment extends BaseLazyLoadFragment {
    /**
     * Last data set received, from the intent or the latest response; null means nothing usable is
     * loaded, which the float button and the failure handlers check.
     */
    private LiveAllInfo mBean;

    private TextView mButton1;
    private TextView mButton2;
    private TextView mButton3;

    private ImageView mMenu;
    private CustomView mFloatButton;
    private ScrollView mScrollView;
    private View mNoLiving;
    private AppBarLayout mBarLayout;
    private MyReceiver mEndBroadcast;
    private LiveBroadcastAdapter liveAdapter;
    private EndLiveBroadcastAdapter endAdapter;
    private View mView;
    private RecyclerView mListViewPreBroadcast;
    private GridView mListViewLiveBroadcast;
    private GridView mListViewEndBroadcast;

    private TextView mPreText;

    private ConstraintLayout mPreConsLayout;
    private ConstraintLayout mLiveConsLayout;

    private ConstraintLayout mLoading;
    private ConstraintLayout mLoadFail;
    private TextView mReload;

    private ImageView mUnderLine1;
    private ImageView mUnderLine2;
    private ImageView mUnderLine3;

    private RotateAnimation mAnimation;
    private PushBroadcast mPushBroadcast;
    private AppointNextBroadcast mNextBroadcast;
    private PreRecyclerView preAdapter;
    private LinearLayout mScrollLinear;
    /**
     * Child count of the scroll's inner layout taken in initData before any spacer exists; a child
     * at this index or beyond is the spacer added by the third tab button.
     */
    private int mScrollLinearChildCount;

    private TextView mPreTitle;
    private int screenHeight;
    private LinearLayout mLinearLayout;
    private int barHeight;
    /**
     * Pixel height of each forecast day group as reported by preAdapter; index i is read as the
     * height of forecast group i.
     */
    private ArrayList<Integer> listHeight = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * end and live are handed to the grid adapters once and only cleared and refilled afterwards,
     * never reassigned, so later refreshes fill the same list objects the adapters were built
     * with.
     */
    private ArrayList<RoomInfo> end = new ArrayList<>();
    private ArrayList<RoomInfo> live = new ArrayList<>();
    /**
     * Raw forecast rooms in response order; changeListData splits them into the per-day groups
     * held in forecast.
     */
    private ArrayList<RoomInfo> cache = new ArrayList<>();
    private ArrayList<PreViewLiveBroadcastList> forecast = new ArrayList<>();


    private ImageView mLoadingImg;

    private MyReceiver mLiveBroadcast;
    private MyReceiver mPreBroadcast;
    private Boolean listen = true;
    private Boolean refreash = false;


    private static int listStyle = 1;

    /**
     * Tab codes: 1, 2 and 3 make drawTextView highlight the first, second and third button. They
     * are stored in linearStyle and also passed to JumpUtil as the list style.
     */
    private static final int LIVE_CODE = 1;
    private static final int FORE_CODE = 2;
    private static final int END_CODE = 3;
    /**
     * Shared by the touch listener and PushBroadcast; begintab and endtab are overwritten on each
     * gesture, so every swipe report reuses this one map.
     */
    Map<String, Object> slipMap = new HashMap<>();

    /**
     * Measured heights in pixels by slot: 0 the ended-rooms grid, 1 the live grid or the
     * empty-state view, 2 the forecast title text, 3 the app bar, 4 the float button. Being
     * static, the array is shared by all instances and keeps values from an earlier page.
     */
    private static int[] heights = new int[5];
    /**
     * True from a third-tab tap until a scroll lands exactly on the forecast target; while true,
     * the spacer is kept and growth of the inner layout triggers the scroll.
     */
    private Boolean shouldShowBlank = false;
    /**
     * Static, so the current tab code is shared by all instances; it starts at 2 until the first
     * drawTextView call.
     */
    private static int linearStyle = 2;
    /**
     * Ensures the spacing decoration is added to the forecast list only once, so repeated adapter
     * creation would not stack the padding.
     */
    private Boolean isFirstLoadAdapter = true;


    /**
     * The pager is only used by the menu button, which switches it to page 0.
     */
    public MainFragment(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Used by the fragment manager when it restores the page after the activity is recreated.
     */
    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored page has no pager yet: its container is the pager.
        if (viewPager == null) viewPager = (ViewPager) container;
        // With a null parent, the root layout params of fragment_main are not applied.
        mView = inflater.inflate(R.layout.fragment_main, null);
        return mView;
    }

    @Override
    public void onFragmentFirst() {
        super.onFragmentFirst();

        // Order matters: initView binds the views and builds the grid adapters that changeListData
        // (via initData) notifies, and initFirstView then reads mBean to choose the screen and the
        // first scroll.
        initView();
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // No bundle leaves mBean null, which sends initFirstView to the failure screen.
        if (bundle != null) { //数据传递
            mBean = (LiveAllInfo) bundle.getSerializable("bean");
        }else mBean = null;
        initData();
        // This runs before the layout listeners registered in initData have fired, so it adds to
        // whatever the static array still holds, which is 0 on a first page; the slot 1
        // measurement overwrites it later.
        heights[1] = heights[1] + heights[2];
        initEvent();

        initFirstView();

        shouldJump();

        Intent intent1 = getActivity().getIntent();
        // Tag 99 opens the detail page for the room carried in the intent straight away, with
        // position 1 and style 1.
        if (intent1.getIntExtra("tag", 0) == 99) {

            RoomInfo roomInfo = (RoomInfo) intent1.getSerializableExtra("bean");
            JumpUtil.JumpToDetail(MainFragment.this, getContext(), roomInfo, 1, 1);
        }

        // Logs a search event, then opens the search screen.
        final ImageView imageView = mView.findViewById(R.id.linear_btn_menu1);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap();
                map.put("点击搜索", 1);
                Util.pushUtil(getContext(), "SY.SEARCH.CK", map);
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * With data, the view opens on the live section unless "isshowpreview" is set, in which
     * case it opens on the forecast section. Without data, only the failure screen is shown.
     */
    private void initFirstView() {
        if (mBean != null) {

            mLoading.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            if (SPUtils.getBoolean(getContext(), "isshowpreview")) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("tab", "直播预告");
                Util.pushUtil(getContext(), "START.IM", map);
                 // Posted so the scroll runs after the view is attached. With h0=800, h1=600,
                 // h2=50 the target is 800+600+150-40 = 1510, inside the third-tab band.
                 mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, heights[0] + heights[1] + heights[2] * 3 - 40);
                        drawTextView(3);
                    }
                });
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("tab", "正在直播");
                Util.pushUtil(getContext(), "START.IM", map);
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // With h0=800 and h2=50 the target is 800+100-40 = 860, just inside the
                        // second-tab band that starts at h0+h2 = 850.
                        mScrollView.scrollTo(0, heights[0] + heights[2] * 2 - 40);
                        drawTextView(2);
                    }
                });
            }
        } else {
            mLoading.setVisibility(View.GONE);
            mPreConsLayout.setVisibility(View.GONE);
            mLiveConsLayout.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
            mLoadFail.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Runs only when the intent carries JumpTag 99; the room then must be present under "bean",
     * since its live_flag is read without a null check.
     */
    private void shouldJump() {
        Intent intent = getActivity().getIntent();
        if (intent.getIntExtra("JumpTag", 0) == 99) {  //跳转检测
            RoomInfo roomInfo = (RoomInfo) intent.getSerializableExtra("bean");
            int live_flag = roomInfo.getLive_flag();
            int style;
            // Maps the room state to a tab code: flag 1 goes to code 3, flag 3 to code 1, flag 2
            // to code 2, and any other flag to -1.
            switch (live_flag) {
                case 1:
                    style = END_CODE;
                    break;
                case 3:
                    style = LIVE_CODE;
                    break;
                case 2:
                    style = FORE_CODE;
                    break;
                default:
                    style = -1;
                    break;

            }
            JumpUtil.JumpToDetail(this, getContext(), roomInfo, -1, style, -1);
        }
    }


    private void initView() {

        mNoLiving = mView.findViewById(R.id.no_living_layout);
        mButton1 = mView.findViewById(R.id.linear_btn_1);
        mButton2 = mView.findViewById(R.id.linear_btn_2);
        mButton3 = mView.findViewById(R.id.linear_btn_3);

        mUnderLine1 = mView.findViewById(R.id.linear_bar_1);
        mUnderLine2 = mView.findViewById(R.id.linear_bar_2);
        mUnderLine3 = mView.findViewById(R.id.linear_bar_3);

        mScrollView = mView.findViewById(R.id.scrollView);

        mListViewLiveBroadcast = mView.findViewById(R.id.grid_view_scroll_doing);
        mMenu = mView.findViewById(R.id.linear_btn_menu);
        mFloatButton = mView.findViewById(R.id.btn_floate);
        mListViewEndBroadcast = mView.findViewById(R.id.list_view_scroll_end);

        mListViewPreBroadcast = mView.findViewById(R.id.list_view_scroll_pre);
        mPreTitle = mView.findViewById(R.id.pre_main_time);
        mLinearLayout = mView.findViewById(R.id.main_linear);
        mPreText = mView.findViewById(R.id.main_pre_title);

        mLiveConsLayout = mView.findViewById(R.id.main_live_consLayout);
        mPreConsLayout = mView.findViewById(R.id.main_pre_consLayout);


        mLoading = mView.findViewById(R.id.main_loading);
        mLoadFail = mView.findViewById(R.id.main_load_fail);
        mReload = mView.findViewById(R.id.main_reload);

        mScrollLinear = mView.findViewById(R.id.main_scrollLinear);

        // The adapters are built here, before initData fills the lists they were given.
        liveAdapter = new LiveBroadcastAdapter(getContext(), live, this, 1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("endbroadcast");
        getContext().getApplicationContext().registerReceiver(mEndBroadcast, filter);

        endAdapter = new EndLiveBroadcastAdapter(getActivity(), end, this);

        mListViewLiveBroadcast.setAdapter(liveAdapter);
        mListViewEndBroadcast.setAdapter(endAdapter);

        mLoadingImg = mView.findViewById(R.id.main_loading_img);

        CenterCrop centerCrop = new CenterCrop();
        Glide.with(this).load(R.drawable.loading).optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .into(mLoadingImg);

        // Full display height in raw pixels, compared directly with measured view heights in the
        // scroll maths.
        screenHeight = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

        mBarLayout = mView.findViewById(R.id.main_bar);
        // Slot 3 (app bar) is used in the first tab's target; slot 4 (float button) is used for
        // the refresh spin pivot.
        getViewHeight(mBarLayout, 3);

        getViewHeight(mFloatButton, 4);

        mNextBroadcast = new AppointNextBroadcast();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.solnevik.livetrailer.appointnext");
        // Registered on the fragment's context; onDestroy unregisters it through the activity.
        getContext().registerReceiver(mNextBroadcast, filter1);


    }

    /**
     * The listener removes itself on the first global layout, so each call records one measurement
     * into heights. Until that layout pass the slot keeps its old value, which starts at 0.
     */
    private void getViewHeight(View view, int index) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = view.getMeasuredHeight();
                // Stores the measured height in pixels; index must be 0 to 4 or the write throws.
                heights[index] = height;

            }
        });
    }

    /**
     * With data, fills the lists and shows the sections; without data, it only records the
     * baseline child count and registers the push receiver.
     */
    private void initData() {
        if (mBean != null) {
            clearData();
            end.addAll(mBean.getData().getEnd());
            live.addAll(mBean.getData().getLive());
            cache.addAll(mBean.getData().getForecast());
            mLoading.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            changeListData();
            mPreConsLayout.setVisibility(View.VISIBLE);
            mLiveConsLayout.setVisibility(View.VISIBLE);
        }
        // Taken here, before any tap can add a spacer, so it counts only the layout's own
        // children.
        mScrollLinearChildCount = mScrollLinear.getChildCount();

        mPushBroadcast = new PushBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solnevik.pushTag");
        // Registered on the activity, matching the unregister call in onDestroy.
        getActivity().registerReceiver(mPushBroadcast, filter);


    }

    private void clearData() {
        end.clear();
        live.clear();
        cache.clear();
        forecast.clear();
    }


    /**
     * Groups consecutive cache entries that share a formatted day into PreViewLiveBroadcastList
     * items. For days A, A, B the result is [A: 2 rooms] and [B: 1 room]; the same day appearing
     * again later, as in A, B, A, yields a separate third group. An empty cache leaves forecast
     * empty.
     */
    private void changeListData() {

        endAdapter.notifyDataSetChanged();
        liveAdapter.notifyDataSetChanged();

        ArrayList<RoomInfo> childList = new ArrayList<>();

        String time = null;
        PreViewLiveBroadcastList bean = new PreViewLiveBroadcastList();

        // A new group starts whenever the formatted day differs from the previous entry's; the
        // group's date is the first entry's timestamp.
        for (int i = 0; i < cache.size(); i++) {
            if (i == 0) {
                long itemTime = cache.get(i).getLive_date_forecast();
                time = TimeUtil.getTime(cache.get(i).getLive_date_forecast(), "yyyy年M月d日");
                bean.setData(itemTime);
                childList.add(cache.get(i));
            } else if (!TimeUtil.getTime(cache.get(i).getLive_date_forecast(), "yyyy年M月d日").equals(time)) {
                bean.setmList(childList);
                forecast.add(bean);
                long itemTime = cache.get(i).getLive_date_forecast();
                bean = new PreViewLiveBroadcastList();
                bean.setData(itemTime);
                time = TimeUtil.getTime(cache.get(i).getLive_date_forecast(), "yyyy年M月d日");
                childList = new ArrayList<>();
                childList.add(cache.get(i));
            } else {
                childList.add(cache.get(i));
            }
            // Closes the open group after the last entry; with one entry, both the i == 0 branch
            // and this branch run for it.
            if (i == cache.size() - 1) {
                bean.setmList(childList);
                forecast.add(bean);
            }
        }
        // The adapter is created once; later calls only notify, because forecast is refilled in
        // place.
        if (preAdapter != null) {
            preAdapter.notifyDataSetChanged();

        } else {  //防止多次加载
            preAdapter = new PreRecyclerView(getActivity(), forecast, this);
            if (isFirstLoadAdapter){
                HashMap<String, Integer> map = new HashMap<>();
                map.put("top_decoration",15);
                map.put("bottom_decoration",15);
                mListViewPreBroadcast.addItemDecoration(new RecycleViewUtil(map));
                isFirstLoadAdapter = false;
            }
            mListViewPreBroadcast.setAdapter(preAdapter);
            mListViewPreBroadcast.setLayoutManager(new LinearLayoutManager(getContext()));

        }
        listHeight = preAdapter.getListItemHeight();

        // Measurements are taken again after every data change, so the offsets follow the new list
        // sizes after the next layout pass.
        getViewHeight(mListViewEndBroadcast, 0);
        getViewHeight(mListViewLiveBroadcast, 1);

        getViewHeight(mPreText, 2);

        // When live is empty, slot 1 is also requested for the empty-state view, so the forecast
        // offsets account for whichever block is shown.
        if (live.size() != 0) {
            mNoLiving.setVisibility(View.GONE);
            getViewHeight(mListViewLiveBroadcast, 1);
        } else {
            mNoLiving.setVisibility(View.VISIBLE);
            getViewHeight(mNoLiving, 1);
        }
        // Both sections are hidden here; initData and the refresh path show them again right after
        // this call.
        mPreConsLayout.setVisibility(View.GONE);
        mLiveConsLayout.setVisibility(View.GONE);
    }


    private void initEvent() {


        // First tab target is h0 - screenHeight + h3 + h2 + 10. With h0=800, screen 1920, h3=150,
        // h2=50 that is -910, and a negative target ends at the top. The offsets -40 and +10 here
        // and below are raw pixels.
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listen is cleared and set again around calls that return at once; the smooth
                // scroll itself continues after the click returns.
                listen = false;
                mScrollView.smoothScrollTo(0, heights[0] - screenHeight + heights[3] + heights[2] + 10);
                HashMap<String, Object> map = new HashMap<>();
                map.put("tab", "最近结束");
                Util.pushUtil(getContext(), "TAB.CK", map);

                listen = true;
            }
        });
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listen = false;
                mScrollView.smoothScrollTo(0, heights[0] + heights[2] * 2 - 40);
                HashMap<String, Object> map = new HashMap<>();
                map.put("tab", "正在直播");
                Util.pushUtil(getContext(), "TAB.CK", map);

                listen = true;
            }
        });
        // Sets shouldShowBlank first, so the layout listener scrolls once the spacer is laid out
        // and the scroll listener does not remove the spacer on the way.
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen = false;
                shouldShowBlank = true;


                int listSumHeight = 0;
                // Without a network or before any list has loaded the sum stays 0, so the spacer
                // path is taken whenever no spacer exists yet.
                if (Util.isNetworkConnected(getContext()) && preAdapter != null) {
                    listHeight = preAdapter.getListItemHeight();
                    for (int i = 0; i < listHeight.size(); i++) {
                        listSumHeight = listSumHeight + listHeight.get(i);
                    }
                }

                // pad the list with a blank view so the forecast section can scroll to the top
                if (listSumHeight < screenHeight && mScrollLinear.getChildCount() == mScrollLinearChildCount) {
                    // With screen 1920, groups totalling 700 and h2=50, the spacer is 1220+50 =
                    // 1270 pixels, enough for the forecast section to reach the top.
                    int last = screenHeight - listSumHeight;
                    View view = new View(getContext());
                    view.setMinimumHeight(last + heights[2]);
                    mScrollLinear.addView(view);

                } else {
                    // A spacer already exists or the list is tall enough, so it scrolls directly
                    // to the forecast target.
                    mScrollView.smoothScrollTo(0, heights[0] + heights[1] + heights[2] * 3 - 40);
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("tab", "直播预告");
                Util.pushUtil(getContext(), "TAB.CK", map);

                listen = true;

            }
        });
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the outer pager to its first page.
                viewPager.setCurrentItem(0);
            }
        });
        // Spins the button, logs the current tab, shows the loading screen if nothing is loaded
        // yet, scrolls according to the current tab code, then starts a refresh.
        mFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAnimation == null) {
                    // Built on the first click, and again after a failed refresh, pivoting at half
                    // the float button's measured height on both axes. That centres it only for a
                    // square button.
                    mAnimation = AnimationUtil.Companion.getRotateAnimation(heights[4] / 2, heights[4] / 2);
                    Log.d("mAnimation", "arr" + heights[4] + "");
                }
                mFloatButton.startAnimation(mAnimation);

                HashMap<String, Object> map = new HashMap<>();
                map.put("tab", getTab());

                Util.pushUtil(getContext(), "SY.SX.CK", map);

                if (mBean == null) {
                    mLoadFail.setVisibility(View.GONE);
                    mLoading.setVisibility(View.VISIBLE);
                }

                // Tab code 1 uses the first button's target, 2 the second's and 3 the forecast
                // target; other codes skip the scroll.
                switch (linearStyle) {
                    case LIVE_CODE:
                        mScrollView.smoothScrollTo(0, heights[0] - screenHeight + heights[3] + heights[2] + 10);
                        break;
                    case FORE_CODE:
                        mScrollView.smoothScrollTo(0, heights[0] + heights[2] * 2 - 40);
                        break;
                    case END_CODE:
                        mScrollView.smoothScrollTo(0, heights[0] + heights[1] + heights[2] * 3 - 40);
                        break;
                }

                updateAllList();
            }
        });
        mListViewEndBroadcast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = new HashMap<>();
                map.put("tab", "最近结束");
                // position indexes end directly, so end must hold the same rooms in the same order
                // as the grid shows.
                map.put("tag", end.get(position).getLive_tag());
                map.put("title", end.get(position).getLive_title());
                Util.pushUtil(getContext(), "SY.CK", map);
                JumpUtil.JumpToDetail(MainFragment.this, getContext(), end.get(position), position, END_CODE);
            }
        });
        mListViewLiveBroadcast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("tab", "正在直播");
                map.put("tag", live.get(position).getLive_tag());
                map.put("title", live.get(position).getLive_title());
                Util.pushUtil(getContext(), "SY.CK", map);
                JumpUtil.JumpToDetail(MainFragment.this, getContext(), live.get(position), position, LIVE_CODE);
            }
        });

        // Decides by oldScrollY, the previous position. With h0=800, h1=600, h2=50: first = 1500,
        // so below 850 highlights tab 1, from 850 to 1499 tab 2, and from 1500 on tab 3. Each
        // branch only runs if that tab is not already active.
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.d("MainFragment", "onScrollChange: " + oldScrollY);
                //  scroll表单式滑动处理
                int first = heights[0] + heights[1] + heights[2] * 2;
                if (oldScrollY < heights[0] + heights[2] && linearStyle != LIVE_CODE) {
                    drawTextView(LIVE_CODE);
                } else if (heights[0] + heights[2] <= oldScrollY && first > oldScrollY && linearStyle != FORE_CODE) {
                    drawTextView(FORE_CODE);
                } else if (first <= oldScrollY && linearStyle != END_CODE) {
                    drawTextView(END_CODE);
                }
                // Once shouldShowBlank is off, any scroll removes the spacer at the baseline
                // index, restoring the normal content height.
                if (!shouldShowBlank) {
                    if (mScrollLinearChildCount != mScrollLinear.getChildCount()) {
                        mScrollLinear.removeViewAt(mScrollLinearChildCount);
                    }
                }
                int height;
                // The date header shows only past first + heights[2]. From there each forecast
                // group takes a band of its own measured height, so 1150 to 1150+h0 is group 0.
                // This relies on listHeight index i matching forecast index i.
                if (heights[2] + first <= oldScrollY) {
                    height = first + heights[2];
                    // preAdapter is non-null here only once some data has been loaded by
                    // changeListData.
                    listHeight = preAdapter.getListItemHeight();
                    int listSize = listHeight.size();
                    mLinearLayout.setVisibility(View.VISIBLE);
                    if (listSize != 0) { //请求到的列表不为零
                        for (int i = 0; i < listSize; i++) {
                            if (height + listHeight.get(i) > oldScrollY && height < oldScrollY) {
                                mPreTitle.setText(TimeUtil.isRecentDay(forecast.get(i).getData(), "yyyy年M月d日"));
                                // Returning here skips the shouldShowBlank reset below for that
                                // event.
                                return;
                            } else {
                                height = height + listHeight.get(i);
                            }
                        }
                    }

                } else {
                    mLinearLayout.setVisibility(View.GONE);
                }

                // Exact equality: only a scroll event whose previous position is exactly the
                // forecast target clears the flag.
                if (oldScrollY == heights[0] + heights[1] + heights[2] * 3 - 40) {
                    shouldShowBlank = false;
                }


            }


        });
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A gesture's start and end tabs go into slipMap, and the event is sent on finger
                // up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        slipMap.put("begintab", getTab());
                        break;
                    case MotionEvent.ACTION_UP:
                        slipMap.put("endtab", getTab());
                        Util.pushUtil(getContext(), "SY.SLIP", slipMap);
                        break;
                }

                // Returning false leaves the event to the ScrollView, so scrolling still works.
                return false;
            }
        });

        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the failure screen for the loading screen before the request; the
                // callbacks decide which screen stays.
                mLoadFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                updateAllList();
            }
        });
        mScrollLinear.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires when the inner layout grows, which is when an added spacer is laid out,
                // and scrolls to the forecast target only during a third-tab request.
                if (oldBottom < bottom && shouldShowBlank) {
                    mScrollView.smoothScrollTo(0, heights[0] + heights[1] + heights[2] * 3 - 40);
                    mLinearLayout.setVisibility(View.GONE);

                }

            }
        });


    }


    private void updateAllList() {  //更新列表并处理空指针异常
        // Sends the stored uuid, app version code, package name, platform, brand and app name;
        // Retrofit on Android runs the callbacks on the main thread.
        Util.getRetrofit().getLiveAll(SPUtils.getString(getActivity(), "uuid"),
                Util.getPackageCode(getContext()), Util.getPackageName(getContext()), "android",
                Constant.BRAND, Util.getAppName(getContext())).enqueue(new Callback<LiveAllInfo>() {
            @Override
            public void onResponse(Call<LiveAllInfo> call, Response<LiveAllInfo> response) {
                // The screen may have been left while the request ran.
                if (getContext() == null) {
                    return;
                }
                try {
                    // mBean is replaced before validation, so a body-less response leaves it null
                    // and the next float-button tap shows the loading screen.
                    mBean = response.body();
                    // An error status has no body: it fails here, inside the try, and not later in
                    // the listener below.
                    Objects.requireNonNull(mBean.getData());
                    // mAnimation is non-null only when the float button built it and no failure
                    // has cleared it since.
                    refreash = true;
                    if (mAnimation != null) {
                        // After a float-button refresh the new data is applied on the spin's next
                        // repeat rather than at once. The listener detaches itself there, so the
                        // swap runs once per response. A failed refresh drops its stopped spin, so
                        // a later reload applies its data at once.
                        mAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {


                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                                // Applies the new data once per response: fills the lists, stops
                                // the spin, vibrates for 200 ms, regroups the forecast and shows
                                // the content.
                                Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                                clearData();
                                end.addAll(mBean.getData().getEnd());
                                live.addAll(mBean.getData().getLive());
                                cache.addAll(mBean.getData().getForecast());
                                mAnimation.cancel();
                                mAnimation.setAnimationListener(null);
                                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(200);
                                changeListData();
                                mLoading.setVisibility(View.GONE);
                                mLoadFail.setVisibility(View.GONE);
                                mScrollView.setVisibility(View.VISIBLE);
                                mPreConsLayout.setVisibility(View.VISIBLE);
                                mLiveConsLayout.setVisibility(View.VISIBLE);
                            }
                        });

                    } else {
                        Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
                        clearData();
                        end.addAll(mBean.getData().getEnd());
                        live.addAll(mBean.getData().getLive());
                        cache.addAll(mBean.getData().getForecast());
                        changeListData();
                        mLoading.setVisibility(View.GONE);
                        mLoadFail.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        mPreConsLayout.setVisibility(View.VISIBLE);
                        mLiveConsLayout.setVisibility(View.VISIBLE);

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    if (mBean == null) {
                        mLoadFail.setVisibility(View.VISIBLE);
                        mLoading.setVisibility(View.GONE);
                    }
                    if (mAnimation != null) {
                        mAnimation.cancel();
                        mAnimation = null;
                    }
                    Toast.makeText(getContext(), "刷新失败，服务器开了点小差", Toast.LENGTH_SHORT).show();
                    // The failure screen is shown after any caught error, even if a page of older
                    // data was visible.
                    mLoadFail.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call<LiveAllInfo> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                // When data is already loaded, the old content stays visible and only a toast
                // reports the failure.
                if (mBean == null) {
                    mLoadFail.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                }
                if (mAnimation != null) {
                    mAnimation.cancel();
                    // Clearing the animation makes the next float-button tap build a fresh spin.
                    mAnimation = null;
                }
                Toast.makeText(getContext(), "加载失败，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Resets all three buttons to 16 dp in grey with the underlines hidden, then enlarges and
     * colours the button matching i and shows its underline. A code outside 1 to 3, such as -1,
     * leaves none highlighted but is still stored.
     */
    private void drawTextView(int i) {

        mButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        mButton1.setTextColor(0xFF333333);
        mButton2.setTextColor(0xFF333333);
        mButton3.setTextColor(0xFF333333);

        mUnderLine1.setVisibility(View.INVISIBLE);
        mUnderLine2.setVisibility(View.INVISIBLE);
        mUnderLine3.setVisibility(View.INVISIBLE);

        // Hides the date header; the scroll listener shows it again once the position passes the
        // forecast start.
        mLinearLayout.setVisibility(View.GONE);

        linearStyle = i;
        switch (i) {
            case LIVE_CODE:
                mButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                mButton1.setTextColor(0xFF6357DE);
                mUnderLine1.setVisibility(View.VISIBLE);
                break;
            case FORE_CODE:
                mButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                mButton2.setTextColor(0xFF6357DE);
                mUnderLine2.setVisibility(View.VISIBLE);
                break;
            case END_CODE:
                mButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                mButton3.setTextColor(0xFF6357DE);
                mUnderLine3.setVisibility(View.VISIBLE);
                break;

        }


    }

    /**
     * Returns the tab label for the current code, or null for any code outside 1 to 3.
     */
    private String getTab() {
        String tab;
        switch (linearStyle) {
            case LIVE_CODE:
                tab = "最近结束";
                break;
            case FORE_CODE:
                tab = "正在直播";
                break;
            case END_CODE:
                tab = "直播预告";
                break;
            default:
                tab = null;
        }
        return tab;

    }

    @Override
    public void onDestroy() {

        // The null checks skip receivers that were never created, for example when onFragmentFirst
        // never ran.
        super.onDestroy();

        Context context = getContext();
        if (mEndBroadcast != null) {
            context.unregisterReceiver(mEndBroadcast);
        }
        if (mLiveBroadcast != null) {
            context.unregisterReceiver(mLiveBroadcast);

        }
        if (mPreBroadcast != null) {
            context.unregisterReceiver(mPreBroadcast);

        }
        if (mPushBroadcast != null) {
            // The push and appointment receivers are unregistered through the activity, while the
            // others go through getContext.
            getActivity().unregisterReceiver(mPushBroadcast);

        }
        if (mNextBroadcast != null) {
            getActivity().unregisterReceiver(mNextBroadcast);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Empty: views are bound in the no-argument initView called from onFragmentFirst.
     */
    @Override
    public void initView(View view) {
    }


    /**
     * A push resets begintab to the tab active at that moment, so the next swipe report starts
     * from there.
     */
    class PushBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            slipMap.put("begintab", getTab());
        }
    }

    /**
     * Updates the appointment flag of the forecast room whose id matches, stopping at the first
     * match, then notifies the forecast adapter.
     */
    class AppointNextBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int liveId = intent.getIntExtra("liveId", -1);
            int appointNextFlag = intent.getIntExtra("appointNextFlag", -1);
            Boolean isRefreash = false;
            // Both extras must be present; -1 is the default for a missing extra, so such an
            // intent is ignored.
            if (liveId != -1 && appointNextFlag != -1) {
                for (int i = 0; i < forecast.size(); i++) {
                    for (int j = 0; j < forecast.get(i).getmList().size(); j++) {
                        if (forecast.get(i).getmList().get(j).getLive_id() == liveId) {
                            forecast.get(i).getmList().get(j).setAppointNext_flag(appointNextFlag);
                            isRefreash = true;
                            // forecast only has entries after changeListData has created
                            // preAdapter, so the adapter exists whenever a match is found.
                            preAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (isRefreash) {
                        break;
                    }
                }
            }
        }
    }


}
