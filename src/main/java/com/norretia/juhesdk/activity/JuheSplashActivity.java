/*
 * A splash screen that reads the activity class to open next from its own manifest meta-data, then
 * launches that activity and finishes. For channel "19" it only shows the channel logo through the
 * external Api and then jumps. For other channels it shows an asset image and waits for
 * permissions. It then waits either for a 2000 ms delay or for the channel "13" splash init, and
 * both signal the Handler with message 0. Channels "1" and "22" show a one-time protocol dialog
 * before the jump. targetClassName, set in onCreate, is shared by every path.
 */
package com.norretia.juhesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.view.JuheXieYiCallback;
import com.norretia.juhesdk.middle.view.JuheXieYiDialog;
import com.norretia.juhesdk.notchlib.NotchScreenManager;
import com.norretia.juhesdk.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.SDKLoader;
import com.norretia.juhesdk.utils.HubActionAdapter;
import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.netease.yofun.external.Api;

import java.io.InputStream;

/**
 * Implements the permission result callback so that a permission grant can restart the timer path
 * when checkedPermission returned false in onCreate.
 */
public class JuheSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private AssetManager assetManager = null;
    private static final String TAG="JuheSplashActivity";
    /**
     * The only request code onRequestPermissionsResult reacts to; results for any other code are
     * ignored.
     */
    public static int REQUEST_PERMISSION_CODE  = 1;
    /**
     * Holds "empty" when the meta-data key is absent, and that value blocks every jump with a
     * toast.
     */
    private String targetClassName;
    /**
     * Preference key for the accepted flag, chosen per channel in the handler ("yofi" or "ym").
     */
    private String storageKey;
    private SharedPreferences sp;
    /**
     * Only read in onDestroy, where it is unregistered from the Api for channel "19" if non-null.
     */
    HubActionAdapter mAction;

    @SuppressLint("HandlerLeak")
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 0:


                    Log.d("YoFiSdk","targetClassName = "+targetClassName);
                    // With no target configured, the toast is shown and the splash stays open with
                    // no further action.
                    if(targetClassName.equals("empty")){
                        JuHeToolUtils.juHeToast(JuheSplashActivity.this,"请配置闪屏跳转页");
                    }else
                    {
                        // Concatenating with "" gives the string form of the channel whatever its
                        // type, so the comparisons below are string equality.
                        String juheChannelId = "" + ConfigManager.instance().getJuheChannel();
                        String appId = "" + ConfigManager.instance().getAppId();
                        if(juheChannelId.equals("1")){


                            storageKey = "yofi";
                            showProtocolPopup(storageKey,appId,juheChannelId);

                        }else if(juheChannelId.equals("22")){

                            storageKey = "ym";
                            showProtocolPopup(storageKey,appId,juheChannelId);

                        }else{
                            // Channels other than "1" and "22" skip the protocol dialog entirely.
                            finishJuheSplashActivity();
                        }

                    }
                    break;
            }
        }
    };

    private void showProtocolPopup(String storageKey, String appId, String juheChannelId) {

        // getPreferences is private to this activity; a missing key defaults to true, so the
        // dialog appears on first run.
        sp = getPreferences(Context.MODE_PRIVATE);
        boolean needShowProtocolDialog = sp.getBoolean(storageKey, true);
        String url ;
        // The base URL is chosen by the debug flag; appId and channel fill the two %s, e.g. appId
        // 100, channel 1 gives "...privacyPolicy.html?appId=100&channelId=1".
        if(ConfigManager.instance().getIsDebug()){
            url = String.format(Constants.DEBUG_SERVER_URL + "juhe/api/html/privacyPolicy.html" + "?appId=%s&channelId=%s",appId,juheChannelId);
        }else{
            url = String.format(Constants.SERVER_URL + "juhe/api/html/privacyPolicy.html" + "?appId=%s&channelId=%s", appId,juheChannelId);
        }


        Log.v(TAG, "展示协议弹窗");

        // Once the user accepts, the flag for this key is stored as false, so later launches jump
        // straight away.
        if (needShowProtocolDialog) {
            String finalUrl = url;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    JuheXieYiDialog xieYiDialog = new JuheXieYiDialog(JuheSplashActivity.this, finalUrl, new JuheXieYiCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // commit writes synchronously, so the flag is on disk before
                                    // the activity finishes.
                                    sp.edit().putBoolean(storageKey, false).commit();
                                    finishJuheSplashActivity();
                                }
                            });

                        }

                        @Override
                        public void onFailure(String msg) {
                            // Refusing the protocol exits instead of continuing to the target
                            // activity.
                            JuHeToolUtils.juHeExitGame(JuheSplashActivity.this);
                        }
                    });

                    xieYiDialog.show();
                }
            });
        } else {
            finishJuheSplashActivity();
        }


    }

    /*****
     *  立即跳转
     */
    private void finishJuheSplashActivity(){
        final Intent intent = new Intent();
        // The class name is resolved in this app's package; an undeclared activity makes
        // startActivity throw ActivityNotFoundException.
        intent.setClassName(this,targetClassName);
        startActivity(intent);
        this.finish();
    }


    private Bundle getActivityMetaDataBundle(final PackageManager pm, final ComponentName component) {
        ActivityInfo ai;
        try {
            // GET_META_DATA is needed or ai.metaData would be null.
            ai = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (final PackageManager.NameNotFoundException nnfe) {
            Log.e("getMetaDataBundle", nnfe.getMessage(), nnfe);
        }
        // Returned when this component cannot be found; the caller then falls back to its default.
        return null;
    }

    private String getMetaDataStringFromActivity(String key, String defaultValue) {
        final PackageManager pm = getPackageManager();
        final Bundle metaData = getActivityMetaDataBundle(pm, getComponentName());
        // If the key exists but holds a non-string value, Bundle.getString yields null rather than
        // the default.
        if (metaData != null && metaData.containsKey(key)) {
            return metaData.getString(key);
        }
        return defaultValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        targetClassName = getMetaDataStringFromActivity("Juhe.MainActivity.Path","empty");
        // Channel "19" path: no layout, no permission check and no protocol dialog; the Runnable
        // runs after the logo is displayed.
        if(getIsMumuChannel()){
            Api.getInstance().displayChannelLogo(JuheSplashActivity.this, 0, new Runnable() {
                @Override
                public void run() {
                    Log.d("mumuImp", "闪屏已显示");
                    Log.d("YoFiSdk","targetClassName = "+targetClassName);
                    if(targetClassName.equals("empty")){
                        JuHeToolUtils.juHeToast(JuheSplashActivity.this,"请配置闪屏跳转页");
                    }else
                    {
                        finishJuheSplashActivity();
                    }
                }
            });
        }else{
            //隐藏标题
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            //显示全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout ll = new LinearLayout(this);
            ImageView img = new ImageView(this);
            String splashType = ConfigManager.instance().getSplashType();
            Log.d(TAG,"splashType= "+splashType);
            // "centerlogo" keeps the image's aspect on white; any other value stretches it to fill
            // a black background.
            if(splashType.equals("centerlogo")){
                img.setScaleType(ScaleType.FIT_CENTER);
                ll.setBackgroundColor(Color.rgb(255, 255, 255));
            }else {
                img.setScaleType(ScaleType.FIT_XY);
                ll.setBackgroundColor(Color.rgb(0, 0, 0));
            }

            assetManager = getAssets();


            // try-with-resources closes the stream; a missing asset or decode failure is
            // swallowed, leaving only the background color.
            try (InputStream is = assetManager.open("splash_image/splash.png")) {

                Bitmap bitmap = BitmapFactory.decodeStream(is);

                img.setImageBitmap(bitmap);
            } catch (Exception e) {
            }

            ll.addView(img, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            setContentView(ll);
            NotchScreenManager.getInstance().setDisplayInNotch(this);


            // 申请Android动态权限，已授予时开始计时
            if(SDKLoader.instance().getApp(ConfigManager.instance().getJuheChannel()).checkedPermission(this)){

                this.startTimer();
            }
        }

    }

    private void startTimer() {
        String juheChannelId = "" + ConfigManager.instance().getJuheChannel();
        // Channel "13" waits on the SDK's splash init instead of a fixed delay; on failure only a
        // toast is shown and the splash stays.
        if(juheChannelId.equals("13")){
            Log.v("juhesdk",juheChannelId + "initSplashChannel");
            SDKLoader.instance().getSDK().initSplashChannel(new IFlashCallback() {
                @Override
                public void onSuccess(String msg) {
                    Message message = new Message();
                    message.what = 0;
                    handle.sendMessage(message);
                }

                @Override
                public void onFailed(int code, String msg) {
                    JuHeToolUtils.juHeToast(JuheSplashActivity.this,"初始化失败");
                }
            },this);
        }else{
            //开启线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 0;
                    handle.sendMessage(message);
                }
            }).start();
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_CODE){


            // Any denied entry kills the process, e.g. grantResults {0, -1} stops at -1; an empty
            // array passes the loop and starts the timer.
            for (int result:grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED){
                    Log.d("YoFiSdk-log","android.os.Process.killProcess");
                    Process.killProcess(Process.myPid());
                    return;
                }
            }

            this.startTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without calling super, so Activity's own back-key handling in
        // onKeyDown is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public  void onDestroy(){
        super.onDestroy();
        // Only channel "19" uses the Api, so unregistering is limited to it.
        if(getIsMumuChannel() && mAction != null){
            Api.getInstance().unregister(mAction);
        }
    }

    private boolean getIsMumuChannel(){

        // Same string conversion as in the handler; only "19" counts as this channel.
        String juheChannelId = "" + ConfigManager.instance().getJuheChannel();

        if(juheChannelId.equals("19")){
            return  true;
        }else{
            return  false;
        }
    }
}
