package com.dalvenix.gogotalk.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Net
{
    /**
     * This is handed to onSuccess. It may be null, since report always passes null.
     */
    public static class ResponseResult
	{
		
	}
	
	/**
	 * uploadFile, uploadFile1 and report call exactly one of these per response. A null listener
	 * is allowed there and is skipped.
	 */
	public interface OnResponseListener
	{
		public void onSuccess(ResponseResult p_responseResult);
		public void onFailure(String p_strErrorMsg);
	}
	
	/**
	 * This is the base of every request; the function path and the "/"-joined parameters follow
	 * it.
	 */
	public static String URL_SERVER = URL + "/index.php/";
	
	/**
	 * This maps a function id to its path under URL_SERVER. uploadFile, uploadFile1 and report
	 * read it directly, so it must be filled before they run. An id with no entry puts the text
	 * "null" in the URL.
	 */
	HashMap<Integer, String> m_mapFuncInfo = null;
	
	/**
	 * The method of the same name passes this as the function id to doRequest.
	 */
	private static final int f_checkTwoBusyStatus = 102;

	public void login(final Context p_context, String p_strDeviceId, String p_strAndroidId, String p_strGcmToken, float p_fLatitude, float p_fLongitude, String ver, int p_app_type, String p_email, final OnResponseListener p_listener)
	{
		try
		{
			// An empty token would leave an empty segment ("//"), so the text "none" is sent
			// instead.
			if(p_strGcmToken.isEmpty())
				p_strGcmToken = "none";

			p_email = URLEncoder.encode(p_email, "utf-8").replace("+", "%20");
		}catch(Exception e)
		{
			// Any exception is only logged. The request below still goes out with whatever values
			// were converted before it.
			e.printStackTrace();
		}
		
		// Each value becomes one path segment, in this order. A value that is empty or holds an
		// unencoded "/" shifts every segment after it. %f writes six decimals in the default
		// locale's format, so 37.5 becomes "37.500000".
		String strRequestParams = String.format("%s/%s/%s/%f/%f/%s/%s/%d", p_strDeviceId, p_strAndroidId, p_strGcmToken, p_fLatitude, p_fLongitude, p_email, ver, p_app_type);
		doRequest(true, p_context, 1, strRequestParams, p_listener);
	}
	
	public void logout(final Context p_context, int p_nUserId, String p_strDeviceId, final OnResponseListener p_listener)
	{
		
		String strRequestParams = String.format("%d/%s", p_nUserId, p_strDeviceId);
		doRequest(false, p_context, 2, strRequestParams, p_listener);
	}

	/**
	 * The link values follow the user id and device id as two extra integer segments.
	 */
	public void logout_1(final Context p_context, int p_nUserId, String p_strDeviceId, int p_videoLink, int p_messageLink, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%s/%d/%d", p_nUserId, p_strDeviceId, p_videoLink, p_messageLink);
		doRequest(false, p_context, 106, strRequestParams, p_listener);
	}


	public void signup(final Context p_context, String p_strDeviceId, String p_strAndroidId, String p_strGcmToken, String p_strPhoneNumber, String p_strNickName,
			int p_nSex, int p_nAge, String p_strMotto, long p_nVideoChatCharge, float p_fLatitude, float p_fLongitude,
			String p_nReferrerId, String p_strReferrerPath, String ver, String p_strPhoto, int p_nCountry, int p_video_noti, int p_app_type, String p_phone_info, String p_email,
			final OnResponseListener p_listener)
	{
		
		try
		{
			if(p_strGcmToken.isEmpty()){
				p_strGcmToken = "none";
			}
			
			// the referrer path is only replaced once the phone info has been checked
			boolean bEmptyReferrerPath = p_strReferrerPath.isEmpty();

			// Empty phone info is sent as "none", so its segment is never empty.
			if(p_phone_info.isEmpty()){
				p_phone_info = "none";
			}

			// The literal text "null" is sent for an empty referrer path.
			if(bEmptyReferrerPath){
				p_strReferrerPath = "null";
			}

			// URLEncoder writes spaces as "+", which a path segment keeps as a literal plus, so
			// every "+" becomes "%20". Real plus signs were already turned into "%2B": "a b+c"
			// becomes "a+b%2Bc", then "a%20b%2Bc".
			p_strGcmToken = URLEncoder.encode(p_strGcmToken, "utf-8").replace("+", "%20");
			
			p_strPhoneNumber = URLEncoder.encode(p_strPhoneNumber, "utf-8").replace("+", "%20");
			
			p_strNickName = URLEncoder.encode(p_strNickName, "utf-8").replace("+", "%20");

			p_strMotto = URLEncoder.encode(p_strMotto, "utf-8").replace("+", "%20");
			
			p_strReferrerPath = URLEncoder.encode(p_strReferrerPath, "utf-8").replace("+", "%20");
			
			p_nReferrerId = URLEncoder.encode(p_nReferrerId, "utf-8").replace("+", "%20");

			p_phone_info = URLEncoder.encode(p_phone_info, "utf-8").replace("+", "%20");
			p_email = URLEncoder.encode(p_email, "utf-8").replace("+", "%20");
			
			// The space is added after encoding, so it goes out raw and the segment no longer ends
			// in two dots.
			if(p_strNickName.endsWith(".."))
			{
				p_strNickName += " ";
			}
		}catch(Exception e)
		{
			// As in login, a failure here is only logged and the remaining values go out
			// unconverted.
			e.printStackTrace();
		}


		// From here on p_strPhoto is never empty, so the block below always runs. When no photo is
		// given, the server receives the encoded text "empty".
		if(p_strPhoto.isEmpty())
			p_strPhoto = "empty";


		if(null != p_strPhoto && !p_strPhoto.isEmpty())
		{
			String strBase64ProfileImage = Base64.encodeToString(p_strPhoto.getBytes(), Base64.DEFAULT);
			// Base64.DEFAULT ends its output with a newline, which this cuts off. "empty" gives
			// "ZW1wdHk=\n", then "ZW1wdHk=", then "ZW1wdHk%3D" after URL encoding. Longer input
			// also gets line breaks inside, and those stay in and are encoded as "%0A".
			strBase64ProfileImage = strBase64ProfileImage.substring(0, strBase64ProfileImage.length() - 1);
			try {
				p_strPhoto = java.net.URLEncoder.encode(strBase64ProfileImage, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}


		}
		// These are twenty positional segments. Unlike login, ver comes last here.
		String strRequestParams = String.format("%s/%s/%s/%s/%s/%d/%d/%s/%d/%f/%f/%s/%s/%s/%d/%d/%d/%s/%s/%s",
		 p_strDeviceId, p_strAndroidId, p_strGcmToken, p_strPhoneNumber, p_strNickName, p_nSex, p_nAge, p_strMotto, p_nVideoChatCharge, p_fLatitude, p_fLongitude, 
				p_nReferrerId,p_strReferrerPath, p_strPhoto, p_nCountry, p_video_noti, p_app_type, p_phone_info, p_email, ver);
		
		doRequest(true, p_context, 3, strRequestParams, p_listener);
	}
	
	public void getUserInfo(final Context p_context, int p_nUserId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d", p_nUserId);
		doRequest(false, p_context, 4, strRequestParams, p_listener);
	}


	public void getUserInfofromNickname(final Context p_context, String p_Nickname, final OnResponseListener p_listener)
	{
		// If encoding throws, the nickname stays empty and the request goes out with an empty
		// segment.
		String Nickname = "";
		try{

			Nickname = URLEncoder.encode(p_Nickname, "utf-8").replace("+", "%20");

			if(Nickname.endsWith(".."))
			{
				Nickname += " ";
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		String strRequestParams = String.format("%s", Nickname);
		doRequest(false, p_context, 111, strRequestParams, p_listener);
	}


	public void getUserInfoWithDeviceId(final Context p_context, String p_strDeviceId, String p_strAndroidId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%s/%s", p_strDeviceId, p_strAndroidId);
		doRequest(false, p_context, 401, strRequestParams, p_listener);
	}
	
	public void setUserInfo(final Context p_context, UserInfo p_userInfo, final OnResponseListener p_listener)
	{
		String p_strNickName = "";
		String p_strMotto = "";
		
		try
		{
			p_strNickName = URLEncoder.encode(p_userInfo.NickName, "utf-8").replace("+", "%20");
			
			if(p_strNickName.endsWith(".."))
			{
				p_strNickName += " ";
			}

			p_strMotto = URLEncoder.encode(p_userInfo.Motto, "utf-8").replace("+", "%20");
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		// Without a photo the raw value is sent. An empty one leaves an empty segment, and a null
		// one is written as "null" by %s.
		String photourl = p_userInfo.PhotoURL;



		if(null != p_userInfo.PhotoURL && !p_userInfo.PhotoURL.isEmpty())
		{
			String strBase64ProfileImage = Base64.encodeToString(photourl.getBytes(), Base64.DEFAULT);
			strBase64ProfileImage = strBase64ProfileImage.substring(0, strBase64ProfileImage.length() - 1);
			try {
				photourl = java.net.URLEncoder.encode(strBase64ProfileImage, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		// The server receives the flag as 1 or 0.
		int bNotifyDVideo = (p_userInfo.NotifyDVideo ? 1 : 0);


		
		String strRequestParams = String.format("%d/%s/%d/%d/%s/%d/%s/%d/%d", p_userInfo.UserId, p_strNickName, p_userInfo.Sex, p_userInfo.Age, p_strMotto, p_userInfo.VideoChatCharge, photourl, p_userInfo.Country , bNotifyDVideo);
		doRequest(true, p_context, 5, strRequestParams, p_listener);
	}
	
	public void setUserLocation(final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f", p_nUserId, p_fLatitude, p_fLongitude);
		doRequest(false, p_context, 7, strRequestParams, p_listener);
	}
	
	public void setBusy(final Context p_context, int p_nUserId, int p_nBusy, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d", p_nUserId, p_nBusy);
		doRequest(false, p_context, 8, strRequestParams, p_listener);
	}

	public void setBusyTwo(final Context p_context, int p_nUserId, int p_nPeerUserId, int p_nBusy, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d/%d", p_nUserId, p_nPeerUserId, p_nBusy);
		doRequest(false, p_context, 101, strRequestParams, p_listener);
	}

	public void f_checkTwoBusyStatus(final Context p_context, int p_nUserId, int p_nPeerUserId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d", p_nUserId, p_nPeerUserId);
		doRequest(false, p_context, f_checkTwoBusyStatus, strRequestParams, p_listener);
	}
	
	public void enterRoom(final Context p_context, int p_nUserId, int p_nRoomId, final OnResponseListener p_listener)
	{
		
		String strRequestParams = String.format("%d/%d", p_nUserId, p_nRoomId);
		doRequest(true, p_context, 9, strRequestParams, p_listener);
	}
	
	public void leaveRoom(final Context p_context, int p_nUserId, int p_nRoomId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d", p_nUserId, p_nRoomId);
		doRequest(false, p_context, 10, strRequestParams, p_listener);
	}
	
	/**
	 * This posts the file as the multipart field "file". A negative user id selects function 83
	 * with no id segment; otherwise function 11 is used with "/<id>". It returns false only when
	 * the file is missing. True means the upload was started, and the outcome arrives through the
	 * listener.
	 */
	public boolean uploadFile(final Context p_context, final int p_nUserId, String p_strFilePath, final OnResponseListener p_responseListener)
	{
		String strURL = null;
		if(p_nUserId<0)
			strURL = URL_SERVER + m_mapFuncInfo.get(83);
		else{
			strURL = URL_SERVER + m_mapFuncInfo.get(11);
			strURL += "/"+String.valueOf(p_nUserId);
		}
		
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(p_strFilePath));
		} catch (FileNotFoundException e) {
			return false;
		}
		
		// The dialog is shown before posting and dismissed in both callbacks. p_context must be
		// able to show a dialog.
		final ProgressDialog w_dlgProgress = ProgressDialog.show(p_context, null, p_context.getString(R.string.msg_file_uploading));
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(strURL, params, new JsonHttpResponseHandler() {
			
		    @Override
		    public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
		    	if(w_dlgProgress != null) {
		    		w_dlgProgress.dismiss();
		    	}
		    	
		    	try{
		    		// A result_code other than 0 reports result_msg. A missing key in either case
		    		// ends in the JSON parse error message.
		    		if(p_jsonResponse.getInt("result_code") == 0) 
		    		{
		    			ResponseResult responseResult = null;
		    			if(p_nUserId < 0) {
		    				responseResult = parseResponse(83, p_jsonResponse);
		    			}else{
		    				responseResult = parseResponse(11, p_jsonResponse);
		    			}
		    			
		    			if(p_responseListener!=null)
		    				p_responseListener.onSuccess(responseResult);
		    		}else
		    		{
		    			String strErrorMsg = p_jsonResponse.getString("result_msg");
		    			if(p_responseListener!=null)
		    				p_responseListener.onFailure(strErrorMsg);
		    		}
		    		
		    	}catch(JSONException e)
		    	{
		    		String strErrorMsg = p_context.getString(R.string.msg_jsonparse_error);
		    		if(p_responseListener!=null)
	    				p_responseListener.onFailure(strErrorMsg);
		    	}
		    }
		    
		    @Override
		    public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable p_throwable, JSONObject errorResponse)
		    {
		    	// Any exception here is dropped, so a failing resource lookup produces no callback
		    	// at all.
		    	try {
		            if(w_dlgProgress!=null) {
		            	w_dlgProgress.dismiss();
		            }
		    		String strErrorMsg = p_context.getString(R.string.msg_network_error);
		    		if(p_responseListener!=null)
	    				p_responseListener.onFailure(strErrorMsg);
		        } catch (Exception e) {
		        }
		    }
		});
		
		return true;
	}

	/**
	 * This is the same as uploadFile, but without a progress dialog, and it logs the URL.
	 */
	public boolean uploadFile1(final Context p_context, final int p_nUserId, String p_strFilePath, final OnResponseListener p_responseListener)
	{
		String strURL = null;
		if(p_nUserId<0)
			strURL = URL_SERVER + m_mapFuncInfo.get(83);
		else{
			strURL = URL_SERVER + m_mapFuncInfo.get(11);
			strURL += "/"+String.valueOf(p_nUserId);
		}

		Log.e("Api call -- ", "URL : "+strURL);

		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(p_strFilePath));
		} catch (FileNotFoundException e) {
			return false;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(strURL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
				try{
					if(p_jsonResponse.getInt("result_code") == 0)
					{
						ResponseResult responseResult = null;
						if(p_nUserId < 0) {
							responseResult = parseResponse(83, p_jsonResponse);
						}else{
							responseResult = parseResponse(11, p_jsonResponse);
						}

						if(p_responseListener!=null)
							p_responseListener.onSuccess(responseResult);
					}else
					{
						String strErrorMsg = p_jsonResponse.getString("result_msg");
						if(p_responseListener!=null)
							p_responseListener.onFailure(strErrorMsg);
					}

				}catch(JSONException e)
				{
					String strErrorMsg = p_context.getString(R.string.msg_jsonparse_error);
					if(p_responseListener!=null)
						p_responseListener.onFailure(strErrorMsg);
				}
			}

			@Override
			public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable p_throwable, JSONObject errorResponse)
			{
				try {

					String strErrorMsg = p_context.getString(R.string.msg_network_error);
					if(p_responseListener!=null)
						p_responseListener.onFailure(strErrorMsg);
				} catch (Exception e) {
				}
			}
		});

		return true;
	}
	
	public void getAreas(final Context p_context, final OnResponseListener p_listener)
	{
		String strRequestParams = "";
		doRequest(false, p_context, 12, strRequestParams, p_listener);
	}
	
	public void getRooms(final Context p_context, int p_nAreaId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d", p_nAreaId);
		doRequest(true, p_context, 13, strRequestParams, p_listener);
	}
	
	public void getRoomUsers(boolean p_bShowProgress, final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nRoomId, int p_nType, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f/%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nRoomId, p_nType);
		doRequest(p_bShowProgress, p_context, 14, strRequestParams, p_listener);
	}

	public void getUsers(boolean p_bShowProgress, final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, String p_strIds, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f", p_nUserId, p_fLatitude, p_fLongitude);
		RequestParams params = new RequestParams();
		// The ids travel in the POST body rather than the path, so their length and characters do
		// not disturb the segments.
		params.put("ids", p_strIds);
		doPostRequest(p_bShowProgress, p_context, 141, strRequestParams, params, p_listener);
	}
	
	public void createTopic(final Context p_context, int p_nUserId, String p_strText, String p_strImageUrl, int p_nType, int category_id, final OnResponseListener p_listener)
	{
		// p_strImageUrl must not be null. It goes through the same Base64, trim and URL-encode
		// steps as the signup photo.
		String strBase64ProfileImage = Base64.encodeToString(p_strImageUrl.getBytes(), Base64.DEFAULT);
		strBase64ProfileImage = strBase64ProfileImage.substring(0, strBase64ProfileImage.length() - 1 );
		try
		{
			strBase64ProfileImage = java.net.URLEncoder.encode(strBase64ProfileImage, "utf-8");

			p_strText = URLEncoder.encode(p_strText, "utf-8").replace("+", "%20");
			
			if(p_strText.endsWith(".."))
			{
				p_strText += " ";
			}
		}catch(UnsupportedEncodingException e){}
		
		String strRequestParams = String.format("%d/%s/%s/%d/%d", p_nUserId, p_strText, strBase64ProfileImage, p_nType, category_id);
		doRequest(true, p_context, 15, strRequestParams, p_listener);
	}

	public void getBannerList(final Context p_context, int type, int sex, int app_type, final OnResponseListener p_listener)
	{

		
		String strRequestParams = String.format("%d/%d/%d", type, sex, app_type);
		doRequest(true, p_context, 67, strRequestParams, p_listener);
	}
	
	public void getTopics(final Context p_context, int p_nType, int p_nUserID, float p_fLatitude, float p_fLongitude, 
			int p_nDistance, int p_nStart, int p_nCount, int p_nCategoryID, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d/%f/%f/%d/%d/%d/%d", p_nType, p_nUserID, p_fLatitude, p_fLongitude,
		p_nDistance, p_nStart, p_nCount, p_nCategoryID);
		doRequest(true, p_context, 16, strRequestParams, p_listener);
	}
	
	public void getNearUsers(final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType);
		doRequest(true, p_context, 17, strRequestParams, p_listener);
	}

	public void getNearUsersPage(final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, int p_nStart, int p_nCount,  final OnResponseListener p_listener)
	{

		String strRequestParams = String.format("%d/%f/%f/%d/%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType, p_nStart, p_nCount);
		doRequest(true, p_context, 171, strRequestParams, p_listener);
	}
	
	
	public void getMottos(final Context p_context, final OnResponseListener p_listener)
	{
		String strRequestParams = "";
		doRequest(false, p_context, 18, strRequestParams, p_listener);
	}

	public void report(final Context p_context, int p_nUserId, int p_nPeerUserId, String p_strContent, int p_nType, int p_nReportType,  final OnResponseListener p_responseListener)
	{
		String strURL = URL_SERVER + m_mapFuncInfo.get(19);
		strURL += "/" + String.format("%d/%d/%d/%d", p_nUserId, p_nPeerUserId, p_nType,p_nReportType);

		RequestParams params = new RequestParams();
		// The content goes in the POST body, so it is not URL encoded here and may contain "/".
		params.put("content", p_strContent);
		
		final ProgressDialog w_dlgProgress = ProgressDialog.show(p_context, null, p_context.getString(R.string.msg_please_wait));
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(strURL, params, new JsonHttpResponseHandler() {
			
		    @Override
		    public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
		    	if(w_dlgProgress != null) {
		    		w_dlgProgress.dismiss();
		    	}
		    	
		    	try{
		    		if(p_jsonResponse.getInt("result_code") == 0) 
		    		{
		    			// Success carries no result object, so the listener gets null.
		    			if(p_responseListener!=null)
		    				p_responseListener.onSuccess(null);
		    		}else
		    		{
		    			String strErrorMsg = p_jsonResponse.getString("result_msg");
		    			if(p_responseListener!=null)
		    				p_responseListener.onFailure(strErrorMsg);
		    		}
		    		
		    	}catch(JSONException e)
		    	{
		    		String strErrorMsg = p_context.getString(R.string.msg_jsonparse_error);
		    		if(p_responseListener!=null)
	    				p_responseListener.onFailure(strErrorMsg);
		    	}
		    }
		    
		    @Override
		    public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable p_throwable, JSONObject errorResponse) {
		        try {
		            if(w_dlgProgress!=null) {
		            	w_dlgProgress.dismiss();
		            }
		    		String strErrorMsg = p_context.getString(R.string.msg_network_error);
		    		if(p_responseListener!=null)
	    				p_responseListener.onFailure(strErrorMsg);
		        } catch (Exception e) {
		        }
		    }
		});
	}
	
}
