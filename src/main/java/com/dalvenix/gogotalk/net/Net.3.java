package com.dalvenix.gogotalk.net;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result holders for server transactions, plus the parser that turns one JSON response into the
 * result type matching its numeric function id. All fields are public and are filled in by
 * parseResponse.
 */
public class Net
{
	/*
	 * ---------[Result Message definition]---------
	 */
	public static class GetProfileUpdateChargeResult extends ResponseResult
	{
		public int Charge;
	}

    /**
     * Produced by 117 (jewel, cash) and by 43, 85 and 86 (point, cash). The field not read in a
     * case stays 0.
     */
    public static class TransferCashResult extends ResponseResult
    {
    	public int Point;
        public int Cash;
        public int Jewel;
    }

    public static class GetUserCashResult extends ResponseResult
    {
        public int Cash;
    }

    /**
     * Produced by 68, 97 and 103. Notices is never null after parsing, and it is empty when the
     * "notices" key is missing.
     */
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

    public static class AppInstalledWithReferrerResult extends ResponseResult
    {
        public int Cash;
    }
    
    /**
     * Case 33 fills the requester fields including RequesterCashDiff. Cases 53 and 96 fill both
     * sides without the diff.
     */
    public static class VideoChatFinishedResult extends ResponseResult
    {
        public int RequesterPoint;
        public int RequesterCashDiff;
        public int RequesterCash;
        
        public int ReceiverPoint;
        public int ReceiverCash;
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

    public static class GetProfileInfoResult extends ResponseResult
    {
        public int Point;
        public int Cash;
        public int VideoChatBaseCharge;
        public int ProfileUpdateCharge;
        public UserInfo UserInfo;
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

    public static class GetMonthRankingListResult extends ResponseResult
    {
    	public ArrayList<UserInfo> Users;
    }
    
    /**
     * Produced by case 80. All three lists are non-null after parsing, even when their keys are
     * absent.
     */
    public static class GetTopRankingListResult extends ResponseResult
    {
    	public ArrayList<UserInfo> DayUsers;
    	public ArrayList<UserInfo> WeekUsers;
    	public ArrayList<UserInfo> MonthUsers;
    }

	public static class GetNowPoint extends ResponseResult
	{
		public int Point;
		/**
		 * Defaults to "" so the field is not null before parsing fills it. Case 54 overwrites it
		 * from "roomid".
		 */
		public String roomUrl = "";
	}
	public static class GetSignalUrl extends ResponseResult
	{
		/**
		 * Defaults to "". Case 52 overwrites it from "roomid".
		 */
		public String roomUrl = "";
	}
    
    public static class GetIpProt extends ResponseResult
    {
    	public String Ip;
    	public int Port;
    }
    
    /**
     * Produced by both 56 and 57 with the same keys. ChangePer holds the "option" value.
     */
    public static class GetHonGame extends ResponseResult
    {
    	public String HonId;
    	public int ChangePer;
    }
    
    public static class RegisterDirect extends ResponseResult
    {
    	public int Point;
    	public String Msg;
    }

	public static class ClickUserResult extends ResponseResult
	{
		public int userID;
		public int clickCnt;
	}

	public static class TopicsCategoryList extends ResponseResult
	{
		public ArrayList<TopicsCategory> Categories;
	}

    /**
     * Shared by the point, cash and jewel log cases. The date of each entry stays as the server's
     * string.
     */
    public static class GetLogListResult extends ResponseResult
    {
    	public ArrayList<LogInfo> LogList;
    }
    
    public static class AiRoom extends ResponseResult
    {
    	public int Ai_UID;
    	public String RoomUrl;
    	public String RoomId;
    }
    
    public static class GetHonGameChange extends ResponseResult
    {
    	public int Point;
    }

	public static class TopicNoticeResult extends ResponseResult
	{
		public ArrayList<TopicNoticeInfo> Notices;
	}
	
	public static class GetTopicBannerResult extends ResponseResult
	{
		public ArrayList<TopicBannerInfo> Banners;
	}

	public static class GetRefundListResult extends ResponseResult
	{
		public ArrayList<refundInfo> Refunds;
	}

	public static class GetRankCountResult extends ResponseResult
	{
		public int count;
	}

	/**
	 * After parsing, RegTime is never null, because a bad format becomes the current time. A
	 * missing "regtime" key throws instead.
	 */
	public static class IntroPopupShowResult extends ResponseResult
	{
		public Date RegTime;
		public int Show;
	}

	/**
	 * Same RegTime rule as IntroPopupShowResult: never null after parsing.
	 */
	public static class RankEventShowResult extends ResponseResult
	{
		public Date RegTime;
	}

	public static class RankStatusResult extends ResponseResult
	{
		public int status;
	}

	public static class LikeStatusResult extends ResponseResult {
		public int status;
	}

	public static class LikeNotiStatusResult extends ResponseResult {
		public int status;
	}

	/**
	 * Same RegTime rule: a bad format becomes the current time.
	 */
	public static class PhotoEventShowResult extends ResponseResult {
		public Date RegTime;
	}

	/**
	 * Both dates are parsed under one try, so they fall back to the current time together.
	 */
	public static class GetTwoUserStatusResult extends ResponseResult
	{
		public int sender_status;
		public Date sender_status_date;
		public int receiver_status;
		public Date receiver_status_date;
	}

	/**
	 * time is a long so that values beyond int range are kept intact.
	 */
	public static class GetVersionResult extends ResponseResult
	{
		public int version_code;
		public String version_name;
		public int background_show;
		public String market_url;
		public String toast;
		public long time;
	}

	public static class MessageBreakWordResult extends ResponseResult
	{
		public ArrayList<String> BreakWords;
	}

	public static class CouponResult extends ResponseResult
	{
		public int coupon_point;
	}

