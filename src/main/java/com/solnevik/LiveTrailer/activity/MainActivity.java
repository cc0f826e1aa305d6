/*
 * Main screen, built as a two-page ViewPager. Page 0 is SencondFragment and page 1 is
 * MainFragment, and the pager opens on page 1. The "message" preference is set true in onCreate
 * and false in onDestroy, so it is true only while this activity exists. Back from page 0 returns
 * to page 1 instead of leaving. The activity also starts the online config refresh through the
 * singleton OnlineConfigAgent.
 */
package com.solnevik.LiveTrailer.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.TrailerApp;
import com.solnevik.LiveTrailer.adapter.AdapterViewPager;
import com.solnevik.LiveTrailer.fragment.MainFragment;
import com.solnevik.LiveTrailer.fragment.SencondFragment;
import com.solnevik.LiveTrailer.utils.AlertUtil;
import com.solnevik.LiveTrailer.utils.OnlineConfigAgent;
import com.solnevik.LiveTrailer.utils.Permission;
import com.solnevik.LiveTrailer.utils.SPUtils;
import com.solnevik.LiveTrailer.utils.Util;
import com.solnevik.push.sdk.PushAgent;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    //Viewpager 管理器
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.onAppStart(this);
        setContentView(R.layout.activity_main);
        SPUtils.putBoolean(MainActivity.this, "message", true);
        // The pager must be looked up before init(), because both fragments take it in their
        // constructors.
        viewPager = findViewById(R.id.viewpager_main);
        init();
        Util.setTitleText(this);
        // This must run after init() has set the adapter. Index 1 is MainFragment because of the
        // order the fragments were added in.
        viewPager.setCurrentItem(1);
        if (Permission.IsOpenWritePermission(getApplicationContext())) {
            dialog = AlertUtil.PermissionAlert(MainActivity.this);
        }
        OnlineConfigAgent.getInstance().updateOnlineConfig(TrailerApp.instance);
    }

    private void init() {
        //绑定fragment的provider
        fragments = new ArrayList<>();
        // The order in which fragments are added fixes their page indices, and onBackPressed and
        // setCurrentItem(1) both depend on those indices.
        fragments.add(new SencondFragment(viewPager));
        fragments.add(new MainFragment(viewPager));
        AdapterViewPager provider = new AdapterViewPager(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(provider);
    }

    @Override
    public void onBackPressed() {
        // From page 0, back goes to page 1. Only on page 1 does back close the activity.
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPUtils.putBoolean(MainActivity.this, "message", false);
    }
}
