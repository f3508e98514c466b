/*
 * Sends the game's calls to the TV platform over HTTP. init fixes the user id, taken from the
 * given params or else from the device's ANDROID_ID. Every later call goes through post, which
 * merges those params, userId and the call's own fields into one URL-encoded form body. pay chains
 * several steps: createOrder, the NetHander statics, a pending record in ShafaRmsAdapter, and
 * PayActivity, whose static jo it polls for the outcome. init must be called before anything else,
 * because post builds every request from the params that init kept.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.renvato.tordedex.NetUtil;
import com.tordedex.tv.sdk.utils.NetHander;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of the TV platform: the user, real-name check, login, heartbeat, logout and
 * payments. Platform calls are form POSTs to NetHander.platformUrl that answer JSON; none may run
 * on the UI thread.
 */
public class TVSDKClient {
    private static final String TAG = "TVSDKClient";
    /** The activity whose private files hold the pending orders (ShafaRecordStore). */
    public static Activity rmsActivity;
    /**
     * Holds init's map by reference rather than a copy, so later changes to the caller's map show
     * up in every following request.
     */
    private HashMap<String, String> param;
    private String userId;

    /** Keeps the params and returns the user: userId (param, else the device id) and bossId. */
    public String init(HashMap<String, String> param, Activity activity) {
        this.param = param;
        rmsActivity = activity;
        // Example: with {"deviceId":"", "userId":"u1"} the deviceId falls back to ANDROID_ID and
        // userId is "u1". With neither given, userId and bossId are both the ANDROID_ID.
        String deviceId = param.get("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        userId = TextUtils.isEmpty(param.get("userId")) ? deviceId : param.get("userId");
        JSONObject user = new JSONObject();
        try {
            user.put("userId", userId);
            user.put("bossId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user.toString();
    }

    /** {"Result":"1"} when the user's real name is on record. */
    public String checkUserID() {
        // Sends only the kept params and userId. The answer is returned raw, and it is "" when the
        // request failed.
        return post("checkUserID", new HashMap<String, String>());
    }

    public void login(boolean autoLogin) {
        post("login", new HashMap<String, String>());
    }

    /** {"Result":"1"} while the user is online. */
    public String hearBeat() {
        return post("heartBeat", new HashMap<String, String>());
    }

    /** Logs the user out; called from onDestroy, so the request runs on its own thread. */
    public void close() {
        new Thread() {
            public void run() {
                post("logout", new HashMap<String, String>());
            }
        }.start();
    }

    /**
     * Creates the order at the platform, keeps it as pending, shows PayActivity and waits for its
     * outcome, which is returned as JSON (payResult "true" or "false", payResultInfo).
     */
    public String pay(HashMap<String, String> payParam) {
        JSONObject result = new JSONObject();
        try {
            // The order code is read before the call. payParam is also sent whole as createOrder's
            // fields, so its keys override params of the same name.
            String orderCode = payParam.get("orderCode");
            // If post failed it returns "", and new JSONObject("") throws. The catch below then
            // turns this into payResult "false" with the exception text.
            JSONObject order = new JSONObject(post("createOrder", payParam));
            if (!"1".equals(order.optString("Result"))) {
                result.put("payResult", "false");
                result.put("payResultInfo", order.optString("Message"));
                return result.toString();
            }
            // getString and getDouble throw when the answer lacks a key. That also ends in the
            // catch, and it happens before any record is stored.
            NetHander.threeRdOrderCode = orderCode;
            NetHander.productName = order.getString("productName");
            NetHander.threeRdprice = (float) order.getDouble("price");
            NetHander.sdkNotifyUrl = order.getString("notifyUrl");
            // The orderCode is added so that delectedOrder can later find this record by its JSON
            // field.
            order.put("orderCode", orderCode);
            ShafaRmsAdapter rms = ShafaRmsAdapter.getInstance();
            // The new id is the count plus one, so with 2 records stored it gets id 3. Deletion
            // renumbers later records (see PayTest), which keeps this id free.
            rms.put(orderCode, order.toString(), rms.getNumRecords() + 1);

            // Cleared so that an earlier payment's outcome is not read as this one's.
            PayActivity.jo = null;
            // The activity is started from whichever activity onResume recorded last.
            rmsActivity.startActivity(new Intent(rmsActivity, PayActivity.class));
            // PayActivity's jo gets its payResultInfo only once the payment has ended.
            while (PayActivity.jo == null || !PayActivity.jo.has("payResultInfo")) {
                Thread.sleep(50);
            }
            return PayActivity.jo.toString();
        } catch (Exception e) {
            Log.e(TAG, "pay failed", e);
            try {
                result.put("payResult", "false");
                result.put("payResultInfo", e.toString());
            } catch (JSONException ignored) {
            }
            return result.toString();
        }
    }

    /** Removes the pending order with this code from the record store. */
    public static void delectedOrder(String orderCode) {
        ShafaRmsAdapter rms = ShafaRmsAdapter.getInstance();
        // Ids are walked downward because a removal shifts only the later ids, and those have
        // already been visited. Example: with records 1..3 and a match at 2, old record 3 becomes
        // 2, and the walk continues at 1.
        for (int id = rms.getNumRecords(); id > 0; id--) {
            String order = rms.getString(orderCode, id);
            try {
                // A record is removed only when its JSON orderCode equals the given code. Null
                // records are left in place, and records that are not JSON are logged and left in
                // place.
                if (order != null && orderCode.equals(new JSONObject(order).optString("orderCode"))) {
                    rms.remove(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void onResume(Activity activity) {
        // Keeps rmsActivity pointing at the activity in front, which pay uses to start
        // PayActivity.
        rmsActivity = activity;
    }

    public static void onPause(Activity activity) {
    }

    private String post(String method, Map<String, String> fields) {
        // The form is built in order: the params, then userId, then the call's fields, so later
        // entries win on equal keys. A payParam "userId" would therefore replace the client's.
        HashMap<String, String> form = new HashMap<String, String>(param);
        form.put("userId", userId);
        form.putAll(fields);
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // String.valueOf writes a null value as "null" instead of passing null to
                // URLEncoder. The field order follows HashMap iteration, so it is not fixed.
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            // The path is the method name, for example platformUrl + "/createOrder". Any failure
            // returns "", which callers must read as no answer.
            return NetUtil.loadUrl(NetHander.platformUrl + "/" + method, body.toString());
        } catch (Exception e) {
            Log.e(TAG, method + " failed: " + e);
            return "";
        }
    }
}