	/*
	 * ---------[Parse Response]----------
	 */
	// Returns null for transaction types that carry no response data.
	private ResponseResult parseResponse(int p_nFuncId, JSONObject p_jsonResponse) throws JSONException {
		ResponseResult result = null;
		// Each case builds the result type for p_nFuncId, and an id with no case leaves result
		// null. Every getInt, getString, getDouble and getJSONArray call below throws
		// JSONException when its key is absent. So one missing required field fails the whole
		// response instead of leaving that field at its default.
		switch (p_nFuncId) {
			// Every key read for login is required, and none has a default.
			case 1:
			{
				LoginResult login_msg = new LoginResult();
				result = login_msg;
				// getInt narrows numeric JSON values with intValue, so a value sent as 3.9 arrives
				// as 3. The same holds for every getInt in this method.
				login_msg.Status = p_jsonResponse.getInt("status");
				
				// Parsing uses the device's default time zone and locale. Only ParseException is
				// caught: a malformed status_time becomes the current time, but a missing
				// status_time key still throws JSONException out of this method. Every date in
				// this method follows the same rule.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					login_msg.StatusTime = sdf.parse(p_jsonResponse
							.getString("status_time"));
				} catch (ParseException e) {
					login_msg.StatusTime = new Date();
				}
				login_msg.UserId = p_jsonResponse.getInt("id");
				login_msg.Points = p_jsonResponse.getInt("points");
				login_msg.Cash = p_jsonResponse.getInt("cash");
				login_msg.Jewel = p_jsonResponse.getInt("jewel");
				login_msg.ExitAd = p_jsonResponse.getInt("exit_ad");
				login_msg.ZzalAdInterval = p_jsonResponse.getInt("zzal_ad_interval");
				login_msg.ZzalAdInterval2 = p_jsonResponse.getInt("zzal_ad_interval2");
				login_msg.BannerAd = p_jsonResponse.getInt("banner_ad");
				
				login_msg.CaulyBanerCount = p_jsonResponse.getInt("cauly_interval");

				login_msg.likeAlarmDiff = p_jsonResponse.getInt("login_diff");
			}
			break;
			// Ids 4 and 120 share this parsing and produce the same field set.
			case 4:
			case 120:
			{
				GetUserInfoResult get_userinfo_msg = new GetUserInfoResult();
				result = get_userinfo_msg;
				get_userinfo_msg.UserInfo = new UserInfo();
				get_userinfo_msg.UserInfo.UserId = p_jsonResponse.getInt("id");
				get_userinfo_msg.UserInfo.NickName = p_jsonResponse.getString("nickname");
				get_userinfo_msg.UserInfo.Sex = p_jsonResponse.getInt("sex");
				get_userinfo_msg.UserInfo.Age = p_jsonResponse.getInt("age");
				get_userinfo_msg.UserInfo.Motto = p_jsonResponse.getString("motto");
				get_userinfo_msg.UserInfo.Points = p_jsonResponse.getInt("points");
				get_userinfo_msg.UserInfo.Cash = p_jsonResponse.getInt("cash");
				get_userinfo_msg.UserInfo.Jewel = p_jsonResponse.getInt("jewel");
				get_userinfo_msg.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
				// Narrowing to float keeps about seven significant digits, so 127.123456789
				// becomes roughly 127.12346. The same loss applies to every latitude, longitude
				// and distance in this method.
				get_userinfo_msg.UserInfo.Latitude = (float) p_jsonResponse.getDouble("latitude");
				get_userinfo_msg.UserInfo.Longitude = (float) p_jsonResponse.getDouble("longitude");
				get_userinfo_msg.UserInfo.UserStatus = p_jsonResponse.getInt("status");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					get_userinfo_msg.UserInfo.UserStatusDate = sdf.parse(p_jsonResponse
							.getString("status_date"));
				} catch (ParseException e) {
					get_userinfo_msg.UserInfo.UserStatusDate = new Date();
				}
				get_userinfo_msg.UserInfo.Busy = p_jsonResponse.getInt("busy");
				get_userinfo_msg.UserInfo.Online = p_jsonResponse.getInt("online");
				get_userinfo_msg.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
				get_userinfo_msg.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
				get_userinfo_msg.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("profile_check");
				get_userinfo_msg.UserInfo.Country = p_jsonResponse.getInt("country");
				// Only exactly 1 turns the flag on. A value of 0, 2 or any other number gives
				// false.
				get_userinfo_msg.UserInfo.NotifyDVideo = p_jsonResponse.getInt("video_noti") == 1;
				get_userinfo_msg.UserInfo.NotifyMessage = p_jsonResponse.getInt("message_noti") == 1;
				get_userinfo_msg.UserInfo.Version = p_jsonResponse.getString("version");
				get_userinfo_msg.UserInfo.OS_type = p_jsonResponse.getInt("os_type");
				get_userinfo_msg.UserInfo.Email = p_jsonResponse.getString("email");
			}
			break;
			// This case reads the same keys as 4/120 except jewel, os_type and email. Those
			// UserInfo fields keep their defaults, so a caller reading them after 111 gets no
			// server value.
			case 111:
			{
				GetUserInfoResult get_userinfo_msg = new GetUserInfoResult();
				result = get_userinfo_msg;
				get_userinfo_msg.UserInfo = new UserInfo();
				get_userinfo_msg.UserInfo.UserId = p_jsonResponse.getInt("id");
				get_userinfo_msg.UserInfo.NickName = p_jsonResponse.getString("nickname");
				get_userinfo_msg.UserInfo.Sex = p_jsonResponse.getInt("sex");
				get_userinfo_msg.UserInfo.Age = p_jsonResponse.getInt("age");
				get_userinfo_msg.UserInfo.Motto = p_jsonResponse.getString("motto");
				get_userinfo_msg.UserInfo.Points = p_jsonResponse.getInt("points");
				get_userinfo_msg.UserInfo.Cash = p_jsonResponse.getInt("cash");
				get_userinfo_msg.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
				get_userinfo_msg.UserInfo.Latitude = (float) p_jsonResponse.getDouble("latitude");
				get_userinfo_msg.UserInfo.Longitude = (float) p_jsonResponse.getDouble("longitude");
				get_userinfo_msg.UserInfo.UserStatus = p_jsonResponse.getInt("status");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					get_userinfo_msg.UserInfo.UserStatusDate = sdf.parse(p_jsonResponse
							.getString("status_date"));
				} catch (ParseException e) {
					get_userinfo_msg.UserInfo.UserStatusDate = new Date();
				}
				get_userinfo_msg.UserInfo.Busy = p_jsonResponse.getInt("busy");
				get_userinfo_msg.UserInfo.Online = p_jsonResponse.getInt("online");
				get_userinfo_msg.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
				get_userinfo_msg.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
				get_userinfo_msg.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("profile_check");
				get_userinfo_msg.UserInfo.Country = p_jsonResponse.getInt("country");
				get_userinfo_msg.UserInfo.NotifyDVideo = p_jsonResponse.getInt("video_noti") == 1;
				get_userinfo_msg.UserInfo.NotifyMessage = p_jsonResponse.getInt("message_noti") == 1;
				get_userinfo_msg.UserInfo.Version = p_jsonResponse.getString("version");
			}
			break;
			case 5:
			{
				SetUserInfoResult set_userinfo_msg = new SetUserInfoResult();
				result = set_userinfo_msg;
				set_userinfo_msg.Points = p_jsonResponse.getInt("points");
				set_userinfo_msg.Nickname = p_jsonResponse.getString("nickname");
			}
			break;
			// Unlike case 4, status and is_break are stored on the result itself, not on UserInfo.
			// The profile check comes from "fd_profile_check". online, status_date and the
			// notification keys are not read, so those UserInfo fields keep their defaults.
			case 401:
			{
				GetUserInfoWithDeviceIdResult get_userinfo_msg = new GetUserInfoWithDeviceIdResult();
				result = get_userinfo_msg;
				get_userinfo_msg.UserInfo = new UserInfo();
				get_userinfo_msg.UserInfo.UserId = p_jsonResponse.getInt("id");
				get_userinfo_msg.UserInfo.NickName = p_jsonResponse.getString("nickname");
				get_userinfo_msg.UserInfo.Sex = p_jsonResponse.getInt("sex");
				get_userinfo_msg.UserInfo.Age = p_jsonResponse.getInt("age");
				get_userinfo_msg.UserInfo.Motto = p_jsonResponse.getString("motto");
				get_userinfo_msg.UserInfo.Points = p_jsonResponse.getInt("points");
				get_userinfo_msg.UserInfo.Cash = p_jsonResponse.getInt("cash");
				get_userinfo_msg.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
				get_userinfo_msg.UserInfo.Latitude = (float) p_jsonResponse.getDouble("latitude");
				get_userinfo_msg.UserInfo.Longitude = (float) p_jsonResponse.getDouble("longitude");
				get_userinfo_msg.UserInfo.Busy = p_jsonResponse.getInt("busy");
				get_userinfo_msg.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
				get_userinfo_msg.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
				get_userinfo_msg.UserInfo.Country = p_jsonResponse.getInt("country");
				
				get_userinfo_msg.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("fd_profile_check");
				get_userinfo_msg.UserInfo.Email = p_jsonResponse.getString("email");
				get_userinfo_msg.Status = p_jsonResponse.getInt("status");
				get_userinfo_msg.is_break = p_jsonResponse.getInt("is_break");
			}
			break;
			case 3:
			{
				SignupResult signup_msg = new SignupResult();
				result = signup_msg;
				signup_msg.UserId = p_jsonResponse.getInt("id");
				signup_msg.Points = p_jsonResponse.getInt("points");
				signup_msg.Sex = p_jsonResponse.getInt("sex");
				signup_msg.Nickname = p_jsonResponse.getString("nickname");
				// referrer_name and referrer_paid_points are the only optional keys in this case.
				// When absent they become "" and 0, and every other key here is required.
				signup_msg.ReferrerName = p_jsonResponse.has("referrer_name") ? p_jsonResponse.getString("referrer_name") : "";
				signup_msg.ReferrerPaidPoint = p_jsonResponse.has("referrer_paid_points") ? p_jsonResponse.getInt("referrer_paid_points") : 0;
				signup_msg.ExitAd = p_jsonResponse.getInt("exit_ad");
				signup_msg.ZzalAdInterval = p_jsonResponse.getInt("zzal_ad_interval");
				signup_msg.ZzalAdInterval2 = p_jsonResponse.getInt("zzal_ad_interval2");
				signup_msg.BannerAd = p_jsonResponse.getInt("banner_ad");
			}
			break;
			// Ids 11 and 83 both return only the uploaded file's URL.
			case 11:
			case 83:
			{
				UploadFileResult upload_file_msg = new UploadFileResult();
				result = upload_file_msg;
				upload_file_msg.FileUrl = p_jsonResponse.getString("file_url");
			}
			break;
			case 12:
			{
				GetAreasResult get_areas_msg = new GetAreasResult();
				result = get_areas_msg;
				get_areas_msg.Areas = new ArrayList<AreaInfo>();
				// A missing "areas" key and an empty array both give an empty list, so Areas is
				// never null after this case. Every list case below keeps the same rule for its
				// own key.
				if (p_jsonResponse.has("areas")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("areas");
					for (int i = 0; i < jsonArray.length(); i++) {
						// The cast throws ClassCastException, which is unchecked and is not a
						// JSONException, when an element of "areas" is not an object. A caller
						// that catches only JSONException will not see it. Cases that use
						// getJSONObject instead report the same input as JSONException.
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						AreaInfo areaInfo = new AreaInfo();
						areaInfo.AreaId = jsonData.getInt("id");
						areaInfo.Name = jsonData.getString("name");
						get_areas_msg.Areas.add(areaInfo);
					}
				}
			}
			break;
			case 13:
			{
				GetRoomsResult get_rooms_msg = new GetRoomsResult();
				result = get_rooms_msg;
				get_rooms_msg.Rooms = new ArrayList<RoomInfo>();
				if (p_jsonResponse.has("rooms")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("rooms");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						RoomInfo roomInfo = new RoomInfo();
						roomInfo.RoomId = jsonData.getInt("id");
						roomInfo.AreaId = jsonData.getInt("areaid");
						roomInfo.Name = jsonData.getString("name");
						roomInfo.UserNumber = jsonData.getInt("number");
						get_rooms_msg.Rooms.add(roomInfo);
					}
				}
			}
			break;
			// Room users carry no photo_url or country, unlike the near-user list of 17/171.
			case 14:
			{
				GetRoomUsersResult get_room_users_msg = new GetRoomUsersResult();
				result = get_room_users_msg;
				get_room_users_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Motto = jsonData.getString("motto");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");
						userInfo.Latitude = (float) jsonData.getDouble("latitude");
						userInfo.Longitude = (float) jsonData.getDouble("longitude");
						userInfo.Busy = jsonData.getInt("busy");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						get_room_users_msg.Users.add(userInfo);
					}
				}
			}
			break;
			// Ids 17 and 171 share this parsing.
			case 17:
			case 171:
			{
				GetNearUsersResult get_near_users_msg  = new GetNearUsersResult();
				result = get_near_users_msg;
				get_near_users_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Motto = jsonData.getString("motto");
						userInfo.Latitude = (float) jsonData.getDouble("latitude");
						userInfo.Longitude = (float) jsonData.getDouble("longitude");
						userInfo.Busy = jsonData.getInt("busy");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");
						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Country = jsonData.getInt("country");
						get_near_users_msg.Users.add(userInfo);
					}
				}
			}
			break;
			case 15:
			{
				CreateTopicResult create_topic_msg = new CreateTopicResult();
				result = create_topic_msg;
				create_topic_msg.TopicId = p_jsonResponse.getInt("topicid");
				create_topic_msg.Point = p_jsonResponse.getInt("point");
				// A response without paid_points gives 0 rather than failing. topicid and point
				// stay required.
				create_topic_msg.PaidPoint = p_jsonResponse.has("paid_points") ? p_jsonResponse.getInt("paid_points") : 0;
			}
			break;
			case 16:
			{
				GetTopicsResult get_topics_msg = new GetTopicsResult();
				result = get_topics_msg;
				get_topics_msg.Topics = new ArrayList<TopicInfo>();
				if (p_jsonResponse.has("topics")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("topics");
					int jsonlength = jsonArray.length();
					for (int i = 0; i < jsonlength; i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						TopicInfo topicInfo = new TopicInfo();
						topicInfo.TopicId = jsonData.getInt("id");
						topicInfo.Text = jsonData.getString("text");
						topicInfo.ImageUrl = jsonData.getString("image");
						// A new formatter is made for each element and kept local to it, because
						// SimpleDateFormat instances keep mutable state. This one is reused for
						// status_date below.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// One try covers both times. If either fails to parse, RegTime and
						// ServerTime are both set to the current time, even when regtime alone was
						// valid.
						try {
							topicInfo.RegTime = sdf.parse(jsonData.getString("regtime"));
							topicInfo.ServerTime = sdf.parse(jsonData.getString("servertime"));
						} catch (ParseException e) {
							topicInfo.RegTime = new Date();
							topicInfo.ServerTime = new Date();
						}
						topicInfo.Type = jsonData.getInt("type");
						
						topicInfo.ImageCheck = jsonData.getInt("image_check");
						
						// The author's fields sit flat in the same JSON object as the topic, keyed
						// "userid" here. Zzalbe, comment and ranking entries use "user_id"
						// instead.
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("userid");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Motto = jsonData.getString("motto");
						userInfo.Points = jsonData.getInt("points");
						userInfo.Cash = jsonData.getInt("cash");
						userInfo.UserStatus = jsonData.getInt("status");
						try {
							userInfo.UserStatusDate = sdf.parse(jsonData
									.getString("status_date"));
						} catch (ParseException e) {
							userInfo.UserStatusDate = new Date();
						}
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");
						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Country = jsonData.getInt("country");
						userInfo.Busy = jsonData.getInt("busy");
						userInfo.Online = jsonData.getInt("online");
						userInfo.ProfileCheckStatus = jsonData.getInt("profile_check");
						userInfo.OS_type = jsonData.getInt("os_type");
						topicInfo.UserInfo = userInfo;
						get_topics_msg.Topics.add(topicInfo);
					}
				}
			}
			break;
			case 18:
			{
				GetMottosResult get_mottos_msg = new GetMottosResult();
				result  = get_mottos_msg;
				get_mottos_msg.Mottos = new ArrayList<String>();
				if (p_jsonResponse.has("mottos")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("mottos");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Elements need not be strings, because each one is turned into text with
						// toString. A number element 5 becomes "5".
						String sData = jsonArray.get(i).toString();
						get_mottos_msg.Mottos.add(sData);
					}
				}
			}
			break;
			case 20:
			{
				CreateZzalbeResult create_zzalbe_msg = new CreateZzalbeResult();
				result  = create_zzalbe_msg;
				create_zzalbe_msg.ZzalbeId = p_jsonResponse.getInt("id");
				create_zzalbe_msg.Point = p_jsonResponse.getInt("point");
				create_zzalbe_msg.PaidPoint = p_jsonResponse.has("paid_points") ? p_jsonResponse.getInt("paid_points") : 0;
				
				// is_paid_point follows the same absent-means-0 rule as paid_points above.
				create_zzalbe_msg.IsPaidPoint = p_jsonResponse.has("is_paid_point") ? p_jsonResponse.getInt("is_paid_point") : 0;
			}
			break;
			// Ids 21 and 90 share this parsing.
			case 21:
			case 90:
			{
				GetZzalbesResult get_zzalbes_msg = new GetZzalbesResult();
				result  = get_zzalbes_msg;
				get_zzalbes_msg.Zzalbes = new ArrayList<ZzalInfo>();
				if (p_jsonResponse.has("zzalbes")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("zzalbes");
					int jsonLength = jsonArray.length();
					for (int i = 0; i < jsonLength; i++) {
						// getJSONObject reports a non-object element as JSONException rather than
						// ClassCastException.
						JSONObject jsonData = jsonArray.getJSONObject(i);
						ZzalInfo zzalInfo = new ZzalInfo();
						zzalInfo.ZzalbeId = jsonData.getInt("zzalbe_id");
						zzalInfo.Title = jsonData.getString("title");
						zzalInfo.Content = jsonData.getString("content");
						zzalInfo.ImageUrl = jsonData.getString("image");
						
						zzalInfo.ImageCheck = jsonData.getInt("image_check");
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Same both-or-neither fallback as the topics case: a failure in either
						// time replaces both with the current time.
						try {
							zzalInfo.RegTime = sdf.parse(jsonData.getString("regtime"));
							zzalInfo.ServerTime = sdf.parse(jsonData.getString("servertime"));
						} catch (ParseException e) {
							zzalInfo.RegTime = new Date();
							zzalInfo.ServerTime = new Date();
						}
						zzalInfo.Category = jsonData.getInt("category");
						zzalInfo.Hits = jsonData.getInt("hits");
						zzalInfo.Recommends = jsonData.getInt("recommends");
						zzalInfo.Comments = jsonData.getInt("comments");
						
						zzalInfo.Best = jsonData.getInt("best");
						
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("user_id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.ProfileCheckStatus = jsonData.getInt("profile_check");
						userInfo.UserStatus = jsonData.getInt("user_status");
						zzalInfo.UserInfo = userInfo;
						get_zzalbes_msg.Zzalbes.add(zzalInfo);
					}
				}
			}
			break;
			case 22:
			{
				GetZzalbeContentResult get_zzalbe_content_msg = new GetZzalbeContentResult();
				result = get_zzalbe_content_msg;
				get_zzalbe_content_msg.Content = p_jsonResponse.getString("content");
				get_zzalbe_content_msg.RecommendStatus = p_jsonResponse.getInt("recommend_status");
			}
			break;
			case 23:
			{
				GetZzalbeCommentsResult get_zzalbe_comments_msg = new GetZzalbeCommentsResult();
				result = get_zzalbe_comments_msg;
				get_zzalbe_comments_msg.Comments = new ArrayList<ZzalbeCommentInfo>();
				if (p_jsonResponse.has("comments")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("comments");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						ZzalbeCommentInfo zzalbeCommentInfo = new ZzalbeCommentInfo();
						zzalbeCommentInfo.CommentId = jsonData.getInt("comment_id");
						zzalbeCommentInfo.Comment = jsonData.getString("comment");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Same both-or-neither fallback as the topics case, applied per comment.
						try {
							zzalbeCommentInfo.RegTime = sdf.parse(jsonData.getString("regtime"));
							zzalbeCommentInfo.ServerTime = sdf.parse(jsonData.getString("servertime"));
						} catch (ParseException e) {
							zzalbeCommentInfo.RegTime = new Date();
							zzalbeCommentInfo.ServerTime = new Date();
						}
						
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("user_id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.ProfileCheckStatus = jsonData.getInt("profile_check");
						userInfo.UserStatus = jsonData.getInt("user_status");
						zzalbeCommentInfo.UserInfo = userInfo;
						get_zzalbe_comments_msg.Comments.add(zzalbeCommentInfo);
					}
				}
			}
			break;
			case 24:
			{
				RecommendZzalbeResult recommend_msg = new RecommendZzalbeResult();
				result = recommend_msg;
				recommend_msg.Recommends = p_jsonResponse.getInt("recommends");
			}
			break;
			case 70:
			{
				GetLikesResult get_ikes_msg = new GetLikesResult();
				get_ikes_msg.Likes = new ArrayList<LikeInfo>();
				if (p_jsonResponse.has("likes")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("likes");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						LikeInfo likeInfo = new LikeInfo();
						likeInfo.LikeId = jsonData.getInt("id");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							likeInfo.RegTime = sdf.parse(jsonData.getString("like_date"));
						} catch (ParseException e) {
							likeInfo.RegTime = new Date();
						}
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("userid");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");

						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Country = jsonData.getInt("country");
						userInfo.Ranks = jsonData.getInt("ranks");
						
						userInfo.Motto = jsonData.getString("motto");
						userInfo.Points = jsonData.getInt("points");
						userInfo.Cash = jsonData.getInt("cash");
						
						userInfo.Busy = jsonData.getInt("busy");
						
						userInfo.ProfileCheckStatus = jsonData.getInt("profile_check");
						
						likeInfo.UserInfo = userInfo;
						get_ikes_msg.Likes.add(likeInfo);
					}
				}
				result = get_ikes_msg;
			}
			break;
			case 67:
			{
				GetBannerResult get_banners_msg = new GetBannerResult();
				result = get_banners_msg;
				get_banners_msg.Banners = new ArrayList<BannerInfo>();
				if (p_jsonResponse.has("banners")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("banners");
					int jsonLength = jsonArray.length();
					for (int i = 0; i < jsonLength; i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						BannerInfo bannerInfo = new BannerInfo();
						// These keys are case-sensitive and differ in style: "imageUrl" and
						// "LinkUrl" must match exactly, while the height comes from "height".
						bannerInfo.imageUrl = jsonData.getString("imageUrl");
						bannerInfo.LinkUrl = jsonData.getString("LinkUrl");
						bannerInfo.photoHeight = jsonData.getInt("height");
						get_banners_msg.Banners.add(bannerInfo);
					}
				}
			}
			break;
			case 29:
			{
				GetProfileUpdateChargeResult get_profile_update_charge_msg = new GetProfileUpdateChargeResult();
				result = get_profile_update_charge_msg;
				get_profile_update_charge_msg.Charge = p_jsonResponse.getInt("charge");
			}
			break;
            case 50:
			{
				GetReferrerPointConstResult get_referrer_point_const_msg = new GetReferrerPointConstResult();
				result = get_referrer_point_const_msg;
				get_referrer_point_const_msg.Point = p_jsonResponse.getInt("point");
			}
			break;
			// Ids 27, 28 and 79 read the same per-user keys. They differ only in the result type
			// they fill.
			case 27:
			{
				GetWeekRankingListResult get_weekrankinglist_msg = new GetWeekRankingListResult();
				result = get_weekrankinglist_msg;
				get_weekrankinglist_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("user_id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Points = jsonData.getInt("points");
						userInfo.Cash = jsonData.getInt("cash");
						userInfo.Motto = jsonData.getString("motto");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");

						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Country = jsonData.getInt("country");
						userInfo.Busy = jsonData.getInt("busy");
						userInfo.Online = jsonData.getInt("online");
						userInfo.ProfileCheckStatus = jsonData.getInt("profile_check");
						userInfo.UserStatus = jsonData.getInt("status");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							userInfo.UserStatusDate = sdf.parse(jsonData.getString("status_date"));
						} catch (ParseException e) {
							userInfo.UserStatusDate = new Date();
						}
						userInfo.OS_type = jsonData.getInt("os_type");
						get_weekrankinglist_msg.Users.add(userInfo);
					}
				}
			}
			break;
			case 28:
			{
				GetDayRankingListResult get_dayrankinglist_msg = new GetDayRankingListResult();
				result = get_dayrankinglist_msg;
				get_dayrankinglist_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("user_id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Points = jsonData.getInt("points");
						userInfo.Cash = jsonData.getInt("cash");
						userInfo.Motto = jsonData.getString("motto");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");

						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Country = jsonData.getInt("country");
						userInfo.Busy = jsonData.getInt("busy");
						userInfo.Online = jsonData.getInt("online");
						userInfo.ProfileCheckStatus = jsonData.getInt("profile_check");
						userInfo.UserStatus = jsonData.getInt("status");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							userInfo.UserStatusDate = sdf.parse(jsonData.getString("status_date"));
						} catch (ParseException e) {
							userInfo.UserStatusDate = new Date();
						}
						userInfo.OS_type = jsonData.getInt("os_type");
						get_dayrankinglist_msg.Users.add(userInfo);
					}
				}
			}
			break;
            case 30:
            {
                GetUserCashResult get_user_cash_msg = new GetUserCashResult();
                result = get_user_cash_msg;
                get_user_cash_msg.Cash = p_jsonResponse.getInt("cash");
            }
            break;
            case 40:
			{
				CheckInResult check_in_msg = new CheckInResult();
				result = check_in_msg;
				check_in_msg.Point = p_jsonResponse.getInt("point");
			}
			break;
			case 117:
			{
				TransferCashResult transfer_cash_msg = new TransferCashResult();
				result = transfer_cash_msg;
				transfer_cash_msg.Jewel = p_jsonResponse.getInt("jewel");
				transfer_cash_msg.Cash = p_jsonResponse.getInt("cash");
			}
			break;
			case 118:
			{
				MessageBreakWordResult messageBreakWordResult = new MessageBreakWordResult();
				result = messageBreakWordResult;
				// Each element must be an object with an "fd_keyword" key. A bare string element
				// throws JSONException.
				messageBreakWordResult.BreakWords = new ArrayList<>();
				if (p_jsonResponse.has("break_words")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("break_words");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						String BreakWord = jsonData.getString("fd_keyword");
						messageBreakWordResult.BreakWords.add(BreakWord);
					}
				}

			} break;

			case 66:
			{
				ClickUserResult clickuserinfo_msg = new ClickUserResult();
				result = clickuserinfo_msg;
				clickuserinfo_msg.userID = p_jsonResponse.getInt("user_id");
				clickuserinfo_msg.clickCnt = p_jsonResponse.getInt("click_cnt");
			}
			break;
            case 80:
            {
                // The day, week and month lists are each set to empty on their own when their key
                // is absent, so none of them is null after this case.
                GetTopRankingListResult get_toprankinglist_msg = new GetTopRankingListResult();
                result = get_toprankinglist_msg;
                get_toprankinglist_msg.DayUsers = new ArrayList<UserInfo>();
                if (p_jsonResponse.has("day_users")) {
                    JSONArray jsonArray1 = p_jsonResponse.getJSONArray("day_users");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonDataDay = jsonArray1.getJSONObject(i);
                        UserInfo userInfoDay = new UserInfo();
                        userInfoDay.UserId = jsonDataDay.getInt("user_id");
                        userInfoDay.NickName = jsonDataDay.getString("nickname");
                        userInfoDay.Sex = jsonDataDay.getInt("sex");
                        userInfoDay.Age = jsonDataDay.getInt("age");
                        userInfoDay.Motto = jsonDataDay.getString("motto");
                        // Only day entries read points and cash. Week and month entries leave
                        // Points and Cash at their defaults.
                        userInfoDay.Points = jsonDataDay.getInt("points");
                        userInfoDay.Cash = jsonDataDay.getInt("cash");
                        userInfoDay.Distance = (float) jsonDataDay.getDouble("distance");
                        userInfoDay.VideoChatCharge = jsonDataDay.getInt("videochat_charge");

                        userInfoDay.PhotoURL = jsonDataDay.getString("photo_url");
                        userInfoDay.Country = jsonDataDay.getInt("country");
                        userInfoDay.Busy = jsonDataDay.getInt("busy");
                        userInfoDay.Online = jsonDataDay.getInt("online");
                        userInfoDay.ProfileCheckStatus = jsonDataDay.getInt("profile_check");
                        userInfoDay.UserStatus = jsonDataDay.getInt("status");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            userInfoDay.UserStatusDate = sdf.parse(jsonDataDay.getString("status_date"));
                        } catch (ParseException e) {
                            userInfoDay.UserStatusDate = new Date();
                        }
                        userInfoDay.OS_type = jsonDataDay.getInt("os_type");
                        get_toprankinglist_msg.DayUsers.add(userInfoDay);

                    }
                }

                //weekUser
                get_toprankinglist_msg.WeekUsers = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("week_users")) {
					JSONArray jsonArray2 = p_jsonResponse.getJSONArray("week_users");
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject jsonDataWeek = jsonArray2.getJSONObject(i);
						UserInfo userInfoWeek = new UserInfo();
						userInfoWeek.UserId = jsonDataWeek.getInt("user_id");
						userInfoWeek.NickName = jsonDataWeek.getString("nickname");
						userInfoWeek.Sex = jsonDataWeek.getInt("sex");
						userInfoWeek.Age = jsonDataWeek.getInt("age");
						userInfoWeek.Motto = jsonDataWeek.getString("motto");
						userInfoWeek.Distance = (float) jsonDataWeek.getDouble("distance");
						userInfoWeek.VideoChatCharge = jsonDataWeek.getInt("videochat_charge");

						userInfoWeek.PhotoURL = jsonDataWeek.getString("photo_url");
						userInfoWeek.Country = jsonDataWeek.getInt("country");
						userInfoWeek.Busy = jsonDataWeek.getInt("busy");
						userInfoWeek.Online = jsonDataWeek.getInt("online");
						userInfoWeek.ProfileCheckStatus = jsonDataWeek.getInt("profile_check");
						userInfoWeek.UserStatus = jsonDataWeek.getInt("status");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							userInfoWeek.UserStatusDate = sdf.parse(jsonDataWeek.getString("status_date"));
						} catch (ParseException e) {
							userInfoWeek.UserStatusDate = new Date();
						}
						userInfoWeek.OS_type = jsonDataWeek.getInt("os_type");
						get_toprankinglist_msg.WeekUsers.add(userInfoWeek);
					}
				}
                
                //monthUser
                get_toprankinglist_msg.MonthUsers = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("month_users")) {
					JSONArray jsonArray3 = p_jsonResponse.getJSONArray("month_users");
					for (int i = 0; i < jsonArray3.length(); i++) {
						JSONObject jsonDatMonth = jsonArray3.getJSONObject(i);
						UserInfo userInfoWeek = new UserInfo();
						userInfoWeek.UserId = jsonDatMonth.getInt("user_id");
						userInfoWeek.NickName = jsonDatMonth.getString("nickname");
						userInfoWeek.Sex = jsonDatMonth.getInt("sex");
						userInfoWeek.Age = jsonDatMonth.getInt("age");
						userInfoWeek.Motto = jsonDatMonth.getString("motto");
						userInfoWeek.Distance = (float) jsonDatMonth.getDouble("distance");
						userInfoWeek.VideoChatCharge = jsonDatMonth.getInt("videochat_charge");

						userInfoWeek.PhotoURL = jsonDatMonth.getString("photo_url");
						userInfoWeek.Country = jsonDatMonth.getInt("country");
						userInfoWeek.Busy = jsonDatMonth.getInt("busy");
						userInfoWeek.Online = jsonDatMonth.getInt("online");
						userInfoWeek.ProfileCheckStatus = jsonDatMonth.getInt("profile_check");
						userInfoWeek.UserStatus = jsonDatMonth.getInt("status");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							userInfoWeek.UserStatusDate = sdf.parse(jsonDatMonth.getString("status_date"));
						} catch (ParseException e) {
							userInfoWeek.UserStatusDate = new Date();
						}
						userInfoWeek.OS_type = jsonDatMonth.getInt("os_type");
						get_toprankinglist_msg.MonthUsers.add(userInfoWeek);
                    }
                }

			} break;
			case 79:
			{
				GetMonthRankingListResult get_monthrankinglist_msg = new GetMonthRankingListResult();
				result = get_monthrankinglist_msg;
				get_monthrankinglist_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("user_id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Points = jsonData.getInt("points");
						userInfo.Cash = jsonData.getInt("cash");
						userInfo.Motto = jsonData.getString("motto");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");

						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Country = jsonData.getInt("country");
						userInfo.Busy = jsonData.getInt("busy");
						userInfo.Online = jsonData.getInt("online");
						userInfo.ProfileCheckStatus = jsonData.getInt("profile_check");
						userInfo.UserStatus = jsonData.getInt("status");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							userInfo.UserStatusDate = sdf.parse(jsonData.getString("status_date"));
						} catch (ParseException e) {
							userInfo.UserStatusDate = new Date();
						}
						userInfo.OS_type = jsonData.getInt("os_type");
            			get_monthrankinglist_msg.Users.add(userInfo);
					}
				}
			}
			break;
			case 44:
			{
				// Point and Cash are stored on the result, not on UserInfo. UserInfo gets no
				// UserId in this case.
				GetProfileInfoResult get_profile_info_msg = new GetProfileInfoResult();
				result = get_profile_info_msg;
				get_profile_info_msg.Point = p_jsonResponse.getInt("point");
                get_profile_info_msg.Cash = p_jsonResponse.getInt("cash");
                get_profile_info_msg.VideoChatBaseCharge = p_jsonResponse.getInt("video_chat_base_charge");
                get_profile_info_msg.ProfileUpdateCharge = p_jsonResponse.getInt("profile_update_charge");
                get_profile_info_msg.UserInfo = new UserInfo();
                get_profile_info_msg.UserInfo.NickName = p_jsonResponse.getString("nickname");
                get_profile_info_msg.UserInfo.Sex = p_jsonResponse.getInt("sex");
                get_profile_info_msg.UserInfo.Age = p_jsonResponse.getInt("age");
                get_profile_info_msg.UserInfo.Motto = p_jsonResponse.getString("motto");
                get_profile_info_msg.UserInfo.VideoChatCharge = p_jsonResponse.getInt("videochat_charge");
                get_profile_info_msg.UserInfo.Latitude = (float) p_jsonResponse.getDouble("latitude");
                get_profile_info_msg.UserInfo.Longitude = (float) p_jsonResponse.getDouble("longitude");
                get_profile_info_msg.UserInfo.Busy = p_jsonResponse.getInt("busy");
                get_profile_info_msg.UserInfo.RoomId = p_jsonResponse.getInt("roomid");
                get_profile_info_msg.UserInfo.PhotoURL = p_jsonResponse.getString("photo_url");
                get_profile_info_msg.UserInfo.Country = p_jsonResponse.getInt("country");
                get_profile_info_msg.UserInfo.ProfileCheckStatus = p_jsonResponse.getInt("profile_check");
                get_profile_info_msg.UserInfo.UserStatus = p_jsonResponse.getInt("status");
				get_profile_info_msg.UserInfo.Jewel = p_jsonResponse.getInt("jewel");

            }
            break;
            case 48:
            {
                GetMessageChargeResult get_message_charge_msg = new GetMessageChargeResult();
                result = get_message_charge_msg;
                get_message_charge_msg.Charge = p_jsonResponse.getInt("charge");
            }
            break;
            case 34:
            {
                GetVideoChatBaseChargeResult get_video_chat_base_charge_msg = new GetVideoChatBaseChargeResult();
                result = get_video_chat_base_charge_msg;
                get_video_chat_base_charge_msg.Charge = p_jsonResponse.getInt("charge");
            }
            break;
            case 35:
            {
                SentMessageWithPointsResult sent_message_with_points_msg = new SentMessageWithPointsResult();
                result = sent_message_with_points_msg;
                sent_message_with_points_msg.SenderPoint = p_jsonResponse.getInt("sender_point");
            }
            break;
            case 64:
            {
            	VideoChatStartedResult video_started_msg = new VideoChatStartedResult();
            	result = video_started_msg;
            	video_started_msg.flag = p_jsonResponse.getInt("flag");
			}
			break;
			case 52:
			{
				GetSignalUrl video_start_msg = new GetSignalUrl();
				result = video_start_msg;
				// The signal URL comes from the "roomid" key as text and replaces the "" default.
				video_start_msg.roomUrl = p_jsonResponse.getString("roomid");
			}
			break;

			case 54:
			{
				GetNowPoint msg = new GetNowPoint();
				result = msg;
				msg.Point = p_jsonResponse.getInt("point");
				// The room text again comes from "roomid", alongside the current point value.
				msg.roomUrl = p_jsonResponse.getString("roomid");
			}
			break;
			case 55:
			{
				GetIpProt msg = new GetIpProt();
				result = msg;
				msg.Ip = p_jsonResponse.getString("ip");
				msg.Port = p_jsonResponse.getInt("port");
			}
			break;
			case 56:
			{
				GetHonGame msg = new GetHonGame();
				result = msg;
				// ChangePer comes from the "option" key.
				msg.ChangePer = p_jsonResponse.getInt("option");
				msg.HonId = p_jsonResponse.getString("honid");
			}
			break;
			// Id 57 reads the same keys into the same type as 56.
			case 57:
			{
				GetHonGame msg = new GetHonGame();
				result = msg;
				msg.ChangePer = p_jsonResponse.getInt("option");
				msg.HonId = p_jsonResponse.getString("honid");
			}
			break;
			case 58:
			{
				GetHonGameChange msg = new GetHonGameChange();
				result = msg;
				msg.Point = p_jsonResponse.getInt("points");
			}
			break;
			case 59:
			{
				RegisterDirect msg = new RegisterDirect();
				result = msg;
				msg.Point = p_jsonResponse.getInt("points");
				msg.Msg = p_jsonResponse.getString("msg");
			}
			break;
            // Ids 60, 61 and 116 build the same LogInfo list. Only the list key (point_list,
            // cash_list, jewel_list) and the amount key (fd_point, fd_cash, fd_jewel) differ.
            case 60:
			{
				GetLogListResult msg = new GetLogListResult();
				result = msg;
				msg.LogList = new ArrayList<LogInfo>();
				if (p_jsonResponse.has("point_list")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("point_list");
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						LogInfo info = new LogInfo();
						// The date is kept as the server's text and is not parsed here, so
						// whatever format the server sends reaches the UI unchanged.
						info.date = jsonData.getString("fd_update_date");
						info.content = jsonData.getString("fd_reason");
						info.value = jsonData.getInt("fd_point");
						msg.LogList.add(info);
					}
				}
			}
            break;
            case 61:
			{
				GetLogListResult msg = new GetLogListResult();
				result = msg;
				msg.LogList = new ArrayList<LogInfo>();
				if (p_jsonResponse.has("cash_list")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("cash_list");
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						LogInfo info = new LogInfo();
						info.date = jsonData.getString("fd_update_date");
						info.content = jsonData.getString("fd_reason");
						info.value = jsonData.getInt("fd_cash");
						msg.LogList.add(info);
					}
				}
			}
            break;
            case 116:
			{
				GetLogListResult msg = new GetLogListResult();
				result = msg;
				msg.LogList = new ArrayList<LogInfo>();
				if (p_jsonResponse.has("jewel_list")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("jewel_list");
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						LogInfo info = new LogInfo();
						info.date = jsonData.getString("fd_update_date");
						info.content = jsonData.getString("fd_reason");
						info.value = jsonData.getInt("fd_jewel");
						msg.LogList.add(info);
					}
				}
			}
            break;
            // Only the requester side is read here, including the cash difference. ReceiverPoint
            // and ReceiverCash stay 0.
            case 33:
			{
				VideoChatFinishedResult video_finished_msg = new VideoChatFinishedResult();
				result = video_finished_msg;
				video_finished_msg.RequesterPoint = p_jsonResponse.getInt("requester_point");
				video_finished_msg.RequesterCashDiff = p_jsonResponse.getInt("requester_cash_diff");
				video_finished_msg.RequesterCash = p_jsonResponse.getInt("requester_cash");
			}
			break;
            // Ids 53 and 96 read both sides' point and cash. RequesterCashDiff is not read and
            // stays 0.
            case 53:
            case 96:
			{
				VideoChatFinishedResult video_finished_msg = new VideoChatFinishedResult();
				result = video_finished_msg;
				video_finished_msg.RequesterPoint = p_jsonResponse.getInt("requester_point");
				video_finished_msg.RequesterCash = p_jsonResponse.getInt("requester_cash");
				video_finished_msg.ReceiverPoint = p_jsonResponse.getInt("receiver_point");
				video_finished_msg.ReceiverCash = p_jsonResponse.getInt("receiver_cash");
			}
			break;
			case 62:
			{
				AiRoom msg = new AiRoom();
				result = msg;
				msg.Ai_UID = p_jsonResponse.getInt("uid");
				msg.RoomUrl = p_jsonResponse.getString("r_url");
				msg.RoomId = p_jsonResponse.getString("r_id");
			} break;
            case 141:
			{
				GetUsersResult get_users_2_msg = new GetUsersResult();
				result = get_users_2_msg;
				get_users_2_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("id");
						userInfo.NickName = jsonData.getString("nickname");
						userInfo.Sex = jsonData.getInt("sex");
						userInfo.Age = jsonData.getInt("age");
						userInfo.Motto = jsonData.getString("motto");
						userInfo.VideoChatCharge = jsonData.getInt("videochat_charge");
						
						userInfo.Latitude = (float) jsonData.getDouble("latitude");
						userInfo.Longitude = (float) jsonData.getDouble("longitude");
						userInfo.Busy = jsonData.getInt("busy");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						userInfo.PhotoURL = jsonData.getString("photo_url");
						userInfo.Country = jsonData.getInt("country");
						get_users_2_msg.Users.add(userInfo);
					}
				}
			}
			break;
            case 63:
			{
				GetUsersResult get_users_msg = new GetUsersResult();
				result = get_users_msg;
				get_users_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						UserInfo userInfo = new UserInfo();
						// Every key carries the fd_ prefix except "distance", which is read
						// without it.
						userInfo.UserId = jsonData.getInt("fd_id");
						userInfo.NickName = jsonData.getString("fd_nickname");
						userInfo.Sex = jsonData.getInt("fd_sex");
						userInfo.Age = jsonData.getInt("fd_age");
						userInfo.Motto = jsonData.getString("fd_motto");
						userInfo.VideoChatCharge = jsonData.getInt("fd_videochat_charge");
						
						userInfo.Latitude = (float) jsonData.getDouble("fd_latitude");
						userInfo.Longitude = (float) jsonData.getDouble("fd_longitude");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						
						userInfo.UserStatus = jsonData.getInt("fd_status");
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							userInfo.UserStatusDate = sdf.parse(jsonData
									.getString("fd_status_date"));
						} catch (ParseException e) {
							userInfo.UserStatusDate = new Date();
						}
						
						userInfo.Points = jsonData.getInt("fd_points");
						userInfo.Cash = jsonData.getInt("fd_cash");
						userInfo.Busy = jsonData.getInt("fd_busy");
						userInfo.Online = jsonData.getInt("fd_online");
						userInfo.PhotoURL = jsonData.getString("fd_photo");
						userInfo.Country = jsonData.getInt("fd_country");
						
						userInfo.ProfileCheckStatus = jsonData.getInt("fd_profile_check");
						
						userInfo.NotifyDVideo = jsonData.getInt("fd_video_noti") == 1;
						
						userInfo.OS_type = jsonData.getInt("fd_os_type");
						
						get_users_msg.Users.add(userInfo);
					}
				}
			}
			break;
            // Keys match case 63, with two differences. fd_status_date is not read, so
            // UserStatusDate stays unset. Recommends is filled from fd_recommend.
            case 72:
			{
				GetUsersResult get_users_msg = new GetUsersResult();
				result = get_users_msg;
				get_users_msg.Users = new ArrayList<UserInfo>();
				if (p_jsonResponse.has("users")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						UserInfo userInfo = new UserInfo();
						userInfo.UserId = jsonData.getInt("fd_id");
						userInfo.NickName = jsonData.getString("fd_nickname");
						userInfo.Sex = jsonData.getInt("fd_sex");
						userInfo.Age = jsonData.getInt("fd_age");
						userInfo.Motto = jsonData.getString("fd_motto");
						userInfo.VideoChatCharge = jsonData.getInt("fd_videochat_charge");
						
						userInfo.Latitude = (float) jsonData.getDouble("fd_latitude");
						userInfo.Longitude = (float) jsonData.getDouble("fd_longitude");
						userInfo.Distance = (float) jsonData.getDouble("distance");
						
						userInfo.UserStatus = jsonData.getInt("fd_status");
						
						userInfo.Points = jsonData.getInt("fd_points");
						userInfo.Cash = jsonData.getInt("fd_cash");
						userInfo.Busy = jsonData.getInt("fd_busy");
						userInfo.Online = jsonData.getInt("fd_online");
						userInfo.PhotoURL = jsonData.getString("fd_photo");
						userInfo.Country = jsonData.getInt("fd_country");
						userInfo.Recommends = jsonData.getInt("fd_recommend");
						
						userInfo.ProfileCheckStatus = jsonData.getInt("fd_profile_check");
						
						userInfo.NotifyDVideo = jsonData.getInt("fd_video_noti") == 1;
						
						userInfo.OS_type = jsonData.getInt("fd_os_type");
						
						get_users_msg.Users.add(userInfo);
					}
				}
			}
			break;
			case 65:
			{
				TopicsCategoryList category = new TopicsCategoryList();
				result = category;
				category.Categories = new ArrayList<TopicsCategory>();
				if (p_jsonResponse.has("category_list")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("category_list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						TopicsCategory categories = new TopicsCategory();
						categories.id = jsonData.getInt("fd_id");
						categories.name = jsonData.getString("fd_name");
						category.Categories.add(categories);
					}
				}
			}
			break;
			case 75:
			{
				LikeNotiStatusResult msg = new LikeNotiStatusResult();
				result  = msg;
				msg.status = p_jsonResponse.getInt("status");
			}
			break;
			case 113:
			{
				TopicNoticeResult get_notices_msg = new TopicNoticeResult();
				// Each notice carries only content, and no id, title or date is read.
				get_notices_msg.Notices = new ArrayList<>();
				if (p_jsonResponse.has("notices")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("notices");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						TopicNoticeInfo gongjiInfo = new TopicNoticeInfo();
						gongjiInfo.content = jsonData.getString("content");
						get_notices_msg.Notices.add(gongjiInfo);
					}
				}
				result = get_notices_msg;
			}
			break;
			case 95:
			{
				GetTopicBannerResult get_banners_msg = new GetTopicBannerResult();
				get_banners_msg.Banners = new ArrayList<>();
				if (p_jsonResponse.has("banners")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("banners");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						TopicBannerInfo info = new TopicBannerInfo();
						info.title = jsonObject.getString("title");
						info.content = jsonObject.getString("content");
						info.imageUrl = jsonObject.getString("image");
						info.linkUrl = jsonObject.getString("link");
						get_banners_msg.Banners.add(info);
					}
				}
				result = get_banners_msg;
			}
			break;
            case 32:
			{
				AppInstalledWithReferrerResult app_installed_msg = new AppInstalledWithReferrerResult();
				result = app_installed_msg;
				app_installed_msg.Cash = p_jsonResponse.getInt("cash");
			}
			break;
            case 51:
			{
				GetInAppAdvertisementResult get_in_app_advertisement_msg = new GetInAppAdvertisementResult();
				result = get_in_app_advertisement_msg;
				get_in_app_advertisement_msg.AdList = new ArrayList<InAppAdvertisementInfo>();
				if (p_jsonResponse.has("ad_list")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("ad_list");
					// Ad dates have no time part, so each parses to midnight in the device's time
					// zone.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						InAppAdvertisementInfo info = new InAppAdvertisementInfo();
						info.Id = jsonData.getInt("id");
						info.Status = jsonData.getInt("status");
						info.ImageUrl = jsonData.getString("image_url");
						info.Title = jsonData.getString("title");
						info.Description = jsonData.getString("description");
						info.LinkUrl = jsonData.getString("link_url");
						// start_date and end_date have separate try blocks, so a bad start_date
						// does not disturb end_date. A failure falls back to the current time and
						// prints the stack trace.
						try {
							info.StartDate = sdf.parse(jsonData.getString("start_date"));
						} catch (ParseException e) {
							info.StartDate = new Date();
							e.printStackTrace();
						}
						try {
							info.EndDate = sdf.parse(jsonData.getString("end_date"));
						} catch (ParseException e) {
							info.EndDate = new Date();
							e.printStackTrace();
						}
						info.Exposure = jsonData.getInt("exposure");
						get_in_app_advertisement_msg.AdList.add(info);
					}
				}
			}
            break;
            case 68:
			{
				GetNoticeResult get_notices_msg = new GetNoticeResult();
				get_notices_msg.Notices = new ArrayList<GongjiInfo>();
				if (p_jsonResponse.has("notices")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("notices");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						GongjiInfo gongjiInfo = new GongjiInfo();
						gongjiInfo.id = jsonData.getInt("fd_id");
						gongjiInfo.title = jsonData.getString("fd_title");
						gongjiInfo.content = jsonData.getString("fd_content");
						gongjiInfo.ImageUrl = jsonData.getString("fd_photo");
						gongjiInfo.type = jsonData.getInt("fd_type");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							gongjiInfo.RegTime = sdf.parse(jsonData.getString("fd_reg_date"));
						} catch (ParseException e) {
							gongjiInfo.RegTime = new Date();
						}
						get_notices_msg.Notices.add(gongjiInfo);
					}
				}
				result = get_notices_msg;
			}
			break;
    		case 91:
			{
				GetEventResult get_events_msg = new GetEventResult();
				get_events_msg.Events = new ArrayList<EventInfo>();
				if (p_jsonResponse.has("events")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("events");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						EventInfo eventInfo = new EventInfo();
						eventInfo.id = jsonData.getInt("fd_id");
						eventInfo.title = jsonData.getString("fd_title");
						eventInfo.content = jsonData.getString("fd_content");
						eventInfo.ImageUrl = jsonData.getString("fd_photo");
						eventInfo.ImageDetailUrl = jsonData.getString("fd_photo_detail");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							eventInfo.StartDate = sdf.parse(jsonData
									.getString("fd_start_date"));
							eventInfo.EndDate = sdf.parse(jsonData
									.getString("fd_end_date"));
							eventInfo.RegTime = sdf.parse(jsonData.getString("fd_reg_date"));
						} catch (ParseException e) {
							eventInfo.StartDate = new Date();
						}
						get_events_msg.Events.add(eventInfo);
					}
				}
				result = get_events_msg;
			}
			break;
			case 92:
			{
				GetQAResult get_events_msg = new GetQAResult();
				get_events_msg.QA = new ArrayList<QADataInfo>();
				if (p_jsonResponse.has("QA")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("QA");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						QADataInfo answerInfo = new QADataInfo();
						answerInfo.question = jsonData.getString("fd_question");
						answerInfo.answer = jsonData.getString("fd_answer");
						answerInfo.kind = jsonData.getInt("fd_kind_no");
						answerInfo.status = jsonData.getInt("fd_status");
						get_events_msg.QA.add(answerInfo);
					}
				}
				result = get_events_msg;
			}
			break;
			case 41:
			{
				GetCheckInPointConstResult get_check_in_point_const_msg = new GetCheckInPointConstResult();
				result = get_check_in_point_const_msg;
				get_check_in_point_const_msg.CheckInPoint = p_jsonResponse.getInt("checkin_point");
                get_check_in_point_const_msg.ReferrerPoint = p_jsonResponse.getInt("referrer_point");
            }
            break;
            // Ids 42 and 114 both produce BoughtPointResult. point and purchased_point are both
            // required.
            case 42:
            case 114:
            {
			BoughtPointResult buy_point_msg = new BoughtPointResult();
			result = buy_point_msg;
			buy_point_msg.Point = p_jsonResponse.getInt("point");
			buy_point_msg.PurchasedPoint = p_jsonResponse.getInt("purchased_point");
		}
		break;
		// Ids 43 and 85 share this parsing. Jewel is not read and stays 0.
		case 43:
		case 85:
		{
			TransferCashResult req_ranking_cash_msg = new TransferCashResult();
			result = req_ranking_cash_msg;
			req_ranking_cash_msg.Point = p_jsonResponse.getInt("point");
			req_ranking_cash_msg.Cash = p_jsonResponse.getInt("cash");
		}
		break;
		// Id 86 reads the same two keys into the same type as 43/85.
		case 86:
		{
			TransferCashResult req_top_ranking_cash_msg = new TransferCashResult();
			result = req_top_ranking_cash_msg;
			req_top_ranking_cash_msg.Point = p_jsonResponse.getInt("point");
			req_top_ranking_cash_msg.Cash = p_jsonResponse.getInt("cash");
		}
		break;
		case 69:
		{
			LikeStatusResult likeStatusResult = new LikeStatusResult();
			result = likeStatusResult;
			likeStatusResult.status = p_jsonResponse.getInt("status");
		}
		break;
		case 94:
		{
			GetLikedMeResult get_liked_users_msg = new GetLikedMeResult();
			get_liked_users_msg.Users = new ArrayList<UserInfo>();
			// The list key is "liked_users" and entries use "user_id". Entries carry no points,
			// cash, status or online values, so those stay at their defaults.
			if (p_jsonResponse.has("liked_users")) {
				JSONArray jsonArray = p_jsonResponse.getJSONArray("liked_users");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData2 = jsonArray.getJSONObject(i);
					UserInfo userInfo2 = new UserInfo();
					userInfo2.UserId = jsonData2.getInt("user_id");
					userInfo2.NickName = jsonData2.getString("nickname");
					userInfo2.Sex = jsonData2.getInt("sex");
					userInfo2.Age = jsonData2.getInt("age");
					userInfo2.Motto = jsonData2.getString("motto");
					userInfo2.Distance = (float) jsonData2.getDouble("distance");
					userInfo2.VideoChatCharge = jsonData2.getInt("videochat_charge");
					userInfo2.PhotoURL = jsonData2.getString("photo_url");
					userInfo2.Country = jsonData2.getInt("country");
					userInfo2.Busy = jsonData2.getInt("busy");
					get_liked_users_msg.Users.add(userInfo2);
				}
			}
			result = get_liked_users_msg;
		}
		break;
		case 81:
		{
			RankEventShowResult rankEventShow = new RankEventShowResult();
			result = rankEventShow;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				rankEventShow.RegTime = sdf.parse(p_jsonResponse.getString("regtime"));
			} catch (ParseException e) {
				rankEventShow.RegTime = new Date();
			}
		}
		break;
		// Ids 71 and 125 both produce RankStatusResult from "status".
		case 71:
		case 125:
		{
			RankStatusResult rankStatusResult = new RankStatusResult();
			result = rankStatusResult;
			rankStatusResult.status = p_jsonResponse.getInt("status");
		}
		break;
		case 89:
		{
			IntroPopupShowResult show = new IntroPopupShowResult();
			result = show;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A bad regtime falls back to the current time, and "show" is still read afterwards
			// and is still required.
			try {
				show.RegTime = sdf.parse(p_jsonResponse.getString("regtime"));
			} catch (ParseException e) {
				show.RegTime = new Date();
			}
			show.Show = p_jsonResponse.getInt("show");
		}
		break;
		// Ids 97 and 103 parse notices exactly as case 68 does.
		case 97:
		case 103:
		{
			GetNoticeResult get_pop_cnt_msg = new GetNoticeResult();
			get_pop_cnt_msg.Notices = new ArrayList<GongjiInfo>();
			if (p_jsonResponse.has("notices")) {
				JSONArray jsonArray = p_jsonResponse.getJSONArray("notices");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = (JSONObject) jsonArray.get(i);
					GongjiInfo gongjiInfo = new GongjiInfo();
					gongjiInfo.id = jsonData.getInt("fd_id");
					gongjiInfo.title = jsonData.getString("fd_title");
					gongjiInfo.content = jsonData.getString("fd_content");
					gongjiInfo.ImageUrl = jsonData.getString("fd_photo");
					gongjiInfo.type = jsonData.getInt("fd_type");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						gongjiInfo.RegTime = sdf.parse(jsonData.getString("fd_reg_date"));
					} catch (ParseException e) {
						gongjiInfo.RegTime = new Date();
					}
					get_pop_cnt_msg.Notices.add(gongjiInfo);
				}
			}
			result = get_pop_cnt_msg;
		}
		break;
		case 84:
		{
			GetRankCountResult result1 = new GetRankCountResult();
			result = result1;
			result1.count = p_jsonResponse.getInt("count");
		}
		break;
		case 87:
		{
			GetRefundListResult get_refund_list = new GetRefundListResult();
			result = get_refund_list;
			get_refund_list.Refunds = new ArrayList<>();
			if(p_jsonResponse.has("refund_list"))
			{
				JSONArray jsonArray = p_jsonResponse.getJSONArray("refund_list");
				// One formatter is shared by all rows of this response and stays local to this
				// call.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonData = (JSONObject) jsonArray.get(i);
					refundInfo info = new refundInfo();
					info.user_id = jsonData.getInt("fd_user_id");

					// Each refund date has its own try, so a bad request date does not replace the
					// pay date.
					try {
						info.request_date = sdf.parse(jsonData.getString("fd_request_date"));
					} catch (ParseException e) {
						info.request_date = new Date();
					}
					try {
						info.input_date = sdf.parse(jsonData.getString("fd_pay_date"));
					} catch (ParseException e) {
						info.input_date = new Date();
					}
					info.bank_name = jsonData.getString("fd_bank");
					info.request_account = jsonData.getString("fd_credit_number");
					info.request_money = jsonData.getInt("fd_payment");
					info.input_money = jsonData.getInt("fd_real_money");
					info.status = jsonData.getInt("fd_status");

					get_refund_list.Refunds.add(info);
				}
			}
		}
		break;
		case 99:
		{
			GetTwoUserStatusResult get_two_user_status = new GetTwoUserStatusResult();
			result = get_two_user_status;
			get_two_user_status.sender_status = p_jsonResponse.getInt("sender_status");
			get_two_user_status.receiver_status = p_jsonResponse.getInt("receiver_status");

			// One try covers both dates. If either fails to parse, sender and receiver dates both
			// become the current time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				get_two_user_status.sender_status_date = sdf.parse(p_jsonResponse.getString("sender_status_date"));
				get_two_user_status.receiver_status_date = sdf.parse(p_jsonResponse.getString("receiver_status_date"));
			} catch (ParseException e) {
				get_two_user_status.sender_status_date = new Date();
				get_two_user_status.receiver_status_date = new Date();
			}
		}
		break;
		case 105:
		{
			// Every version key is required, and none has a default.
			GetVersionResult get_version_result = new GetVersionResult();
			result = get_version_result;
			get_version_result.version_code = p_jsonResponse.getInt("version_code");
			get_version_result.version_name = p_jsonResponse.getString("version_name");
			get_version_result.background_show = p_jsonResponse.getInt("background_show");
			get_version_result.market_url = p_jsonResponse.getString("market_url");
			get_version_result.toast = p_jsonResponse.getString("toast");
			// Read as a long, so a value above 2147483647 keeps its full width; getInt would cut
			// it to 32 bits.
			get_version_result.time = p_jsonResponse.getLong("time");
		}
		break;
		case 77:
		{
			PhotoEventShowResult photoEventShowResult = new PhotoEventShowResult();
			result = photoEventShowResult;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				photoEventShowResult.RegTime = sdf.parse(p_jsonResponse.getString("regtime"));
			} catch (ParseException e) {
				photoEventShowResult.RegTime = new Date();
			}
		}
        break;
		case 112:
		{
			CouponResult couponResult = new CouponResult();
			result = couponResult;
			// coupon_point is filled from the "point" key.
			couponResult.coupon_point = p_jsonResponse.getInt("point");
		}
		break;
	}
		return result;
	}
}
