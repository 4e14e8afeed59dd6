package com.dalvenix.gogotalk.net;

import android.content.Context;
import android.util.Base64;
import com.loopj.android.http.RequestParams;
import com.dalvenix.gogotalk.util.Util;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

// Wraps the server's web API calls. Each method builds a request string or form body
// and hands it to a shared request helper together with the server function id.
public class Net {

	public static interface OnResponseListener {
		void onSuccess(ResponseResult result);
		void onFailure(String message);
	}

	// 자즐베쓰기
	public void createZzalbe(Context p_context, final int p_nUserId,
			String p_strTitle, String p_strContent, String p_strImageUrl, int p_nCategory,
			OnResponseListener p_listener) {
		byte[] buf = p_strImageUrl.getBytes();
		String imageUrl = Base64.encodeToString(buf, 0);
		// Base64.DEFAULT appends a trailing newline, which is cut off here
		imageUrl = imageUrl.substring(0, imageUrl.length() - 1);

		try {
			imageUrl = URLEncoder.encode(imageUrl, "utf-8");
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
		doRequest(true, p_context, 21,
				String.format("%d/%d/%f/%f/%d/%d", p_userid, p_nCategory, p_fLatitude, p_fLongitude,
						p_nStart, p_nCount), p_listener);
	}

	// #### 자즐베세부정보 얻기
	public void getZzalbeContent(Context p_context, int p_nUserId,
			int p_nZzalbeId, OnResponseListener p_listener) {
		doRequest(true, p_context, 22,
				String.format("%d/%d", p_nUserId, p_nZzalbeId), p_listener);
	}

	// #### 자즐베해당 코멘트 얻기
	public void getZzalbeComments(Context p_context, int p_user_id,
			int p_nZzalbeId, float p_fLatitude, float p_fLongitude, OnResponseListener p_listener) {
		doRequest(true, p_context, 23,
				String.format("%d/%d/%f/%f", p_user_id, p_nZzalbeId, p_fLatitude, p_fLongitude),
				p_listener);
	}

	// 자즐베추천
	public void recommendZzalbe(Context p_context, int p_nUserId,
			int p_nZzalbeUserId, int p_nZzalbeId, OnResponseListener p_listener) {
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
		doRequest(true, p_context, 25,
				String.format("%d/%d/%s", p_nUserId, p_nZzalbeId, p_strComment),
				p_listener);
	}

	// 한주랭킹
	public void getWeekRankingList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_nType, OnResponseListener p_listener) {
		doRequest(true, p_context, 27,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_nType),
				p_listener);
	}

	// 하루랭킹
	public void getDayRankingList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_nType, OnResponseListener p_listener) {
		doRequest(true, p_context, 28,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_nType),
				p_listener);
	}

	public void getMonthRankingList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_nType, OnResponseListener p_listener) {
		doRequest(true, p_context, 79,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_nType),
				p_listener);
	}
	
	public void getTopRankList(Context p_context, float p_fLatitude,
			float p_fLongitude, int p_type, OnResponseListener p_listener)
	{
		doRequest(false, p_context, 80,
				String.format("%f/%f/%d", p_fLatitude, p_fLongitude, p_type),
				p_listener);
	}

	public void getLiveNotices(Context p_context, int p_nAppType, int p_sex,
			OnResponseListener p_listener) {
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
		doRequest(
				showLoading,
				p_context,
				97,
				String.format("%d/%d", p_nAppType, p_sex),
				p_listener);
	}

	public void getEventList(Context p_context, int p_nAppType,
			boolean showLoading, OnResponseListener p_listener) {
		doRequest(
				showLoading,
				p_context,
				91,
				String.format("%d", p_nAppType),
				p_listener);
	}

	public void getUserCash(Context p_context, final int p_nUserId,
			OnResponseListener p_listener) {
		doRequest(true, p_context, 30,
				String.format("%d", p_nUserId), p_listener);
	}

	// #### Push 메세지 보내기
	public void sendPushMessage(Context p_context, final int p_nPeerUserId,
			final int p_nType, String p_strMessage, OnResponseListener p_listener) {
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
		doRequest(false, p_context, 32,
				String.valueOf(p_nReferrerUserId), p_listener);
	}

	// #### 화상대화 끝나고 정보 전송하기
	public void videoChatFinished(Context p_context, String p_time,
			int p_nRequesterUserId, int p_nReceiverUserId,
			int p_nTimeInSeconds, OnResponseListener p_listener) {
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

		doRequest(true, p_context, 35,
				String.format("%d/%s/%d", p_nSenderUserId, p_msg, p_nReceiverUserId),
				p_listener);
	}

	// #### 채팅메시지 안보내기 체크
	public void isBlocked(Context p_context, final int p_nBlockedUserId,
			OnResponseListener p_listener) {
		doRequest(true, p_context, 36,
				String.format("%d", p_nBlockedUserId), p_listener);
	}

	// ####친구관계 등록하기
	public void addedFriend(Context p_context, final int p_nFriendshipRequesterUserId,
			final int p_nFriendshipReceiverUserId, OnResponseListener p_listener) {
		doRequest(true, p_context, 37,
				String.format("%d/%d", p_nFriendshipRequesterUserId,
						p_nFriendshipReceiverUserId), p_listener);

	}

	// #### 화상대화초청을 수락한것을 보낸 사람에게 알리기
	public void chatRequestAccepted(Context p_context, final int p_nChatRequesterUserId,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 38,
				String.format("%d", p_nChatRequesterUserId), p_listener);

	}

	// #### 화상대화초청를 받은것을 통보하기
	public void chatRequestReceived(Context p_context, final int p_nReceiverUserId,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 39,
				String.format("%d", p_nReceiverUserId), p_listener);

	}

	// ### 출첵하기
	public void checkIn(Context p_context, final int p_nCheckInUserId,
			OnResponseListener p_listener) {
		doRequest(true, p_context, 40,
				String.format("%d", p_nCheckInUserId), p_listener);

	}

	// ### 출첵포인트요금 얻기
	public void getCheckInPointConst(Context p_context,
			OnResponseListener p_listener) {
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

		doPostRequest2(true, p_context, 42, strReqParams,
				params, p_listener);
	}

	// #### 송금하기
	public void transferCash(Context p_context, final int p_nUserId,
			int p_nTransferItemId, OnResponseListener p_listener) {
		doRequest(true, p_context, 43,
				String.format("%d/%d", p_nUserId, p_nTransferItemId), p_listener);

	}

	// #### 프로필 정보 얻기
	public void getProfileInfo(Context p_context, int p_nUserId, OnResponseListener p_listener) {
		doRequest(true, p_context, 44,
				String.format("%d", p_nUserId), p_listener);

	}

	// #### 토픽 지우기
	public void deleteTopic(Context p_context, final int p_nUserId,
			int p_nTopicId, OnResponseListener p_listener) {
		doRequest(false, p_context, 45,
				String.format("%d/%d", p_nUserId, p_nTopicId), p_listener);

	}

	// #### 자즐베 지우기
	public void deleteZzalbe(Context p_context, final int p_nUserId,
			final int p_nZzalbeId, OnResponseListener p_listener) {
		doRequest(false, p_context, 46,
				String.format("%d/%d", p_nUserId, p_nZzalbeId), p_listener);

	}

	// #### 환급신청하기
	public void requestRefund(Context p_context, final int p_nUserId,
			String p_strName, String p_strResidentNumber, String p_strPhoneNumber,
			String p_strAddress, String p_strCompany, String p_strBank,
			String p_strAccount, int p_nPayment, int p_nRealMoney, int p_nAsset, int p_app_type,
			OnResponseListener p_listener) {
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
		doRequest(true, p_context, 48, null,
				p_listener);

	}

	// #### 코멘트 지우기
	public void deleteZzalbeComment(Context p_context, final int p_nUserId,
			int p_nZzalbeId, int p_nCommentId, OnResponseListener p_listener) {
		doRequest(false, p_context, 49,
				String.format("%d/%d/%d", p_nUserId, p_nZzalbeId, p_nCommentId),
				p_listener);

	}

	// #### 레퍼러에게 지급되는 포인트 얻기
	public void getReferrerPointConst(Context p_context,
			OnResponseListener p_listener) {
		doRequest(true, p_context, 50, null,
				p_listener);

	}

	// #### 인앱 광고 얻기
	public void getInAppAdvertisement(Context p_context,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 51, null,
				p_listener);

	}

	// #### 비데오채트에 들어갈때
	public void getVideoLog(Context p_context, String p_time, String p_toUser,
			String p_fromUser, OnResponseListener p_listener) {
		doRequest(true, p_context, 52,
				String.format("%s/%s/%s", p_time, p_toUser, p_fromUser), p_listener);

	}

	// #### 비데오채트가 끝났을때
	public void getVideoEndLog(Context p_context, String p_time, String p_toUser,
			String p_fromUser, int p_sec, OnResponseListener p_listener) {
		doRequest(true, p_context, 53, String.format(
				"%s/%s/%s/%d", p_time, p_toUser, p_fromUser, p_sec), p_listener);

	}

	// #### 피요청자의 비데오채트가 끝났을때
	public void getReceiverVideoEndLog(Context p_context, String p_time,
			String p_toUser, String p_fromUser, int p_sec, OnResponseListener p_listener) {
		doRequest(true, p_context, 96,
				String.format("%s/%s/%s/%d", p_time, p_toUser, p_fromUser, p_sec), p_listener);

	}

	// #### 수신자 비디오콜 포인트 얻기
	public void getVideoPoint(Context p_context, final int p_toUser,
			final int p_fromUser, OnResponseListener p_listener) {
		doRequest(true, p_context, 54,
				String.format("%d/%d", p_toUser, p_fromUser), p_listener);

	}

	// #### 소켓 IP.PORT 주소 주세요.
	public void getIpPort(Context p_context, OnResponseListener p_listener) {
		doRequest(false, p_context, 55, null, p_listener);

	}
	
	// #### 그림혼 가입 여부 정보 가져오기
	public void isGamehon(Context p_context, final int p_userId, 
			String p_phone, OnResponseListener p_listener) {
		doRequest(false, p_context, 56,
				String.format("%d/%s", p_userId, p_phone), p_listener);

	}
	
	// #### 그림혼 가입
	public void setGamehon(Context p_context, final int p_userId,
			String p_phone, String p_device, String p_honId, 
			String p_honPw, OnResponseListener p_listener) {
		doRequest(false, p_context, 57,
				String.format("%d/%s/%s/%s/%s", p_userId, p_phone, p_device, p_honId, p_honPw), p_listener);

	}
	
	// #### 그림혼 전환
	public void setGamehonChange(Context p_context, final int p_userId,
			String p_phone, int p_ChangePoint, OnResponseListener p_listener) {
		doRequest(false, p_context, 58,
				String.format("%d/%s/%d", p_userId, p_phone, p_ChangePoint), p_listener);

	}
	
	// #### 직접적인 송금신청
	public void registerDirect(Context p_context, final int p_userId,
			String p_strName, String p_strPhone, String p_strMoney, OnResponseListener p_listener) {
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
		doRequest(false, p_context, 60,
				String.format("%d/%d/%d/%d", p_userId, p_sort, start, count), p_listener);
		
	}
	
	public void getCashList(Context p_context, final int p_userId,
			final int p_sort, final int start, final int count, OnResponseListener p_listener) {
		doRequest(false, p_context, 61,
				String.format("%d/%d/%d/%d", p_userId, p_sort, start, count), p_listener);
		
	}
	
	public void getJewelList(Context p_context, final int p_userId,
			final int p_sort, final int start, final int count, OnResponseListener p_listener) {
		doRequest(false, p_context, 116,
				String.format("%d/%d/%d/%d", p_userId, p_sort, start, count), p_listener);
		
	}
	
	public void getAiRoom(Context p_context, final int p_nUserId,
			final OnResponseListener p_listener) {
		doRequest(false, p_context, 62,
				String.format("%d", p_nUserId), p_listener);
	}
	
	public void getRecomentUserList(Context p_context, final int kind,
			final int sortType, final int last_id,
			final int p_nUserId, final float p_fLatitude, final float p_fLongitude,
			final OnResponseListener p_listener) {
		doRequest(true, p_context, 63,
				String.format("%d/%d/%d/%d/%f/%f", kind, sortType, 
						last_id, p_nUserId, p_fLatitude, p_fLongitude), p_listener);
	}
	
	public void videoChatStared(Context p_context, int sendID, int recivedID,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 64,
				String.format("%d/%d", sendID, recivedID), p_listener);
	}

	public void getTopicsCategoryList(Context p_context, OnResponseListener p_listener) {
		doRequest(false, p_context, 65, "", p_listener);
	}
	
	public void clickUser(Context p_context, int userID,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 66,
				String.format("%d", userID), p_listener);
	}
	
	// ### 좋아요 서비스
	public void setLike(Context p_context, int fromUserId, int toUserId,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 69,
				String.format("%d/%d", fromUserId, toUserId), p_listener);
	}
	
	public void getLikes(Context p_context, int userId,
			final float p_fLatitude, final float p_fLongitude, OnResponseListener p_listener) {
		doRequest(false, p_context, 70,
				String.format("%d/%f/%f", userId, p_fLatitude, p_fLongitude),
				p_listener);
	}
	
	public void setRank(Context p_context, int fromUserId, int toUserId,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 71,
				String.format("%d/%d", fromUserId, toUserId), p_listener);
	}
	
	public void getRankCount(Context p_context, int toUserId,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 84,
				String.format("%d", toUserId), p_listener);
	}
	
	public void getRealTimeRecommends(Context p_context, final int p_kind, 
			final float p_fLatitude, final float p_fLongitude, OnResponseListener p_listener) {
		doRequest(false, p_context, 72,
				String.format("%d/%f/%f", p_kind, p_fLatitude, p_fLongitude),
				p_listener);
	}
	
	public void likeDel(Context p_context, int p_likeid,
			OnResponseListener p_listener) {
		doRequest(false, p_context, 73,
				String.format("%d", p_likeid), p_listener);
	}
	
	public void getLikeNotiStatus(Context p_context, int userId, OnResponseListener p_listener) {
		doRequest(false, p_context, 75, String.format("%d", userId), p_listener);
	}
	
	public void setLikeNotiStatus(Context p_context, final int userId, final int status, OnResponseListener p_listener) {
		doRequest(false, p_context, 74, String.format("%d/%d", userId, status), p_listener);
	}
	
	public void setPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		doRequest(false, p_context, 76, String.format("%d", userid), p_listener);
	}
	
	public void getPhotoEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		doRequest(false, p_context, 77, String.format("%d", userid), p_listener);
	}
	public void sendPoint(Context p_context, int from_userid, int to_userid, int point, int type, OnResponseListener p_listener) {
		doRequest(false, p_context, 78, String.format("%d/%d/%d/%d", from_userid, to_userid, point, type), p_listener);
	}
	
	public void sendJewel(Context p_context, int from_userid, int to_userid, int jewel, int type, OnResponseListener p_listener) {
		doRequest(false, p_context, 115, String.format("%d/%d/%d/%d", from_userid, to_userid, jewel, type), p_listener);
	}
	
	public void getRankEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		doRequest(false, p_context, 81, String.format("%d", userid), p_listener);
	}
	
	public void setRankEventShow(Context p_context, int userid, OnResponseListener p_listener) {
		doRequest(false, p_context, 82, String.format("%d", userid), p_listener);
	}
}
