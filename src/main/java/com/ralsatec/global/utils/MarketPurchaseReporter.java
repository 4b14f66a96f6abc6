/*
 * Reports a successful purchase to a market SDK class that it finds by name through reflection,
 * and does nothing when that class cannot be loaded.
 */
package com.ralsatec.global.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * marketSdk支付成功上报工具类
 *
 */
public class MarketPurchaseReporter {
	private static final String TAG = "hgsdk.MarketUtils";
	private static volatile MarketPurchaseReporter instance;

	public static MarketPurchaseReporter getInstance() {
		if (instance == null) {
			synchronized (MarketPurchaseReporter.class) {
				if (instance == null) {
					instance = new MarketPurchaseReporter();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null instead of throwing when the class cannot be loaded, which makes
	 * reportPurchaseSuccess skip the call.
	 */
	public Class<?> getGlobalUtils() {
		try {
			return Class.forName("com.ultra.market.utils.GlobalUtils");
		} catch (ClassNotFoundException e) {
			Log.d(TAG, "getGlobalUtils...ex");
			return null;
		}
	}

	public void reportPurchaseSuccess(String productID, double price, String productType) {
		try {
			Log.d(TAG, "purchaseSuccess");
			long time = System.currentTimeMillis();
			// Appending the current milliseconds makes the id differ per call; for example,
			// "gem100" at 1234 ms becomes "gem100_1234".
			String productID_time = productID + "_" + time;
			if (getGlobalUtils() != null) {
				// getDeclaredMethod finds only a method declared on that class itself with exactly
				// the parameters String, double, String; the Class object is passed as the invoke
				// receiver.
				Method printlnMethod = getGlobalUtils()
						.getDeclaredMethod("purchaseSuccess", String.class, double.class, String.class);
				printlnMethod.invoke(getGlobalUtils(), productID_time, price, productType);
			}
		} catch (NoSuchMethodException e) {
			Log.d(TAG, "purchaseSuccess...ex 01");
		} catch (IllegalAccessException e) {
			Log.d(TAG, "purchaseSuccess...ex 02");
		} catch (InvocationTargetException e) {
			Log.d(TAG, "purchaseSuccess...ex 03");
		}
	}

	private MarketPurchaseReporter(){
	}
}
