/*
 * Static helpers that start activities by class. Each one builds an explicit Intent from the given
 * context and target class, attaches the optional Bundle extras, and starts the activity either
 * directly or for a result. The named helpers for the material category, category setting and
 * music screens fix the target class and delegate to the generic methods.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

    
    public static void startActivity(Context context, Class<? extends  Activity> activity){
        startActivityWithExtras(context,activity,null);
    }

    
    public static void startActivityWithExtras(Context context, Class<? extends  Activity> activity, Bundle extras){
        Intent intent = new Intent(context, activity);
        // A null Bundle just means no extras are attached.
        if(extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }

    
    /**
     * The context is cast to Activity, so callers must pass an Activity; any other Context throws
     * ClassCastException at the cast.
     */
    public static void startActivityForResultWithExtras(Context context, Class<? extends  Activity> activity, Bundle extras, int requestCode){
        Intent intent = new Intent(context, activity);
        if(extras != null) intent.putExtras(extras);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    
    public static void startMaterialCategory(Context context, Bundle bundle){
        startActivityWithExtras(context,MaterialCategoryActivity.class,bundle);
    }

    
    public static void startMaterialCategoryForResult(Context context, Bundle bundle, int requestCode){
        startActivityForResultWithExtras(context,MaterialCategoryActivity.class,bundle,requestCode);
    }

    public static void startMaterialCategorySetting(Context context, Bundle bundle){
        startActivityWithExtras(context,MaterialCategorySettingActivity.class,bundle);
    }

    
    public static void startMaterialMusic(Context context, Bundle bundle){
        startActivityWithExtras(context,MaterialMusicActivity.class,bundle);
    }

    
    public static void startMaterialMusicForResult(Context context, Bundle bundle, int requestCode){
        startActivityForResultWithExtras(context,MaterialMusicActivity.class,bundle,requestCode);
    }
}
