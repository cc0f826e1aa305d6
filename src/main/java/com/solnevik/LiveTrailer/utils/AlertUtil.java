/*
 * Builds two modal dialogs from the same alert_go layout and relabels its message, confirm and
 * refuse views for each use. PermissionAlert shows the privacy prompt, in which a coloured,
 * tappable phrase opens PrivaceWebView; agreeing asks for permissions and refusing closes the
 * calling activity. nextAppointment asks the user to confirm a reminder for a room and logs either
 * choice. On confirm it sends the appointment toggle request, and a status 200 reply sends a
 * broadcast with END_CODE and the row position before a toast and dismissal. Both show the dialog
 * first and only then set a transparent window background.
 */
package com.solnevik.LiveTrailer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.bean.Result;
import com.solnevik.LiveTrailer.bean.RoomInfo;
import com.solnevik.LiveTrailer.view.PrivaceWebView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AlertUtil {
    /*
    * 隐私条款及权限提示
    * */
    public static AlertDialog PermissionAlert(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.alert_go, null);
        TextView message = view.findViewById(R.id.tv_message);
        final TextView confirmPermission = view.findViewById(R.id.tv_confirmPermission);
        final TextView refusePermission = view.findViewById(R.id.tv_refusePermission);
        builder.setView(view);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String s = "我们非常重视用户的隐私保护和个人信息保护，请认真阅读隐私条款，同意所有条款后再使用我们的服务。";
        spannableStringBuilder.append(s);
        /*
        * 点击查看隐私条款
        * */
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, PrivaceWebView.class);
                context.startActivity(intent);
            }
        };
        // Characters 26 to 29 of s are the four-character phrase for the privacy terms; the end
        // index is exclusive, so 30 closes the link. Any edit to s shifts these offsets, and the
        // colour span below uses the same range.
        spannableStringBuilder.setSpan(clickableSpan, 26, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(spannableStringBuilder);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FFC336"));
        spannableStringBuilder.setSpan(foregroundColorSpan, 26, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, and
        // the link would do nothing.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the colour span and movement method are in place, so the
        // shown text carries both spans.
        message.setText(spannableStringBuilder);
        confirmPermission.setText("同意");
        refusePermission.setText("残忍拒绝");
        // Back and outside taps cannot close this dialog, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window background becomes transparent, so only the layout's own background is
        // visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景透明
        confirmPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are requested on agree; the dialog is dismissed right after the
                // request call returns.
                Permission.askPermissions(context);
                dialog.dismiss();
            }
        });

        refusePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Refusing closes the host activity, so the app cannot be used without agreeing.
                context.finish();
            }
        });
        // The dialog is already showing; it is returned so the caller can dismiss it.
        return  dialog;
    }


    /**
     * position is not used for the request; it is only passed on in the success broadcast so a
     * receiver can find the row. bean supplies the name, title, live id and current appointment
     * flag.
     */
    public static void nextAppointment(final Activity context,final RoomInfo bean,final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.alert_go, null);
        builder.setView(view);
        TextView goTitle = view.findViewById(R.id.tv_message);
        // The message joins the streamer name from bean with a sentence saying the user will be
        // reminded when that stream goes live.
        goTitle.setText(bean.getPo_name()+"直播时，您将收到我们的提醒。");
        final TextView confirm = view.findViewById(R.id.tv_confirmPermission);
        confirm.setText("确定");
        TextView cancel = view.findViewById(R.id.tv_refusePermission);
        cancel.setText("取消");
        final AlertDialog dialog = builder.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景透明
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm choice is logged as event SY.TC.CK with the tab, live title and
                // option, before any network call.
                Map<String,String> map = new HashMap<>();
                map.put("tab","最近结束");
                map.put("title",(bean.getLive_title()));
                map.put("option","确定提醒");
                Util.pushLog(context,"SY.TC.CK",map);
                String token = SPUtils.getString(context, "token");
                // The second argument is true only when getAppointNext_flag() is 0, so flag 0
                // requests an appointment and flag 1 requests a cancel. The token is null if none
                // was stored, because SPUtils.getString returns null for missing keys.
                Util.getRetrofit().appointNextOperate(bean.getLive_id(),bean.getAppointNext_flag() == 0,SPUtils.getString(context, Constant.UUID),
                        token,
                        Util.getPackageCode(context),
                        Util.getPackageName(context),
                        "android",
                        Constant.BRAND,
                        Util.getAppName(context)).enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // response.body() can be null, for example on an error reply; the
                            // NullPointerException from calling string() on it is caught below and
                            // shown as a failure.
                            String bodyString = response.body() .string();
                            Result result = new Gson().fromJson(bodyString,Result.class);
                            Log.d("endlive", "onResponse: "+bodyString);
                            // Any status other than 200 shows no toast and leaves the dialog open.
                            if(result.getStatus() == 200) {
                                // The flag is read from bean as the request left it, so it still
                                // describes the state before the toggle and picks the toast below.
                                int appointNext_flag = bean.getAppointNext_flag();
                                Intent intent = new Intent();
                                //添加action
                                intent.setAction("myaction");
                                // From Android 8 most implicit broadcasts no longer reach
                                // manifest-declared receivers, so the intent is aimed at the app's
                                // broadcast.MyReceiver by name.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ComponentName componentName = new ComponentName(context.getPackageName(),
                                            context.getPackageName() + ".broadcast.MyReceiver");
                                    intent.setComponent(componentName);
                                }
                                // The "code" extra END_CODE (3) and the "position" extra tell the
                                // receiver which list and which row to update.
                                intent.putExtra("code", Constant.END_CODE);
                                intent.putExtra("position", position);
                                context.sendBroadcast(intent);
                                // Flag 1 meant an appointment existed before, so success means it
                                // was cancelled; flag 0 means it was booked.
                                String TOAST = appointNext_flag == 1 ? Constant.TOAST_QUXIAO : Constant.TOAST_YUYUE;
                                Toast.makeText(context,TOAST,Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        } catch (IOException e) {
                            Toast.makeText(context,"预约失败",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            e.printStackTrace();
                        } catch (NullPointerException e){
                            Toast.makeText(context,"预约失败",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network failures and unparsable replies end here with the same failure
                        // toast.
                        Toast.makeText(context,"预约失败",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel logs the same event with the "think again" option and closes the dialog
                // without sending a request.
                Map<String,String> map = new HashMap<>();
                map.put("tab","最近结束");
                map.put("title",(bean.getLive_title()));
                map.put("option","我再想想");
                Util.pushLog(context,"SY.TC.CK",map);
                dialog.dismiss();
            }
        });
    }

}
