/*
 * Sells points through Google Play Billing and also offers coupon redemption and three offerwall
 * entry points. onCreate builds the UI and connects a BillingClient. Once setup succeeds,
 * showProducts loads details for the product ids into productDetailsList and sends purchased but
 * unacknowledged purchases back through verifyPurchase. A buy button goes through buyCheck, a
 * confirmation dialog and purchaseItem to launch the billing flow, and Play reports the result to
 * onPurchasesUpdated, which hands each non-pending purchase to verifyPurchase. giveUserPoint posts
 * the receipt to the server, stores the returned balance and only then consumes the purchase so
 * the product can be bought again.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fpang.lib.FpangSession;
import com.google.common.collect.ImmutableList;
import com.tnkfactory.ad.TnkSession;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.ChargeAlertDialog;
import com.dalvenix.gogotalk.ui.dialog.CouponSaveDialog;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kr.evvaria.offerwall.ALineOfferWallActivity;

public class PurchaseActivity extends Activity implements PurchasesUpdatedListener {
    GogotalkApplication m_app;
    private Button m_btnCouponSave;
    private TextView m_txtMyCash, m_txtMyPoint;
    private String TAG = "####NewPurchaseActivity";
    private EditText m_etCoupon;
    String m_strPhoneNum;

    /**
     * Product ids queried in showProducts. buyPoint builds ids in the same "item_" + index form,
     * so every index a button passes must have a matching entry here.
     */
    private ArrayList<String> purchaseItemIDs = new ArrayList<String>() {{
        add("item_1");
        add("item_2");
        add("item_3");
        add("item_4");
        add("item_5");
        add("item_6");
        add("item_7");
        add("item_8");
    }};

    private View divide_point_cash;
    private LinearLayout ly_cash;

    private Handler handler;
    /**
     * Returned by getPurchases, which onConsumeFinished reads after a successful consume.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    private Activity mActivity;
    /**
     * Purchases recorded after a successful consume. onPurchasesUpdated compares purchase tokens
     * against this list to skip purchases already handled.
     */
    private ArrayList<Purchase> arrConsumedPurchase = new ArrayList<>();

    /**
     * Created in connectGooglePlayBilling and passed to every consumeAsync call, so a consume can
     * only start after a connection attempt has set it.
     */
    private ConsumeResponseListener consumeResponseListener;

    private Set<String> mTokensToBeConsumed;
    private BillingClient billingClient;
    /**
     * Replaced on the main thread by the product-details callback. purchaseItem searches it by
     * product id, so it holds nothing until that callback has run.
     */
    private List<ProductDetails> productDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        m_app = (GogotalkApplication) getApplicationContext();
        // Kept so that launchPurchaseFlow and giveUserPoint can reach the activity from inner
        // classes.
        mActivity = this;
        // Tnk gets the Android id as user name here. doTnkPurchase later replaces it with the
        // account's user id.
        TnkSession.setUserName(this, Util.getAndroidId(this));

        FpangSession.init(this);
        FpangSession.setDebug(false);

        // An Fpang user id is set only when the stored user is valid.
        if(m_app != null && m_app.getMe().isValid()) {
            FpangSession.setUserId(String.valueOf(m_app.getMe().UserId));
        }

        m_strPhoneNum = Util.getPhoneNumber(this);

        initUI();

        // Created on the main thread, so work posted through it, such as the product list update,
        // runs on the UI thread.
        handler = new Handler();

        productDetailsList = new ArrayList<>();

        // Billing setup runs last, after handler and productDetailsList exist, because a
        // successful setup leads to showProducts, which uses both.
        initBillingManager();
    }

    @Override
    protected void onDestroy() {
        // Ends the Play Billing connection only if it is ready, so that it does not outlive the
        // activity.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }

    private void initUI() {
        divide_point_cash = (View) findViewById(R.id.divide_point_cash);
        ly_cash = (LinearLayout) findViewById(R.id.ly_cash);

        // A Sex value of 0 hides the cash section and its divider. Only the point section stays
        // visible.
        if (m_app.getMe().Sex == 0) {
            divide_point_cash.setVisibility(View.GONE);
            ly_cash.setVisibility(View.GONE);
        }

        m_txtMyCash = (TextView) findViewById(R.id.txt_my_cash);
        m_txtMyPoint = (TextView) findViewById(R.id.txt_my_point);
        // "%,d" groups digits with the default locale's separator. For example, 12345 shows as
        // 12,345.
        m_txtMyCash.setText(String.format("%,d", m_app.getMe().Cash));
        m_txtMyPoint.setText(String.format("%,d", m_app.getMe().Points));

        m_etCoupon = (EditText) findViewById(R.id.et_coupon);
        m_btnCouponSave = (Button) findViewById(R.id.btn_coupon_save);
        m_btnCouponSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(PurchaseActivity.this, m_etCoupon);
                String strCoupon = m_etCoupon.getText().toString();
                // An empty code only shows a toast. Otherwise the field is cleared before the
                // server request, so the same text is not sent twice by a double tap.
                if (strCoupon.isEmpty()) {
                    Toast.makeText(PurchaseActivity.this, "코드를 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    m_etCoupon.setText("");
                    saveCoupon(m_app.getMe().UserId, strCoupon);

                }
            }
        });

        ImageView ivBack = (ImageView) findViewById(R.id.close);
        ivBack.setOnClickListener(new Button.OnClickListener() { @Override public void onClick(View v) { finish(); } });

        // Each buy button passes an index that becomes the product id "item_" + index. Neither the
        // view id nor the variable name carries that index: this button buys item_1 and the next
        // one buys item_2.
        Button btnBuyPoint3300 = (Button) findViewById(R.id.btn_buypoint_3800);
        btnBuyPoint3300.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nIndex = 1;
                buyCheck(nIndex);
            }
        });

        Button btnBuyPoint5500 = (Button) findViewById(R.id.btn_buypoint_6400);
        btnBuyPoint5500.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nIndex = 2;
                buyCheck(nIndex);
            }
        });

        Button btnBuyPoint8800 = (Button) findViewById(R.id.btn_buypoint_9600);
        btnBuyPoint8800.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 7 makes this button buy item_7, out of step with the 1 to 6 sequence of
                // the other buttons.
                int nIndex = 7;
                buyCheck(nIndex);
            }
        });

        Button btnBuyPoint16500 = (Button) findViewById(R.id.btn_buypoint_19800);
        btnBuyPoint16500.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nIndex = 3;
                buyCheck(nIndex);
            }
        });

        Button btnBuyPoint50500 = (Button) findViewById(R.id.btn_buypoint_60600);
        btnBuyPoint50500.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nIndex = 4;
                buyCheck(nIndex);
            }
        });

        Button btnBuyPoint84000 = (Button) findViewById(R.id.btn_buypoint_101000);
        btnBuyPoint84000.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nIndex = 5;
                buyCheck(nIndex);
            }
        });

        Button btnBuyPoint126000 = (Button) findViewById(R.id.btn_buypoint_152000);
        btnBuyPoint126000.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nIndex = 6;
                buyCheck(nIndex);
            }
        });

        Button btnBuyPointAline = (Button) findViewById(R.id.btn_aline_purchase);
        btnBuyPointAline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAlinePurchase();
            }
        });

        Button btnBuyPointAdsync = (Button) findViewById(R.id.btn_adsync_purchase);
        btnBuyPointAdsync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAdSyncPurchase();
            }
        });

        Button btnBuyPointTnk = (Button) findViewById(R.id.btn_tnk_purchase);
        btnBuyPointTnk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doTnkPurchase();
            }
        });
    }

    private void initBillingManager() {
        // enablePendingPurchases lets Play return PENDING purchases, which onPurchasesUpdated
        // answers with a toast and no grant. The activity itself receives every purchase update as
        // the listener.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        connectGooglePlayBilling();
    }

    private void connectGooglePlayBilling() {
        // After a successful setup, showProducts loads products and re-sends unacknowledged
        // purchases. After a disconnect, connectGooglePlayBilling is called again at once,
        // starting a new connection with a new listener.
        final BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    showProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectGooglePlayBilling();
            }
        };
        billingClient.startConnection(listener);

        // Rebuilt on each connection attempt. Every consume result goes through onConsumeFinished,
        // whatever its response code.
        consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                onConsumeFinished(s, billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                }
            }
        };
    }

    /**
     * Called from the consume listener with the consumed purchase token. On OK, every purchase
     * returned by getPurchases is appended to arrConsumedPurchase, the list that
     * onPurchasesUpdated checks to skip tokens already handled.
     */
    public void onConsumeFinished(String token, int result) {
        Log.e("PurchaseActivity -- ", "onConsumeFinished : " + token);
        if (result == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = getPurchases();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    arrConsumedPurchase.add(purchase);
                }
            }
        }
    }

    private void showProducts() {
        // One INAPP product entry is built for each id in purchaseItemIDs, so the query asks for
        // eight products as the list stands.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : purchaseItemIDs) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }

        Log.d(TAG, "productList : "+productList.size());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // The whole list is replaced on the main thread after a 200 ms delay, so until
                // this runs, purchaseItem still sees the previous contents.
                handler.postDelayed(() -> {
                    productDetailsList.clear();
                    productDetailsList.addAll(list);
                }, 200);
            }
        };

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);

        // Handle purchases that were completed but not yet acknowledged
        Log.d(TAG, "######billingClient.queryPurchasesAsync");
        // Each INAPP purchase that is PURCHASED but not yet acknowledged goes back through
        // verifyPurchase, which grants points and then consumes it. This picks up purchases whose
        // earlier grant or consume did not complete.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        verifyPurchase(purchase);
                    }
                }
            }
        });
    }

    void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(String.format("%d", m_app.getMe().UserId))
                .build();
        billingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    /**
     * No check happens here; it forwards straight to giveUserPoint, and the receipt is checked by
     * the server there.
     */
    void verifyPurchase(Purchase purchase) {
        giveUserPoint(purchase);
    }

    void giveUserPoint(final Purchase purchase) {
        // The consume request is built up front from the purchase token so the server callbacks
        // can reuse it.
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The original JSON and signature go to the server with the user id. Consuming
                // waits for the server's answer, so a failed call leaves the purchase unconsumed
                // and unacknowledged, and showProducts sends it again on a later connection.
                m_app.getNet().boughtPoint(PurchaseActivity.this, m_app.getMe().UserId, purchase.getOriginalJson(), purchase.getSignature(), new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.BoughtPointResult result = (Net.BoughtPointResult) p_result;
                        // The server's Point value replaces the local balance rather than being
                        // added to it, and the result is saved before the display is updated.
                        m_app.getMe().Points = result.Point;
                        m_app.getMe().save(PurchaseActivity.this);
                        m_txtMyPoint.setText(String.format("%,d", m_app.getMe().Points));

                        final String w_strPurchasedPoint = String.format("%,d", result.PurchasedPoint);

                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Consuming after the server grant lets the same product be bought
                                // again. The result reaches onConsumeFinished through
                                // consumeResponseListener.
                                billingClient.consumeAsync(consumeParams, consumeResponseListener);
                                Toast.makeText(PurchaseActivity.this, w_strPurchasedPoint + "P를 구매하였습니다.", Toast.LENGTH_LONG).show();
                            }
                        }, 0);
                    }

                    @Override
                    public void onFailure(final String p_strErrorMsg) {
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PurchaseActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                                // When the server replies with exactly its duplicate-transaction
                                // message, the purchase is treated as already recorded and is
                                // consumed anyway. Any other failure only shows the message and
                                // leaves the purchase unconsumed.
                                if ("중복된 거래내역입니다.".equals(p_strErrorMsg)) {
                                    billingClient.consumeAsync(consumeParams, consumeResponseListener);
                                }
                            }
                        }, 0);
                    }
                });

            }
        });
    }

    /**
     * When the client is missing or not ready, a new client is built and a toast is shown, but
     * nothing is bought. The user must tap again once setup has finished.
     */
    private void buyCheck(final int p_nIndex) {
        if (billingClient != null && billingClient.isReady()) {
            buyPoint(p_nIndex);
        } else {
            initBillingManager();

            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PurchaseActivity.this, "서비스시작", Toast.LENGTH_LONG).show();
                }
            }, 0);
        }
    }

    private void purchaseItem(String productId) {
        // Linear search by product id, where the first match wins.
        ProductDetails currentProduct = null;
        for (int i = 0; i < productDetailsList.size(); i++) {
            ProductDetails product = productDetailsList.get(i);
            if (product.getProductId().equals(productId)) {
                currentProduct = product;
                break;
            }
        }

        launchPurchaseFlow(currentProduct);
    }

    private void buyPoint(final int p_nIndex) {
        // The purchase starts only when the user confirms the dialog. The product id is built from
        // the index at that moment.
        new ChargeAlertDialog(this, new ChargeAlertDialog.ChargeAlertDialogListener() {
            @Override
            public void onOk() {
                String productId = "item_" + p_nIndex;
                purchaseItem(productId);
            }
        }).show();
    }

    private void saveCoupon(int user_id, String coupon) {
        // On success the coupon's points are added to the local balance, unlike purchases, which
        // take the server's total. The new balance is then saved, shown here and refreshed on the
        // main activity before a dialog confirms the amount.
        m_app.getNet().saveCoupon(this, user_id, coupon, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.CouponResult result = (Net.CouponResult) p_result;
                m_app.getMe().Points += result.coupon_point;
                m_app.getMe().save(PurchaseActivity.this);
                m_txtMyPoint.setText(String.format("%,d", m_app.getMe().Points));
                m_app.g_mainActivity.showPointCash();

                showCouponPopup(result.coupon_point);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(PurchaseActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCouponPopup(final int point) {

        CouponSaveDialog dlg = new CouponSaveDialog(this, new CouponSaveDialog.CouponSaveDialogListener() {
            @Override
            public void onOk() {
                // The awarded amount fills %d, so a point value of 500 puts 500 into the message.
                String strMsg = String.format("쿠폰을 등록하여 %d포인트가 적립되었습니다.", point);
                Toast.makeText(PurchaseActivity.this, strMsg, Toast.LENGTH_LONG).show();
            }
        });
        dlg.show();
    }

    private void doTnkPurchase() {
        // This replaces the Android id set in onCreate with the account's user id before the Tnk
        // list opens.
        TnkSession.setUserName(this, String.valueOf(m_app.getMe().UserId));
        TnkSession.showAdList(this, "Tnk 무료충전");
    }

    private void doAdSyncPurchase() {
        FpangSession.showAdsyncList(this, "무료충전소1");
    }

    private void doAlinePurchase() {
        ALineOfferWallActivity.setTitleBar("무료충전소2");
        ALineOfferWallActivity.show(this, String.valueOf(m_app.getMe().UserId), m_app.getMe().NickName);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A USER_CANCELED result does nothing. Any other non-OK code, or an OK result with a null
        // list, is also ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {

                // Skip purchases already consumed
                boolean isConsumed = false;
                // Matching is by purchase token, so a purchase already recorded as consumed is not
                // sent to the server again.
                for (Purchase p : arrConsumedPurchase) {
                    if (p.getPurchaseToken().equals(purchase.getPurchaseToken()) == true) {
                        isConsumed = true;
                        break;
                    }
                }
                // A PENDING purchase gets only a toast. Points are granted later, once its state
                // changes to PURCHASED, either here or through the unacknowledged check in
                // showProducts.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PurchaseActivity.this, "구매 보류 중. 나중에 다시 방문하여 완료할 수 있습니다", Toast.LENGTH_LONG).show();
                        }
                    }, 0);
                } else if (isConsumed == false) {

                    purchase.getSignature();
                    purchase.getOriginalJson();

                    verifyPurchase(purchase);
                }
            }
        }
    }

    /**
     * Returns the mPurchases field itself, not a copy.
     */
    public List<Purchase> getPurchases() {
        return mPurchases;
    }
}
