/*
 * Stand-in for the Downjoy sign-in and billing SDK: no dialog and no server. Login signs in the
 * account put in `account` (none by default), logout always succeeds, and a payment stays unpaid
 * unless a test's own call sets `paid`. The last dialog opened is kept in `opened`, and the last
 * payment's amount, name and data beside it.
 */
package com.downjoy;

import android.content.Context;
import android.os.Bundle;

public class Downjoy {
	private static Downjoy instance;
	private static int orders;

	public static String account;
	public static boolean paid;
	public static String opened;
	public static float money;
	public static String productName;
	public static String extInfo;

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
		if (instance == null) instance = new Downjoy();
		return instance;
	}

	public static Downjoy getInstance() {
		return instance;
	}

	public void destroy() {
		instance = null;
	}

	public void showDownjoyIconAfterLogined(boolean show) {}

	public void resume(Context context) {}

	public void pause() {}

	public void openLoginDialog(Context context, CallbackListener listener) {
		opened = "login";
		if (account == null) {
			listener.onLoginError(new DownjoyError());
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("dj_mid", account);
		listener.onLoginSuccess(bundle);
	}

	public void logout(Context context, CallbackListener listener) {
		if (listener != null) listener.onLogoutSuccess();
	}

	public void openPaymentDialog(Context context, float money, String productName, String extInfo, CallbackListener listener) {
		opened = "payment";
		Downjoy.money = money;
		Downjoy.productName = productName;
		Downjoy.extInfo = extInfo;
		String orderNo = "order" + (++orders);
		if (paid) listener.onPaymentSuccess(orderNo);
		else listener.onPaymentError(new DownjoyError(), orderNo);
	}

	public void openMemberCenterDialog(Context context, CallbackListener listener) {
		opened = "memberCenter";
		listener.onMemberCenterBack();
	}
}
