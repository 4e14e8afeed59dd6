/*
 * Holds one user's profile, location, channel status, balances and notification settings as public
 * mutable fields; isValid checks the id to tell a filled-in user from an empty one.
 */
package org.bradarex.apprtc;

/**
 * 定义用户信息类，处理用户在TU中的状态与信息
 */
public class UserInfo {
	private static final long serialVersionUID = 1L;
	public int UserId;			//用户Id
	public String NickName;		//昵称
	public int Sex;				//性别
	public int Age;				//年龄
	public String Motto;		//座右铭
	public int VideoChatCharge;	//单次视屏聊天费用
	public float Distance;		//距离我的英里数
	public float Latitude;		//纬度
	public float Longitude;		//经度
	public int Busy;			//0-频道空闲，1-在频道内忙（注意：还有一个临时状态（3）：正在连接mcu时不准许弹出）
	public int RoomId;			//房间Id（唯一，也是仅当双方都处于频道内，且在同一房间时判断用）
	public int Cash;			//rmb
	public int Points;			//可用评论积分
	public boolean NotifyDVideo;//是否接收打动视屏通知 默认接收
	public boolean NotifyVibrate;//震动默认接收
	public boolean NotifySound;//声音默认接收
	public int Recommends;      //0-未收到推荐  >0 已经被推荐（同时为推荐ID）
	public int Country = 0;//默认 0 未选择，1中国2美国
	public String PhotoURL;     //头像相对地址：头像X位置+头像Y位置+分辨率+后缀
    /**
     * All three notification flags start on and PhotoURL starts empty rather than null; UserId
     * stays 0, so isValid returns false until a positive id is assigned.
     */
    public UserInfo(){
    	NotifyDVideo=true;
    	NotifyVibrate=true;
    	NotifySound=true;
    	PhotoURL="";
    	Recommends=0;
    }
    /**
     * Distance, Cash, Points and Recommends are not set here and stay 0; photo is stored as given,
     * so it may be null.
     */
    public UserInfo(int p_nUserId,String p_strNickName,int p_nSex,int p_nAge,String p_strMotto
    	  ,int p_nVideoChatCharge,float p_fLatitude,float p_fLongitude,int p_nBusy,int p_nRoomId,int Country,String photo)
    {
    	UserId = p_nUserId;
        NickName=p_strNickName;
        Sex = p_nSex;
        Age = p_nAge;
        Motto=p_strMotto;
        VideoChatCharge=p_nVideoChatCharge;
        Latitude = p_fLatitude;
        Longitude = p_fLongitude;
        Busy = p_nBusy;
        RoomId = p_nRoomId;
        NotifyDVideo = true;
    	NotifyVibrate = true;
    	NotifySound = true;
    	// The this qualifier is needed because the Country parameter hides the field.
    	this.Country = Country;
    	PhotoURL=photo;
    }
    /**
     * Any id of 0 or below counts as invalid, e.g. a UserId of 0 returns false.
     */
    public boolean isValid(){
    	return UserId > 0;
    }
}
