/*
 * Tests payment and the pending-order store behind it. A paid order is removed from
 * ShafaRmsAdapter while other orders stay. An unpaid order stays with the platform's price. A
 * createOrder error or an unknown product ends with payResult "false". ShafaRecordStore keeps
 * record ids contiguous after a delete and across a reopen. After each test TVPayment is set back
 * to answering unpaid.
 */
package com.tordedex.tv.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvato.tordedex.nvnproject;
import com.xmxgame.pay.TVPayment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;
import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * This is the same singleton that TVSDKClient uses, so the records seen here are the ones pay
     * writes and delectedOrder removes.
     */
    private final ShafaRmsAdapter orders = ShafaRmsAdapter.getInstance();

    @Before
    public void servers() throws Exception {
        Servers.start(true);
        Servers.login.setProperty("HotVersionCode", "");
        // A product is defined as "name,price". createOrder splits it on the comma, giving the
        // name "60 Gems" and the price 600.
        Servers.platform.setProperty("product.gem60", "60 Gems,600");
    }

    @After
    public void unpaid() {
        TVPayment.answerPaidForTests(false);
    }

    @Test
    public void paidOrderLeavesThePendingOrdersAndOthersStay() throws Exception {
        nvnproject game = TvBox.started("box-paid");
        // An unrelated record at id 1 shows that only the matching orderCode is removed. The paid
        // order then takes id 2.
        orders.put("order-other", "{\"orderCode\":\"order-other\"}", 1);
        TVPayment.answerPaidForTests(true);
        JSONObject result = new JSONObject(TvBox.pay(game, "gem60", "order-paid"));
        assertEquals("true", result.getString("payResult"));
        assertEquals("pay success", result.getString("payResultInfo"));
        // Once order-paid (id 2) is removed, only order-other remains, still at id 1.
        assertEquals(1, orders.getNumRecords());
        assertEquals("order-other", new JSONObject(orders.getString("order-other", 1)).getString("orderCode"));
    }

    @Test
    public void unpaidOrderStaysPending() throws Exception {
        nvnproject game = TvBox.started("box-unpaid");
        JSONObject result = new JSONObject(TvBox.pay(game, "gem60", "order-unpaid"));
        assertEquals("false", result.getString("payResult"));
        assertEquals(1, orders.getNumRecords());
        JSONObject order = new JSONObject(orders.getString("order-unpaid", 1));
        assertEquals("order-unpaid", order.getString("orderCode"));
        // The price 600 comes from createOrder's answer, which pay stores whole as the record.
        assertEquals(600, order.getInt("price"));
    }

    @Test
    public void orderRequestErrorEndsThePayment() throws Exception {
        nvnproject game = TvBox.started("box-free");
        // A zero price is expected to end the payment with this order-request message, trailing
        // space included.
        Servers.platform.setProperty("product.free", "Free,0");
        JSONObject result = new JSONObject(TvBox.pay(game, "free", "order-free"));
        assertEquals("false", result.getString("payResult"));
        assertEquals("订单信息请求出错 ", result.getString("payResultInfo"));
    }

    @Test
    public void unknownProductFailsWithoutOpeningTheScreen() throws Exception {
        nvnproject game = TvBox.started("box-unknown");
        System.clearProperty("game.SetPayResult");
        // For an unknown product, createOrder answers Result "0" with a Message. pay returns that
        // Message before storing a record or starting PayActivity.
        game.pay("no-such-product", "order-unknown");
        assertTrue(TvBox.idleUntil(10000, () -> System.getProperty("game.SetPayResult") != null));
        JSONObject result = new JSONObject(System.getProperty("game.SetPayResult"));
        assertEquals("false", result.getString("payResult"));
        assertEquals("unknown product no-such-product", result.getString("payResultInfo"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, orders.getNumRecords());
    }

    @Test
    public void deletingAMiddleRecordKeepsTheLaterRecordsAndTheirSizes() {
        // The record store keeps its files in rmsActivity's private files, so an activity must be
        // set first.
        TVSDKClient.rmsActivity = Robolectric.buildActivity(Activity.class).get();
        ShafaRecordStore store = ShafaRecordStore.openRecordStore("records", true);
        for (int id = 1; id <= 4; id++) {
            // Records 1 to 4 hold 1 to 4 bytes, so each record's size still identifies it after
            // renumbering.
            store.addRecord(new byte[id], 0, id, id);
        }
        store.deleteRecord(2);
        store.closeRecordStore();

        // After deleting id 2, old records 3 and 4 are expected as ids 2 and 3 with sizes 3 and 4,
        // and this must survive closing and reopening.
        ShafaRecordStore reopened = ShafaRecordStore.openRecordStore("records", false);
        assertEquals(3, reopened.getNumRecords());
        assertArrayEquals(new int[] {1, 3, 4},
                new int[] {reopened.getRecordSize(1), reopened.getRecordSize(2), reopened.getRecordSize(3)});
        assertEquals(4, reopened.getRecord(3).length);
    }

    @Test
    public void emptyStoreGivesANextIdAndARecordBeyondTheSizesCanBeRewritten() {
        TVSDKClient.rmsActivity = Robolectric.buildActivity(Activity.class).get();
        ShafaRecordStore store = ShafaRecordStore.openRecordStore("edges", true);
        // An empty store reports 0 as its next id.
        assertEquals(0, store.getNextRecordID());
        store.addRecord(new byte[1], 0, 1, 2);
        // Only one record was added, yet id 2 can be rewritten with 3 bytes and read back at that
        // length.
        store.setRecord(2, new byte[3], 0, 3);
        assertEquals(3, store.getRecord(2).length);
    }
}
