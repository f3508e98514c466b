/*
 * Runs one TV payment through the xmxgame TVPayment library and closes itself once the payment
 * ends. onCreate sets up a full-screen, keep-awake window, resets the static isEnd and jo, and
 * posts STAGE_PAY to a handler on the main thread. That stage starts a worker thread with its own
 * Looper, which builds a PayInfo from NetHander's static order values and calls TVPayment.create.
 * The status callback writes payResult and payResultInfo into jo and then posts STAGE_RESULT,
 * which finishes the activity; isEnd and jo are public statics that hold the outcome.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tordedex.tv.sdk.utils.NetHander;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    /**
     * Static, so it outlives a single activity instance; onCreate resets it, and each path that
     * ends the payment sets it to true.
     */
    public  static boolean isEnd = false;
    /**
     * Holds payResult and payResultInfo once the payment ends; onCreate replaces it with an empty
     * object.
     */
    public static JSONObject jo ;
    private final String TAG = "shafa";
    public boolean isDownLoad = false;
    Activity activity;
    MessageHandler messageHandler;
    public static final int STAGE_PAY = 0;
	public static final int STAGE_RESULT = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TVPayment is initialised before STAGE_PAY is posted, so create runs only after init.
        TVPayment.init(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;
        isEnd = false;
        isDownLoad = false;
        jo = new JSONObject();
        // Created on the main thread with no Looper given, so its messages, including the one the
        // payment thread sends, are handled on the main thread.
        messageHandler = new MessageHandler();
        Message m = Message.obtain();
		m.what = STAGE_PAY;
		messageHandler.sendMessage(m);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for Back, so the default back handling does not run here; the screen
        // finishes only when isDownLoad is set.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(isDownLoad){
                activity.finish();
                isEnd = true;
            }
            return false;
        }
        if(isDownLoad){
            activity.finish();
            isEnd = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STAGE_PAY:
					// Payment creation runs on its own thread with its own Looper; Looper.loop()
					// keeps that thread running after create returns, until the payment ends.
					new Thread(){
						public void run() {
							Looper.prepare();
							final Looper looper = Looper.myLooper();
							PayInfo info = new PayInfo();
							JSONObject custom=new JSONObject();
							try {
								custom.put("name","SJ");
								custom.put("orderId", NetHander.threeRdOrderCode);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							info.setCustomData(custom);
							info.setNotifyUrl(NetHander.sdkNotifyUrl);
							System.out.println("setNotifyUrl:"+NetHander.sdkNotifyUrl);
							info.setName(NetHander.productName);
							info.setQuantity(1);
							info.setPrice(NetHander.threeRdprice/100);
							TVPayment.create(info, new TVPayment.Callback() {
								@Override
								public void onStatusChanged(int rspCode, PayInfo info) {
									// 1：订单创建成功，2：订单请求出错，11支付成功，12支付失败，-1订单取消
									boolean payResult=false;
									String payResultInfo="订单信息请求出错 ";
									switch(rspCode){
										case 1:
											if (info != null) {
												payResultInfo = "订单创建成功 "+info.getCallbackOrderID();
												Log.d(TAG, payResultInfo);
											} else {
												payResultInfo = "";
											}
											break;
										case 2:
											if (info != null) {
												Log.d(TAG, "订单信息请求出错 " );
											} else {
												payResultInfo = "";
											}
											isEnd = true;
											break;
										case 11:
											if (info != null) {
												Log.d(TAG, "支付成功 订单号"+info.getCallbackOrderID());
												Log.d(TAG, "pay success");
												payResult=true;
												payResultInfo="pay success";
												// A successful payment passes the order code to
												// TVSDKClient.delectedOrder.
												TVSDKClient.delectedOrder(NetHander.threeRdOrderCode);
												isEnd = true;
											} else {
												payResultInfo = "";
											}
											break;
										case 12:
											if (info != null) {
												payResultInfo=" 支付失败 订单号 "+info.getCallbackOrderID();
												Log.d(TAG, payResultInfo);
												isEnd = true;
											} else {
												payResultInfo = "";
											}
											break;
										case -1:
											if (info != null) {
												payResultInfo=" 订单取消: 订单号 "+info.getCallbackOrderID();
												Log.d(TAG, payResultInfo);
												isEnd = true;
											} else {
												payResultInfo = "";
											}
											break;
										default:
											payResultInfo = "";
											break;
									}
									// Code 2, and codes 11, 12 and -1 with non-null info, set isEnd;
									// code 1 only logs and leaves the screen open. payResult is
									// stored as the string "true" or "false".
									if(isEnd){
										try {
											jo.put("payResult",payResult+"");
											jo.put("payResultInfo", payResultInfo);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// STAGE_RESULT goes to the main-thread handler, which
										// finishes the activity, and quitSafely lets Looper.loop
										// return so the payment thread ends.
										Message m = Message.obtain();
										m.what = STAGE_RESULT;
										messageHandler.sendMessage(m);
										looper.quitSafely();
									}
								}
							});
							Looper.loop();
						}
					}.start();
					
				break;

                case STAGE_RESULT:
                    activity.finish();
                    isEnd = true;
                    break;
            }
        }
    }
}
