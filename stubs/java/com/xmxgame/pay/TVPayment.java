// Stand-in for the TV billing SDK (billing is not rebuilt here). It answers unpaid: create
// reports 1 (order created, with a new callback order id), then 12 (payment failed). Only a
// test's own call to answerPaidForTests makes it report 11 (paid) instead of 12. An order with no
// positive price can't be created: create reports 2 (order request error) alone.
package com.xmxgame.pay;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

public class TVPayment {
    public interface Callback {
        void onStatusChanged(int rspCode, PayInfo info);
    }

    private static final AtomicInteger orders = new AtomicInteger();
    private static volatile boolean paid = false;

    public static void answerPaidForTests(boolean answerPaid) {
        paid = answerPaid;
    }

    public static void init(Activity activity) {
    }

    public static void create(PayInfo info, Callback callback) {
        if (info.price <= 0) {
            callback.onStatusChanged(2, info);
            return;
        }
        info.callbackOrderID = "TVP" + System.currentTimeMillis() + "-" + orders.incrementAndGet();
        System.out.println("TVPayment.create: " + info);
        callback.onStatusChanged(1, info);
        callback.onStatusChanged(paid ? 11 : 12, info);
    }
}
