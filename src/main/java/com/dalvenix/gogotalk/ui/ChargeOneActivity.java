/*
 * Point-charging screen: it shows the user's cash and point balances, redeems coupon codes, opens
 * offer walls and sells point products through the ONE store in-app billing client. onCreate
 * connects a PurchaseClient. A buy button launches the purchase flow, whose signature-checked
 * result goes to consumeItem. A successful consume asks the app's server to credit the purchase,
 * and the balance it returns is saved and shown. onResume also queries unconsumed in-app purchases
 * and sends them down the same consume path, and every billing result arrives asynchronously in
 * the listener fields, which share m_app, mPurchaseClient and the point label.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fpang.lib.FpangSession;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.security.AppSecurity;
import com.dalvenix.gogotalk.ui.dialog.CouponSaveDialog;
import com.dalvenix.gogotalk.util.Util;

import java.util.List;

import kr.evvaria.offerwall.ALineOfferWallActivity;

public class ChargeOneActivity extends Activity {

	/**
	 * Passed to launchPurchaseFlowAsync; onActivityResult uses it to tell the purchase flow's
	 * result apart from other requests.
	 */
	private static final int PURCHASE_REQUEST_CODE = 1000;

	private final String TAG = getClass().getSimpleName();

	GogotalkApplication m_app;

	PurchaseClient mPurchaseClient;

	/**
	 * Billing API version handed to every PurchaseClient call in this class.
	 */
	int IAP_API_VERSION = 5;
	/**
	 * Holds the product id sent to the purchase flow; buyPoint overwrites it before each launch,
	 * so it is only sent in its item_N form.
	 */
	String product5000 = "p5000";
	/**
	 * productName, productType, devPayload, gameUserId and promotionApplicable are passed
	 * unchanged to every purchase request.
	 */
	String productName = "";
	String productType = IapEnum.ProductType.IN_APP.getType();
	String devPayload = "developer payload";
	String gameUserId = "";
	boolean promotionApplicable = false;

    // 보유캐쉬를 안보여주기 위한 UI변수
	private View divide_point_cash;	private LinearLayout ly_cash;

	private TextView m_txtMyCash;
	private TextView m_txtMyPoint;
	private EditText m_etCoupon;
	private Button m_btnCouponSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_one);
		// FLAG_SECURE blocks screenshots and keeps balances and the coupon field out of screen
		// recordings.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		m_app = (GogotalkApplication)getApplicationContext();

		// The offer-wall session is set up on each create; a user id is attached only when the
		// signed-in user is valid, otherwise it stays unset.
		FpangSession.init(this);
		FpangSession.setDebug(false);

		if (m_app != null) {
			if(m_app.getMe().isValid())
				FpangSession.setUserId(String.valueOf(m_app.getMe().UserId));
		}

		initData();
		initUI();

		// The client is built with the key from AppSecurity and connects asynchronously;
		// mServiceConnectionListener hears when the service is ready.
		String base64EncodedPublicKey = AppSecurity.getPublicKey();
		mPurchaseClient = new PurchaseClient(this, base64EncodedPublicKey);
		mPurchaseClient.connect(mServiceConnectionListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes to the front, including on return from the purchase
		// flow, so in-app purchases that were paid but not consumed are picked up, consumed and
		// credited.
		consumeAll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// terminate releases the billing service connection opened in onCreate.
		if(mPurchaseClient == null){
			Log.d(TAG, "PurchaseClient is not initialized");
			return;
		}else{
			mPurchaseClient.terminate();
		}
	}

	/**
	 * Once connected, billing support is checked; if the store service app needs an update, its
	 * update or install flow is launched from this activity.
	 */
	PurchaseClient.ServiceConnectionListener mServiceConnectionListener = new PurchaseClient.ServiceConnectionListener() {
		@Override
		public void onConnected(){
			Log.d(TAG, "Service connected");

			// 결제 요청 가능 여부 점검
			mPurchaseClient.isBillingSupportedAsync
					(IAP_API_VERSION, mBillingSupportedListener);
		}

		@Override
		public void onDisconnected(){
			Log.d(TAG, "Service disconnected");
		}

		@Override
		public void onErrorNeedUpdateException(){
			Log.e(TAG, "connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");

			PurchaseClient.launchUpdateOrInstallFlow(ChargeOneActivity.this);
		}
	};

	/**
	 * Billing-support results are only logged; no button is enabled or disabled by them.
	 */
	PurchaseClient.BillingSupportedListener mBillingSupportedListener = new PurchaseClient.BillingSupportedListener() {
		@Override
		public void onSuccess(){
			Log.d(TAG, "isBillingSupportedAsync onSuccess");
		}

		@Override
		public void onError(IapResult result){
			Log.e(TAG, "isBillingSupportedAsync onError, " + result.toString());
		}

		@Override
		public void onErrorRemoteException(){
			Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
		}

		@Override
		public void onErrorSecurityException(){
			Log.e(TAG, "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
		}

		@Override
		public void onErrorNeedUpdateException(){
			Log.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
		}
	};

	PurchaseClient.QueryPurchaseListener mQueryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
		@Override
		public void onSuccess(List<PurchaseData> purchaseDataList, String productType){
			// Each returned purchase is passed to consumeItem one at a time, so each gets its own
			// signature check and its own consume request.
			Log.d(TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());

			if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(
					productType)) {
				// 결제가 완료되었지만 아직 소비되지 않은 상품 소비처리(Consume)
				for (int i = 0; i < purchaseDataList.size(); i++) {
					consumeItem(purchaseDataList.get(i));
				}

			} else if (IapEnum.ProductType.AUTO.getType()
					.equalsIgnoreCase(productType)) {
				// 정기결제 상품은 처리하지 않음
			}
		}

		@Override
		public void onErrorRemoteException(){
			Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
		}

		@Override
		public void onErrorSecurityException(){
			Log.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
		}

		@Override
		public void onErrorNeedUpdateException(){
			Log.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
		}

		@Override
		public void onError(IapResult result){
			Log.e(TAG, "queryPurchasesAsync onError, " +  result.toString());
		}
	};

	PurchaseClient.PurchaseFlowListener mPurchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
		@Override
		public void onSuccess(PurchaseData purchaseData){
			// When the signature check fails, the purchase is only logged: it stays unconsumed and
			// no server credit is requested.
			Log.d(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

			// RSA public key 를 이용해서 결제 정보 확인
			if (AppSecurity.verifyPurchase(purchaseData
					.getPurchaseData(), purchaseData.getSignature())) {
				// 결제가 완료되었지만 아직 소비되지 않은 상품 소비(Consume) 처리
				consumeItem(purchaseData);
			} else {
				// 서명 체크 결과 일치하지 않는 경우
				Log.d(TAG, "launchPurchaseFlowAsync onSuccess, Signature is not valid.");
			}
		}

		@Override
		public void onError(IapResult iapResult){
			Log.e(TAG, "launchPurchaseFlowAsync onError, " + iapResult.toString());
		}

		@Override
		public void onErrorRemoteException(){
			Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
		}

		@Override
		public void onErrorSecurityException(){
			Log.e(TAG, "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
		}

		@Override
		public void onErrorNeedUpdateException(){
			Log.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
		}
	};

	// 구매 후 아직 소비되지 않은 인앱 상품을 조회하여 소비(Consume) 처리
	private void consumeAll(){
		String productType = IapEnum.ProductType.IN_APP.getType();

		// The results arrive asynchronously in mQueryPurchaseListener.
		mPurchaseClient.queryPurchasesAsync(
				IAP_API_VERSION, productType, mQueryPurchaseListener );
	}

	/**
	 * The signature is checked again here. Data that fails the check is skipped without any
	 * message, so only verified purchases are consumed and reach the server credit request.
	 */
	private void consumeItem(PurchaseData purchaseData){
		if( AppSecurity.verifyPurchase(
				purchaseData.getPurchaseData(), purchaseData.getSignature()) ) {

			mPurchaseClient.consumeAsync( IAP_API_VERSION,
					purchaseData, mConsumeListener );

			//consume 결과는 ConsumeListener에서 받아서 처리
		}
	}

	PurchaseClient.ConsumeListener mConsumeListener = new PurchaseClient.ConsumeListener() {
		@Override
		public void onSuccess(PurchaseData purchaseData){
			Log.d(TAG, "consumeAsync onSuccess, " + purchaseData.toString());

			//구매/소비가 완료 시, 개발자 서버에 영수증검증요청을 하고 그 결과를 받는다.
			String orderId = purchaseData.getOrderId();
			String sku = purchaseData.getProductId();
			String purchaseId = purchaseData.getPurchaseId();
			String purchaseSignature = purchaseData.getSignature();

			//교환권(캐쉬, 포인트...)구매에 대한 서버검증 요청.
			final Net net = m_app.getNet();
			// Sends the user id, order id, product id and purchase id to the app's server, which
			// decides how many points the purchase is worth.
			net.boughtPoint_onestore(ChargeOneActivity.this,
					m_app.getMe().UserId,
					orderId,
					sku,
					purchaseId,
					new Net.OnResponseListener() {

						@Override
						public void onSuccess(Net.ResponseResult p_result) {
							Net.BoughtPointResult	result = (Net.BoughtPointResult)p_result;

							// The server's Point total replaces the local balance rather than
							// adding to it. For example, if the server returns 12000, the label
							// shows "12,000" whatever the old value was, and the toast reports
							// PurchasedPoint separately.
							m_app.getMe().Points = result.Point;
							m_app.getMe().save(ChargeOneActivity.this);
							m_txtMyPoint.setText(String.format("%,d", (m_app.getMe().Points)));

							String strResult = String.format("%,d", result.PurchasedPoint);
							Toast.makeText(ChargeOneActivity.this, strResult + "P를 구매하였습니다.", Toast.LENGTH_LONG).show();

						}

						@Override
						public void onFailure(String p_strErrorMsg) {
						}
					});
		}

		@Override
		public void onError(IapResult result){
		    Log.e(TAG, "consumeAsync onError, " + result.toString());
		}

		@Override
		public void onErrorRemoteException(){
			Log.e(TAG, "consumeAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
		}

		@Override
		public void onErrorSecurityException(){
			Log.e(TAG, "consumeAsync onError, 비정상 앱에서 결제가 요청되었습니다");
		}

		@Override
		public void onErrorNeedUpdateException(){
			Log.e(TAG, "consumeAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The method returns for other request codes and for RESULT_OK. Only a non-OK result from
	    // the purchase request is logged as a cancellation; a purchase's actual outcome arrives
	    // through mPurchaseFlowListener.
	    if (requestCode != PURCHASE_REQUEST_CODE
	            || resultCode == Activity.RESULT_OK) {
	        return;
	    } else {
			Log.e(TAG, "onActivityResult user canceled");

		}
	}

	private void initData() {
		m_app = (GogotalkApplication)getApplicationContext();

		initUI();
	}

	private void initUI() {
		// Sex가 0이면 보유캐쉬 영역을 숨김
		divide_point_cash = (View) findViewById(R.id.divide_point_cash);
		ly_cash = (LinearLayout) findViewById(R.id.ly_cash);
		if(m_app.getMe().Sex == 0){
			divide_point_cash.setVisibility(View.GONE);
			ly_cash.setVisibility(View.GONE);
		}
		m_txtMyCash = (TextView)findViewById(R.id.txt_my_cash);
		m_txtMyPoint = (TextView)findViewById(R.id.txt_my_point);

		// "%,d" inserts grouping separators for the default locale, so 12000 is shown as "12,000".
		m_txtMyCash.setText(String.format("%,d", (m_app.getMe().Cash)));
		m_txtMyPoint.setText(String.format("%,d", (m_app.getMe().Points)));

		m_etCoupon = (EditText)findViewById(R.id.et_coupon);
		m_btnCouponSave = (Button)findViewById(R.id.btn_coupon_save);
		m_btnCouponSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideKeyboard(ChargeOneActivity.this, m_etCoupon);

				String strCoupon = m_etCoupon.getText().toString();
				// An empty code only shows a toast and sends no request; otherwise the field is
				// cleared before the server call, so it is already empty when the reply arrives.
				if(strCoupon.isEmpty()) {
					Toast.makeText(ChargeOneActivity.this, "코드를 입력해주세요.", Toast.LENGTH_SHORT).show();
				} else {
					m_etCoupon.setText("");
					saveCoupon(m_app.getMe().UserId, strCoupon);
				}
			}
		});

		ImageView imgCancel = (ImageView) findViewById(R.id.close);
		imgCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The six purchase buttons pass indices 1 to 6 to buyPoint, which turns them into the
		// product ids item_1 through item_6.
		Button openAppstoreBilling_3800 = (Button) findViewById(R.id.btn_buypoint_3800);
		openAppstoreBilling_3800.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPoint(1);
			}
		});

		Button openAppstoreBilling_6400 = (Button) findViewById(R.id.btn_buypoint_6400);
		openAppstoreBilling_6400.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPoint(2);
			}
		});

		Button openAppstoreBilling_19800 = (Button) findViewById(R.id.btn_buypoint_19800);
		openAppstoreBilling_19800.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPoint(3);
			}
		});

		Button openAppstoreBilling_60600 = (Button) findViewById(R.id.btn_buypoint_60600);
		openAppstoreBilling_60600.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPoint(4);
			}
		});

		Button openAppstoreBilling_101000 = (Button) findViewById(R.id.btn_buypoint_101000);
		openAppstoreBilling_101000.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPoint(5);
			}
		});

		Button openAppstoreBilling_152000 = (Button) findViewById(R.id.btn_buypoint_152000);
		openAppstoreBilling_152000.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyPoint(6);
			}
		});

		// These buttons open the offer-wall screens instead of the store purchase flow.
		Button aline_purchase = (Button) findViewById(R.id.btn_aline_purchase);
		aline_purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAlinePurchase();
			}
		});

		Button adsync_purchase = (Button) findViewById(R.id.btn_adsync_purchase);
		adsync_purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAdSyncPurchase();
			}
		});

		Button tnk_purchase = (Button) findViewById(R.id.btn_tnk_purchase);
		tnk_purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doTnkPurchase();
			}
		});
	}

	/**
	 * On failure, the server's error message is shown as it stands in a short toast; on success
	 * the balance is updated before the popup appears.
	 */
	private void saveCoupon(int user_id, String coupon) {

		m_app.getNet().saveCoupon(this, user_id, coupon, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult result) {
				Net.CouponResult	result_ = (Net.CouponResult)result;

				// The coupon value is added to the local balance, so 1,000 held plus a 500-point
				// coupon gives 1,500. This screen's point label is redrawn here.
				m_app.getMe().Points += result_.coupon_point;
				m_app.getMe().save(ChargeOneActivity.this);
				m_txtMyPoint.setText(String.format("%,d", (m_app.getMe().Points)));

				// Also redraws the point and cash display held by the main activity, so both
				// screens show the new balance.
				m_app.g_mainActivity.showPointCash();

				showCouponPopup(result_.coupon_point);
			}

			@Override
			public void onFailure(String errorMsg) {
				Toast.makeText(ChargeOneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The confirmation toast appears only after OK is tapped; a 500-point coupon gives "쿠폰을 등록하여
	 * 500포인트가 적립되었습니다."
	 */
	private void showCouponPopup(final int point) {
		Activity activity = ChargeOneActivity.this;
		CouponSaveDialog dialog = new CouponSaveDialog(activity, new CouponSaveDialog.CouponSaveDialogListener() {

			@Override
			public void onOk() {
				String strMessage = String.format("쿠폰을 등록하여 %d포인트가 적립되었습니다.", point);
				Toast.makeText(ChargeOneActivity.this, strMessage, Toast.LENGTH_LONG).show();
			}
		});
		dialog.show();
	}

	private void buyPoint(final int p_nIndex) {
		// For example, index 3 gives the product id "item_3", and the field keeps that value after
		// the call.
		product5000 = "item_" + p_nIndex; // 제품이름 설정

		// The flow's outcome arrives in mPurchaseFlowListener, and PURCHASE_REQUEST_CODE ties a
		// cancelled flow to onActivityResult.
		mPurchaseClient.launchPurchaseFlowAsync(
				(int) IAP_API_VERSION, this, PURCHASE_REQUEST_CODE,
				product5000, productName,
				productType, devPayload, gameUserId, promotionApplicable,
				mPurchaseFlowListener);
	}

	private void doAdSyncPurchase() {
		// Opens the offer-wall list from the session set up in onCreate, with the given screen
		// title.
		FpangSession.showAdsyncList(this, "무료충전소1");
	}

	private void doAlinePurchase() {
		// The title is set statically before the wall opens; the user id is passed as a string,
		// together with the nickname.
		ALineOfferWallActivity.setTitleBar("무료충전소2");
		ALineOfferWallActivity.show(this, String.valueOf(m_app.getMe().UserId), m_app.getMe().NickName);
	}

	private void doTnkPurchase() {
	}
}
