package kr.evvaria.offerwall;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ALineCommand {


    private Context context = null;
	private boolean isCommand = false;
    /**
     * Hash of the whole command string, passed back as the first argument of the callback.
     */
    private String strMD5 = "";

	private WebView webView = null;
	private JsResult result = null;

	private String strCommand = "";
	private String[] arstrArgs = null;
	private Map<String, String> arParams = null;
	/**
	 * Collects the callback values; it is never cleared, so reusing an instance through
	 * setCommandString carries old keys into the next result.
	 */
	private Map<String, Object> mapResult = new HashMap<String, Object>();

	public ALineCommand() {
	}

	public ALineCommand(Context context, WebView webView, String strCmd, JsResult result) {
		setCommandString(context, webView, strCmd, result);
	}

    static boolean isALineCommand(String strCmd) {
        return strCmd.startsWith("aline://");
    }

	public boolean setCommandString(Context context, WebView webView, String strALineCmd, JsResult result) {
		isCommand = ALineCommand.isALineCommand(strALineCmd);
		// For a string with another scheme, only isCommand changes; every other field keeps its
		// previous value.
		if(!isCommand) return false;

        this.context = context;

		this.webView = webView;
        this.strMD5 = AUtil.md5(strALineCmd);

		this.result = result;

		try {
			// Swap the custom scheme for http so URL can split host, path and query
			java.net.URL url = new java.net.URL(strALineCmd.replace("aline://", "http://"));

			strCommand = url.getHost();
			arstrArgs = AUtil.trim(url.getPath(), "/").split("/");
			arParams = AUtil.getQueryMap(url.getQuery());

		} catch (MalformedURLException e) {
			Log.d("ALine", "MalformedURLException Occurred");
			e.printStackTrace();
			// On failure strCommand keeps its previous value, and args and params become empty, so
			// the getters return "" instead of throwing.
			arstrArgs = new String[0];
			arParams = new HashMap<String, String>();
		}

		// Returns true even when parsing failed, because only the scheme check decides the result.
		return true;
	}

	public boolean isCommand() {
		return isCommand;
	}

	public String getCommand() {
		return strCommand;
	}

	public int getArgsCount() {
		return arstrArgs.length;
	}

	public String getArgs(int nIndex) {
		// An index at or past the end yields "" instead of an exception.
		if(nIndex < arstrArgs.length)
			return arstrArgs[nIndex];
		else
			return "";
	}

	public String getParam(String strKey) {
		// A missing key yields "", so an absent parameter and an empty value look the same.
		if(arParams.containsKey(strKey))
			return arParams.get(strKey);
		else
			return "";
	}

    public void setResult(String key, Object objResult) {
        mapResult.put(key, objResult);
    }

	public void sendResult(boolean bResult) {

        // "result" is written last, so it overrides any value set under that key with setResult.
        mapResult.put("result", bResult);
        final String f_strJson = AUtil.toJson(mapResult);

        final String f_strMD5 = this.strMD5;
        final WebView f_webView = this.webView;
        final JsResult f_result = this.result;

		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				// The JSON is passed as a literal object argument, not as a quoted string.
				f_webView.loadUrl("javascript:aline.callback_execute('" + f_strMD5 + "'," + f_strJson + ")");
				f_result.confirm();
			}
		});
	}

	public String dump() {
		String strParam = "";
		if(arParams != null) {
			for (Map.Entry<String, String> entry : arParams.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();

				if(!strParam.isEmpty())
					strParam += "&";

				strParam += "" + key + "=" + value;
			}
		}

		// A debug string; params are joined with "&" in the map's iteration order.
		return
				"IsCommand:" + (isCommand ? "Y" : "N") + ", " +
				"strCommand: " + strCommand + ", " +
				"Args : " + AUtil.join("/", arstrArgs) + ", " +
				"Params: " + strParam;
	}
}
