/*
 * Profile and settings record for a user, shared across the app and serializable. It moves between
 * three forms: a SharedPreferences file named UserInfo through save and load, a JSON object
 * through toJSONObject and fromJSONObject, and another instance through copy. Each form covers a
 * different set of fields, so a value kept by one path can be lost on another; for example, Points
 * survives save and load but not a JSON round trip. getUserDescription and isLocationKnown derive
 * display text and a location check from the fields.
 */
package com.dalvenix.gogotalk.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int      	UserId;
    public String   	NickName;
    public String   	PhotoURL = "";

    public int			Sex;
    public int      	Age;
    public String   	Motto;
    public int      	VideoChatCharge;
    public int 			Points;
    public int			Cash;
    public int 			Jewel;
    
    public float    	Latitude;
    public float    	Longitude;

    public int			Busy;
    public int 			Online;
    
    public int			RoomId;
    public int      	Country;
    /**
     * Distance is never set by load, copy's callers aside, or by JSON parsing; getUserDescription
     * shows it in km only when it lies strictly between 0 and 5000.
     */
    public float    	Distance;
    public int      	Recommends;
    public int 			Ranks;
	
    public boolean  	NotifySound;
    public boolean  	NotifyVibrate;
    public boolean  	NotifyDVideo;
    public boolean  	NotifyMessage;
	
	public int       	ProfileCheckStatus;
    public int          UserStatus;
	
	public Date 		UserStatusDate;
	
	public String 		Version;
	public int			OS_type;
	
	public String		Email = "";

    /**
     * These defaults describe an unset user: UserId 0 fails isValid, Sex, Age and RoomId are -1,
     * Country is 1 and every notify flag is on. UserStatusDate stays null.
     */
    public UserInfo() {
        this.UserId = 0;
        this.NickName = "";
        this.PhotoURL = "";
        this.Sex = -1;
        this.Age = -1;
        this.Motto = "";
        this.VideoChatCharge = 0;
        this.Points = 0;
        this.Cash = 0;
        this.Jewel = 0;
        
        this.Latitude = 0;
        this.Longitude = 0;
        this.Busy = 0;
        this.Online = 0;
        this.RoomId = -1;
        this.Country = 1;
        this.Distance = 0;
        this.Recommends = 0;
        this.Ranks = 0;

        this.NotifySound = true;
        this.NotifyVibrate = true;
        this.NotifyDVideo = true;
        this.NotifyMessage = true;
        this.ProfileCheckStatus = 0;
        this.UserStatus = 0;
        
        this.Version = "";
        this.OS_type = 0;
        this.Email = "";
    }

    /**
     * Unlike the no-argument constructor, this leaves Points, Cash, Jewel, Online, Distance,
     * Recommends, Ranks and UserStatus at 0, Email empty, NotifyMessage false and Version null.
     */
    public UserInfo(int p_nUserId, String p_strNickName, int p_nSex, int p_nAge, String p_strMotto, int p_nVideoChatCharge, float p_fLatitude, float p_fLongitude, int p_nBusy, int p_nRoomId, int country, String photo, int p_nProfileCheckStatus) {
        this.UserId = p_nUserId;
        this.NickName = p_strNickName;
        this.Sex = p_nSex;
        this.Age = p_nAge;
        this.Motto = p_strMotto;
        this.VideoChatCharge = p_nVideoChatCharge;

        this.Latitude = p_fLatitude;
        this.Longitude = p_fLongitude;
        this.Busy = p_nBusy;
        this.RoomId = p_nRoomId;

        this.NotifyDVideo = true;
        this.NotifyVibrate = true;
        this.NotifySound = true;
        
        this.Country = country;
        this.PhotoURL = photo;
        this.ProfileCheckStatus = p_nProfileCheckStatus;
    }
    
    /**
     * Copies fields by assignment. Version, OS_type and UserStatusDate are not copied and keep
     * this object's values. A null argument throws NullPointerException.
     */
    public void copy(UserInfo userInfo)
    {
    	this.UserId = userInfo.UserId;
        this.NickName = userInfo.NickName;
        this.PhotoURL = userInfo.PhotoURL;
        this.Sex = userInfo.Sex;
        this.Age = userInfo.Age;
        this.Motto = userInfo.Motto;
        this.VideoChatCharge = userInfo.VideoChatCharge;
        this.Points = userInfo.Points;
        this.Cash = userInfo.Cash;
        this.Jewel = userInfo.Jewel;
        
        this.Latitude = userInfo.Latitude;
        this.Longitude = userInfo.Longitude;
        this.Busy = userInfo.Busy;
        this.Online = userInfo.Online;
        this.RoomId = userInfo.RoomId;
        this.Country = userInfo.Country;
        this.Distance = userInfo.Distance;
        this.Recommends = userInfo.Recommends;
        this.Ranks = userInfo.Ranks;

        this.NotifySound = userInfo.NotifySound;
        this.NotifyVibrate = userInfo.NotifyVibrate;
        this.NotifyDVideo = userInfo.NotifyDVideo;
        this.NotifyMessage = userInfo.NotifyMessage;
        this.ProfileCheckStatus = userInfo.ProfileCheckStatus;
        this.UserStatus = userInfo.UserStatus;
        this.Email = userInfo.Email;
    }
    
    /**
     * A user counts as valid only with a positive id; both the constructor default 0 and load's
     * missing-key default -1 fail.
     */
    public boolean isValid() {
        return (this.UserId > 0);
    }

    /**
     * Writes most fields under fixed keys, with PhotoURL stored under Photo. Online, Distance,
     * Recommends, Ranks, Version, OS_type and UserStatusDate are not stored. commit writes
     * synchronously, and its boolean result is ignored.
     */
    public void save(Context p_context) {
        SharedPreferences prefs = p_context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("UserId", this.UserId);
        prefEditor.putString("NickName", this.NickName);
        prefEditor.putInt("Sex", this.Sex);
        prefEditor.putInt("Age", this.Age);
        prefEditor.putString("Motto", this.Motto);
        prefEditor.putInt("VideoChatCharge", this.VideoChatCharge);
        prefEditor.putInt("Points", this.Points);
        prefEditor.putInt("Cash", this.Cash);
        prefEditor.putInt("Jewel", this.Jewel);
        prefEditor.putFloat("Latitude", this.Latitude);
        prefEditor.putFloat("Longitude", this.Longitude);
        prefEditor.putInt("Busy", this.Busy);
        prefEditor.putInt("RoomId", this.RoomId);
        prefEditor.putBoolean("NotifySound", this.NotifySound);
        prefEditor.putBoolean("NotifyVibrate", this.NotifyVibrate);
        prefEditor.putBoolean("NotifyDVideo", this.NotifyDVideo);
        prefEditor.putBoolean("NotifyMessage", this.NotifyMessage);
        prefEditor.putInt("Country", this.Country);
        prefEditor.putString("Photo", this.PhotoURL);
        prefEditor.putInt("ProfileCheckStatus", this.ProfileCheckStatus);
        prefEditor.putInt("UserStatus", this.UserStatus);
        prefEditor.putString("Email", this.Email);
        
        prefEditor.commit();
    }
    
    /**
     * Builds a UserInfo from the preferences whether or not anything was saved, because each
     * missing key falls back to a default. On a fresh install UserId is -1, so isValid returns
     * false instead of load returning null.
     */
    public static UserInfo load(Context p_context) {
        UserInfo userInfo = null;
        
        SharedPreferences prefs = p_context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (prefs != null) {
            userInfo = new UserInfo();
            userInfo.UserId = prefs.getInt("UserId", -1);
            userInfo.NickName = prefs.getString("NickName", "");
            userInfo.Sex = prefs.getInt("Sex", -1);
            userInfo.Age = prefs.getInt("Age", -1);
            userInfo.Motto = prefs.getString("Motto", "");
            // A missing charge defaults to 900 here, while both constructors and JSON parsing fall
            // back to 0.
            userInfo.VideoChatCharge = prefs.getInt("VideoChatCharge", 900);
            userInfo.Points = prefs.getInt("Points", 0);
            userInfo.Cash = prefs.getInt("Cash", 0);
            userInfo.Jewel = prefs.getInt("Jewel", 0);
            userInfo.Latitude = prefs.getFloat("Latitude", 0);
            userInfo.Longitude = prefs.getFloat("Longitude", 0);
            userInfo.Busy = prefs.getInt("Busy", 0);
            userInfo.RoomId = prefs.getInt("RoomId", -1);
            userInfo.NotifySound = prefs.getBoolean("NotifySound", true);
            userInfo.NotifyVibrate = prefs.getBoolean("NotifyVibrate", true);
            userInfo.NotifyDVideo = prefs.getBoolean("NotifyDVideo", true);
            userInfo.NotifyMessage = prefs.getBoolean("NotifyMessage", true);
            userInfo.PhotoURL = prefs.getString("Photo", "");
            userInfo.Country = prefs.getInt("Country", 1);            
            userInfo.ProfileCheckStatus = prefs.getInt("ProfileCheckStatus", 0);
            userInfo.UserStatus = prefs.getInt("UserStatus", 0);
            userInfo.Email = prefs.getString("Email", "");
        }
        
        return userInfo;
    }
    
    /**
     * Emits 13 lowercase keys that fromJSONObject reads back, so Points, Cash, Jewel, Online, the
     * notify flags, UserStatus and Email do not survive a round trip. JSONObject.put throws for a
     * NaN or infinite coordinate, and in that case this method returns null.
     */
    public JSONObject toJSONObject() {
    	JSONObject userJson = new JSONObject();
    	try {
			userJson.put("userid", this.UserId);
			userJson.put("nickname", this.NickName);
			userJson.put("sex", this.Sex);
			userJson.put("age", this.Age);
			userJson.put("motto", this.Motto);
			userJson.put("videochatcharge", this.VideoChatCharge);
			userJson.put("latitude", this.Latitude);
			userJson.put("longitude", this.Longitude);
			userJson.put("busy", this.Busy);
			userJson.put("photo", this.PhotoURL);
			userJson.put("profilecheckstatus", this.ProfileCheckStatus);
			userJson.put("country", this.Country);
			userJson.put("roomid", this.RoomId);
        } catch (JSONException e) {
        	userJson = null;
        }
    	return userJson;
    }
    
    /**
     * userid, nickname, sex, age, latitude and longitude are required: if one is missing or of the
     * wrong type, JSONException is caught and null is returned. The other keys fall back to
     * defaults; for example, a missing roomid gives 0, not the -1 used by the no-argument
     * constructor and load. A null argument is not caught.
     */
    public static UserInfo fromJSONObject(JSONObject p_json) {
    	UserInfo userInfo = null;
    	
    	try {
    		int userId = p_json.getInt("userid");
    		String nickname = p_json.getString("nickname");
    		int sex = p_json.getInt("sex");
    		int age = p_json.getInt("age");
    		String motto = (p_json.has("motto")) ? p_json.getString("motto") : "";
    		int videoChatCharge = (p_json.has("videochatcharge")) ? p_json.getInt("videochatcharge") : 0;
    		// Coordinates are parsed as double and narrowed to float, which keeps about seven
    		// significant digits.
    		float latitude = (float)p_json.getDouble("latitude");
    		float longitude = (float)p_json.getDouble("longitude");
    		int busy = (p_json.has("busy")) ? p_json.getInt("busy") : 0;
    		int roomid = (p_json.has("roomid")) ? p_json.getInt("roomid") : 0;
    		int country = (p_json.has("country")) ? p_json.getInt("country") : 1;
    		String photo = (p_json.has("photo")) ? p_json.getString("photo") : "";
    		int profileCheckStatus = (p_json.has("profilecheckstatus")) ? p_json.getInt("profilecheckstatus") : 0;
			userInfo = new UserInfo(userId, nickname, sex, age, motto, videoChatCharge, latitude, longitude, busy, roomid, country, photo, profileCheckStatus);
		} catch (JSONException e) {
			userInfo = null;
		}
    	
    	return userInfo;
    }
    
    public String getUserDescription() {
    	String userDescription = "";
    	// Distance is shown with one decimal only when it lies strictly between 0 and 5000; for
    	// example, 1.84 gives 1.8km. A value of 0, a negative value or 5000 and above gives the
    	// ???km placeholder. String.format uses the default locale, so the decimal mark can vary.
    	String distance = (this.Distance < 5000.0f && this.Distance > 0.0f) ? String.format("%.1fkm", this.Distance) : "???km";
    	
    	// With a motto, the age follows the sex label directly and the motto comes after it; for
    	// example, distance 1.84, Sex 0, Age 25 and Motto hi give 1.8km/남25세 hi. An empty motto
    	// still takes this branch. Sex 0 gives the first label, and every other value, including
    	// -1, gives the second.
    	if (this.Motto != null)
    		userDescription = String.format("%s/%s%d세 %s", distance, ((this.Sex == 0) ? "남" : "여"), this.Age, this.Motto);
    	else
    		userDescription = String.format("%s/%s(%d세)", distance, ((this.Sex == 0) ? "남" : "여"), this.Age);
    	
    	return userDescription;
    }
    
    // Returns true if user's real location is known, otherwise false.
    public boolean isLocationKnown() {
    	// Both coordinates must be above 1, so the 0 defaults read as unknown, and so does any
    	// real place where latitude or longitude is 1 or below.
    	boolean isKnown = (this.Latitude > 1 && this.Longitude > 1);
    	return isKnown;
    }
}
