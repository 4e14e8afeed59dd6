/*
 * Builds GET and POST requests to one JSON web API and turns each reply into a typed result for a
 * caller-supplied listener. Each public request method joins its arguments into "/"-separated path
 * segments, and a few also send a form body. It then hands them, with a numeric function id, to
 * doRequest, doPostRequest or doPostRequest2. That id picks the path from m_mapFuncInfo and later
 * the parsing case in parseResponse. The three helpers share m_httpClient, so starting one cancels
 * whatever request the same Net instance still has pending; uploadFile, uploadFile1 and report use
 * their own clients. A reply with result_code 0 is parsed and given to onSuccess, and every other
 * outcome reaches onFailure as a message string.
 */
package com.dalvenix.gogotalk.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenix.gogotalk.R;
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
import com.dalvenix.gogotalk.util.Util;
import java.util.HashMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Wraps the server's web API calls. Each method builds a request string or form body
// and hands it to a shared request helper together with the server function id.
/**
 * Result holders for server transactions, plus the parser that turns one JSON response into the
 * result type matching its numeric function id. All fields are public and are filled in by
 * parseResponse.
 */
public class Net {
    /**
     * Read once, when the class is initialized: the system property wins, otherwise the built-in
     * default is used. URL_SERVER is computed from this value a single time at class
     * initialization, so assigning URL later at run time does not change any request URL.
     */
    public static String URL = System.getProperty("gogotalk.api", "http://www.api-server.example");
	/**
	 * This is the base of every request; the function path and the "/"-joined parameters follow
	 * it.
	 */
    public static String URL_SERVER = URL + "/index.php/";

    // JSON handler whose callbacks are never delivered in synchronous mode
	/**
	 * Non-static inner class, so instances can only be created through an enclosing Net instance.
	 */
    public abstract class AlwaysAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler {
	    /**
	     * Always reporting false keeps the library delivering callbacks through a Handler instead
	     * of on the request thread. It also overrides the switch to synchronous mode that the
	     * library makes for a handler built on a thread without a Looper.
	     */
        @Override
        public boolean getUseSynchronousMode() {
            return false;
        }
    }

	/**
	 * uploadFile, uploadFile1 and report call exactly one of these per response. A null listener
	 * is allowed there and is skipped.
	 */
    public static interface OnResponseListener {
        /**
         * Receives the object parseResponse built for the request's id, so the caller must cast it
         * to the type that id produces. Ids that have no parsing case, such as the logout id 2,
         * deliver null here even though the server reported success.
         */
        public void onSuccess(ResponseResult p_response);

        /**
         * The text is either the server's result_msg or one of the app's string resources for a
         * JSON parse error or a network error. The listener can only tell these apart by the text
         * itself, because no code or exception is passed along.
         */
        public void onFailure(String p_strMessage);
    }

    /**
     * Each id below is a key in m_mapFuncInfo. Only f_checkTwoBusyStatus is referenced by name in
     * a request method. parseResponse and the other request methods repeat the bare numbers, so
     * changing a value here means changing the matching case label and call site by hand as well.
     */
    private static final int f_login = 1;
    private static final int f_logout = 2;
    private static final int f_signup = 3;
    private static final int f_getUserInfo = 4;
    /**
     * A three-digit id that does not follow the sequence of its neighbours.
     * getUserInfoWithDeviceId sends it, and parseResponse has a separate case for it that fills
     * GetUserInfoWithDeviceIdResult rather than GetUserInfoResult.
     */
    private static final int f_getUserInfoWithDeviceId = 401;
    private static final int f_setUserInfo = 5;
    private static final int f_setUserLocation = 7;
    private static final int f_setBusy = 8;
    private static final int f_enterRoom = 9;
    private static final int f_leaveRoom = 10;
    private static final int f_uploadFile = 11;
    private static final int f_getAreas = 12;
    private static final int f_getRooms = 13;
    private static final int f_getRoomUsers = 14;
    /**
     * Sent only by getUsers, the one GET-style lookup that travels through doPostRequest with an
     * "ids" form field. Its parsing case produces GetUsersResult.
     */
    private static final int f_getUsers = 141;
    private static final int f_createTopic = 15;
    private static final int f_getTopics = 16;
    private static final int f_getNearUsers = 17;
    /**
     * getNearUsersPage sends this id. It shares the parsing case of 17, so both produce
     * GetNearUsersResult with identical per-user keys.
     */
    private static final int f_getNearUsersPage = 171;
    private static final int f_getMottos = 18;
    private static final int f_report = 19;
    private static final int f_createZzalbe = 20;
    private static final int f_getZzalbes = 21;
    private static final int f_getZzalbeContent = 22;
    private static final int f_getZzalbeComments = 23;
    private static final int f_recommendZzalbe = 24;
    private static final int f_writeZzalbeComment = 25;
    private static final int f_getWeekRankingList = 27;
    private static final int f_getDayRankingList = 28;
    /**
     * Numbered out of order among the ranking ids: day is 28 and week is 27, but month is 79.
     * getMonthRankingList passes the literal 79, which must stay equal to this value.
     */
    private static final int f_getMonthRankingList = 79;
    private static final int f_getProfileUpdateCharge = 29;
    private static final int f_getUserCash = 30;
    private static final int f_appInstalledWithReferrer = 32;
    private static final int f_videoChatFinished = 33;
    private static final int f_getVideoChatBaseCharge = 34;

    /**
     * Ids 35 to 39 are sent by sentMessageWithPoints, isBlocked, addedFriend, chatRequestAccepted
     * and chatRequestReceived. Of these, only 35 has a parsing case; the other four give the
     * listener null on success.
     */
    private static final int f_sentMessageWithPoints = 35;
    private static final int f_isBlocked = 36;
    private static final int f_addedFriend = 37;
    private static final int f_chatRequestAccepted = 38;
    private static final int f_chatRequestReceived = 39;
    private static final int f_checkIn = 40;

    private static final int f_getCheckInPointConst = 41;

    /**
     * boughtPoint sends this id through doPostRequest2 with the purchase data in the body. The
     * same parsing case also serves id 114 and produces BoughtPointResult.
     */
    private static final int f_boughtPoint = 42;
    private static final int f_transferCash = 43;

    // 프로필 정보 조회
    private static final int f_getProfileInfo = 44;
    // 주제 삭제
    private static final int f_deleteTopic = 45;
    // 짤비 삭제
    private static final int f_deleteZzalbe = 46;

    /**
     * requestRefund sends this id with twelve path segments. parseResponse has no case for it, so
     * a successful refund request calls onSuccess with null.
     */
    private static final int f_requestRefund = 47;

    // 채팅시 메시지 전송비용 얻기
    private static final int f_getMessageCharge = 48;
    // 짤비 댓글 삭제
    private static final int f_deleteZzalbeComment = 49;
    // 추천인에 따른 포인트 얻기
    private static final int f_getReferrerPointConst = 50;
    /**
     * getInAppAdvertisement sends this id without parameters. Its parsing case is the only one
     * that reads dates in the short year-month-day pattern.
     */
    private static final int f_getInAppAdvertisement = 51;
    private static final int f_getVideoLog = 52;
    private static final int f_getVideoEndLog = 53;
    private static final int f_getVideoPoint = 54;
    /**
     * getIpPort sends this id with null parameters. The reply is read into GetIpProt from the "ip"
     * and "port" keys.
     */
    private static final int f_getIpPort = 55;
    // check gamehon
    private static final int f_isGamehon = 56;
    // 겜혼 서버저장 API
    private static final int f_setGamehon = 57;
    // 겜혼을 바꾼다
    private static final int f_setGamehonChange = 58;
    // 회원가입(직접)
    private static final int f_registerDirect = 59;
    // 포인트 목록얻기
    private static final int f_getPointList = 60;
    // 현금목록얻기
    private static final int f_getCashList = 61;
    // 인공지능 접속
    private static final int f_getAiRoom = 62;
    // 매칭
    private static final int f_getRecommendUserList = 63;
    // video chat
    private static final int f_videoChatStarted = 64;
    // get category List
    private static final int f_getTopicsCaegoryList = 65;
    /**
     * clickUser sends this id with one user id segment, and the reply fills ClickUserResult from
     * "user_id" and "click_cnt".
     */
    private static final int f_clickUser	= 66;
    // banner 읽기
    private static final int f_banner = 67;
    // notice
    private static final int f_notice = 68;
    private static final int f_setlike = 69;
    // get like list
    private static final int f_getLikes = 70;
    private static final int f_setRank = 71;
    // 매칭
    private static final int f_getRealTimeRecommends = 72;
    private static final int f_likeDel = 73;
    private static final int f_setLikeNotiStatus = 74;
    private static final int f_getLikeNotiStatus = 75;
    // 포토이벤트 완료
    private static final int f_setPhotoEventShow = 76;
    // 고정값 포토이벤트 얻기
    private static final int f_getPhotoEventShow = 77;
    /**
     * sendPoint sends this id with four integer segments. Like sendJewel's 115, it has no parsing
     * case, so success delivers null.
     */
    private static final int f_sendPoint = 78;
    private static final int f_getTopRankList = 80;
    private static final int f_getRankEventShow = 81;
    private static final int f_setRankEventShow = 82;
    // 회원가입
    private static final int f_uploadFileSignUp = 83;
    // 등급 count
    private static final int f_getRankCount = 84;
    // 포인트->현금
    private static final int f_transPointToCash = 85;
    // 현금->포인트
    private static final int f_transCashToPoint = 86;
    // 송금 목록
    private static final int f_getRefundList = 87;

    // 소개팝업보기완료
    private static final int f_setIntroPopupShow = 88;
    private static final int f_getIntroPopupShow = 89;
    /**
     * getRecommendsPhoto sends this id. It shares the zzalbe list parsing of id 21, so the
     * listener receives GetZzalbesResult.
     */
    private static final int f_getRecommendsPhoto = 90;
    private static final int f_getEventList = 91;
    private static final int f_getQAList = 92;
    private static final int f_sendQA = 93;
    private static final int f_getLikedMeUserList = 94;
//    공지사항 배너얻기
    private static final int f_getTopicBanner = 95;
    /**
     * getReceiverVideoEndLog sends this id. It shares the parsing case of 53, which reads the
     * point and cash of both sides.
     */
    private static final int f_getReceiverVideoEndLog = 96;
//    공지 최신의 것 얻기
    private static final int f_getNoticeAll = 97;
//    채팅메시지 금지단어 검사
    private static final int f_checkMessageKeyword = 98;
//    두 사용자의 정보를 얻는다
    private static final int f_checkTwoUsersStatus = 99;
    
    private static final int f_saveChatLog = 100;

    /**
     * setBusyTwo sends this id with three integer segments. It has no parsing case.
     */
    private static final int f_setBusyTwo = 101;
	/**
	 * The method of the same name passes this as the function id to doRequest.
	 */
    private static final int f_checkTwoBusyStatus = 102;
//    공지최신의 것 추가경신
	private static final int f_getLiveNotices = 103;
//    전화번호 저장
    private static final int f_setPhoneInfo = 104;
    // 프로그램업데이트정보얻기
    private static final int f_getVersionInfo = 105;
    // 로그아웃
    private static final int f_logout_1 = 106;
    // setPointLog
    private static final int f_setPointLog = 107;
    private static final int f_setCashLog = 108;
    // 채팅 메시지전송
    private static final int f_sendMessage = 109;
    // video send
    private static final int f_sendVideo = 110;
    // 임의의 message 보내기
    private static final int f_sendPushMessage = 31;
    // get user info from nickname
    private static final int f_getUserInfofromNickname = 111;
    // get save coupon
    private static final int f_saveCoupon = 112;
    // getTopicNotice_1
    private static final int f_getTopicNotice = 113;

    /**
     * The method that sends this id passes three encoded text ids. Its reply is parsed by the same
     * case as 42 into BoughtPointResult.
     */
    private static final int f_boughtPoint_onestore = 114;
    // get send jewel
    private static final int f_sendJewel= 115;
    private static final int f_getJewelList = 116;

    private static final int f_transJewelToCash = 117;

