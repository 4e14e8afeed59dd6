package com.dalvenix.gogotalk.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenix.gogotalk.R;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Net {

	public static String URL_SERVER = URL + "/index.php/";

	AsyncHttpClient m_httpClient;
	HashMap<Integer, String> m_mapFuncInfo;

	/**
	 * Turns off synchronous mode, so callbacks are not run directly on the request thread.
	 */
	public abstract class AlwaysAsyncJsonHttpResponseHandler extends
			JsonHttpResponseHandler {
		@Override
		public boolean getUseSynchronousMode() {
			return false;
		}
	}

	public static class ResponseResult {
	}

	public interface OnResponseListener {
		void onFailure(String strErrMsg);

		void onSuccess(ResponseResult responseResult);
	}

	private void doPostRequest2(boolean p_bShowProgressDialog,
			final Context p_context, final int p_nFuncId,
			String p_strRequestParams, RequestParams p_postParams,
			final OnResponseListener p_responseListener) {
		// Only one request runs at a time: starting a new call cancels any request still in flight
		// on the previous client.
		if (m_httpClient != null) {
			m_httpClient.cancelAllRequests(true);
		}

		final ProgressDialog w_dlgProgress;

		if (p_bShowProgressDialog) {
			w_dlgProgress = ProgressDialog.show(p_context, null,
					p_context.getString(R.string.msg_please_wait));
		} else {
			w_dlgProgress = null;
		}

		if (w_dlgProgress != null) {
			// The user cannot dismiss the dialog, so the listener below fires only if cancel() is
			// called in code.
			w_dlgProgress.setCancelable(false);
			w_dlgProgress
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (m_httpClient != null) {
								m_httpClient.cancelAllRequests(true);
							}
						}
					});
		}

		String strRequestUrl = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
		// Null or empty params add no trailing slash; a function path "login" with params "42"
		// gives URL_SERVER + "login/42".
		if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
			strRequestUrl += "/" + p_strRequestParams;
		}

		m_httpClient = new AsyncHttpClient();
		// Timeout in milliseconds, here 50 seconds.
		m_httpClient.setTimeout(50000);
		m_httpClient.post(strRequestUrl, p_postParams,
				new AlwaysAsyncJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int p_nStatusCode, Header[] headers,
							JSONObject p_jsonResponse) {
						// The dialog is dismissed before parsing, so it closes even when the JSON
						// is malformed.
						if (w_dlgProgress != null) {
							w_dlgProgress.dismiss();
						}
						try {
							int nResultCode = p_jsonResponse
									.getInt("result_code");
							// Only result_code 0 counts as success; a missing key falls through to
							// the parse-error message.
							if (nResultCode == 0) {
								ResponseResult responseResult = parseResponse(
										p_nFuncId, p_jsonResponse);

								if (p_responseListener != null)
									p_responseListener.onSuccess(responseResult);

							} else {
								String strErrMsg = p_jsonResponse
										.getString("result_msg");

								if (p_responseListener != null)
									p_responseListener.onFailure(strErrMsg);

							}

						} catch (JSONException e) {
							String strErrMsg = p_context
									.getString(R.string.msg_jsonparse_error);
							if (p_responseListener != null)
								p_responseListener.onFailure(strErrMsg);

						}

					}

					@Override
					public void onFailure(int p_nStatusCode, Header[] headers,
							Throwable throwable, JSONObject p_jsonResponse) {
						// Any exception from dismissing or from the listener is discarded here.
						try{
						if (w_dlgProgress != null) {
							w_dlgProgress.dismiss();
						}
						String strErrMsg = p_context
								.getString(R.string.msg_network_error);
						if (p_responseListener != null)
							p_responseListener.onFailure(strErrMsg);
						} catch (Exception ex) {
						}
					}

				});
	}
}
