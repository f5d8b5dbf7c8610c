/*
 * Runs an Alipay PayTask on a new thread and hands the raw result string to a Handler as a message
 * whose what is SDK_PAY_FLAG. getInstance stores the Activity and Handler in static fields on each
 * call and returns one shared instance. toAliPay therefore uses whichever pair was passed most
 * recently. The receiving handler, such as the one in PayUtils, parses the result.
 */
package com.garsalin.xianjisong.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class TeaAliPayment {

	private static TeaAliPayment pament = null;
	/**
	 * These two fields are replaced on every getInstance call and are read only when the payment
	 * runnable runs.
	 */
	private static Activity context;
	private static Handler sHandler;

	private TeaAliPayment() {

	}

	public static TeaAliPayment getInstance(Activity mContext, Handler handler) {
		context = mContext;
		sHandler = handler;
		// The instance is created once; later calls only replace the stored Activity and Handler.
		synchronized (TeaAliPayment.class) {
			if (pament == null) {
				pament = new TeaAliPayment();
			}
		}
		return pament;
	}

	/**
	 * The receiving handler matches on this code; PayUtils switches on this same value.
	 */
	public static final int SDK_PAY_FLAG = 1;

	public void toAliPay(final String payInfo) {

		// pay blocks until the payment flow returns a result string, so it runs off the caller's
		// thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// sHandler is read when payment finishes, so a getInstance call made in the
				// meantime sends the result to the newer handler.
				sHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}



}
