package com.dalvenix.gogotalk.net;
import android.content.Context;
import android.util.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dalvenix.gogotalk.data.AreaInfo;
import com.dalvenix.gogotalk.data.BannerInfo;
import com.dalvenix.gogotalk.data.EventInfo;
import com.dalvenix.gogotalk.data.GongjiInfo;
import com.dalvenix.gogotalk.data.InAppAdvertisementInfo;
import com.dalvenix.gogotalk.data.LikeInfo;
import com.dalvenix.gogotalk.data.LogInfo;
import com.dalvenix.gogotalk.data.QADataInfo;
import com.dalvenix.gogotalk.data.RoomInfo;
import com.dalvenix.gogotalk.data.TopicBannerInfo;
import com.dalvenix.gogotalk.data.TopicInfo;
import com.dalvenix.gogotalk.data.TopicNoticeInfo;
import com.dalvenix.gogotalk.data.TopicsCategory;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.data.ZzalInfo;
import com.dalvenix.gogotalk.data.ZzalbeCommentInfo;
import com.dalvenix.gogotalk.data.refundInfo;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class Net
{
	public static interface OnResponseListener
	{
		void onSuccess(ResponseResult result);
		void onFailure(String message);
	}
	
	/**
	 * Non-static inner class, so instances can only be created through an enclosing Net instance.
	 */
	public abstract class AlwaysAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler
	{
	    /**
	     * Always reporting false keeps the library delivering callbacks through a Handler instead
	     * of on the request thread. It also overrides the switch to synchronous mode that the
	     * library makes for a handler built on a thread without a Looper.
	     */
	    @Override
	    public boolean getUseSynchronousMode()
	    {
	    	return false;
	    }
	}
	
	/**
	 * Empty common base type. onSuccess only declares this type, so a listener has to cast to the
	 * concrete result class to read any field.
	 */
	public static class ResponseResult 
	{
	}

	public static class LoginResult extends ResponseResult
	{
		public int Status;
		public Date StatusTime;
		public int UserId;
		public int Points;
		public int Cash;
		public int Jewel;
		public int ZzalAdInterval;
		public int ZzalAdInterval2;
		public int BannerAd;
		public int ExitAd;
		public int CaulyBanerCount;
		public int likeAlarmDiff;
		
	}
	
	public static class SignupResult extends ResponseResult
	{
		public int UserId;
		public int Points;
		public int Sex;
		public String Nickname;
		public String ReferrerName;
		public int ReferrerPaidPoint;
		public int ZzalAdInterval;
		public int ZzalAdInterval2;
		public int BannerAd;
		public int ExitAd;
	}
	
	public static class GetUserInfoResult extends ResponseResult
	{
		public UserInfo UserInfo;
	}
	
	public static class GetUserInfoWithDeviceIdResult extends ResponseResult
	{
		public int Status;
		public UserInfo UserInfo;
		public int is_break;
	}

	public static class SetUserInfoResult extends ResponseResult
	{
		public int Points;
		public String Nickname;
	}

	public static class UploadFileResult extends ResponseResult
	{
		public String FileUrl;
	}

	public static class IsAreasUpdatedResult extends ResponseResult
	{
		public int FirstAreaId;
		public int Updated;
	}

	public static class IsAreasUpdated2Result extends ResponseResult
	{
		public int FirstAreaId;
		public int Updated;
		public int AreaCount;
	}
	
	public static class GetAreasResult extends ResponseResult
	{
		public ArrayList<AreaInfo> Areas;
	}

	public static class GetRoomsResult extends ResponseResult
	{
		public ArrayList<RoomInfo> Rooms;
	}

	public static class GetRoomUsersResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class GetUsersResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class CreateTopicResult extends ResponseResult
	{
		public int TopicId;
		public int Point;
		public int PaidPoint;
	}
	
	public static class GetTopicsResult extends ResponseResult
	{
		public ArrayList<TopicInfo> Topics;
	}

	public static class GetLikedMeResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class GetLikesResult extends ResponseResult
	{
		public ArrayList<LikeInfo> Likes;
	}
	
	public static class GetBannerResult extends ResponseResult
	{
		public ArrayList<BannerInfo> Banners;
	}

	public static class GetNearUsersResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class GetMottosResult extends ResponseResult
	{
		public ArrayList<String> Mottos;
	}

	public static class CreateZzalbeResult extends ResponseResult
	{
		public int ZzalbeId;
		public int Point;
		public int IsPaidPoint;
		public int PaidPoint;
	}

	public static class GetZzalbesResult extends ResponseResult
	{
		public ArrayList<ZzalInfo> Zzalbes;
	}

	public static class GetZzalbeContentResult extends ResponseResult
	{
		public String Content;
		public int RecommendStatus;
	}

	public static class RecommendZzalbeResult extends ResponseResult
	{
		public int Recommends;
	}
	
	public static class GetZzalbeCommentsResult extends ResponseResult
	{
		public ArrayList<ZzalbeCommentInfo> Comments;
	}

	public static class GetWeekRankingListResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class GetDayRankingListResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class GetMonthRankingListResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class GetTopRankingListResult extends ResponseResult
	{
		public ArrayList<UserInfo> DayUsers;
		public ArrayList<UserInfo> WeekUsers;
		public ArrayList<UserInfo> MonthUsers;
	}
	
	public static class GetProfileUpdateChargeResult extends ResponseResult
	{
		public int Charge;
	}

	public static class GetNoticeResult extends ResponseResult
	{
		public ArrayList<GongjiInfo> Notices;
	}

	public static class GetEventResult extends ResponseResult
	{
		public ArrayList<EventInfo> Events;
	}

	public static class GetQAResult extends ResponseResult
	{
		public ArrayList<QADataInfo> QA;
	}
	
	public static class GetUserCashResult extends ResponseResult
	{
		public int Cash;
	}

	public static class AppInstalledWithReferrerResult extends ResponseResult
	{
		public int Cash;
	}

	public static class VideoChatFinishedResult extends ResponseResult
	{
		public int RequesterCash;
		public int RequesterPoint;
		public int ReceiverPoint;
		public int ReceiverCash;
		public int RequesterCashDiff;
	}

	public static class VideoChatStartedResult extends ResponseResult
	{
		public int flag;
	}

	public static class GetVideoChatBaseChargeResult extends ResponseResult
	{
		public int Charge;
	}

	public static class SentMessageWithPointsResult extends ResponseResult
	{
		public int SenderPoint;
	}

	public static class CheckInResult extends ResponseResult
	{
		public int Point;
	}

	public static class GetCheckInPointConstResult extends ResponseResult
	{
		public int CheckInPoint;
		public int ReferrerPoint;
	}

	public static class BoughtPointResult extends ResponseResult
	{
		public int Point;
		public int PurchasedPoint;
	}
	
	public static class TransferCashResult extends ResponseResult
	{
		public int Point;
		public int Cash;
		public int Jewel;
	}
	
	public static class GetProfileInfoResult extends ResponseResult
	{
		public UserInfo UserInfo;
		public int Point;
		public int Cash;
		public int VideoChatBaseCharge;
		public int ProfileUpdateCharge;
	}
	
	public static class GetMessageChargeResult extends ResponseResult
	{
		public int Charge;
	}
	
	public static class GetReferrerPointConstResult extends ResponseResult
	{
		public int Point;
	}
	
	public static class GetInAppAdvertisementResult extends ResponseResult
	{
		public ArrayList<InAppAdvertisementInfo> AdList;
	}
	
	public static class GetNowPoint extends ResponseResult
	{
		public int Point;
		/**
		 * Starts as an empty string, so it is never null unless a null is assigned to it later.
		 */
		public String roomUrl = "";
	}

	public static class GetSignalUrl extends ResponseResult
	{
		public String roomUrl = "";
	}

	public static class GetIpProt extends ResponseResult
	{
		public String Ip;
		public int Port;
	}

	
	public static class GetHonGame extends ResponseResult
	{
		public String HonId;
		public int ChangePer;
	}

	public static class GetHonGameChange extends ResponseResult
	{
		public int Point;
	}

	public static class GetLogListResult extends ResponseResult
	{
		public ArrayList<LogInfo> LogList;
	}
	
	public static class RegisterDirect extends ResponseResult
	{
		public String Msg;
		public int Point;
	}
	
	public static class AiRoom extends ResponseResult
	{
		public String RoomUrl;
		public int Ai_UID;
		public String RoomId;
	}
	
	public static class TopicsCategoryList extends ResponseResult
	{
		public ArrayList<TopicsCategory> Categories;
	}
	
	public static class ClickUserResult extends ResponseResult
	{
		public int userID;
		public int clickCnt;
	}
	
	public static class LikeNotiStatusResult extends ResponseResult
	{
		public int status;
	}
	
	public static class LikeStatusResult extends ResponseResult
	{
		public int status;
	}
	
	public static class RankStatusResult extends ResponseResult
	{
		public int status;
	}
	
	public static class PhotoEventShowResult extends ResponseResult
	{
		public Date RegTime;
	}

	public static class RankEventShowResult extends ResponseResult
	{
		public Date RegTime;
	}
	
	public static class IntroPopupShowResult extends ResponseResult
	{
		public int Show;
		public Date RegTime;
	}
	
	public static class GetRankCountResult extends ResponseResult
	{
		public int count;
	}
	
	public static class GetRefundListResult extends ResponseResult
	{
		public ArrayList<refundInfo> Refunds;
	}
	
	public static class GetTopicBannerResult extends ResponseResult
	{
		public ArrayList<TopicBannerInfo> Banners;
	}	
	
	public static class TopicNoticeResult extends ResponseResult
	{
		public ArrayList<TopicNoticeInfo> Notices;
	}
	
	public static class GetVersionResult extends ResponseResult
	{
		public String version_name;
		public int version_code;
		public String market_url;
		public int background_show;
		public String toast;
		public long time;
	}
		
	public static class CouponResult extends ResponseResult
	{
		public int coupon_point;
	}

	public static class GetTwoUserStatusResult extends ResponseResult
	{
		public int sender_status;
		public int receiver_status;
		public Date sender_status_date;
		public Date receiver_status_date;
	}	
	
	public static class MessageBreakWordResult extends ResponseResult
	{
		public ArrayList<String> BreakWords;
	}
	
	/**
	 * Every request method builds one "/"-joined string of positional parameters after a fixed
	 * function id. Any string placed in it must not contain a raw "/", or the later fields shift
	 * by one slot.
	 */
	public void transJewelToCash(Context p_context, int userid, int jewel, OnResponseListener p_listener)
	{
		int m_nFuncId = 117;
		String m_params = String.format("%d/%d", userid, jewel);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void transPointToCash(Context p_context, int userid, int point, OnResponseListener p_listener)
	{
		int m_nFuncId = 85;
		String m_params = String.format("%d/%d", userid, point);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void transCashToPoint(Context p_context, int userid, int cash, OnResponseListener p_listener)
	{
		int m_nFuncId = 86;
		String m_params = String.format("%d/%d", userid, cash);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getRefundList(Context p_context, int userid, int p_app_type, OnResponseListener p_listener)
	{
		int m_nFuncId = 87;
		String m_params = String.format("%d/%d", userid, p_app_type);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void setIntroPopupShow(Context p_context, int userid, OnResponseListener p_listener)
	{
		int m_nFuncId = 88;
		String m_params = String.format("%d", userid);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getIntroPopupShow(Context p_context, int userid, OnResponseListener p_listener)
	{
		int m_nFuncId = 89;
		String m_params = String.format("%d", userid);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getRecommendsPhoto(Context p_context, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
	{
		int m_nFuncId = 90;
		// %f always prints six decimals, so 37.5f becomes "37.500000".
		String m_params = String.format("%f/%f", p_fLatitude, p_fLongitude);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getQAList(Context p_context, int p_kind, OnResponseListener p_listener)
	{
		int m_nFuncId = 92;
		String m_params = String.format("%d", p_kind);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void sendQA(Context p_context, int p_user_id, String p_email, int p_kind, String p_question, OnResponseListener p_listener)
	{
		// URLEncoder escapes "/" to %2F, so user text cannot split into extra parameters. "utf-8"
		// is always supported, so the empty catch is not reached in practice. A null argument is
		// not caught here and throws NullPointerException.
		try 
		{
			// URLEncoder turns a space into "+", and the replace turns that into %20. A literal
			// "+" in the input is already %2B at this point, so only spaces are changed. Example:
			// "a b+c" becomes "a%20b%2Bc".
			p_question = URLEncoder.encode(p_question, "utf-8").replace("+", "%20");
			p_email = URLEncoder.encode(p_email, "utf-8").replace("+", "%20");
			// URLEncoder leaves "." unescaped, so a value can still end in "..". Such a value gets
			// one space appended after encoding, so that space reaches doRequest unescaped.
			if (p_question.endsWith(".."))
				p_question += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 93;
		String m_params = String.format("%d/%s/%d/%s", p_user_id, p_email, p_kind, p_question);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);		
	}
	
	public void getLikedMeUserList(Context p_context, int p_user_id, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
	{
		int m_nFuncId = 94;
		String m_params = String.format("%d/%f/%f", p_user_id, p_fLatitude, p_fLongitude);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getTopicBanner(Context p_context, int p_app_type, int p_sex, OnResponseListener p_listener)
	{
		int m_nFuncId = 95;
		String m_params = String.format("%d/%d", p_app_type, p_sex);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}	
	
	
	public void checkMessageKeyword(Context p_context, String p_msg, OnResponseListener p_listener)
	{
		try 
		{
			p_msg = URLEncoder.encode(p_msg, "utf-8").replace("+", "%20");
			
			if (p_msg.endsWith(".."))
				p_msg += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 98;
		String m_params = String.format("%s", p_msg);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void checkTwoUsersStatus(Context p_context, int p_sender, int p_receiver, OnResponseListener p_listener)
	{
		int m_nFuncId = 99;
		String m_params = String.format("%d/%d", p_sender, p_receiver);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void saveChatLog(Context p_context, int p_user_id, int p_peer_user_id, String p_content, OnResponseListener p_listener)
	{
		try 
		{
			p_content = URLEncoder.encode(p_content, "utf-8").replace("+", "%20");
			
			if (p_content.endsWith(".."))
				p_content += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 100;
		String m_params = String.format("%d/%d/%s", p_user_id, p_peer_user_id, p_content);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void setPhoneInfo(Context p_context, int p_user_id, String p_info, OnResponseListener p_listener)
	{
		try 
		{
			p_info = URLEncoder.encode(p_info, "utf-8").replace("+", "%20");
			
			if (p_info.endsWith(".."))
				p_info += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 104;
		String m_params = String.format("%d/%s", p_user_id, p_info);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getVersionInfo(Context p_context, int p_app_type, int p_os, String p_package, OnResponseListener p_listener)
	{
		int m_nFuncId = 105;
		// The slots go os/package/app_type, which is not the order of the method's parameters.
		// p_package is not encoded, so it must not contain "/".
		String m_params = String.format("%d/%s/%d", p_os, p_package, p_app_type);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void setPointLog(Context p_context, String p_time, int p_user_id, String p_title, int p_point, OnResponseListener p_listener)
	{
		try 
		{
			p_title = URLEncoder.encode(p_title, "utf-8").replace("+", "%20");
			
			if (p_title.endsWith(".."))
				p_title += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 107;
		// p_time goes into the path without encoding, so it must not contain "/" or characters
		// that need escaping.
		String m_params = String.format("%s/%d/%s/%d", p_time, p_user_id, p_title, p_point);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void setCashLog(Context p_context, String p_time, int p_user_id, String p_title, int p_cash, OnResponseListener p_listener)
	{
		try 
		{
			p_title = URLEncoder.encode(p_title, "utf-8").replace("+", "%20");
			
			if (p_title.endsWith(".."))
				p_title += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 108;
		String m_params = String.format("%s/%d/%s/%d", p_time, p_user_id, p_title, p_cash);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void sendMessage(Context p_context, int user_id, String msg, OnResponseListener p_listener)
	{
		try 
		{
			msg = URLEncoder.encode(msg, "utf-8").replace("+", "%20");
			
			if (msg.endsWith(".."))
				msg += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 109;
		String m_params = String.format("%d/%s", user_id, msg);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void sendVideo(Context p_context, int from_user_id, int to_user_id, String room_id, OnResponseListener p_listener)
	{
		// room_id must have at least four "_"-separated parts, or ss[3] throws
		// ArrayIndexOutOfBoundsException.
		String[] ss = room_id.split("_");
		// The first part is replaced and any parts after the fourth are dropped. Example:
		// "x_12_34_56_78" becomes "gogotalk_12_34_56".
		String ret = "gogotalk_" + ss[1] + "_" + ss[2] + "_" + ss[3];
		
		try 
		{
			ret = URLEncoder.encode(ret, "utf-8").replace("+", "%20");
			
			if (ret.endsWith(".."))
				ret += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		
		int m_nFuncId = 110;
		String m_params = String.format("%d/%d/%s", from_user_id, to_user_id, ret);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void saveCoupon(Context p_context, int p_user_id, String p_coupon, OnResponseListener p_listener)
	{
		try 
		{
			p_coupon = URLEncoder.encode(p_coupon, "utf-8").replace("+", "%20");
			
			if (p_coupon.endsWith(".."))
				p_coupon += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 112;
		String m_params = String.format("%d/%s", p_user_id, p_coupon);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getTopiNotice(Context p_context, int p_app_type, int p_user_id, int p_sex, OnResponseListener p_listener)
	{
		int m_nFuncId = 113;
		String m_params = String.format("%d/%d/%d", p_app_type, p_user_id, p_sex);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void boughtPoint_onestore(Context p_context, int p_user_id, String p_order_id, String p_product_id, String p_purchase_id, OnResponseListener p_listener)
	{
		try 
		{
			p_order_id = URLEncoder.encode(p_order_id, "utf-8").replace("+", "%20");
			p_product_id = URLEncoder.encode(p_product_id, "utf-8").replace("+", "%20");
			p_purchase_id = URLEncoder.encode(p_purchase_id, "utf-8").replace("+", "%20");
			
			if (p_order_id.endsWith(".."))
				p_order_id += " ";
			if (p_product_id.endsWith(".."))
				p_product_id += " ";
			if (p_purchase_id.endsWith(".."))
				p_purchase_id += " ";
		} 
		catch (UnsupportedEncodingException e) {}		
		
		int m_nFuncId = 114;
		String m_params = String.format("%d/%s/%s/%s", p_user_id, p_order_id, p_product_id, p_purchase_id);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getMessageBreakKeyword(Context p_context, OnResponseListener p_listener)
	{
		int m_nFuncId = 118;
		String m_params = null;
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void boughtPoint_check(Context p_context, int p_user_id, String p_phone_number, OnResponseListener p_listener)
	{
		try
		{
			// Unlike the other encoders here, this one does not pad a value ending in "..".
			p_phone_number = URLEncoder.encode(p_phone_number, "utf-8").replace("+", "%20");
		} 
		catch (UnsupportedEncodingException e) {}
				
		int m_nFuncId = 119;
		String m_params = String.format("%d/%s", p_user_id, p_phone_number);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void videoPointCheck(Context p_context, int p_my_id, int p_other_id, OnResponseListener p_listener)
	{
		int m_nFuncId = 120;
		String m_params = String.format("%d/%d", p_my_id, p_other_id);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void userPointCheck(Context p_context, int p_user_id, int p_point, OnResponseListener p_listener)
	{
		int m_nFuncId = 121;
		String m_params = String.format("%d/%d", p_user_id, p_point);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void sendAuth(Context p_context, String phone_number, String real_phone, String phone_info, OnResponseListener p_listener)
	{
		// Catching Exception also swallows the NullPointerException thrown for a null argument. In
		// that case that field and the ones after it stay unencoded, and String.format writes
		// "null" for a null value.
		try 
		{
			phone_number = URLEncoder.encode(phone_number, "utf-8").replace("+", "%20");
			real_phone = URLEncoder.encode(real_phone, "utf-8").replace("+", "%20");
			phone_info = URLEncoder.encode(phone_info, "utf-8").replace("+", "%20");
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		int m_nFuncId = 122;
		String m_params = String.format("%s/%s/%s", phone_number, real_phone, phone_info);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void checkAuth(Context p_context, String phone_number, String cert_key, OnResponseListener p_listener)
	{
		try 
		{
			phone_number = URLEncoder.encode(phone_number, "utf-8").replace("+", "%20");
			cert_key = URLEncoder.encode(cert_key, "utf-8").replace("+", "%20");
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		int m_nFuncId = 123;
		String m_params = String.format("%s/%s", phone_number, cert_key);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void screenShot(Context p_context, int user_id, int other_id, String file_url, OnResponseListener p_listener)
	{
		// getBytes() uses the platform default charset. Base64.DEFAULT also breaks lines every 76
		// output characters, so a URL longer than 57 bytes keeps inner newlines even after the
		// last character is cut off.
		String file_url64 = Base64.encodeToString(file_url.getBytes(), Base64.DEFAULT);
		// drop the trailing newline that Base64.DEFAULT appends
		file_url64 = file_url64.substring(0, file_url64.length() - 1);
		try {
			// Base64 output can contain "+", "/" and "=", and these become %2B, %2F and %3D. The
			// "/" must be escaped because it is the parameter separator. No "+"-to-%20 replace is
			// needed, because the input has no spaces, and any remaining newlines become %0A.
			file_url64 = URLEncoder.encode(file_url64, "utf-8");
		} catch (UnsupportedEncodingException e) {}
		
		int m_nFuncId = 124;
		String m_params = String.format("%d/%d/%d/%s", user_id, other_id, 0, file_url64);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void addBreak(Context p_context, int fromUserId, int toUserId, OnResponseListener p_listener)
	{
		int m_nFuncId = 125;
		String m_params = String.format("%d/%d", fromUserId, toUserId);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
}
