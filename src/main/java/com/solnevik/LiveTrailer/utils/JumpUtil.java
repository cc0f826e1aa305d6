package com.solnevik.LiveTrailer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.solnevik.LiveTrailer.R;
import com.solnevik.LiveTrailer.activity.MaiDetailActivity;
import com.solnevik.LiveTrailer.activity.TagActivity;
import com.solnevik.LiveTrailer.bean.RoomInfo;

public class JumpUtil {
    /**
     * packageName here is a display name matched against the resource_name array, not an Android
     * package id. The installed check uses the package at the same index in resource_pack.
     */
    public static void Jump(Context context,String intentUri,String backupUrl,String packageName){
        //首先解析intent://scheme跳转
        String[] pName=context.getResources().getStringArray(R.array.resource_name);
        String[] packs=context.getResources().getStringArray(R.array.resource_pack);
        // Only the scheme changes: the app's package name also holds "tv".
        if ("斗鱼".equals(packageName)){
            intentUri = intentUri.replace("scheme=douyutv;","scheme=douyutvtest;");
        }
        // result stays false when packageName is not in the list, so unknown names go straight to
        // the browser.
        Boolean result = false;
        for (int i = 0;i<pName.length;i++){
            if (!pName[i].equals(packageName)){
                continue;
            } else {
                // Only the first matching name is checked; the loop stops there, so later
                // duplicates are ignored.
                result =  PackageUtils.isAppInstalled(context,packs[i]);
                break;
            }
        }
        if (result){

            try {
                // A malformed URI or no app to handle it throws, and the catch below falls back to
                // backupUrl.
                Intent intent=Intent.parseUri(intentUri,Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector means the system
                // resolves the intent only by its action, data and categories, not by a class
                // named in the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // NEW_TASK is required because context may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                //如果没有该App或者intent有问题可以跳转到对应H5页
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(backupUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        } else {
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(backupUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void JumpToDetail(Fragment fragment, Context context, RoomInfo bean, int position,int style){
        Intent intent1 = new Intent(context, MaiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean",bean);
        bundle.putString("style", String.valueOf(style));
        bundle.putString("i" , String.valueOf(position));
        intent1.putExtra("bundle",bundle);
        // style is also the request code, so the fragment's onActivityResult can tell which list
        // opened the detail page.
        fragment.startActivityForResult(intent1,style);
    }

    /**
     * Same as above, with dayPosition added as the extra string "i1".
     */
    public static void JumpToDetail(Fragment fragment, Context context, RoomInfo bean, int position, int style, int dayPosition){
        Intent intent1 = new Intent(context, MaiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean",bean);
        bundle.putString("i1", String.valueOf(dayPosition));
        bundle.putString("style",String.valueOf(style));
        bundle.putString("i" ,String.valueOf(position));
        intent1.putExtra("bundle",bundle);
        fragment.startActivityForResult(intent1,style);
    }

    public static void JumpToDetail(Activity activity, RoomInfo bean, int position, int style){
        Intent intent = new Intent(activity, MaiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean",bean);
        bundle.putString("style",String.valueOf(style));
        bundle.putString("i" , String.valueOf(position));
        intent.putExtra("bundle",bundle);
        activity.startActivityForResult(intent,style);
    }

    /**
     * A plain startActivity is used, so no result comes back to the caller.
     */
    public static void JumpToDetail(Context context, RoomInfo bean, int position,int style){
        Intent intent = new Intent(context, MaiDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean",bean);
        bundle.putString("style",String.valueOf(style));
        bundle.putString("i" , String.valueOf(position));
        intent.putExtra("bundle",bundle);
        context.startActivity(intent);
    }

    public static void JumpToTag(Context context, String tagName, int tagId){
        // The tag travels through preferences rather than intent extras, so it stays stored after
        // TagActivity closes.
        SPUtils.putString(context, Constant.TAG, tagName);
        SPUtils.putInt(context,Constant.TAGID,tagId);
        // Reads the id back for logging; -1 would mean it was not stored.
        Log.d("tagliving", "JumpToTag: "+ SPUtils.getInt(context,Constant.TAGID));
        Intent intent = new Intent(context, TagActivity.class);
        context.startActivity(intent);
    }

}
