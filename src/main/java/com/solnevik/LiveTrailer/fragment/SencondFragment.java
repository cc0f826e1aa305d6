/*
 * Settings page shown inside a ViewPager, with a back button, a row opening SuggestionActivity, a
 * row opening PrivaceWebView and two switches backed by stored booleans. The layout is inflated in
 * onCreateView, then onViewCreated looks up the views, loads stored state into the switches and
 * only after that attaches listeners, so restoring state does not fire them. The notice switch
 * mirrors the "notice" preference into PushAgent, and the show switch stores the inverse of its
 * checked state under "isshowpreview".
 */
package com.solnevik.LiveTrailer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.activity.SuggestionActivity;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.LiveTrailer.utils.Util;
import com.solnevik.LiveTrailer.view.PrivaceWebView;
import com.solnevik.push.sdk.PushAgent;
import com.solnevik.push.sdk.PushInfoEditor;

import java.util.HashMap;
import java.util.Map;

//设置页面
@SuppressLint("ValidFragment")
public class SencondFragment extends Fragment {
    /**
     * Set in onCreateView and used by initView and by the push callbacks to post back to the UI
     * thread, so it must exist before onViewCreated runs.
     */
    private View mView;
    private ViewPager viewPager;
    private ImageView mBack;
    private ConstraintLayout mSuggestion;
    private Switch mShow;
    private Switch mNotice;
    private AlertDialog dialog;
    private ConstraintLayout mPrivate;

    /**
     * The ViewPager is kept so the back button can switch pages.
     */
    public SencondFragment(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Used by the fragment manager when it restores the page after the activity is recreated.
     */
    public SencondFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored page has no pager yet: its container is the pager.
        if (viewPager == null) viewPager = (ViewPager) container;
        // Passing a null root inflates without a parent, so the layout parameters on the layout's
        // own root are not applied against the container.
        mView = inflater.inflate(R.layout.fragment_setting, null);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData and initEvent read the fields that initView assigns, and
        // initEvent comes after initData so setting the initial checked states does not trigger
        // the listeners with their analytics event, toast or push calls.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mBack = mView.findViewById(R.id.setting_back);
        mSuggestion = mView.findViewById(R.id.setting_suggestion);
        mNotice=mView.findViewById(R.id.setting_notice_btn);
        mShow=mView.findViewById(R.id.setting_show_btn);
        mPrivate = mView.findViewById(R.id.setting_private);
    }
    private void initData() {
        mNotice.setChecked(SPUtils.getBoolean(getActivity(),"notice"));
        // Re-applies the stored notice flag to PushAgent each time the view is created, with a
        // callback that ignores the result.
        PushAgent.setPushEnabled(getContext(),SPUtils.getBoolean(getActivity(),"notice"), new PushInfoEditor.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
            }
        });
        // Inverted: the switch is on when isshowpreview is stored as false.
        mShow.setChecked(!SPUtils.getBoolean(getActivity(),"isshowpreview"));
    }
    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to pager page index 1 instead of finishing the activity or popping a back
                // stack.
                viewPager.setCurrentItem(1);
            }
        });
        mSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports an event through Util.pushUtil before SuggestionActivity is opened.
                Map<String,String> map=new HashMap<>();
                map.put("tag","tag");
                Util.pushUtil(getContext(),"FK.IM",map);
                Intent intent=new Intent(getActivity(),SuggestionActivity.class);
                startActivity(intent);
            }
        });
        //是否展示正在直播数据
        mShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<String,String> map=new HashMap<>();
                map.put("tag","tag");
                // The event is reported on every toggle, before the preference is written.
                Util.pushUtil(getContext(),"YXZSBUTTON.CK",map);
                // Checked stores false and shows a toast, while unchecked stores true with no
                // toast, keeping the inverse mapping that initData reads.
                if(isChecked){
                    SPUtils.putBoolean(getActivity(),"isshowpreview",false);
                    Toast.makeText(getContext(),"下次进入将优先展示正在直播内容",Toast.LENGTH_SHORT).show();
                }else{
                    SPUtils.putBoolean(getActivity(),"isshowpreview",true);
                }
            }
        });
        //推送开关
        mNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The preference is written before PushAgent answers, and the toast appears
                    // whatever Boolean the callback receives.
                    SPUtils.putBoolean(getActivity(),"notice",true);
                    PushAgent.setPushEnabled(getContext(),true, new PushInfoEditor.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            // The push library calls back on its own thread.
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(),"操作成功",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }else{
                    SPUtils.putBoolean(getActivity(),"notice",false);
                    PushAgent.setPushEnabled(getContext(),false, new PushInfoEditor.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            // The push library calls back on its own thread.
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(),"操作成功",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }
        });

        mPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrivaceWebView is launched as an activity by its class.
                Intent intent=new Intent(getActivity(), PrivaceWebView.class);
                startActivity(intent);
            }
        });
    }

}
