package com.dalvenix.gogotalk.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvenix.gogotalk.R;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Net {
    public static String URL = "http://www.api-server.example";
    public static String URL_SERVER = URL + "/index.php/";

    // JSON handler whose callbacks are never delivered in synchronous mode
    public abstract class AlwaysAsyncJsonHttpResponseHandler extends JsonHttpResponseHandler {
        @Override
        public boolean getUseSynchronousMode() {
            return false;
        }
    }

    public static interface OnResponseListener {
        public void onSuccess(ResponseResult p_response);

        public void onFailure(String p_strMessage);
    }

    private static final int f_login = 1;
    private static final int f_logout = 2;
    private static final int f_signup = 3;
    private static final int f_getUserInfo = 4;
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
    private static final int f_getUsers = 141;
    private static final int f_createTopic = 15;
    private static final int f_getTopics = 16;
    private static final int f_getNearUsers = 17;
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
    private static final int f_getMonthRankingList = 79;
    private static final int f_getProfileUpdateCharge = 29;
    private static final int f_getUserCash = 30;
    private static final int f_appInstalledWithReferrer = 32;
    private static final int f_videoChatFinished = 33;
    private static final int f_getVideoChatBaseCharge = 34;

    private static final int f_sentMessageWithPoints = 35;
    private static final int f_isBlocked = 36;
    private static final int f_addedFriend = 37;
    private static final int f_chatRequestAccepted = 38;
    private static final int f_chatRequestReceived = 39;
    private static final int f_checkIn = 40;

    private static final int f_getCheckInPointConst = 41;

    private static final int f_boughtPoint = 42;
    private static final int f_transferCash = 43;

    // 프로필 정보 조회
    private static final int f_getProfileInfo = 44;
    // 주제 삭제
    private static final int f_deleteTopic = 45;
    // 짤비 삭제
    private static final int f_deleteZzalbe = 46;

    private static final int f_requestRefund = 47;

    // 채팅시 메시지 전송비용 얻기
    private static final int f_getMessageCharge = 48;
    // 짤비 댓글 삭제
    private static final int f_deleteZzalbeComment = 49;
    // 추천인에 따른 포인트 얻기
    private static final int f_getReferrerPointConst = 50;
    private static final int f_getInAppAdvertisement = 51;
    private static final int f_getVideoLog = 52;
    private static final int f_getVideoEndLog = 53;
    private static final int f_getVideoPoint = 54;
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
    private static final int f_getRecommendsPhoto = 90;
    private static final int f_getEventList = 91;
    private static final int f_getQAList = 92;
    private static final int f_sendQA = 93;
    private static final int f_getLikedMeUserList = 94;
//    공지사항 배너얻기
    private static final int f_getTopicBanner = 95;
    private static final int f_getReceiverVideoEndLog = 96;
//    공지 최신의 것 얻기
    private static final int f_getNoticeAll = 97;
//    채팅메시지 금지단어 검사
    private static final int f_checkMessageKeyword = 98;
//    두 사용자의 정보를 얻는다
    private static final int f_checkTwoUsersStatus = 99;
    
    private static final int f_saveChatLog = 100;

    private static final int f_setBusyTwo = 101;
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

    private static final int f_boughtPoint_onestore = 114;
    // get send jewel
    private static final int f_sendJewel= 115;
    private static final int f_getJewelList = 116;

    private static final int f_transJewelToCash = 117;

    // getMessageBreakKeyword
    private static final int f_getMessageBreakKeyword = 118;

    private static final int f_boughtPoint_check = 119;

    // video point check
    private static final int f_video_point_check = 120;
    private static final int f_user_point_check = 121;

    private static final int f_send_auth = 122;
    private static final int f_check_auth = 123;
    private static final int f_screenshot = 124;
    private static final int f_add_break = 125;

    HashMap<Integer, String> m_mapFuncInfo = null;
    AsyncHttpClient m_httpClient = null;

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
        m_mapFuncInfo.put(f_isGamehon, "middle_manage/cam_connect");
        m_mapFuncInfo.put(f_setGamehon, "middle_manage/cam_register");
        m_mapFuncInfo.put(f_setGamehonChange, "middle_manage/cam_change");
        m_mapFuncInfo.put(f_registerDirect, "api/registerDirect");
        m_mapFuncInfo.put(f_getPointList, "api/getUserPointsList");
        m_mapFuncInfo.put(f_getCashList, "api/getUserCashList");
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

    public static class ResponseResult {

    }
    private void doRequest(
            boolean p_bShowProgressDialog,
            final Context p_context,
            final int p_nFuncId,
            String p_strRequestParams,
            final OnResponseListener p_responseListener
    ) {
        if (m_httpClient != null) {
            m_httpClient.cancelAllRequests(true);
        }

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
        String strURL = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            strURL += "/" + p_strRequestParams;
        }
        Log.e("Api call -- ", "URL : " + strURL);
        m_httpClient = new AsyncHttpClient();
        m_httpClient.setTimeout(50000);
        m_httpClient.get(strURL, new AlwaysAsyncJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                if (w_dlgProgress != null) {
                	try {
                		w_dlgProgress.dismiss();
                	} catch (Exception w_ex) {
                		return;
                	}
                }
                
                try {
                    int nResultCode = p_jsonResponse.getInt("result_code");
                    if (nResultCode == 0) {
                        ResponseResult result = parseResponse(p_nFuncId, p_jsonResponse);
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
    private void doPostRequest(
            boolean p_bShowProgressDialog,
            final Context p_context,
            final int p_nFuncId,
            String p_strRequestParams,
            RequestParams p_postParams,
            final OnResponseListener p_responseListener
    ) {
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
        String strURL = URL_SERVER + m_mapFuncInfo.get(p_nFuncId);
        if (p_strRequestParams != null && p_strRequestParams.length() > 0) {
            strURL += "/" + p_strRequestParams;
        }

        m_httpClient = new AsyncHttpClient();
        m_httpClient.setTimeout(50000);

        m_httpClient.post(strURL, p_postParams, new AlwaysAsyncJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int p_nStatusCode, Header[] p_headers, JSONObject p_jsonResponse) {
                if (w_dlgProgress != null) {
                        w_dlgProgress.dismiss();
                }
                
                try {
                    int nResultCode = p_jsonResponse.getInt("result_code");
                    if (nResultCode == 0) {
                        ResponseResult result = parseResponse(p_nFuncId, p_jsonResponse);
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

}
