/*
 * pay overwrites the order fields on every successful createOrder, so they describe the latest
 * order, and platformUrl is the base address that every post uses.
 */
package com.tordedex.tv.sdk.utils;

/**
 * The order that TVSDKClient.pay has created at the TV platform, read by PayActivity, and the
 * platform's base address.
 */
public class NetHander {
    public static String platformUrl = "http://platform.example:8600";
    public static String threeRdOrderCode;
    public static String sdkNotifyUrl;
    public static String productName;
    // 价格, 单位: 分
    public static float threeRdprice;
}