    // getMessageBreakKeyword
    private static final int f_getMessageBreakKeyword = 118;

    /**
     * boughtPoint_check sends this id. It has no parsing case, so onSuccess receives null.
     */
    private static final int f_boughtPoint_check = 119;

    // video point check
    private static final int f_video_point_check = 120;
    private static final int f_user_point_check = 121;

    private static final int f_send_auth = 122;
    private static final int f_check_auth = 123;
    /**
     * screenShot sends this id. It is the only id whose request carries a constant segment: the
     * third value is always 0.
     */
    private static final int f_screenshot = 124;
    private static final int f_add_break = 125;

	/**
	 * This maps a function id to its path under URL_SERVER. uploadFile, uploadFile1 and report
	 * read it directly, so it must be filled before they run. An id with no entry puts the text
	 * "null" in the URL.
	 */
    HashMap<Integer, String> m_mapFuncInfo = null;
    /**
     * Holds the client of the latest request started by doRequest, doPostRequest or doPostRequest2
     * on this instance, and stays null until the first one. Each new start cancels this client's
     * pending work before replacing it. The progress dialog's cancel listener reads the field only
     * when it fires, so it acts on whatever client is current at that moment.
     */
    AsyncHttpClient m_httpClient = null;

    /**
     * Fills the id-to-path table that all request code reads, so every id a public method sends
     * must be put here. Paths are relative to URL_SERVER and all sit under "api/" except ids 56 to
     * 58 under "middle_manage/" and 62 under "ai/". Because each Net instance has its own table
     * and client, cancellation only reaches requests made through the same instance.
     */
    public Net() {
        m_mapFuncInfo = new HashMap<>();
        m_mapFuncInfo.put(f_login, "api/login_g");
        m_mapFuncInfo.put(f_logout, "api/logout");
        m_mapFuncInfo.put(f_signup, "api/register_g");
        m_mapFuncInfo.put(f_getUserInfo, "api/getUserInfo");
        m_mapFuncInfo.put(f_getUserInfoWithDeviceId, "api/getUserInfoWithDeviceId_g");
        m_mapFuncInfo.put(f_setUserInfo, "api/setUserInfo");
        m_mapFuncInfo.put(f_setUserLocation, "api/setUserLocation");
        m_mapFuncInfo.put(f_setBusy, "api/setBusy");
        m_mapFuncInfo.put(f_enterRoom, "api/enterRoom");
        m_mapFuncInfo.put(f_leaveRoom, "api/leaveRoom");
        m_mapFuncInfo.put(f_uploadFile, "api/uploadFile");
        m_mapFuncInfo.put(f_getAreas, "api/getAreas");
        m_mapFuncInfo.put(f_getRooms, "api/getRooms");
        m_mapFuncInfo.put(f_getRoomUsers, "api/getRoomUsers");
        m_mapFuncInfo.put(f_getUsers, "api/getUsers");
        m_mapFuncInfo.put(f_createTopic, "api/createTopic");
        m_mapFuncInfo.put(f_getTopics, "api/getTopics");
        m_mapFuncInfo.put(f_getNearUsers, "api/getNearUsers");
        m_mapFuncInfo.put(f_getNearUsersPage, "api/getNearUsersPage");
        m_mapFuncInfo.put(f_getMottos, "api/getMottos");
        m_mapFuncInfo.put(f_report, "api/report_s");
        m_mapFuncInfo.put(f_createZzalbe, "api/createZzalbe");
        m_mapFuncInfo.put(f_getZzalbes, "api/getZzalbes");
        m_mapFuncInfo.put(f_getZzalbeContent, "api/getZzalbeContent");
        m_mapFuncInfo.put(f_getZzalbeComments, "api/getZzalbeComments");
        m_mapFuncInfo.put(f_recommendZzalbe, "api/recommendZzalbe2");
        m_mapFuncInfo.put(f_writeZzalbeComment, "api/writeZzalbeComment");
        m_mapFuncInfo.put(f_getWeekRankingList, "api/getWeekRankingList");
        m_mapFuncInfo.put(f_getDayRankingList, "api/getDayRankingList");
        m_mapFuncInfo.put(f_getMonthRankingList, "api/getMonthRankingList");
        m_mapFuncInfo.put(f_getProfileUpdateCharge, "api/getProfileUpdateCharge");
        m_mapFuncInfo.put(f_getUserCash, "api/getUserCash");
        m_mapFuncInfo.put(f_appInstalledWithReferrer, "api/appInstalledWithReferrer");
        m_mapFuncInfo.put(f_videoChatFinished, "api/videoChatFinished_s");
        m_mapFuncInfo.put(f_getVideoChatBaseCharge, "api/getVideoChatBaseCharge");

        m_mapFuncInfo.put(f_sentMessageWithPoints, "api/sentMessageWithPoints");
        m_mapFuncInfo.put(f_isBlocked, "api/isBlocked");
        m_mapFuncInfo.put(f_addedFriend, "api/addedFriend");
        m_mapFuncInfo.put(f_chatRequestAccepted, "api/chatRequestAccepted");
        m_mapFuncInfo.put(f_chatRequestReceived, "api/chatRequestReceived");
        m_mapFuncInfo.put(f_checkIn, "api/checkIn");
        m_mapFuncInfo.put(f_getCheckInPointConst, "api/getCheckInPointConst2");
        m_mapFuncInfo.put(f_boughtPoint, "api/boughtPoint_s");
        m_mapFuncInfo.put(f_transferCash, "api/transferCash");
        m_mapFuncInfo.put(f_getProfileInfo, "api/getProfileInfo");
        m_mapFuncInfo.put(f_deleteTopic, "api/deleteTopic");
        m_mapFuncInfo.put(f_deleteZzalbe, "api/deleteZzalbe");
        m_mapFuncInfo.put(f_requestRefund, "api/requestRefund_1");
        m_mapFuncInfo.put(f_getMessageCharge, "api/getMessageCharge");
        m_mapFuncInfo.put(f_deleteZzalbeComment, "api/deleteZzalbeComment");
        m_mapFuncInfo.put(f_getReferrerPointConst, "api/getReferrerPointConst");
        m_mapFuncInfo.put(f_getInAppAdvertisement, "api/getInAppAdvertisement");
        m_mapFuncInfo.put(f_getVideoLog, "api/getVideoLog");
        m_mapFuncInfo.put(f_getVideoEndLog, "api/getVideoEndLog_s");
        m_mapFuncInfo.put(f_getVideoPoint, "api/addVideoPointLog2");
        m_mapFuncInfo.put(f_getIpPort, "api/getIpPort");
        // The three ids from 56 to 58 resolve outside the "api/" folder. isGamehon, setGamehon and
        // setGamehonChange send them with their phone values unencoded.
        m_mapFuncInfo.put(f_isGamehon, "middle_manage/cam_connect");
        m_mapFuncInfo.put(f_setGamehon, "middle_manage/cam_register");
        m_mapFuncInfo.put(f_setGamehonChange, "middle_manage/cam_change");
        m_mapFuncInfo.put(f_registerDirect, "api/registerDirect");
        m_mapFuncInfo.put(f_getPointList, "api/getUserPointsList");
        m_mapFuncInfo.put(f_getCashList, "api/getUserCashList");
        // getAiRoom's id 62 is the only path under "ai/". Its reply fills AiRoom with a numeric
        // uid and two text room values.
        m_mapFuncInfo.put(f_getAiRoom, "ai/getAiRoom");
        m_mapFuncInfo.put(f_getRecommendUserList, "api/getRecommendUserList_1");
        m_mapFuncInfo.put(f_videoChatStarted, "api/videoChatStarted");
        m_mapFuncInfo.put(f_getTopicsCaegoryList, "api/getTopicsCategoryList");
        m_mapFuncInfo.put(f_clickUser, "api/clickUser");
        m_mapFuncInfo.put(f_banner, "api/getBannerList");
        m_mapFuncInfo.put(f_notice, "api/getNotice");
        m_mapFuncInfo.put(f_setlike, "api/setLike");
        m_mapFuncInfo.put(f_getLikes, "api/getLikes");
        m_mapFuncInfo.put(f_setRank, "api/setRank");
        m_mapFuncInfo.put(f_getRankCount, "api/getRankCount");
        m_mapFuncInfo.put(f_getRealTimeRecommends, "api/getRealTimeRecommends_1");
        m_mapFuncInfo.put(f_likeDel, "api/likeDel");
        m_mapFuncInfo.put(f_setLikeNotiStatus, "api/setLikeNotiStatus");
        m_mapFuncInfo.put(f_getLikeNotiStatus, "api/getLikeNotiStatus");
        m_mapFuncInfo.put(f_setPhotoEventShow, "api/setPhotoEventShow");
        m_mapFuncInfo.put(f_getPhotoEventShow, "api/getPhotoEventShow");
        m_mapFuncInfo.put(f_sendPoint, "api/sendPoint");
        m_mapFuncInfo.put(f_getTopRankList, "api/getTopRankList");
        m_mapFuncInfo.put(f_getRankEventShow, "api/getRankEventShow");
        m_mapFuncInfo.put(f_setRankEventShow, "api/setRankEventShow");
        m_mapFuncInfo.put(f_uploadFileSignUp, "api/uploadFileSignUp");
        m_mapFuncInfo.put(f_transPointToCash, "api/transPointToCash");
        m_mapFuncInfo.put(f_transCashToPoint, "api/transCashToPoint");
        m_mapFuncInfo.put(f_getRefundList, "api/getRefundList");
        m_mapFuncInfo.put(f_setIntroPopupShow, "api/setIntroPopupShow");
        m_mapFuncInfo.put(f_getIntroPopupShow, "api/getIntroPopupShow");
        m_mapFuncInfo.put(f_getRecommendsPhoto, "api/getRecommendsPhoto");
        m_mapFuncInfo.put(f_getEventList, "api/getEventList_1");
        m_mapFuncInfo.put(f_getQAList, "api/getQAList");
        m_mapFuncInfo.put(f_sendQA, "api/sendQA");
        m_mapFuncInfo.put(f_getLikedMeUserList, "api/getLikedMeUserList_s");
        m_mapFuncInfo.put(f_getTopicBanner, "api/getTopicBanner");
        m_mapFuncInfo.put(f_getReceiverVideoEndLog, "api/getReceiverVideoEndLog_1");
        m_mapFuncInfo.put(f_getNoticeAll, "api/getNoticeAll_2");
        m_mapFuncInfo.put(f_checkMessageKeyword, "api/checkMessageKeyword");
        m_mapFuncInfo.put(f_checkTwoUsersStatus, "api/checkTwoUsersStatus");
        m_mapFuncInfo.put(f_saveChatLog, "api/saveChatLog");
        m_mapFuncInfo.put(f_setBusyTwo, "api/setBusyTwo");
        m_mapFuncInfo.put(f_getLiveNotices, "api/getLiveNotices_2");
        m_mapFuncInfo.put(f_setPhoneInfo, "api/setPhoneInfo");
        m_mapFuncInfo.put(f_getVersionInfo, "api/getVersionInfo_s");
        m_mapFuncInfo.put(f_logout_1, "api/logout_1");
        m_mapFuncInfo.put(f_setPointLog, "api/setPointLog");
        m_mapFuncInfo.put(f_setCashLog, "api/setCashLog");
        m_mapFuncInfo.put(f_sendMessage, "api/sendMessage");
        m_mapFuncInfo.put(f_sendVideo, "api/sendVideo");
        m_mapFuncInfo.put(f_sendPushMessage, "api/sendPushMessage");
        m_mapFuncInfo.put(f_getUserInfofromNickname, "api/getUserInfofromNickname");
        m_mapFuncInfo.put(f_saveCoupon, "api/saveCoupon");
        m_mapFuncInfo.put(f_getTopicNotice, "api/getTopicNotice_1");
        m_mapFuncInfo.put(f_boughtPoint_onestore, "api/boughtPoint_onestore");
        m_mapFuncInfo.put(f_sendJewel, "api/sendJewel");
        m_mapFuncInfo.put(f_getJewelList, "api/getJewelList");
        m_mapFuncInfo.put(f_transJewelToCash, "api/transJewelToCash");
        m_mapFuncInfo.put(f_getMessageBreakKeyword, "api/getMessageBreakKeyword");
        m_mapFuncInfo.put(f_boughtPoint_check, "api/boughtPoint_check");
        m_mapFuncInfo.put(f_video_point_check, "api/videoPointCheck");
        m_mapFuncInfo.put(f_user_point_check, "api/userPointCheck");
        m_mapFuncInfo.put(f_send_auth, "api/send_auth_a");
        m_mapFuncInfo.put(f_check_auth, "api/check_auth");
        m_mapFuncInfo.put(f_screenshot, "api/screenshot");
        m_mapFuncInfo.put(f_add_break, "api/add_break");
    }

