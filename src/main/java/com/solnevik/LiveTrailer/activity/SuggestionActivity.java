/*
 * Feedback form with a text field and an optional contact field. A non-empty text is posted
 * through the suggest endpoint. On a non-null response body it reports an FK.SUCCESS event, shows
 * a thank-you toast and closes. The bottom layout is hidden while the soft keyboard seems to be
 * open: the root layout's bottom edge moving up or down by more than keyHeight counts as the
 * keyboard opening or closing. Each touch-down is also passed to Util.hideKeyboard along with the
 * focused view.
 */
package com.solnevik.LiveTrailer.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.solnevik.LiveTrailer.Interface.Retrofit;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuggestionActivity extends AppCompatActivity {

    private EditText mSuggestionText;
    private EditText mPhone;
    private TextView mButton;
    private ConstraintLayout mLayout;
    private ConstraintLayout mTotalLayout;
    private int screenHeight;
    /**
     * This is the threshold, in pixels, for treating a layout change as the keyboard appearing or
     * disappearing. It is set once in initData.
     */
    private int keyHeight;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_suggestion);
        Util.setTitleText(this);
        mSuggestionText = findViewById(R.id.suggestion_text);
        mPhone = findViewById(R.id.suggestion_phone);
        mButton = findViewById(R.id.suggestion_btn);
        mLayout = findViewById(R.id.suggestion_bottom_layout);
        mTotalLayout = findViewById(R.id.suggestion_layout);
        mBack = findViewById(R.id.suggestion_back);
    }

    private void initData() {
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // For example, a 1920-pixel-high screen gives a keyHeight of 1920 / 9 = 213 pixels with
        // integer division.
        keyHeight = screenHeight / 9;//弹起高度为屏幕高度的1/9
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置确认点击事件
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mSuggestionText.getText().toString();
                // Only an exactly empty string is rejected. Text made only of spaces is still
                // sent.
                if ("".equals(text)) {
                    Toast.makeText(SuggestionActivity.this, "您还没有输入反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    String phone = mPhone.getText().toString();
                    Retrofit retrofit = Util.getRetrofit();
                    retrofit.suggest(phone, text).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // The body is read but not parsed. Any non-null body counts as
                                // success, while a non-2xx response has a null body and goes to
                                // the NullPointerException branch.
                                String string = response.body().string();
                                //上报反馈成功事件
                                Map<String,String> map = new HashMap<String,String>();
                                map.put("tag","tag");
                                Util.pushUtil(getApplicationContext(), "FK.SUCCESS", map);
                                Toast.makeText(getApplicationContext(), "感谢您的反馈，我们会努力优化！", Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (IOException e) {
                                Toast.makeText(getApplicationContext(), "提交失败，请检查网络环境", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                Toast.makeText(getApplicationContext(), "服务器开了小差，请稍后再试", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), "提交失败，请检查网络环境", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        //设置软键盘和底部布局的联动
        mTotalLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 现在认为只要控件将Activity向上推的高度超过了1/9屏幕高，就认为软键盘弹起
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    mLayout.setVisibility(View.GONE);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    mLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs on each touch-down, before the event reaches any view, so the current focus is
        // the field that was focused before this tap.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            Util.hideKeyboard(ev, currentFocus, SuggestionActivity.this);
        }
        return super.dispatchTouchEvent(ev);
    }

}
