/*
 * Holds static entry points for the host app. initSDK runs only in the app's main process, where
 * it starts analytics, ads, activity tracking and preferences with the app key from metadata.
 * showFloat acts only for one specific activity class. It makes sure a bundled archive has been
 * unpacked once into the files directory, tracked by the "inited" preference, and then launches a
 * runtime activity through an intent action that carries game and settings JSON.
 */
package com.belvalor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.anygames.sdk.view.LoadingUtil;
import com.anygames.trans.mylibrary.FileUtils;
import com.anygames.trans.mylibrary.FloatIconType;
import com.anygames.trans.mylibrary.FloatManager;
import com.anygames.trans.mylibrary.OnFileCopyCallBack;
import com.anygames.trans.mylibrary.SharePreferenceUtil;
import com.anygames.trans.mylibrary.ZipUtils;
import com.belvalor.sdk.utils.MetaDataUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SDK {


    public static void initSDK(Application application) {
        // Application code runs once per process, so this check keeps secondary processes from
        // initializing a second time.
        if(!isGameProcess(application)) return;

        String app_key = MetaDataUtils.getAppKey(application);
        Logger.log("APP_KEY=" + app_key);

        AnalyticsUtils.init(application,app_key);
        AdManager.getInstance().init(application,app_key);
        ActivityManager.getInstance().init(application);
        // initData and showFloat read SharePreferenceUtil, so initSDK must run before them.
        SharePreferenceUtil.init(application);
        
        
    }

    public static void initData(Activity activity, OnFileCopyCallBack onFileCopyCallBack) {
        // Every step, including both callbacks, runs on this worker thread rather than the UI
        // thread.
        new Thread(() -> {
            try {
                // The flag is set only after the unzip succeeds, so a failed extraction is retried
                // on the next call.
                if(SharePreferenceUtil.getBoolean("inited",false)){
                    onFileCopyCallBack.onSuccess();
                    return;
                }
                activity.runOnUiThread(() -> {
                    LoadingUtil.showLoadingDefault(activity);
                });
               File filesDir = activity.getFilesDir();
                File file = new File(filesDir,"andy.zip");
                FileUtils.copyAssets(activity,"andy.zip", file);
                ZipUtils.upZipFile(file,filesDir.getAbsolutePath(),true);
                SharePreferenceUtil.setBoolean("inited",true);
                onFileCopyCallBack.onSuccess();
            } catch (Throwable e) {
                showToast(activity, e.getMessage());
                onFileCopyCallBack.onFailed();
            }
        }).start();
    }

   /**
    * Finds this pid among the running processes and returns null if no entry matches.
    */
   private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfoList = ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    
    public static boolean isGameProcess(Context context){
        // On KitKat and older every process counts as the game process. On newer versions a null
        // name fails the equals check, so initSDK skips.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String processName = getProcessName(context);
            return context.getPackageName().equals(processName);
        }
        return true;
    }
    
    /**
     * Runs on the calling thread's looper after second * 1000 ms, so 3 gives 3000 ms. The multiply
     * is done in int before the cast to long.
     */
    public static void openUrl(int second, String page) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
                activity.startActivity(intent);
            }
        }, (long) (second * 1000));
    }

    /**
     * Routes by ad type: fullscreen and rewarded events are uploaded, and interstitial is logged
     * only.
     */
    private static void reportEvent(int adType, String page) {
        Logger.log("adType=" + adType + " \t page=" + page);
        switch (adType) {
            case AdManager.TYPE_FULLSCREEN:
               AnalyticsUtils.uploadFullScreenAd(page);
                break;
            case AdManager.TYPE_INTER:
                break;
            case AdManager.TYPE_REWARDED:
                AnalyticsUtils.uploadRewardAd(page);
                break;

        }


    }

    public static void showFloat(Activity activity) {
        // Only the exact class name matches; any other activity, including a subclass, returns at
        // once.
        if (!activity.getClass().getName().equals("cyou.joiplay.joiplay.activities.MainActivity")) {
            return;
        }
            // If unpacking already happened, this skips the worker thread and launches directly.
            if(SharePreferenceUtil.getBoolean("inited",false)){
                launchGame(activity);
                return;
            }

            initData(activity, new OnFileCopyCallBack() {
                @Override
                public void onSuccess() {
                    launchGame(activity);
                }

                @Override
                public void onFailed() {
                    showToast(activity,"初始化失败，请重启游戏再试！");
                }
            });

    }

    public static void showToast(Activity activity, String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());

    }

    /**
     * The new-task flag lets the intent start from any context. The preload list stays empty and
     * three script names go in the postload list.
     */
    public static void launchGame(Activity activity) {
        String path = activity.getFilesDir().getAbsolutePath();
        Intent intent = new Intent();
        intent.setAction("cyou.joiplay.runtime.rpgmmz.run");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<String> preloadScripts = new ArrayList<>();
        intent.putStringArrayListExtra("preloadScripts", preloadScripts);
        ArrayList<String> postloadScripts = new ArrayList<>();
        postloadScripts.add("pokefix.rb");
        postloadScripts.add("inoritilemapfix.rb");
        postloadScripts.add("disableautotiles.rb");
        intent.putStringArrayListExtra("postloadScripts", postloadScripts);
        // The game folder and icon paths are built from the files directory, the same directory
        // initData unpacks into. The path is inserted raw into the JSON text.
        String game  = "{\"title\":\"e8fd373378db\",\"id\":\"e8fd373378db\",\"folder\":\""+path+"/games/e8fd373378db\",\"execFile\":\"Game.exe\",\"icon\":\""+path+"/games/e8fd373378db/www/icon/icon.png\",\"type\":\"rpgmmz\",\"date\":1749522281042,\"playCount\":5}";
        String setting = "{\"app\":{\"cheats\":{\"int\":null,\"string\":null,\"boolean\":true},\"defFolder\":{\"int\":null,\"string\":\""+path+"\",\"boolean\":null},\"followsystemtheme\":{\"int\":null,\"string\":null,\"boolean\":false},\"language\":{\"int\":null,\"string\":\"en\",\"boolean\":null},\"scopedstorage\":{\"int\":null,\"string\":null,\"boolean\":false},\"lockscreen\":{\"int\":null,\"string\":null,\"boolean\":false},\"experimental\":{\"int\":null,\"string\":null,\"boolean\":false},\"contentFilter\":{\"int\":null,\"string\":null,\"boolean\":false},\"layoutMode\":{\"int\":null,\"string\":\"GridSmall\",\"boolean\":null},\"hideNotifications\":{\"int\":null,\"string\":null,\"boolean\":true}},\"gamepad\":{\"xKeyCode\":{\"int\":54,\"string\":null,\"boolean\":null},\"yKeyCode\":{\"int\":8,\"string\":null,\"boolean\":null},\"zKeyCode\":{\"int\":9,\"string\":null,\"boolean\":null},\"aKeyCode\":{\"int\":52,\"string\":null,\"boolean\":null},\"bKeyCode\":{\"int\":10,\"string\":null,\"boolean\":null},\"cKeyCode\":{\"int\":11,\"string\":null,\"boolean\":null},\"lKeyCode\":{\"int\":66,\"string\":null,\"boolean\":null},\"rKeyCode\":{\"int\":111,\"string\":null,\"boolean\":null},\"clKeyCode\":{\"int\":132,\"string\":null,\"boolean\":null},\"crKeyCode\":{\"int\":138,\"string\":null,\"boolean\":null},\"xKeyCode1\":{\"int\":32,\"string\":null,\"boolean\":null},\"yKeyCode1\":{\"int\":31,\"string\":null,\"boolean\":null},\"zKeyCode1\":{\"int\":50,\"string\":null,\"boolean\":null},\"aKeyCode1\":{\"int\":51,\"string\":null,\"boolean\":null},\"bKeyCode1\":{\"int\":29,\"string\":null,\"boolean\":null},\"cKeyCode1\":{\"int\":47,\"string\":null,\"boolean\":null},\"lKeyCode1\":{\"int\":66,\"string\":null,\"boolean\":null},\"rKeyCode1\":{\"int\":111,\"string\":null,\"boolean\":null},\"clKeyCode1\":{\"int\":132,\"string\":null,\"boolean\":null},\"crKeyCode1\":{\"int\":138,\"string\":null,\"boolean\":null},\"btnOpacity\":{\"int\":50,\"string\":null,\"boolean\":null},\"btnScale\":{\"int\":100,\"string\":null,\"boolean\":null}},\"renpy\":{\"cheats\":{\"int\":null,\"string\":null,\"boolean\":true},\"renpy_autosave\":{\"int\":null,\"string\":null,\"boolean\":false},\"renpy_hw_video\":{\"int\":null,\"string\":null,\"boolean\":true},\"renpy_phonesmallvariant\":{\"int\":null,\"string\":null,\"boolean\":false}},\"html\":{\"uselocalsaves\":{\"int\":null,\"string\":null,\"boolean\":true},\"webgl\":{\"int\":null,\"string\":null,\"boolean\":true},\"useServer\":{\"int\":null,\"string\":null,\"boolean\":false},\"desktopMode\":{\"int\":null,\"string\":null,\"boolean\":false}},\"rpg\":{\"cheats\":{\"int\":null,\"string\":null,\"boolean\":true},\"useRuby18\":{\"int\":null,\"string\":null,\"boolean\":true},\"copyText\":{\"int\":null,\"string\":null,\"boolean\":false},\"debug\":{\"int\":null,\"string\":null,\"boolean\":false},\"smoothScaling\":{\"int\":null,\"string\":null,\"boolean\":true},\"vsync\":{\"int\":null,\"string\":null,\"boolean\":false},\"frameSkip\":{\"int\":null,\"string\":null,\"boolean\":false},\"solidFonts\":{\"int\":null,\"string\":null,\"boolean\":false},\"pathCache\":{\"int\":null,\"string\":null,\"boolean\":false},\"prebuiltPathCache\":{\"int\":null,\"string\":null,\"boolean\":true},\"customFont\":{\"int\":null,\"string\":\"\",\"boolean\":null},\"windowSize\":{\"int\":null,\"string\":\"640x480\",\"boolean\":null},\"speedUp\":{\"int\":null,\"string\":\"1\",\"boolean\":null},\"fontScale\":{\"int\":null,\"string\":\"0.75\",\"boolean\":null},\"usePIXI6\":{\"int\":null,\"string\":null,\"boolean\":false},\"animateAutotiles\":{\"int\":null,\"string\":null,\"boolean\":false}},\"essentials\":{\"pokefix\":{\"int\":null,\"string\":null,\"boolean\":true},\"inorifix\":{\"int\":null,\"string\":null,\"boolean\":true},\"pokeinput\":{\"int\":null,\"string\":null,\"boolean\":false},\"disableautotiles\":{\"int\":null,\"string\":null,\"boolean\":true}},\"ruffle\":{\"backend\":{\"int\":null,\"string\":\"opengl\",\"boolean\":null},\"quality\":{\"int\":null,\"string\":\"high\",\"boolean\":null},\"scaleMode\":{\"int\":null,\"string\":\"showall\",\"boolean\":null},\"letterbox\":{\"int\":null,\"string\":\"on\",\"boolean\":null},\"loadBehavior\":{\"int\":null,\"string\":\"streaming\",\"boolean\":null}}}";
        intent.putExtra("game",game);
        intent.putExtra("settings",setting);
        activity.startActivity(intent);
    }

    /**
     * Initializes FloatManager with the activity before it shows the icon. The click listener does
     * nothing.
     */
    private static void initFloatView(Activity activity) {
        FloatManager.getInstance().init(activity);
        FloatManager.getInstance().showFloat(FloatIconType.TYPE_WUDI, new FloatManager.OnFloatClickListener() {
            @Override
            public void onClick() {

            }
        });
    }

    private static void initPurchase(Activity activity){

    }


}