	/**
	 * Empty common base type. onSuccess only declares this type, so a listener has to cast to the
	 * concrete result class to read any field.
     * This is handed to onSuccess. It may be null, since report always passes null.
     */
    public static class ResponseResult {

    }
    /**
     * Sends a GET to URL_SERVER plus the id's path and, when present, "/" plus p_strRequestParams,
     * then routes the JSON reply to the listener. When p_bShowProgressDialog is true, p_context
     * must be able to host a dialog, because ProgressDialog.show needs it. p_context must be
     * non-null even without a dialog, since both callbacks read string resources from it. The
     * request has a 50-second timeout and runs with the always-async handler.
     */
    private void doRequest(
            boolean p_bShowProgressDialog,
            final Context p_context,
            final int p_nFuncId,
            String p_strRequestParams,
            final OnResponseListener p_responseListener
    ) {
        // Cancelling with true also interrupts a request already in flight on the old client, so a
        // second call on the same Net instance stops the first one. Uploads and reports are not
        // affected, because they never touch this field.
        if (m_httpClient != null) {
            m_httpClient.cancelAllRequests(true);
        }

        // ProgressDialog.show both creates and displays the dialog. With the flag false nothing is
        // shown, and every later dismiss is skipped by the null checks.
        final ProgressDialog w_dlgProgress = (p_bShowProgressDialog)?ProgressDialog.show(
                p_context, null, p_context.getString(R.string.msg_please_wait)
        ):null;
        if (w_dlgProgress != null) {
            // The back key can now cancel the dialog. Doing so fires the listener below, which
            // stops the network request as well as closing the dialog.
            w_dlgProgress.setCancelable(true);
            w_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Reads the field at cancel time, so it cancels whichever request of this
                    // instance is current when the user backs out.
                    if (m_httpClient != null) {
                        m_httpClient.cancelAllRequests(true);
                    }
                }
            });
        }
        // For getUserInfo with user id 42, this produces URL_SERVER + "api/getUserInfo", and the
        // next step appends "/42".
        String strURL = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        // getAreas, getMottos, getTopicsCategoryList, getVideoChatBaseCharge,
        // getCheckInPointConst, getMessageCharge, getReferrerPointConst, getInAppAdvertisement,
        // getIpPort and getMessageBreakKeyword pass null or "" here, so their URLs end at the
        // function path.
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            strURL += "/" + p_strRequestParams;
        }
        // Logs the complete URL, parameters included, at error level on every call made through
        // this helper.
        Log.e("Api call -- ", "URL : " + strURL);
        // A new client replaces the field for every request. No settings carry over between calls
        // except the timeout set just below.
        m_httpClient = new AsyncHttpClient();
        m_httpClient.setTimeout(50000);
        // Only the JSONObject forms of onSuccess and onFailure are overridden. A reply whose top
        // level is a JSON array, or a body the library cannot parse as JSON, is handled by the
        // library's other overloads and never reaches the listener.
        m_httpClient.get(strURL, new AlwaysAsyncJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                if (w_dlgProgress != null) {
                	// If dismiss throws, for example because the dialog's window is already gone,
                	// the callback returns at once and the listener hears nothing for this
                	// request.
                	try {
                		w_dlgProgress.dismiss();
                	} catch (Exception w_ex) {
                		return;
                	}
                }
                
                try {
                    // getInt throws JSONException when result_code is missing. That lands in the
                    // catch below and reports the parse-error string rather than any server
                    // message.
                    int nResultCode = p_jsonResponse.getInt("result_code");
                    // Only 0 means success. A reply with 1, -1 or any other value takes the
                    // failure path and reports result_msg.
                    if (nResultCode == 0) {
                        // parseResponse returns null for ids without a case, so onSuccess may be
                        // given null. A listener must cast the result to the type of its own id
                        // before reading any field.
                        ResponseResult result = Net.this.parseResponse(p_nFuncId, p_jsonResponse);
                        if (p_responseListener != null) {
                            p_responseListener.onSuccess(result);
                        }
                    } else {
                        // A failure reply must also carry result_msg. Without it getString throws,
                        // and the parse-error string is reported instead of the server's text.
                        String strReason = p_jsonResponse.getString("result_msg");
                        if (p_responseListener != null) {
                            p_responseListener.onFailure(strReason);
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException thrown from parseResponse also ends here. So one missing
                    // required key in an otherwise successful reply turns the whole call into this
                    // failure message.
                    String strReason = p_context.getString(R.string.msg_jsonparse_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(strReason);
                    }
                }
            }

            @Override
            public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable error, JSONObject response) {
                // Unlike the success path, the dismiss sits in the same try as the listener call
                // here. A failing dismiss therefore also stops onFailure from being delivered.
                try {
                    if (w_dlgProgress != null) {
                        w_dlgProgress.dismiss();
                    }
                    // Every HTTP error or connection failure gets the same network-error text. The
                    // status code, headers, throwable and any error body are not passed to the
                    // listener.
                    String strReason = p_context.getString(R.string.msg_network_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(strReason);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    /**
     * Same flow as doRequest, but it issues a POST with p_postParams as the form body while
     * p_strRequestParams still goes into the path. It does not log the URL. getUsers and
     * registerDirect are its only callers in this class.
     */
    private void doPostRequest(
            boolean p_bShowProgressDialog,
            final Context p_context,
            final int p_nFuncId,
            String p_strRequestParams,
            RequestParams p_postParams,
            final OnResponseListener p_responseListener
    ) {
        // Shares m_httpClient with doRequest and doPostRequest2. Whichever of the three starts
        // last cancels the others' pending request on this instance.
        if(m_httpClient != null)
            m_httpClient.cancelAllRequests(true);
        final ProgressDialog w_dlgProgress = (p_bShowProgressDialog)?ProgressDialog.show(
                p_context, null, p_context.getString(R.string.msg_please_wait)
        ):null;

        if (w_dlgProgress != null) {
            w_dlgProgress.setCancelable(true);
            w_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (m_httpClient != null) {
                        m_httpClient.cancelAllRequests(true);
                    }
                }
            });
        }
        // registerDirect for user 7 posts to URL_SERVER + "api/registerDirect/7", with name, phone
        // and money carried in the body rather than the path.
        String strURL = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            strURL += "/" + p_strRequestParams;
        }

        m_httpClient = new AsyncHttpClient();
        m_httpClient.setTimeout(50000);

        // The parameters in p_postParams travel in the request body. Their values need no path
        // escaping, and a "/" inside them cannot shift path segments.
        m_httpClient.post(strURL, p_postParams, new AlwaysAsyncJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                // Unlike doRequest, no try surrounds this dismiss. An exception from it leaves the
                // callback before the result code is read or the listener is called.
                if (w_dlgProgress != null) {
                        w_dlgProgress.dismiss();
                }
                
                try {
                    // Result handling matches doRequest: 0 is parsed and passed to onSuccess,
                    // other codes report result_msg, and JSON errors report the parse-error
                    // string.
                    int nResultCode = p_jsonResponse.getInt("result_code");
                    if (nResultCode == 0) {
                        ResponseResult result = Net.this.parseResponse(p_nFuncId, p_jsonResponse);
                        if (p_responseListener != null) {
                            p_responseListener.onSuccess(result);
                        }
                    } else {
                        String strReason = p_jsonResponse.getString("result_msg");
                        if (p_responseListener != null) {
                            p_responseListener.onFailure(strReason);
                        }
                    }
                } catch (JSONException e) {
                    String strReason = p_context.getString(R.string.msg_jsonparse_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(strReason);
                    }
                }
            }

            @Override
            public void onFailure(int p_nStatusCode, Header[] p_headers, Throwable error, JSONObject response) {
                // Here the dismiss and the listener share one try, so anything thrown by either,
                // including by the listener's own onFailure, is dropped silently.
                try {
                    if (w_dlgProgress != null) {
                        w_dlgProgress.dismiss();
                    }
                    String strReason = p_context.getString(R.string.msg_network_error);
                    if (p_responseListener != null) {
                        p_responseListener.onFailure(strReason);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

	/**
	 * POST variant whose only caller in this class is boughtPoint. Apart from the dialog setting,
	 * it follows doPostRequest: cancel the prior request, build the URL, post the body, then route
	 * the reply through parseResponse or onFailure.
	 */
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

		// For boughtPoint with buyer 7, the URL becomes URL_SERVER + "api/boughtPoint_s/7", while
		// PurchaseData and DataSignature go in the POST body.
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
								// For boughtPoint this runs the case shared by ids 42 and 114,
								// which builds a BoughtPointResult from "point" and
								// "purchased_point".
								ResponseResult responseResult = Net.this.parseResponse(
										p_nFuncId, p_jsonResponse);

								if (p_responseListener != null)
									p_responseListener.onSuccess(responseResult);

							} else {
								// result_msg must be present on this path too. If it is missing,
								// getString throws and the catch below reports the parse-error
								// message.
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
	/*
	 * ---------[Result Message definition]---------
	 */
	public static class GetProfileUpdateChargeResult extends ResponseResult
	{
		/**
		 * Filled from "charge" by the parsing case for id 29. That case reads no other key.
		 */
		public int Charge;
	}

    /**
     * Produced by 117 (jewel, cash, point) and by 43, 85 and 86 (point, cash). The field not read
     * in a case stays 0.
     */
    public static class TransferCashResult extends ResponseResult
    {
    	public int Point;
        public int Cash;
        public int Jewel;
    }

    public static class GetUserCashResult extends ResponseResult
    {
        /**
         * Filled from "cash" by the parsing case for id 30, the reply to getUserCash.
         */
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
    	/**
    	 * Built by the parsing case for id 91 from the "events" array. It is never null after
    	 * parsing, and it is empty when that key is absent.
    	 */
    	public ArrayList<EventInfo> Events;
    }

	public static class GetQAResult extends ResponseResult
	{
		/**
		 * Built by the parsing case for id 92 from the "QA" key. Each entry holds question,
		 * answer, kind and status.
		 */
		public ArrayList<QADataInfo> QA;
	}

    public static class AppInstalledWithReferrerResult extends ResponseResult
    {
        /**
         * Filled from "cash" by the parsing case for id 32, the reply to appInstalledWithReferrer.
         */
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
        /**
         * Holds the raw "flag" integer from the parsing case for id 64. Its values are not
         * interpreted anywhere in this class.
         */
        public int flag;
    }

    public static class GetVideoChatBaseChargeResult extends ResponseResult
    {
        /**
         * Filled from "charge" by the parsing case for id 34. The message charge of id 48 uses the
         * same key name but a different result type.
         */
        public int Charge;
    }

    public static class SentMessageWithPointsResult extends ResponseResult
    {
        /**
         * Filled from "sender_point" by the parsing case for id 35, the reply to
         * sentMessageWithPoints.
         */
        public int SenderPoint;
    }
    
    public static class CheckInResult extends ResponseResult
    {
        /**
         * Filled from "point" by the parsing case for id 40, the reply to checkIn.
         */
        public int Point;
    }

    public static class GetCheckInPointConstResult extends ResponseResult
    {
        /**
         * The parsing case for id 41 reads "checkin_point" and "referrer_point" into these two
         * fields, and both keys are required.
         */
        public int CheckInPoint;
        public int ReferrerPoint;
    }

	public static class BoughtPointResult extends ResponseResult
	{
		/**
		 * Ids 42 and 114 read "point" into this field and "purchased_point" into PurchasedPoint
		 * below.
		 */
		public int Point;
		public int PurchasedPoint;
	}

    public static class GetProfileInfoResult extends ResponseResult
    {
        /**
         * Point, Cash and the two charges below come from "point", "cash",
         * "video_chat_base_charge" and "profile_update_charge" in the parsing case for id 44.
         */
        public int Point;
        public int Cash;
        public int VideoChatBaseCharge;
        public int ProfileUpdateCharge;
        /**
         * Holds the profile fields of id 44, including Jewel and UserStatus. Online, Points, Cash,
         * Email and OS_type of this UserInfo keep UserInfo's defaults.
         */
        public UserInfo UserInfo;
    }
    
    public static class GetMessageChargeResult extends ResponseResult
    {
        /**
         * Filled from "charge" by the parsing case for id 48, the reply to getMessageCharge.
         */
        public int Charge;
    }

	public static class GetReferrerPointConstResult extends ResponseResult
	{
		/**
		 * Filled from "point" by the parsing case for id 50, the reply to getReferrerPointConst.
		 */
		public int Point;
	}
    
    public static class GetInAppAdvertisementResult extends ResponseResult
    {
        public ArrayList<InAppAdvertisementInfo> AdList;
    }

    public static class GetMonthRankingListResult extends ResponseResult
    {
    	/**
    	 * Filled by the parsing case for id 79. Each entry reads user_id, points, cash, status and
    	 * status_date, among other keys.
    	 */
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
		/**
		 * Filled from "point" by the parsing case for id 54, together with roomUrl.
		 */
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
    	/**
    	 * The parsing case for id 55 reads "ip" as text and "port" as an int. No range check is
    	 * made on the port.
    	 */
    	public String Ip;
    	public int Port;
    }
    
    /**
     * Produced by both 56 and 57 with the same keys. ChangePer holds the "option" value.
     */
    public static class GetHonGame extends ResponseResult
    {
    	/**
    	 * Filled from "honid" as text by both id 56 and id 57.
    	 */
    	public String HonId;
    	public int ChangePer;
    }
    
    public static class RegisterDirect extends ResponseResult
    {
    	/**
    	 * The parsing case for id 59 reads the plural key "points" into Point and "msg" into Msg.
    	 */
    	public int Point;
    	public String Msg;
    }

	public static class ClickUserResult extends ResponseResult
	{
		/**
		 * The parsing case for id 66 reads "user_id" into this field and "click_cnt" into
		 * clickCnt, and both keys are required.
		 */
		public int userID;
		public int clickCnt;
	}

	public static class TopicsCategoryList extends ResponseResult
	{
		/**
		 * The parsing case for id 65 builds this list from "category_list" entries that each hold
		 * "fd_id" and "fd_name".
		 */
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
    	/**
    	 * The parsing case for id 62 reads "uid" here and "r_url" and "r_id" below. RoomId stays
    	 * text, unlike the integer room ids in UserInfo.
    	 */
    	public int Ai_UID;
    	public String RoomUrl;
    	public String RoomId;
    }
    
    public static class GetHonGameChange extends ResponseResult
    {
    	/**
    	 * Filled from the plural key "points" by the parsing case for id 58.
    	 */
    	public int Point;
    }

	public static class TopicNoticeResult extends ResponseResult
	{
		/**
		 * Uses a different element type from GetNoticeResult's GongjiInfo, although both lists
		 * come from a key named "notices".
		 */
		public ArrayList<TopicNoticeInfo> Notices;
	}
	
	public static class GetTopicBannerResult extends ResponseResult
	{
		/**
		 * The parsing case for id 95 reads title, content, image and link for each banner. This
		 * type is separate from GetBannerResult, which id 67 produces.
		 */
		public ArrayList<TopicBannerInfo> Banners;
	}

	public static class GetRefundListResult extends ResponseResult
	{
		/**
		 * Built by the parsing case for id 87 from "refund_list". It is empty, not null, when that
		 * key is absent.
		 */
		public ArrayList<refundInfo> Refunds;
	}

	public static class GetRankCountResult extends ResponseResult
	{
		/**
		 * Filled from "count" by the parsing case for id 84, the reply to getRankCount.
		 */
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
		/**
		 * Filled from "status" by the parsing case for id 69, the reply to setLike.
		 */
		public int status;
	}

	public static class LikeNotiStatusResult extends ResponseResult {
		/**
		 * Filled from "status" by the parsing case for id 75. The request that changes this
		 * setting (id 74) returns no result object.
		 */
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
		/**
		 * The parsing case for id 99 reads both status integers before the dates. A missing status
		 * key therefore fails the whole reply before any date is tried.
		 */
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
		/**
		 * The parsing case for id 105 fills every field of this class from a key of the same name,
		 * and none of them is optional.
		 */
		public int version_code;
		public String version_name;
		public int background_show;
		public String market_url;
		public String toast;
		public long time;
	}

	public static class MessageBreakWordResult extends ResponseResult
	{
		/**
		 * Holds plain strings taken from each entry's "fd_keyword". The order is the order of the
		 * server's array.
		 */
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
		// The object is returned only if its case finishes. A JSONException anywhere in a case
		// leaves the method before the return, so the caller never sees a partly filled result.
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
				// The user id comes from the key "id" here, while ranking and zzalbe entries use
				// "user_id".
				login_msg.UserId = p_jsonResponse.getInt("id");
				login_msg.Points = p_jsonResponse.getInt("points");
				login_msg.Cash = p_jsonResponse.getInt("cash");
				login_msg.Jewel = p_jsonResponse.getInt("jewel");
				login_msg.ExitAd = p_jsonResponse.getInt("exit_ad");
				login_msg.ZzalAdInterval = p_jsonResponse.getInt("zzal_ad_interval");
				login_msg.ZzalAdInterval2 = p_jsonResponse.getInt("zzal_ad_interval2");
				login_msg.BannerAd = p_jsonResponse.getInt("banner_ad");
				
				login_msg.CaulyBanerCount = p_jsonResponse.getInt("cauly_interval");

				// likeAlarmDiff is read from the key "login_diff", not from a key matching the
				// field name.
				login_msg.likeAlarmDiff = p_jsonResponse.getInt("login_diff");
			}
			break;
			// Ids 4 and 120 share this parsing and produce the same field set.
			case 4:
			case 120:
			{
				GetUserInfoResult get_userinfo_msg = new GetUserInfoResult();
				result = get_userinfo_msg;
				// A fresh UserInfo is created for every reply. Fields this case does not read keep
				// whatever defaults UserInfo itself declares.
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
				// Here the status goes onto UserInfo.UserStatus. The device-id case 401 keeps its
				// status on the result object instead.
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
				// roomid is read as an integer here, while the cases for ids 52 and 54 read a key
				// of the same name with getString.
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
				// Email is required for ids 4 and 120. A reply without it fails the whole parse,
				// even when every other key is present.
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
				// Case 5 reads only "points" and "nickname". The nickname returned is the server's
				// value, not the one the request sent.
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
				// SignupResult shares the ad-related keys with LoginResult but has no status,
				// cash, jewel or status time.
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
				// file_url is required. A reply with result_code 0 but no file_url still reaches
				// the listener as the parse-error failure.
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
						// Both keys are required for each element. One bad element fails the whole
						// list instead of skipping that entry, and the same holds in every list
						// case.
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
						// The room's user count comes from the key "number".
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
						// Room users are identified by the key "id", like case 141 and unlike the
						// ranking lists' "user_id".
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
						// The topic's own id comes from "id", while the author's id in the same
						// object comes from "userid".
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
						// A bad status_date affects only UserStatusDate. It is independent of the
						// regtime and servertime pair above.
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
				// The new zzalbe's id is read from "id", while list entries in cases 21 and 90 use
				// "zzalbe_id".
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
						// The author's status comes from "user_status" here, not from "status" as
						// in the ranking cases.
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
				// Both keys are required: the content text and the recommend_status integer.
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
				// Recommends takes the integer from "recommends", the only key this case reads.
				recommend_msg.Recommends = p_jsonResponse.getInt("recommends");
			}
			break;
			case 70:
			{
				// Unlike most cases, result is assigned only after the list is filled. The outcome
				// is the same, because a thrown JSONException skips the return either way.
				GetLikesResult get_ikes_msg = new GetLikesResult();
				get_ikes_msg.Likes = new ArrayList<LikeInfo>();
				if (p_jsonResponse.has("likes")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("likes");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						LikeInfo likeInfo = new LikeInfo();
						// The like's own id comes from "id" and the liking user's id from "userid"
						// in the same object.
						likeInfo.LikeId = jsonData.getInt("id");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							// like_date fills RegTime. A bad format falls back to the current
							// time, but a missing key throws.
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
						// Ranks is read in this case only. Every other UserInfo built in this
						// method leaves it at its default.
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
						// In the ranking cases, UserStatus comes from "status" and the date from
						// "status_date".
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
				// Case 117 is the only transfer case that reads jewel, and all three keys are
				// required here.
				transfer_cash_msg.Jewel = p_jsonResponse.getInt("jewel");
				transfer_cash_msg.Cash = p_jsonResponse.getInt("cash");
				transfer_cash_msg.Point = p_jsonResponse.getInt("point");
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
						// The month loop reuses the variable name userInfoWeek, but each pass
						// still creates a new object and adds it to MonthUsers.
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
				// Case 141 reads the same keys as case 14, plus photo_url and country, into
				// GetUsersResult.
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
						
						// Only fd_video_noti is read, so NotifyMessage on these entries keeps
						// UserInfo's default.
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
				// As in cases 68 and 113, result is assigned only after the list is complete.
				GetTopicBannerResult get_banners_msg = new GetTopicBannerResult();
				get_banners_msg.Banners = new ArrayList<>();
				if (p_jsonResponse.has("banners")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("banners");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						TopicBannerInfo info = new TopicBannerInfo();
						info.title = jsonObject.getString("title");
						info.content = jsonObject.getString("content");
						// The image URL comes from "image" and the link from "link", unlike the
						// "imageUrl" and "LinkUrl" keys of case 67.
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
						// Every notice key carries the fd_ prefix: id, title, content, photo, type
						// and reg_date.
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
						// Events carry two image URLs, read from "fd_photo" and "fd_photo_detail",
						// and both are required.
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
				// The key is "QA" in capitals, and JSONObject keys are case-sensitive, so "qa"
				// would not match and the list would stay empty.
				if (p_jsonResponse.has("QA")) {
					JSONArray jsonArray = p_jsonResponse.getJSONArray("QA");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = (JSONObject) jsonArray.get(i);
						QADataInfo answerInfo = new QADataInfo();
						answerInfo.question = jsonData.getString("fd_question");
						answerInfo.answer = jsonData.getString("fd_answer");
						// kind and status come from "fd_kind_no" and "fd_status" as integers.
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
					// Each refund row's user id comes from "fd_user_id".
					info.user_id = jsonData.getInt("fd_user_id");

					// Each refund date has its own try, so a bad request date does not replace the
					// pay date.
					try {
						info.request_date = sdf.parse(jsonData.getString("fd_request_date"));
					} catch (ParseException e) {
						info.request_date = new Date();
					}
					try {
						// fd_pay_date fills input_date, and fd_real_money below fills input_money.
						// The request-side values come from fd_request_date and fd_payment.
						info.input_date = sdf.parse(jsonData.getString("fd_pay_date"));
					} catch (ParseException e) {
						info.input_date = new Date();
					}
					info.bank_name = jsonData.getString("fd_bank");
					// The account text comes from "fd_credit_number" and the bank from "fd_bank".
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
		// Ids sent by this class that arrive here with result still null include 2, 7, 8, 9, 25,
		// 93, 119 and 124.
		return result;
	}

	/**
	 * Sends id 1 with a progress dialog, and success gives LoginResult. Device id, Android id and
	 * ver go into the path unencoded. The token is replaced when empty but is not URL-encoded
	 * here, unlike in signup. A null token throws inside the try; the exception is logged, and
	 * p_email then goes out unencoded.
	 */
	public void login(final Context p_context, String p_strDeviceId, String p_strAndroidId, String p_strGcmToken, float p_fLatitude, float p_fLongitude, String ver, int p_app_type, String p_email, final OnResponseListener p_listener)
	{
		try
		{
			// An empty token would leave an empty segment ("//"), so the text "none" is sent
			// instead.
			if(p_strGcmToken.isEmpty())
				p_strGcmToken = "none";

			// Spaces become %20 rather than "+" because the value goes into a path segment. "@"
			// becomes %40.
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
	
	/**
	 * Id 2 has no parsing case, so a successful logout calls onSuccess with null. No dialog is
	 * shown, but p_context is still needed for failure messages.
	 */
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
		// Id 106 has no parsing case either, so success delivers null to the listener.
		doRequest(false, p_context, 106, strRequestParams, p_listener);
	}


	/**
	 * Sends id 3 with a progress dialog, and success gives SignupResult. Device id, Android id and
	 * ver go unencoded, and the other strings are encoded in the try below. A null string among
	 * them throws inside the try and leaves later values unencoded. p_strPhoto must be non-null,
	 * since its isEmpty check sits outside the try.
	 */
	public void signup(final Context p_context, String p_strDeviceId, String p_strAndroidId, String p_strGcmToken, String p_strPhoneNumber, String p_strNickName,
			int p_nSex, int p_nAge, String p_strMotto, long p_nVideoChatCharge, float p_fLatitude, float p_fLongitude,
			String p_nReferrerId, String p_strReferrerPath, String ver, String p_strPhoto, int p_nCountry, int p_video_noti, int p_app_type, String p_phone_info, String p_email,
			final OnResponseListener p_listener)
	{
		
		try
		{
			// Uses the same "none" substitution as login, so the token segment is never empty.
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
			
			// A phone number "+12 34" becomes "+12+34" after encoding, then "%2B12%2034" after the
			// replace.
			p_strPhoneNumber = URLEncoder.encode(p_strPhoneNumber, "utf-8").replace("+", "%20");
			
			p_strNickName = URLEncoder.encode(p_strNickName, "utf-8").replace("+", "%20");

			p_strMotto = URLEncoder.encode(p_strMotto, "utf-8").replace("+", "%20");
			
			p_strReferrerPath = URLEncoder.encode(p_strReferrerPath, "utf-8").replace("+", "%20");
			
			// p_nReferrerId is a String despite its prefix, and it is encoded like the other text
			// values.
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
	
	/**
	 * Sends id 4 without a dialog. Success gives GetUserInfoResult whose UserInfo includes jewel,
	 * os_type and email.
	 */
	public void getUserInfo(final Context p_context, int p_nUserId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d", p_nUserId);
		doRequest(false, p_context, 4, strRequestParams, p_listener);
	}


	/**
	 * Sends id 111 without a dialog. The nickname is the only segment, so an empty nickname
	 * produces a URL that ends at the function path with no slash.
	 */
	public void getUserInfofromNickname(final Context p_context, String p_Nickname, final OnResponseListener p_listener)
	{
		// If encoding throws, the nickname stays empty and the request goes out with an empty
		// segment.
		String Nickname = "";
		try{

			Nickname = URLEncoder.encode(p_Nickname, "utf-8").replace("+", "%20");

			// "ab.." encodes to the same text, since "." is left alone. It is then sent as "ab.. "
			// with a raw trailing space.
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


	/**
	 * Sends id 401, and success gives GetUserInfoWithDeviceIdResult. Both ids go into the path
	 * unencoded, so they must not contain "/".
	 */
	public void getUserInfoWithDeviceId(final Context p_context, String p_strDeviceId, String p_strAndroidId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%s/%s", p_strDeviceId, p_strAndroidId);
		doRequest(false, p_context, 401, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 5 with a dialog, and success gives SetUserInfoResult. The nine segments are id,
	 * nickname, sex, age, motto, video charge, photo, country and the video-notify flag.
	 * NotifyMessage is not sent.
	 */
	public void setUserInfo(final Context p_context, UserInfo p_userInfo, final OnResponseListener p_listener)
	{
		String p_strNickName = "";
		String p_strMotto = "";
		
		try
		{
			// A null NickName throws inside the try. Nickname and motto then both stay "", and the
			// request goes out with empty segments in their places.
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
	
	/**
	 * Sends id 7, which has no parsing case, so success gives null. %f follows the default locale,
	 * so in a locale with a decimal comma 37.5 becomes "37,500000".
	 */
	public void setUserLocation(final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f", p_nUserId, p_fLatitude, p_fLongitude);
		doRequest(false, p_context, 7, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 8 with two integer segments. It has no parsing case, so onSuccess receives null.
	 */
	public void setBusy(final Context p_context, int p_nUserId, int p_nBusy, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d", p_nUserId, p_nBusy);
		doRequest(false, p_context, 8, strRequestParams, p_listener);
	}

	/**
	 * Sends the own id, the peer id and the busy value as three integer segments under id 101.
	 * Success passes null.
	 */
	public void setBusyTwo(final Context p_context, int p_nUserId, int p_nPeerUserId, int p_nBusy, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d/%d", p_nUserId, p_nPeerUserId, p_nBusy);
		doRequest(false, p_context, 101, strRequestParams, p_listener);
	}

	/**
	 * Shares its name with the id constant it sends. Java keeps method and field names in separate
	 * namespaces, so both can exist. Success passes null.
	 */
	public void f_checkTwoBusyStatus(final Context p_context, int p_nUserId, int p_nPeerUserId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d", p_nUserId, p_nPeerUserId);
		doRequest(false, p_context, f_checkTwoBusyStatus, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 9 with a progress dialog. Success passes null, because that id has no parsing case.
	 */
	public void enterRoom(final Context p_context, int p_nUserId, int p_nRoomId, final OnResponseListener p_listener)
	{
		
		String strRequestParams = String.format("%d/%d", p_nUserId, p_nRoomId);
		doRequest(true, p_context, 9, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 10 without a dialog. Success passes null.
	 */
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
			// Putting a File throws FileNotFoundException when the path does not exist. That check
			// happens before any dialog is shown or request is made.
			params.put("file", new File(p_strFilePath));
		} catch (FileNotFoundException e) {
			return false;
		}
		
		// The dialog is shown before posting and dismissed in both callbacks. p_context must be
		// able to show a dialog.
		final ProgressDialog w_dlgProgress = ProgressDialog.show(p_context, null, p_context.getString(R.string.msg_file_uploading));
		
		// A local client, not m_httpClient, so this upload neither cancels nor can be cancelled by
		// requests from the helpers. No timeout is set on it, so the library's default applies.
		AsyncHttpClient client = new AsyncHttpClient();
		// Uses the library's plain JsonHttpResponseHandler rather than
		// AlwaysAsyncJsonHttpResponseHandler, so the library's own choice of callback mode
		// applies.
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
		    				// The id passed to parseResponse follows the same sign test as the
		    				// URL. Both branches land in the shared upload case and produce
		    				// UploadFileResult.
		    				responseResult = Net.this.parseResponse(83, p_jsonResponse);
		    			}else{
		    				responseResult = Net.this.parseResponse(11, p_jsonResponse);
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
		
		// True only means the post was queued. The upload may still fail later and report through
		// onFailure.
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

		// Logs the complete upload URL, user id included, at error level.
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
							responseResult = Net.this.parseResponse(83, p_jsonResponse);
						}else{
							responseResult = Net.this.parseResponse(11, p_jsonResponse);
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
				// Without a dialog, this try guards only the string lookup and the listener call.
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
	
	/**
	 * Sends id 12 with empty parameters, so the URL ends at "api/getAreas" with no slash. Success
	 * gives GetAreasResult.
	 */
	public void getAreas(final Context p_context, final OnResponseListener p_listener)
	{
		String strRequestParams = "";
		doRequest(false, p_context, 12, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 13 with a dialog. The area id is the only segment, and success gives
	 * GetRoomsResult.
	 */
	public void getRooms(final Context p_context, int p_nAreaId, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d", p_nAreaId);
		doRequest(true, p_context, 13, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 14. The caller decides whether a dialog is shown. The segment order is user id,
	 * latitude, longitude, room id and type, and success gives GetRoomUsersResult.
	 */
	public void getRoomUsers(boolean p_bShowProgress, final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nRoomId, int p_nType, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f/%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nRoomId, p_nType);
		doRequest(p_bShowProgress, p_context, 14, strRequestParams, p_listener);
	}

	/**
	 * Sends id 141 through doPostRequest, with user id and coordinates in the path. Success gives
	 * GetUsersResult.
	 */
	public void getUsers(boolean p_bShowProgress, final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, String p_strIds, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f", p_nUserId, p_fLatitude, p_fLongitude);
		RequestParams params = new RequestParams();
		// The ids travel in the POST body rather than the path, so their length and characters do
		// not disturb the segments.
		params.put("ids", p_strIds);
		doPostRequest(p_bShowProgress, p_context, 141, strRequestParams, params, p_listener);
	}
	
	/**
	 * Sends id 15 with a dialog, and success gives CreateTopicResult. The segment order is user
	 * id, text, encoded image, type and category id.
	 */
	public void createTopic(final Context p_context, int p_nUserId, String p_strText, String p_strImageUrl, int p_nType, int category_id, final OnResponseListener p_listener)
	{
		// p_strImageUrl must not be null. It goes through the same Base64, trim and URL-encode
		// steps as the signup photo.
		String strBase64ProfileImage = Base64.encodeToString(p_strImageUrl.getBytes(), Base64.DEFAULT);
		strBase64ProfileImage = strBase64ProfileImage.substring(0, strBase64ProfileImage.length() - 1 );
		try
		{
			strBase64ProfileImage = java.net.URLEncoder.encode(strBase64ProfileImage, "utf-8");

			// The text goes into the path, so any "/" in it becomes %2F and cannot split the
			// segments.
			p_strText = URLEncoder.encode(p_strText, "utf-8").replace("+", "%20");
			
			if(p_strText.endsWith(".."))
			{
				p_strText += " ";
			}
		}catch(UnsupportedEncodingException e){}
		
		String strRequestParams = String.format("%d/%s/%s/%d/%d", p_nUserId, p_strText, strBase64ProfileImage, p_nType, category_id);
		doRequest(true, p_context, 15, strRequestParams, p_listener);
	}

	/**
	 * Sends id 67 with a dialog, using type, sex and app type as segments. Success gives
	 * GetBannerResult.
	 */
	public void getBannerList(final Context p_context, int type, int sex, int app_type, final OnResponseListener p_listener)
	{

		
		String strRequestParams = String.format("%d/%d/%d", type, sex, app_type);
		doRequest(true, p_context, 67, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 16 with a dialog and eight segments in this order. Start and count are passed
	 * through as given, and success gives GetTopicsResult.
	 */
	public void getTopics(final Context p_context, int p_nType, int p_nUserID, float p_fLatitude, float p_fLongitude, 
			int p_nDistance, int p_nStart, int p_nCount, int p_nCategoryID, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%d/%f/%f/%d/%d/%d/%d", p_nType, p_nUserID, p_fLatitude, p_fLongitude,
		p_nDistance, p_nStart, p_nCount, p_nCategoryID);
		doRequest(true, p_context, 16, strRequestParams, p_listener);
	}
	
	/**
	 * Sends id 17 with a dialog, and success gives GetNearUsersResult.
	 */
	public void getNearUsers(final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, final OnResponseListener p_listener)
	{
		String strRequestParams = String.format("%d/%f/%f/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType);
		doRequest(true, p_context, 17, strRequestParams, p_listener);
	}

	/**
	 * Sends id 171, the same request as getNearUsers with start and count added. It produces the
	 * same GetNearUsersResult.
	 */
	public void getNearUsersPage(final Context p_context, int p_nUserId, float p_fLatitude, float p_fLongitude, int p_nType, int p_nStart, int p_nCount,  final OnResponseListener p_listener)
	{

		String strRequestParams = String.format("%d/%f/%f/%d/%d/%d", p_nUserId, p_fLatitude, p_fLongitude, p_nType, p_nStart, p_nCount);
		doRequest(true, p_context, 171, strRequestParams, p_listener);
	}
	
	
	/**
	 * Sends id 18 with empty parameters, and success gives GetMottosResult.
	 */
	public void getMottos(final Context p_context, final OnResponseListener p_listener)
	{
		String strRequestParams = "";
		doRequest(false, p_context, 18, strRequestParams, p_listener);
	}

	/**
	 * Builds the URL itself instead of using a helper, so it neither cancels nor is cancelled by
	 * requests on m_httpClient. The path order is user id, peer id, type and then report type,
	 * while the content goes in the body.
	 */
	public void report(final Context p_context, int p_nUserId, int p_nPeerUserId, String p_strContent, int p_nType, int p_nReportType,  final OnResponseListener p_responseListener)
	{
		String strURL = URL_SERVER + m_mapFuncInfo.get(19);
		strURL += "/" + String.format("%d/%d/%d/%d", p_nUserId, p_nPeerUserId, p_nType,p_nReportType);

		RequestParams params = new RequestParams();
		// The content goes in the POST body, so it is not URL encoded here and may contain "/".
		params.put("content", p_strContent);
		
		// ProgressDialog.show with three arguments is not cancelable, so this dialog closes only
		// in the callbacks below.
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

	// 자즐베쓰기
	public void createZzalbe(Context p_context, final int p_nUserId,
			String p_strTitle, String p_strContent, String p_strImageUrl, int p_nCategory,
			OnResponseListener p_listener) {
		// Sends id 20 with a dialog, and success gives CreateZzalbeResult. p_strImageUrl must be
		// non-null, since getBytes is called outside any try.
		byte[] buf = p_strImageUrl.getBytes();
		// Flag 0 is Base64.DEFAULT, the same mode the other encoders in this class name
		// explicitly.
		String imageUrl = Base64.encodeToString(buf, 0);
		// Base64.DEFAULT appends a trailing newline, which is cut off here
		imageUrl = imageUrl.substring(0, imageUrl.length() - 1);

		try {
			// Base64's "+", "/" and "=" are escaped here, so the encoded image cannot split the
			// path.
			imageUrl = URLEncoder.encode(imageUrl, "utf-8");
			// Title and content get the space-to-%20 step below. The image skips it because Base64
			// text contains no spaces.
			p_strTitle = URLEncoder.encode(p_strTitle, "utf-8");
			p_strTitle = p_strTitle.replace("+", "%20");
			p_strContent = URLEncoder.encode(p_strContent, "utf-8");
			p_strContent = p_strContent.replace("+", "%20");
			if (p_strTitle.endsWith(".."))
				p_strTitle += " ";
			if (p_strContent.endsWith(".."))
				p_strContent += " ";
		} catch (UnsupportedEncodingException e) {
		}
		doRequest(true, p_context, 20,
				String.format("%d/%s/%s/%s/%d", p_nUserId, p_strTitle, p_strContent,
						imageUrl, p_nCategory), p_listener);
	}

	// 자즐베목록 얻기
	public void getZzalbes(Context p_context, int p_userid, int p_nCategory, float p_fLatitude, float p_fLongitude,
			int p_nStart, int p_nCount, OnResponseListener p_listener) {
		// Sends id 21 with a dialog. The segment order is user id, category, latitude, longitude,
		// start and count, and success gives GetZzalbesResult.
		doRequest(true, p_context, 21,
				String.format("%d/%d/%f/%f/%d/%d", p_userid, p_nCategory, p_fLatitude, p_fLongitude,
						p_nStart, p_nCount), p_listener);
	}

	// #### 자즐베세부정보 얻기
	public void getZzalbeContent(Context p_context, int p_nUserId,
			int p_nZzalbeId, OnResponseListener p_listener) {
		// Sends id 22 with a dialog. Success gives GetZzalbeContentResult with content and
		// recommend status.
		doRequest(true, p_context, 22,
				String.format("%d/%d", p_nUserId, p_nZzalbeId), p_listener);
	}

	// #### 자즐베해당 코멘트 얻기
	public void getZzalbeComments(Context p_context, int p_user_id,
			int p_nZzalbeId, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener) {
		// Sends id 23 with a dialog, and success gives GetZzalbeCommentsResult. The coordinates
		// are formatted with %f in the default locale.
		doRequest(true, p_context, 23,
				String.format("%d/%d/%f/%f", p_user_id, p_nZzalbeId, p_fLatitude, p_fLongitude),
				p_listener);
	}

	// 자즐베추천
	public void recommendZzalbe(Context p_context, int p_nUserId,
			int p_nZzalbeUserId, int p_nZzalbeId, OnResponseListener p_listener) {
		// Sends id 24 with the caller's id, p_nZzalbeUserId and the zzalbe id, in that order.
		// Success gives RecommendZzalbeResult.
		doRequest(true, p_context, 24,
				String.format("%d/%d/%d", p_nUserId, p_nZzalbeUserId, p_nZzalbeId),
				p_listener);
	}

	// 자즐베코멘트쓰기
	public void writeZzalbeComment(Context p_context, int p_nUserId,
			int p_nZzalbeId, String p_strComment, OnResponseListener p_listener) {
		try {
			p_strComment = URLEncoder.encode(p_strComment, "utf-8");
			p_strComment = p_strComment.replace("+", "%20");
			if (p_strComment.endsWith(".."))
				p_strComment += " ";
		} catch (UnsupportedEncodingException e) {
		}
		// Id 25 has no parsing case, so a written comment delivers null to onSuccess.
		doRequest(true, p_context, 25,
				String.format("%d/%d/%s", p_nUserId, p_nZzalbeId, p_strComment),
				p_listener);
	}

	// 한주랭킹
	public void getWeekRankingList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_nType, OnResponseListener p_listener) {
		// Sends id 27 with latitude, longitude and type. Success gives GetWeekRankingListResult.
		doRequest(true, p_context, 27,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_nType),
				p_listener);
	}

	// 하루랭킹
	public void getDayRankingList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_nType, OnResponseListener p_listener) {
		// Sends id 28 with latitude, longitude and type. Success gives GetDayRankingListResult.
		doRequest(true, p_context, 28,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_nType),
				p_listener);
	}

	public void getMonthRankingList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_nType, OnResponseListener p_listener) {
		// Sends id 79 with the same segments as the day and week requests. Success gives
		// GetMonthRankingListResult.
		doRequest(true, p_context, 79,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_nType),
				p_listener);
	}
	
	public void getTopRankList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_type, OnResponseListener p_listener)
	{
		// Sends id 80 without a dialog. Success gives GetTopRankingListResult with day, week and
		// month lists.
		doRequest(false, p_context, 80,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_type),
				p_listener);
	}

	public void getLiveNotices(Context p_context, int p_nAppType, int p_sex,
			OnResponseListener p_listener) {
		// Sends id 103 with a dialog. Success gives GetNoticeResult, parsed like ids 68 and 97.
		doRequest(
				true,
				p_context,
				103,
				String.format("%d/%d", p_nAppType, p_sex),
				p_listener);
	}

	public void getNoticeAll(Context p_context, int p_nAppType, int p_sex,
			boolean showLoading,
			OnResponseListener p_listener) {
		// Sends id 97, and the caller chooses whether a dialog shows. Success gives
		// GetNoticeResult.
		doRequest(
				showLoading,
				p_context,
				97,
				String.format("%d/%d", p_nAppType, p_sex),
				p_listener);
	}

	public void getEventList(Context p_context, int p_nAppType,
			boolean showLoading, OnResponseListener p_listener) {
		// Sends id 91 with the app type as the only segment. Success gives GetEventResult.
		doRequest(
				showLoading,
				p_context,
				91,
				String.format("%d", p_nAppType),
				p_listener);
	}

	public void getUserCash(Context p_context, final int p_nUserId,
			OnResponseListener p_listener) {
		// Sends id 30 with a dialog, and success gives GetUserCashResult.
		doRequest(true, p_context, 30,
				String.format("%d", p_nUserId), p_listener);
	}

	// #### Push 메세지 보내기
	public void sendPushMessage(Context p_context, final int p_nPeerUserId,
			final int p_nType, String p_strMessage, OnResponseListener p_listener) {
		// Sends id 31, which has no parsing case. A null message is caught by the broad catch,
		// stays null, and is written by %s as "null".
		try {
			p_strMessage = URLEncoder.encode(p_strMessage, "utf-8");
			p_strMessage = p_strMessage.replace("+", "%20");
		} catch (Exception err) {
			err.printStackTrace();
		}
		doRequest(false, p_context, 31,
				String.format("%d/%d/%s", p_nPeerUserId, p_nType, p_strMessage),
				p_listener);
	}

	// ####설치시 레퍼러정보 보내면서 레퍼러로부터 포인트 적립하기
	public void appInstalledWithReferrer(Context p_context,
			int p_nReferrerUserId, OnResponseListener p_listener) {
		// String.valueOf of an int gives the same text %d would, for example "15". Success gives
		// AppInstalledWithReferrerResult.
		doRequest(false, p_context, 32,
				String.valueOf(p_nReferrerUserId), p_listener);
	}

	// #### 화상대화 끝나고 정보 전송하기
	public void videoChatFinished(Context p_context, String p_time,
			int p_nRequesterUserId, int p_nReceiverUserId,
			int p_nTimeInSeconds, OnResponseListener p_listener) {
		// p_time goes unencoded into the first segment, so it must not contain "/". Success gives
		// VideoChatFinishedResult with the requester fields.
		doRequest(
				true,
				p_context,
				33,
				String.format("%s/%d/%d/%d", p_time, p_nRequesterUserId,
						p_nReceiverUserId, p_nTimeInSeconds), p_listener);
	}

	// #### 회원들과의 1:1 화상대화요금 얻기
	public void getVideoChatBaseCharge(Context p_context,
			OnResponseListener p_listener) {
		// Null parameters make the URL end at the function path. Success gives
		// GetVideoChatBaseChargeResult.
		doRequest(true, p_context, 34, null,
				p_listener);
	}

	// #### 포인트를 지불하는 채팅메시지 보내기
	public void sentMessageWithPoints(Context p_context,
			final int p_nSenderUserId, final int p_nReceiverUserId, String p_msg,
			OnResponseListener p_listener) {
		Util.getTimeExpressionFull_2(new Date());
		try {
			p_msg = URLEncoder.encode(p_msg, "utf-8");
			p_msg = p_msg.replace("+", "%20");
			if (p_msg.endsWith(".."))
				p_msg += " ";
		} catch (UnsupportedEncodingException e) {
		}

		// The segment order is sender, message, receiver, with the message between the two ids.
		// Success gives SentMessageWithPointsResult.
		doRequest(true, p_context, 35,
				String.format("%d/%s/%d", p_nSenderUserId, p_msg, p_nReceiverUserId),
				p_listener);
	}

	// #### 채팅메시지 안보내기 체크
	public void isBlocked(Context p_context, final int p_nBlockedUserId,
			OnResponseListener p_listener) {
		// Sends id 36, which has no parsing case, so success passes null.
		doRequest(true, p_context, 36,
				String.format("%d", p_nBlockedUserId), p_listener);
	}

	// ####친구관계 등록하기
	public void addedFriend(Context p_context, final int p_nFriendshipRequesterUserId,
			final int p_nFriendshipReceiverUserId, OnResponseListener p_listener) {
		// Sends id 37 with requester and receiver ids. Success passes null.
		doRequest(true, p_context, 37,
				String.format("%d/%d", p_nFriendshipRequesterUserId,
						p_nFriendshipReceiverUserId), p_listener);

	}

	// #### 화상대화초청을 수락한것을 보낸 사람에게 알리기
	public void chatRequestAccepted(Context p_context, final int p_nChatRequesterUserId,
			OnResponseListener p_listener) {
		// Sends id 38 without a dialog, and success passes null.
		doRequest(false, p_context, 38,
				String.format("%d", p_nChatRequesterUserId), p_listener);

	}

	// #### 화상대화초청를 받은것을 통보하기
	public void chatRequestReceived(Context p_context, final int p_nReceiverUserId,
			OnResponseListener p_listener) {
		// Sends id 39 without a dialog, and success passes null.
		doRequest(false, p_context, 39,
				String.format("%d", p_nReceiverUserId), p_listener);

	}

	// ### 출첵하기
	public void checkIn(Context p_context, final int p_nCheckInUserId,
			OnResponseListener p_listener) {
		// Sends id 40 with a dialog, and success gives CheckInResult.
		doRequest(true, p_context, 40,
				String.format("%d", p_nCheckInUserId), p_listener);

	}

	// ### 출첵포인트요금 얻기
	public void getCheckInPointConst(Context p_context,
			OnResponseListener p_listener) {
		// Null parameters make the URL end at the function path. Success gives
		// GetCheckInPointConstResult.
		doRequest(true, p_context, 41, null,
				p_listener);
	}

	// #### 결제처리하기
	public void boughtPoint(Context p_context, final int p_nBuyerUserId,
			String p_strPurchaseData, String p_strDataSignature,
			OnResponseListener p_listener) {
		try {
			p_strPurchaseData = URLEncoder.encode(p_strPurchaseData, "utf-8");
			p_strPurchaseData = p_strPurchaseData.replace("+", "%20");
			p_strDataSignature = URLEncoder.encode(p_strDataSignature, "utf-8");
			p_strDataSignature = p_strDataSignature.replace("+", "%20");
		} catch (Exception err) {
			err.printStackTrace();
		}
		String strReqParams = String.format("%d", p_nBuyerUserId);
		RequestParams params = new RequestParams();
		params.put("PurchaseData", p_strPurchaseData);
		params.put("DataSignature", p_strDataSignature);

		// Goes through doPostRequest2, so the user cannot dismiss the dialog. Only the buyer id is
		// in the path.
		doPostRequest2(true, p_context, 42, strReqParams,
				params, p_listener);
	}

	// #### 송금하기
	public void transferCash(Context p_context, final int p_nUserId,
			int p_nTransferItemId, OnResponseListener p_listener) {
		// Sends id 43, and success gives TransferCashResult with Point and Cash set and Jewel left
		// at 0.
		doRequest(true, p_context, 43,
				String.format("%d/%d", p_nUserId, p_nTransferItemId), p_listener);

	}

	// #### 프로필 정보 얻기
	public void getProfileInfo(Context p_context, int p_nUserId, OnResponseListener p_listener) {
		// Sends id 44 with a dialog, and success gives GetProfileInfoResult.
		doRequest(true, p_context, 44,
				String.format("%d", p_nUserId), p_listener);

	}

	// #### 토픽 지우기
	public void deleteTopic(Context p_context, final int p_nUserId,
			int p_nTopicId, OnResponseListener p_listener) {
		// Sends id 45 without a dialog, and success passes null.
		doRequest(false, p_context, 45,
				String.format("%d/%d", p_nUserId, p_nTopicId), p_listener);

	}

	// #### 자즐베 지우기
	public void deleteZzalbe(Context p_context, final int p_nUserId,
			final int p_nZzalbeId, OnResponseListener p_listener) {
		// Sends id 46 without a dialog, and success passes null.
		doRequest(false, p_context, 46,
				String.format("%d/%d", p_nUserId, p_nZzalbeId), p_listener);

	}

	// #### 환급신청하기
	public void requestRefund(Context p_context, final int p_nUserId,
			String p_strName, String p_strResidentNumber, String p_strPhoneNumber,
			String p_strAddress, String p_strCompany, String p_strBank,
			String p_strAccount, int p_nPayment, int p_nRealMoney, int p_nAsset, int p_app_type,
			OnResponseListener p_listener) {
		// Only name, address and company are encoded. Resident number, phone, bank and account go
		// in as given, so they must not contain "/".
		try {
			p_strName = URLEncoder.encode(p_strName, "utf-8");
			p_strName = p_strName.replace("+", "%20");
			p_strAddress = URLEncoder.encode(p_strAddress, "utf-8");
			p_strAddress = p_strAddress.replace("+", "%20");
			p_strCompany = URLEncoder.encode(p_strCompany, "utf-8");
			p_strCompany = p_strCompany.replace("+", "%20");
			if (p_strName.endsWith(".."))
				p_strName += " ";
			if (p_strAddress.endsWith(".."))
				p_strAddress += " ";
			if (p_strCompany.endsWith(".."))
				p_strCompany += " ";
		} catch (UnsupportedEncodingException e) {
		}
		// Id 47 has no parsing case. Twelve segments are sent, and success passes null.
		doRequest(true,
				p_context,
				47,
				String.format("%d/%s/%s/%s/%s/%s/%s/%s/%d/%d/%d/%d", p_nUserId, p_strName,
						p_strResidentNumber, p_strPhoneNumber, p_strAddress,
						p_strCompany, p_strBank, p_strAccount, p_nPayment,
						p_nRealMoney, p_nAsset, p_app_type), p_listener);

	}

	// #### 채팅메시지 요금 얻기
	public void getMessageCharge(Context p_context,
			OnResponseListener p_listener) {
		// Null parameters, and success gives GetMessageChargeResult.
		doRequest(true, p_context, 48, null,
				p_listener);

	}

	// #### 코멘트 지우기
	public void deleteZzalbeComment(Context p_context, final int p_nUserId,
			int p_nZzalbeId, int p_nCommentId, OnResponseListener p_listener) {
		// Sends id 49 with user, zzalbe and comment ids. Success passes null.
		doRequest(false, p_context, 49,
				String.format("%d/%d/%d", p_nUserId, p_nZzalbeId, p_nCommentId),
				p_listener);

	}

	// #### 레퍼러에게 지급되는 포인트 얻기
	public void getReferrerPointConst(Context p_context,
			OnResponseListener p_listener) {
		// Null parameters, and success gives GetReferrerPointConstResult.
		doRequest(true, p_context, 50, null,
				p_listener);

	}

	// #### 인앱 광고 얻기
	public void getInAppAdvertisement(Context p_context,
			OnResponseListener p_listener) {
		// Null parameters and no dialog. Success gives GetInAppAdvertisementResult.
		doRequest(false, p_context, 51, null,
				p_listener);

	}

	// #### 비데오채트에 들어갈때
	public void getVideoLog(Context p_context, String p_time, String p_toUser,
			String p_fromUser, OnResponseListener p_listener) {
		// Sends id 52. All three strings go unencoded, and success gives GetSignalUrl.
		doRequest(true, p_context, 52,
				String.format("%s/%s/%s", p_time, p_toUser, p_fromUser), p_listener);

	}

	// #### 비데오채트가 끝났을때
	public void getVideoEndLog(Context p_context, String p_time, String p_toUser,
			String p_fromUser, int p_sec, OnResponseListener p_listener) {
		// Sends id 53, and success gives VideoChatFinishedResult with both sides' point and cash.
		doRequest(true, p_context, 53, String.format(
				"%s/%s/%s/%d", p_time, p_toUser, p_fromUser, p_sec), p_listener);

	}

	// #### 피요청자의 비데오채트가 끝났을때
	public void getReceiverVideoEndLog(Context p_context, String p_time,
			String p_toUser, String p_fromUser, int p_sec, OnResponseListener p_listener) {
		// Sends id 96 with the same segments as getVideoEndLog and the same parsing case.
		doRequest(true, p_context, 96,
				String.format("%s/%s/%s/%d", p_time, p_toUser, p_fromUser, p_sec), p_listener);

	}

	// #### 수신자 비디오콜 포인트 얻기
	public void getVideoPoint(Context p_context, final int p_toUser,
			final int p_fromUser, OnResponseListener p_listener) {
		// Sends id 54 with two integer ids, and success gives GetNowPoint.
		doRequest(true, p_context, 54,
				String.format("%d/%d", p_toUser, p_fromUser), p_listener);

	}

	// #### 소켓 IP.PORT 주소 주세요.
	public void getIpPort(Context p_context, OnResponseListener p_listener) {
		// Null parameters and no dialog. Success gives GetIpProt.
		doRequest(false, p_context, 55, null, p_listener);

	}
	
	// #### 그림혼 가입 여부 정보 가져오기
	public void isGamehon(Context p_context, final int p_userId, 
			String p_phone, OnResponseListener p_listener) {
		// Sends id 56. The phone value goes unencoded, and success gives GetHonGame.
		doRequest(false, p_context, 56,
				String.format("%d/%s", p_userId, p_phone), p_listener);

	}
	
	// #### 그림혼 가입
	public void setGamehon(Context p_context, final int p_userId,
			String p_phone, String p_device, String p_honId, 
			String p_honPw, OnResponseListener p_listener) {
		// Sends id 57 with five segments, all strings unencoded. Success gives GetHonGame, read
		// like id 56.
		doRequest(false, p_context, 57,
				String.format("%d/%s/%s/%s/%s", p_userId, p_phone, p_device, p_honId, p_honPw), p_listener);

	}
	
	// #### 그림혼 전환
	public void setGamehonChange(Context p_context, final int p_userId,
			String p_phone, int p_ChangePoint, OnResponseListener p_listener) {
		// Sends id 58, and success gives GetHonGameChange.
		doRequest(false, p_context, 58,
				String.format("%d/%s/%d", p_userId, p_phone, p_ChangePoint), p_listener);

	}
	
	// #### 직접적인 송금신청
	public void registerDirect(Context p_context, final int p_userId,
			String p_strName, String p_strPhone, String p_strMoney, OnResponseListener p_listener) {
		// Only the user id is in the path. Name, phone and money go in the body unencoded, and
		// success gives RegisterDirect.
		String strReqParams = String.format("%d", p_userId);
		RequestParams params = new RequestParams();
		params.put("name", p_strName);
		params.put("phone", p_strPhone);
		params.put("money", p_strMoney);
		doPostRequest(true, p_context, 59,
				strReqParams,
				params, p_listener);

	}
	
	public void getPointList(Context p_context, final int p_userId,
			final int p_sort, final int start, final int count, OnResponseListener p_listener) {
		// Sends id 60, and success gives GetLogListResult built from point_list.
		doRequest(false, p_context, 60,
				String.format("%d/%d/%d/%d", p_userId, p_sort, start, count), p_listener);
		
	}
	
	public void getCashList(Context p_context, final int p_userId,
			final int p_sort, final int start, final int count, OnResponseListener p_listener) {
		// Sends id 61, and success gives GetLogListResult built from cash_list.
		doRequest(false, p_context, 61,
				String.format("%d/%d/%d/%d", p_userId, p_sort, start, count), p_listener);
		
	}
	
	public void getJewelList(Context p_context, final int p_userId,
			final int p_sort, final int start, final int count, OnResponseListener p_listener) {
		// Sends id 116, and success gives GetLogListResult built from jewel_list.
		doRequest(false, p_context, 116,
				String.format("%d/%d/%d/%d", p_userId, p_sort, start, count), p_listener);
		
	}
	
	public void getAiRoom(Context p_context, final int p_nUserId,
			final OnResponseListener p_listener) {
		// Sends id 62, and success gives AiRoom.
		doRequest(false, p_context, 62,
				String.format("%d", p_nUserId), p_listener);
	}
	
	public void getRecomentUserList(Context p_context, final int kind,
			final int sortType, final int last_id,
			final int p_nUserId, final float p_fLatitude, final float p_fLongitude,
			final OnResponseListener p_listener) {
		// The segment order is kind, sort type, last id, user id, latitude and longitude. Success
		// gives GetUsersResult with fd_-prefixed keys.
		doRequest(true, p_context, 63,
				String.format("%d/%d/%d/%d/%f/%f", kind, sortType, 
						last_id, p_nUserId, p_fLatitude, p_fLongitude), p_listener);
	}
	
	public void videoChatStared(Context p_context, int sendID, int recivedID,
			OnResponseListener p_listener) {
		// Sends id 64, and success gives VideoChatStartedResult.
		doRequest(false, p_context, 64,
				String.format("%d/%d", sendID, recivedID), p_listener);
	}

	public void getTopicsCategoryList(Context p_context, OnResponseListener p_listener) {
		// Empty parameters, so there is no trailing slash. Success gives TopicsCategoryList.
		doRequest(false, p_context, 65, "", p_listener);
	}
	
	public void clickUser(Context p_context, int userID,
			OnResponseListener p_listener) {
		// Sends id 66, and success gives ClickUserResult.
		doRequest(false, p_context, 66,
				String.format("%d", userID), p_listener);
	}
	
	// ### 좋아요 서비스
	public void setLike(Context p_context, int fromUserId, int toUserId,
			OnResponseListener p_listener) {
		// Sends id 69, and success gives LikeStatusResult.
		doRequest(false, p_context, 69,
				String.format("%d/%d", fromUserId, toUserId), p_listener);
	}
	
	public void getLikes(Context p_context, int userId,
			final float p_fLatitude, final float p_fLongitude, OnResponseListener p_listener) {
		// Sends id 70, and success gives GetLikesResult.
		doRequest(false, p_context, 70,
				String.format("%d/%f/%f", userId, p_fLatitude, p_fLongitude),
				p_listener);
	}
	
	public void setRank(Context p_context, int fromUserId, int toUserId,
			OnResponseListener p_listener) {
		// Sends id 71, and success gives RankStatusResult.
		doRequest(false, p_context, 71,
				String.format("%d/%d", fromUserId, toUserId), p_listener);
	}
	
	public void getRankCount(Context p_context, int toUserId,
			OnResponseListener p_listener) {
		// Sends id 84, and success gives GetRankCountResult.
		doRequest(false, p_context, 84,
				String.format("%d", toUserId), p_listener);
	}
	
	public void getRealTimeRecommends(Context p_context, final int p_kind, 
			final float p_fLatitude, final float p_fLongitude, OnResponseListener p_listener) {
		// Sends id 72, and success gives GetUsersResult that includes Recommends.
		doRequest(false, p_context, 72,
				String.format("%d/%f/%f", p_kind, p_fLatitude, p_fLongitude),
				p_listener);
	}
	
	public void likeDel(Context p_context, int p_likeid,
			OnResponseListener p_listener) {
		// Sends id 73, and success passes null.
		doRequest(false, p_context, 73,
				String.format("%d", p_likeid), p_listener);
	}
	
	public void getLikeNotiStatus(Context p_context, int userId, OnResponseListener p_listener) {
		// Sends id 75, and success gives LikeNotiStatusResult.
		doRequest(false, p_context, 75, String.format("%d", userId), p_listener);
	}
	
	public void setLikeNotiStatus(Context p_context, final int userId, final int status, OnResponseListener p_listener) {
		// Sends id 74, and success passes null.
		doRequest(false, p_context, 74, String.format("%d/%d", userId, status), p_listener);
	}
	
	public void setPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		// Sends id 76, and success passes null.
		doRequest(false, p_context, 76, String.format("%d", userid), p_listener);
	}
	
	public void getPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		// Sends id 77, and success gives PhotoEventShowResult.
		doRequest(false, p_context, 77, String.format("%d", userid), p_listener);
	}
	public void sendPoint(Context p_context, int from_userid, int to_userid, int point, int type, OnResponseListener p_listener) {
		// Sends id 78 with four integer segments, and success passes null.
		doRequest(false, p_context, 78, String.format("%d/%d/%d/%d", from_userid, to_userid, point, type), p_listener);
	}
	
	public void sendJewel(Context p_context, int from_userid, int to_userid, int jewel, int type, OnResponseListener p_listener) {
		// Sends id 115 with four integer segments, and success passes null.
		doRequest(false, p_context, 115, String.format("%d/%d/%d/%d", from_userid, to_userid, jewel, type), p_listener);
	}
	
	public void getRankEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		// Sends id 81, and success gives RankEventShowResult.
		doRequest(false, p_context, 81, String.format("%d", userid), p_listener);
	}
	
	public void setRankEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		// Sends id 82, and success passes null.
		doRequest(false, p_context, 82, String.format("%d", userid), p_listener);
	}

	/**
	 * Created only by the parsing case for id 1. Every field is read from a required key.
	 */
	public static class LoginResult extends ResponseResult
	{
		public int Status;
		/**
		 * Never null after parsing, because a bad status_time becomes the current time.
		 */
		public Date StatusTime;
		/**
		 * Read from the key "id" rather than "user_id".
		 */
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
	
	/**
	 * Created only by the parsing case for id 3. ReferrerName and ReferrerPaidPoint are its only
	 * optional values.
	 */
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
	
	/**
	 * Produced by ids 4, 120 and 111, and which UserInfo fields are set depends on the id.
	 */
	public static class GetUserInfoResult extends ResponseResult
	{
		public UserInfo UserInfo;
	}
	
	public static class GetUserInfoWithDeviceIdResult extends ResponseResult
	{
		public int Status;
		public UserInfo UserInfo;
		/**
		 * Holds the raw integer from "is_break".
		 */
		public int is_break;
	}

	public static class SetUserInfoResult extends ResponseResult
	{
		public int Points;
		public String Nickname;
	}

	public static class UploadFileResult extends ResponseResult
	{
		/**
		 * Read from "file_url" for both upload ids.
		 */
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

	/**
	 * Filled by ids 141, 63 and 72. Their keys differ: plain names for 141, fd_-prefixed for 63
	 * and 72.
	 */
	public static class GetUsersResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class CreateTopicResult extends ResponseResult
	{
		/**
		 * Read from "topicid" in the reply to createTopic.
		 */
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

	/**
	 * Produced by ids 17 and 171, which share one parsing case.
	 */
	public static class GetNearUsersResult extends ResponseResult
	{
		public ArrayList<UserInfo> Users;
	}

	public static class GetMottosResult extends ResponseResult
	{
		/**
		 * Holds each element's text form, in the server's order.
		 */
		public ArrayList<String> Mottos;
	}

	public static class CreateZzalbeResult extends ResponseResult
	{
		public int ZzalbeId;
		public int Point;
		public int IsPaidPoint;
		public int PaidPoint;
	}

	/**
	 * Produced by ids 21 and 90, which share one parsing case.
	 */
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
	
	/**
	 * Every request method builds one "/"-joined string of positional parameters after a fixed
	 * function id. Any string placed in it must not contain a raw "/", or the later fields shift
	 * by one slot.
	 */
	public void transJewelToCash(Context p_context, int userid, int jewel, OnResponseListener p_listener)
	{
		// Sends id 117, and success gives TransferCashResult with jewel, cash and point all read.
		int m_nFuncId = 117;
		String m_params = String.format("%d/%d", userid, jewel);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void transPointToCash(Context p_context, int userid, int point, OnResponseListener p_listener)
	{
		// Sends id 85, and success gives TransferCashResult with point and cash.
		int m_nFuncId = 85;
		String m_params = String.format("%d/%d", userid, point);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void transCashToPoint(Context p_context, int userid, int cash, OnResponseListener p_listener)
	{
		// Sends id 86, and success gives TransferCashResult with point and cash.
		int m_nFuncId = 86;
		String m_params = String.format("%d/%d", userid, cash);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getRefundList(Context p_context, int userid, int p_app_type, OnResponseListener p_listener)
	{
		// Sends id 87, and success gives GetRefundListResult.
		int m_nFuncId = 87;
		String m_params = String.format("%d/%d", userid, p_app_type);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void setIntroPopupShow(Context p_context, int userid, OnResponseListener p_listener)
	{
		// Sends id 88, and success passes null.
		int m_nFuncId = 88;
		String m_params = String.format("%d", userid);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getIntroPopupShow(Context p_context, int userid, OnResponseListener p_listener)
	{
		// Sends id 89, and success gives IntroPopupShowResult.
		int m_nFuncId = 89;
		String m_params = String.format("%d", userid);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getRecommendsPhoto(Context p_context, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
	{
		// Sends id 90, and success gives GetZzalbesResult.
		int m_nFuncId = 90;
		// %f always prints six decimals, so 37.5f becomes "37.500000".
		String m_params = String.format("%f/%f", p_fLatitude, p_fLongitude);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getQAList(Context p_context, int p_kind, OnResponseListener p_listener)
	{
		// Sends id 92, and success gives GetQAResult.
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
		
		// Id 93 has no parsing case, so success passes null. The email segment sits before kind
		// and question.
		int m_nFuncId = 93;
		String m_params = String.format("%d/%s/%d/%s", p_user_id, p_email, p_kind, p_question);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);		
	}
	
	public void getLikedMeUserList(Context p_context, int p_user_id, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener)
	{
		// Sends id 94, and success gives GetLikedMeResult.
		int m_nFuncId = 94;
		String m_params = String.format("%d/%f/%f", p_user_id, p_fLatitude, p_fLongitude);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getTopicBanner(Context p_context, int p_app_type, int p_sex, OnResponseListener p_listener)
	{
		// Sends id 95, and success gives GetTopicBannerResult.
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
		
		// Sends id 98, and success passes null.
		int m_nFuncId = 98;
		String m_params = String.format("%s", p_msg);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void checkTwoUsersStatus(Context p_context, int p_sender, int p_receiver, OnResponseListener p_listener)
	{
		// Sends id 99, and success gives GetTwoUserStatusResult.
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
		
		// Sends id 100, and success passes null.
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
		
		// Sends id 104, and success passes null.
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
		// Sends id 105, and success gives GetVersionResult.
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
		
		// Sends id 108. p_time is unencoded, as in setPointLog, and success passes null.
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
		
		// Sends id 109, and success passes null.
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
			// "_" and alphanumerics pass through URLEncoder unchanged.
			ret = URLEncoder.encode(ret, "utf-8").replace("+", "%20");
			
			if (ret.endsWith(".."))
				ret += " ";
		} 
		catch (UnsupportedEncodingException e) {}
		
		
		// Sends id 110, and success passes null.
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
		
		// Sends id 112 with a dialog, and success gives CouponResult.
		int m_nFuncId = 112;
		String m_params = String.format("%d/%s", p_user_id, p_coupon);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getTopiNotice(Context p_context, int p_app_type, int p_user_id, int p_sex, OnResponseListener p_listener)
	{
		// The segment order is app type, user id and sex. Success gives TopicNoticeResult.
		int m_nFuncId = 113;
		String m_params = String.format("%d/%d/%d", p_app_type, p_user_id, p_sex);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void boughtPoint_onestore(Context p_context, int p_user_id, String p_order_id, String p_product_id, String p_purchase_id, OnResponseListener p_listener)
	{
		try 
		{
			// Each of the three ids is encoded and padded separately.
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
		
		// Sends id 114, and success gives BoughtPointResult, read like id 42.
		int m_nFuncId = 114;
		String m_params = String.format("%d/%s/%s/%s", p_user_id, p_order_id, p_product_id, p_purchase_id);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void getMessageBreakKeyword(Context p_context, OnResponseListener p_listener)
	{
		int m_nFuncId = 118;
		// Null parameters make the URL end at the function path. Success gives
		// MessageBreakWordResult.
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
				
		// Sends id 119, and success passes null.
		int m_nFuncId = 119;
		String m_params = String.format("%d/%s", p_user_id, p_phone_number);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void videoPointCheck(Context p_context, int p_my_id, int p_other_id, OnResponseListener p_listener)
	{
		// Id 120 shares the parsing case of getUserInfo, so success gives a full
		// GetUserInfoResult.
		int m_nFuncId = 120;
		String m_params = String.format("%d/%d", p_my_id, p_other_id);
		doRequest(true, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void userPointCheck(Context p_context, int p_user_id, int p_point, OnResponseListener p_listener)
	{
		// Sends id 121, and success passes null.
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
		
		// Sends id 122, and success passes null.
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
		
		// Sends id 123, and success passes null.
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
		
		// The third segment is always 0. Id 124 has no parsing case, so success passes null.
		int m_nFuncId = 124;
		String m_params = String.format("%d/%d/%d/%s", user_id, other_id, 0, file_url64);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}
	
	public void addBreak(Context p_context, int fromUserId, int toUserId, OnResponseListener p_listener)
	{
		// Sends id 125, and success gives RankStatusResult, read like id 71.
		int m_nFuncId = 125;
		String m_params = String.format("%d/%d", fromUserId, toUserId);
		doRequest(false, p_context, m_nFuncId, m_params, p_listener);
	}

}
