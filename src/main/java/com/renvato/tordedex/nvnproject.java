/*
 * Launcher activity that starts a TV platform SDK, asks a login server whether a newer hot-update
 * package exists, optionally downloads and unzips it, then loads the native game library and hands
 * off to Cocos2d-x. onCreate initialises the SDK, builds the original JSON from its user info, and
 * starts a thread running loadSO. loadSO either calls beginCreate at once or builds the loading
 * screen on the UI thread and drives MyDownload, whose messages reach mHandler. On DOWN_OVER,
 * mHandler unzips the package, stores version_code in Cocos2dxPrefsFile and calls beginCreate,
 * which loads libgame.so from the files directory if present and otherwise the bundled library.
 * initstr and pay do their SDK work on new threads and report back through the native methods
 * SetRenZhengResult and SetPayResult.
 */
package com.renvato.tordedex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordedex.tv.sdk.TVSDKClient;
import com.tordedex.tv.sdk.TVSDKGlobe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class nvnproject extends Cocos2dxActivity {

    /**
     * Set in onCreate and used from worker threads and the Handler to reach the activity.
     */
    public static nvnproject instance;
    private String tag = "nvnproject";
    /**
     * Never reassigned in the shown code, so the checkUserID path always runs.
     */
    private boolean isneedrenzheng = true;
    /**
     * Set after a failed update or network error so that the next key press ends the process.
     */
    private boolean isExit = false;
    private int versionCode = 0;
    public MyDownload myDownload = null;


    public ImageView ivLogo = null;

    private TextView tv = null;
    /**
     * Volatile because the UI thread writes it while the loadSO thread polls it as the signal that
     * the loading layout exists.
     */
    private volatile ProgressBar pb = null;
    public static String account = "";
    private static String platformId = "";
    private String userInfo;
    private String loginserver;
    private String curchannel;
    /**
     * SDK user info plus loginServer and ChannelName; initstr returns it as text and loadSO adds
     * BeiAnHao to it.
     */
    JSONObject original;
    /**
     * Written by loadSO before the download and read by mHandler on DOWN_OVER, where it is saved
     * as version_code.
     */
    public int versionCode_latest;
    private TVSDKClient tvsdk;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        instance = this;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("key", "YOUR_SDK_KEY");
        param.put("cpId", "YOUR_CP_ID");
        param.put("gameId", "YOUR_GAME_ID");
        param.put("deviceId", "");
        param.put("userId", "");
        param.put("isNetGame", "false");
        tvsdk = new TVSDKClient();
        // The returned string must parse as JSON; otherwise onCreate returns early, before
        // analytics and the loading thread, and the game never starts.
        userInfo = tvsdk.init(param, this);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Log.d(tag, "totalMem:" + (mi.totalMem / (1024 * 1024)) + "availMem:" + (mi.availMem / (1024 * 1024)));
        try {
            original = new JSONObject(userInfo);
            // These two keys overwrite whatever the SDK supplied and are read back into the fields
            // that loadSO uses to build the request URL.
            original.put("loginServer","http://login.example:8500");
            original.put("ChannelName","tv");
            loginserver=original.getString("loginServer");
            curchannel=original.getString("ChannelName");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String app_key=getMetaString("TD_APPID");
        String channel=getMetaString("TD_CHANNEL");
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this,app_key,channel, UMConfigure.DEVICE_TYPE_PHONE,null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // loadSO does network I/O and waits for views, which cannot be done on the main thread.
        Thread loading=new Thread(new Runnable() {
            @Override
            public void run() {
                instance.loadSO();
            }
        });
        loading.start();
    }

    /**
     * Integer meta-data is turned into text; a key that is not found gives null.
     */
    public String getMetaString(String key) {
        Object object = readKey(key);
        if (object instanceof Integer) {
            return Integer.toString((Integer) object);
        }
        return (String) object;
    }

    private Object readKey(String key) {
        Object value = null;
        try {
            PackageManager packageManager = this.getPackageManager();
            // A missing package is caught and turned into a null result.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            value = bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            value = null;
        }
        return value;
    }

    public String initstr(String param) {
        // original is returned at once while the check and login continue on this thread; login
        // runs only when SetRenZhengResult returns true for the result of checkUserID.
        Thread th_renzheng = new Thread() {
            public void run() {
                boolean flag_rz = false;
                if (isneedrenzheng) {
                    Log.d(tag, "需要认证!");
                    flag_rz =SetRenZhengResult( tvsdk.checkUserID() );
                } else {
                    flag_rz = true;
                    Log.d(tag, "不需要认证!");
                }
                if (flag_rz) {
                    tvsdk.login(true);
                }
            }
        };
        th_renzheng.start();
        return original.toString();
    }

    /**
     * Runs synchronously on the caller's thread and returns the heartbeat's Result field, or an
     * empty string when the reply is not JSON.
     */
    public String chenmicheck() {
        String rtn_str = "";
        if (isneedrenzheng) {
            rtn_str = tvsdk.hearBeat();
            try {
                JSONObject objRTN = new JSONObject(rtn_str);
                rtn_str = objRTN.getString("Result");
            } catch (JSONException e) {
                e.printStackTrace();
                rtn_str = "";
            }
        }
        return  rtn_str;
    }

    public String pay(final String productid, final String orderCode) {
        // The method returns an empty string immediately; the SDK result arrives later through
        // SetPayResult. account is the userId taken from original in loadSO.
        Thread th_pay = new Thread() {
            public void run() {
                if (isneedrenzheng) {
                    SetRenZhengResult( tvsdk.checkUserID());
                }
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("productId", productid);
                param.put("notifyUrl", "");
                param.put("gameExtend", "" );
                param.put("orderCode", orderCode);
                param.put("userId", account);
                param.put("productType ", "0");
                String result = tvsdk.pay(param);
                SetPayResult( result);
            }
        };
        th_pay.start();
        return "";
    }

    
    public void exitgame() {
        // Killing the process after finish keeps any native or static state from outliving the
        // activity.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    @Override
    protected void onResume() {
        super.onResume();
        TVSDKClient.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TVSDKClient.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        TVSDKGlobe.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press exits at once whatever isExit says; any other key exits only after a
        // failure has set isExit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            System.exit(0);
            return true;
        }
        if (isExit) {
            System.exit(0);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void doExitGame() {

    }

    @Override
    protected void onDestroy() {
        tvsdk.close();
        super.onDestroy();
    }


    /**
     * These are bound only once beginCreate has loaded a game library; a call made before that
     * throws UnsatisfiedLinkError.
     */
    private  static native void	SetPayResult(String retstr);
    private  static native boolean	SetRenZhengResult(String retstr);



    /**
     * Decides whether to update by comparing the server's HotVersionCode with the stored
     * version_code. For example, a stored 6 and a server 7 trigger the download, while 6 against 6
     * goes straight to beginCreate.
     */
    public void loadSO(){
        boolean flag=true;
        try {
            userInfo = original.toString();
            // A failure here is only logged, so platformId and account keep their previous values.
            platformId = original.getString("bossId");
            account = original.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to 6 until a successful update has stored a version.
        int verCode = instance.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getInt("version_code", 6);
        System.out.println("verCode="+verCode);
        try {
            // Sign = md5(curchannel + timeStamp + salt)
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // Each byte is written as two lowercase hex digits, with -1 becoming ff, so the sign
            // is always 32 characters.
            MessageDigest md5=MessageDigest.getInstance("MD5");
            md5.update((curchannel + timeStamp + "YOUR_SIGN_SALT").getBytes());
            byte[] digest=md5.digest();
            StringBuilder builder=new StringBuilder();
            for (byte b:digest){
                builder.append(String.format("%02x",b));
            }
            String sign=builder.toString();
            // If the reply is not a JSON object, userObj is null and the next line throws; the
            // catch below then shows the network-error screen.
            JSONObject userObj = NetUtil.getJsonFromUrl(loginserver + "/we_login_server/getHotPack.php?Channel="+curchannel+"&TimeStamp="+timeStamp+"&Sign="+sign ,"");
            original.put("BeiAnHao",userObj.getString("BeiAnHao"));
            JSONArray infos=userObj.getJSONArray("Packs");
            final int length = infos.length();
            // An empty Packs array means there is no hot update, so the bundled or
            // already-extracted library starts.
            if(length<=0){
                // 原生的apk,或者热更新没有更新时不升级
                instance. beginCreate();
                return;
            }
            // Only the first pack is compared and downloaded.
            final JSONObject obj =infos.getJSONObject(0);
            versionCode_latest=Integer.parseInt(obj.getString("HotVersionCode"));
            String link=obj.getString("packUrl");
            boolean isNeedupl=false;
            if (versionCode_latest> verCode) {
                // 有更新
                isNeedupl=true;
            }
            if (!isNeedupl) {
                // 没有更新
                instance.beginCreate();
                return;
            }

            // Views can be created only on the UI thread, so this thread polls pb below to learn
            // when the layout is ready.
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                                    setContentView(R.layout.loading);
                                    tv = findViewById(R.id.lblTitle);
                                    pb = findViewById(R.id.progressBar);
                }
                        });
            // 等待加载界面创建完成
            while (flag) {
                System.out.println(flag);
                // The download runs synchronously on this worker thread; its progress messages are
                // handled by mHandler on the main thread.
                if (pb != null) {
                    if(isNeedupl){
                        System.out.println("Start DownLoad!");
                        myDownload = new MyDownload(mHandler);
                        myDownload.downFiletoDecive(instance,link);
                    }else{
                        mHandler.sendEmptyMessage(MyDownload.DOWN_ERROR);
                    }
                    flag = false;
                }
                Thread.sleep(20);

            }
        } catch (Exception e) {
            e.printStackTrace();
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setContentView(R.layout.loading);
                    tv = findViewById(R.id.lblTitle);
                    pb = findViewById(R.id.progressBar);
                }
            });
            // Message 4 shows the network-error text, but only while myDownload is still null;
            // otherwise it falls to the default case.
            while (flag) {
                if (pb != null) {
                    mHandler.sendEmptyMessage(4);
                    flag = false;
                }
            }
        }
    }

    public void beginCreate(){


        // The DOWN_OVER handler extracts into this directory, so a successful hot update replaces
        // the bundled library. beginCreate runs on the loadSO thread or on the main thread, and
        // realstart is always posted to the UI thread.
        String pluginpath = getFilesDir().getAbsolutePath() + "/Library/package/libgame.so";
        File file = new File(pluginpath);
        boolean existSO = file.canRead();
        Log.d(tag,"是否可读取 "+existSO);
        if (file.exists()) {
            Log.d(tag,"新的so存在");
            // 最新的so存在
            System.load(pluginpath);
        } else {
            Log.d(tag,"新的so不存在 "+pluginpath);
            System.loadLibrary("game");
        }
        // real start game
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance. realstart();
            }
        });

    }

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and can
     * touch views.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(myDownload!=null){
                // The first message after a download starts also swaps in update.jpg.
                if(ivLogo == null){
                    System.out.println("show upgrade msg");
                    ivLogo = findViewById(R.id.imageView1);
                    try {
                        ivLogo.setImageBitmap(BitmapFactory.decodeStream(instance.getAssets().open("update.jpg")));
                    } catch (Exception e) {
                        System.out.println("logo.png err");
                    }
                }

                switch (msg.what) {
                    // 下载中
                    case MyDownload.DOWN_UPDATE:
                        // 计算百分比.
                        int per = (int)(((double) myDownload.downLength * 100.0) / (double) myDownload.maxLength);
                        // Worked in double so that downLength * 100 cannot overflow an int. For
                        // example, 51200 of 204800 bytes gives 25.
                        pb.setProgress(per);
                        if (tv != null) tv.setText("热血11人启动加载中，请稍后..." + per + "%");
                        break;
                    // 下载结束
                    case MyDownload.DOWN_OVER:

                        System.out.println("download ZIP OK");
                        String dstPath = getFilesDir().getAbsolutePath() + "/Library/package/";
                        // MyDownload's openFileOutput writes into getFilesDir, so the zip is found
                        // here.
                        File fp = new File(getFilesDir().getPath() + "/assets.zip");
                        try {
                            Common.upZipFile(fp, dstPath);
                            fp.delete();
                            // 将当前最新的版本的版本号存到本地做下次比对用
                            System.out.println("unzip And delete zip OK");
                            // The version is stored only after the unzip succeeds, so a failed
                            // extraction is retried on the next launch; commit writes
                            // synchronously before the game library loads.
                            SharedPreferences.Editor editor =  instance.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
                            editor.putInt("version_code", versionCode_latest);
                            editor.commit();
                            System.out.println("beginCreate");
                            instance. beginCreate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("unzip SO Fail=" + dstPath);
                            tv.setText("热血11人版本升级失败");
                            isExit = true;
                        }

                        break;
                    case MyDownload.DOWN_ERROR:
                        System.out.println("download ZIP fail");

                        tv.setText("热血11人版本升级失败");
                        isExit = true;
                        break;
                    default:
                        break;
                }
            }else{
                // DOWN_ERROR while no download has started means no update is needed, so the game
                // starts normally.
                if(msg.what==MyDownload.DOWN_ERROR) {
                    System.out.println("beginCreate");
                    instance.beginCreate();
                }else if(msg.what==4){
                    if(ivLogo == null){
                        ivLogo = instance.findViewById(R.id.imageView1);
                        try {
                            ivLogo.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("update.jpg")));
                        } catch (Exception e) {
                        }
                    }
                    tv.setText("网络连接失败，请检查您的网络");
                    isExit = true;
                }
            }
        }
    };
}
