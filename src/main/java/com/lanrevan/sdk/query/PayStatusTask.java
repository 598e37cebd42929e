/*
 * Polls the payment server for the result of one transaction and passes a BlueMessage to the
 * callback through LoadingDialogHelper. run checks its inputs, shows a loading dialog, picks the
 * operator id from the bank settings or payType, and signs the request fields. It then repeats the
 * query, sleeping between rounds, until the status is neither PROCESSING nor PENDING or the
 * attempt budget from retryCount runs out. Any exception ends the run with a failure message, and
 * a PayException keeps its own code and text.
 */
package com.lanrevan.sdk.query;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrevan.core.pay.ResponseParser;
import com.lanrevan.data.Messages;
import com.lanrevan.data.OperatorIds;
import com.lanrevan.data.ServerUrls;
import com.lanrevan.data.StatusCodes;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;
import com.lanrevan.sdk.exception.PayException;

import java.util.HashMap;
import java.util.Map;

class PayStatusTask implements Runnable {

	private final Activity activity;
	private final IPayCallback callback;
	private final String transactionId;
	private final String payType;
	private final int retryCount;

	PayStatusTask(IPayCallback callback, String transactionId, Activity activity, String payType, int retryCount) {
		this.callback = callback;
		this.transactionId = transactionId;
		this.activity = activity;
		this.payType = payType;
		this.retryCount = retryCount;
	}

	@Override
	public void run() {
		int loop = 6;
		BlueMessage msg = new BlueMessage();
		try {
			String url = null;
			// A missing callback, an empty transactionId or a null activity skips the query and
			// reports FAILED with parameter error.
			if (this.callback != null && !TextUtils.isEmpty(this.transactionId) && this.activity != null) {
				int operatorId = Client.m_BankChargeInfo.enabled ? OperatorIds.BANK : Client.m_iOperatorId;
				LoadingDialogHelper.showLoading(this.activity, "", "Loading");
				url = ServerUrls.getQueryUrl();
				// payType overrides the operator: line selects 19 and offline selects 25, and any
				// other value keeps the bank or client operator.
				operatorId = this.payType.equals("line") ? 19 : operatorId;
				operatorId = this.payType.equals("offline") ? 25 : operatorId;
				Map<String, Object> params = new HashMap<>();
				params.put("operatorId", operatorId);
				params.put("t_id", this.transactionId);
				params.put("productid", Client.getProductId());
				params.put("v", 100036004);
				// The signed text lists operatorId, productid and t_id in that order.
				// Client.getEncrypt() is appended before signing, and the unsigned text is also
				// passed to the sender.
				String signed = "operatorId=" + params.get("operatorId").toString() + "&productid=" + params.get("productid").toString() + "&t_id=" + params.get("t_id");
				params.put("encrypt", SignUtil.sign(signed + Client.getEncrypt()));
				int delay = 2000;
				// retryCount sets the attempt budget: 4 or 5 use that number, any other value up
				// to 6 uses 3, and anything above 6 keeps 6. With 3, the counter goes 2, 1, 0, so
				// the third response is delivered whatever its status.
				if (this.retryCount > 3 && this.retryCount < 6) {
					loop = this.retryCount;
				} else if (this.retryCount <= 6) {
					loop = 3;
				}
				// Poll the payment status, waiting a little longer after each attempt
				while (true) {
					ResponseParser.Result response = null;
					// The counter drops before each request, so the loop == 0 check below stops
					// right after the last allowed attempt.
					loop--;
					int status;
					try {
						response = ResponseParser.parse(PayRequestSender.send(this.activity, url, signed, params).getBody());
						status = Integer.parseInt(response.getString("status"));
					} catch (Exception e) {
						status = response.getInt("status");
						msg.setDesc(e.getMessage());
					}
					msg.setCode(status);
					try {
						msg.setPrice(String.valueOf(response.getInt("price")));
					} catch (Exception e) {
						msg.setDesc(e.getMessage());
					}
					if (loop == 0) {
						LoadingDialogHelper.deliverResult(this.callback, this.activity, msg);
						return;
					}
					// Any final status ends polling at once; only PROCESSING and PENDING lead to
					// another request.
					if (status != StatusCodes.PROCESSING && status != StatusCodes.PENDING) {
						LoadingDialogHelper.deliverResult(this.callback, this.activity, msg);
						return;
					}
					Thread.sleep(delay);
					if (loop == 0) {
						msg.setCode(StatusCodes.PENDING);
						LoadingDialogHelper.deliverResult(this.callback, this.activity, msg);
						return;
					}
					// The wait grows by one millisecond per round: 2000, 2001, 2002.
					delay++;
				}
			} else {
				msg.setCode(StatusCodes.FAILED);
				msg.setDesc("parameter error");
				LoadingDialogHelper.deliverResult(this.callback, this.activity, msg);
			}
		} catch (Exception e) {
			// A PayException carries its own code; other failures report FAILED with a message
			// from Messages.
			if (e instanceof PayException) {
				msg.setCode(((PayException) e).getCode());
				msg.setDesc(e.getMessage());
			} else {
				msg.setCode(StatusCodes.FAILED);
				msg.setDesc(Messages.get(45));
			}
			LoadingDialogHelper.deliverResult(this.callback, this.activity, msg);
		}
	}
}
