/*
 * Collects a refund request (holder, birthday plus resident number, phone, address, carrier, bank,
 * account and an amount in units of 10,000 cash), checks it against the user's balance and sends
 * it through the app's Net client. onCreate runs initUI before initData because loadSavedInfo
 * writes into the views that initUI looks up. On success the local balance drops by the spent cash
 * and is saved, and the main activity refreshes its display. saveRequestInfo then either stores
 * the entered fields as one slash-joined preference string, which loadSavedInfo parses on the next
 * visit, or clears it.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.PrefMgr;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.BankSelectDialog;
import com.dalvenix.gogotalk.ui.dialog.CommuniSelectDialog;
import com.dalvenix.gogotalk.util.Util;

public class RefundActivity extends Activity {

    /**
     * Request code matched in onActivityResult; results carrying any other code fall through the
     * switch untouched.
     */
    private static final int REQ_KCP_AUTH = 1;

    private TextView m_txtMyCash;

    private EditText m_txtAccountHolder;
    private EditText m_txtBirthday;
    private EditText m_txtResidentNumber;
    private EditText m_txtPhoneNumber;
    private EditText m_txtAddress;
    private EditText m_txtAccountNumber;
    private EditText m_txtAmount;
    private TextView m_txtRealMoney;
    /**
     * Read only in saveRequestInfo, where it decides whether the entered fields are kept for the
     * next visit or wiped.
     */
    private CheckBox chSaveInfo;
    private LinearLayout ly_bank_select;
    private TextView tv_bankname;
    private LinearLayout ly_communi_select;
    private TextView tv_communi_name;

    /**
     * Assigned in initData, so it is still null while initUI runs; the click handlers that use it
     * can only fire after onCreate has finished.
     */
    GogotalkApplication m_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        // FLAG_SECURE keeps this screen's personal and account data out of screenshots and screen
        // recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The order matters: initData calls loadSavedInfo, which fills views that only exist once
        // initUI has found them.
        initUI();
        initData();
    }

    private void initUI() {
        m_txtMyCash = (TextView)findViewById(R.id.txt_my_cash);

        m_txtBirthday = (EditText)findViewById(R.id.txt_birthday);
        m_txtResidentNumber = (EditText)findViewById(R.id.txt_resident_number);
        m_txtPhoneNumber = (EditText)findViewById(R.id.txt_phone_number);
        // Prefills the phone field unless Util.getPhoneNumber returns the string "none"; the
        // method is called a second time to fetch the value it sets.
        if (!Util.getPhoneNumber(this).equals("none")) {
            m_txtPhoneNumber.setText(Util.getPhoneNumber(this));
        }

        m_txtAddress = (EditText)findViewById(R.id.txt_address);

        m_txtAccountHolder = (EditText)findViewById(R.id.txt_account_holder);

        tv_bankname = (TextView)findViewById(R.id.tv_bankname);
        ly_bank_select = (LinearLayout)findViewById(R.id.ly_bank_select);
        ly_bank_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a bank writes its name into tv_bankname, which doRequestRefund treats as
                // missing while empty; cancelling leaves the current text as it is.
                BankSelectDialog dlg = new BankSelectDialog(RefundActivity.this, new BankSelectDialog.BankSelectDialogListener() {
                    @Override
                    public void onDone(String strBankName) {
                        tv_bankname.setText(strBankName);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dlg.show();
            }
        });

        tv_communi_name = (TextView)findViewById(R.id.tv_communi_name);
        ly_communi_select = (LinearLayout)findViewById(R.id.ly_communi_select);
        ly_communi_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    CommuniSelectDialog dlg = new CommuniSelectDialog(RefundActivity.this, new CommuniSelectDialog.CommuniSelectDialogListener() {
                        @Override
                        public void onDone(String strCommuniName) {
                            // Dialog names with a trailing space, e.g. "KT ", are rewritten to a
                            // prefixed label without that space; any other name is shown exactly
                            // as given.
                            String communiName = "";
                            if(strCommuniName.equals("KT ")){
                                communiName = "알뜰폰 KT";
                            }else if(strCommuniName.equals("SK ")){
                                communiName = "알뜰폰 SK";
                            }else if(strCommuniName.equals("LG U+ ")){
                                communiName = "알뜰폰 LG U+";
                            }else{
                                communiName = strCommuniName;
                            }

                            tv_communi_name.setText(communiName);
                        }
                        @Override
                        public void onCancel() { }
                    });
                    dlg.show();
            }
        });

        m_txtAccountNumber = (EditText)findViewById(R.id.txt_account_number);

        m_txtAmount = (EditText)findViewById(R.id.txt_amount);
        m_txtRealMoney = (TextView) findViewById(R.id.txt_real_money);

        // Recomputes the displayed payout on every edit, e.g. typing "3" shows 3 * 9670 = 29,010.
        // Empty text counts as 0; text that parseInt rejects throws, and the empty catch leaves
        // the previous figure on screen.
        m_txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                try {
                    int amountWon = 0;
                    if(edit.toString().length() > 0){
                        amountWon = Integer.parseInt(edit.toString());
                    }else{
                        amountWon = 0;
                    }
                    int convertMoney = amountWon * 9670;
                    m_txtRealMoney.setText(String.format("%,d", convertMoney));
                } catch (Exception e){

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        Button btnRequest = (Button)findViewById(R.id.btn_request);
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRequestRefund();
            }
        });

        ImageView ivClose = (ImageView)findViewById(R.id.close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        chSaveInfo = (CheckBox)findViewById(R.id.chk_info);
    }

    private void initData() {
        // The application object holds the Net client and the current user (getMe) that every
        // refund screen reads and updates.
        m_app = (GogotalkApplication) getApplicationContext();

        // Saved fields are restored before the network call, so the prefill does not wait on the
        // server.
        loadSavedInfo();

        // Refreshes the balance from the server and saves it on the user object, so
        // doRequestRefund compares against the latest known Cash. On failure the error text is
        // toasted and the cash label is left unchanged.
        m_app.getNet().getUserCash(this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetUserCashResult w_result = (Net.GetUserCashResult)p_result;
                m_app.getMe().Cash = w_result.Cash;
                m_app.getMe().save(RefundActivity.this);
                m_txtMyCash.setText(String.format("%,d", m_app.getMe().Cash));
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(RefundActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadSavedInfo() {
        // Same preference file and keys that saveRequestInfo writes.
        SharedPreferences pref = getSharedPreferences("Bora_Prefs", 0);
        PrefMgr prefMgr = new PrefMgr(pref);

        String info_check = prefMgr.getString("refund_info_check", "no");

        if(info_check.equals("yes")){
            String strInfo = prefMgr.getString("refund_info", "");

            // Expects exactly seven slash-separated fields, in the order saveRequestInfo writes
            // them. String.split drops trailing empty strings, so an empty account number, or any
            // field containing '/', gives a different count and nothing is restored.
            String array[] = strInfo.split("/");

            if(array.length != 7) {
                return;
            }

            m_txtAccountHolder.setText(array[0]);
            tv_communi_name.setText(array[1]);
            m_txtPhoneNumber.setText(array[2]);

            // Slot 3 holds birthday and resident number joined: the first six characters go to the
            // birthday, e.g. "9001011234567" becomes "900101" and "1234567". A value shorter than
            // six goes wholly to the resident field.
            String bir = array[3].length() >= 6 ? array[3].substring(0, 6) : "";
            String resiNumber = array[3].length() >= 6 ? array[3].substring(6) : array[3];

            m_txtBirthday.setText(bir);
            m_txtResidentNumber.setText(resiNumber);
            m_txtAddress.setText(array[4]);

            tv_bankname.setText(array[5]);
            m_txtAccountNumber.setText(array[6]);
        }
    }

    /**
     * InputFilter that accepts an edit only when the resulting text parses as an integer between
     * min and max inclusive; the two bounds may be given in either order.
     */
    private class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rebuilds the text as it would look after the edit by removing dest's span
            // dstart..dend and inserting source at dstart. Returning null keeps the edit and
            // returning "" drops it. Empty or non-numeric results throw NumberFormatException and
            // are dropped, so this filter never lets the field be cleared completely.
            try {
                // Remove the string out of destination that is to be replaced
                String newVal = dest.toString().substring(0, dstart)
                        + dest.toString().substring(dend, dest.toString().length());
                // Add the new string in
                newVal = newVal.substring(0, dstart) + source.toString()
                        + newVal.substring(dstart, newVal.length());
                int input = Integer.parseInt(newVal);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Tests c against the closed range between a and b, whichever is larger; e.g.
            // isInRange(10, 1, 5) and isInRange(1, 10, 5) are both true.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }

    }

    /**
     * Stops at the first failed check with a toast. The birthday must be exactly six characters;
     * every other field only has to be non-empty.
     */
    private void doRequestRefund(){
        if(m_txtAccountHolder.getText().toString().isEmpty()){
            Toast.makeText(this, "예금주를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(m_txtBirthday.getText().toString().length() != 6){
            Toast.makeText(this, "생년월일을 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(m_txtResidentNumber.getText().toString().isEmpty()){
            Toast.makeText(this, "주민번호를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(m_txtPhoneNumber.getText().toString().isEmpty()){
            Toast.makeText(this, "전화번호를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(m_txtAddress.getText().toString().isEmpty()){
            Toast.makeText(this, "주소를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(tv_communi_name.getText().toString().isEmpty()){
            Toast.makeText(this, "통신사를 선택하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(tv_bankname.getText().toString().isEmpty()){
            Toast.makeText(this, "은행을 선택하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(m_txtAccountNumber.getText().toString().isEmpty()){
            Toast.makeText(this, "계좌번호를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if(m_txtAmount.getText().toString().isEmpty()){
            Toast.makeText(this, "신청캐시를 입력하세요.", Toast.LENGTH_LONG).show();
            return;
        }

        // The amount is entered in units of 10,000 cash and compared with Cash / 10000 using
        // integer division. E.g. Cash 35,000 allows at most 3 units; a request of 3 spends 30,000
        // and leaves w_nAsset = 5,000.
        int request_cash = Integer.parseInt(m_txtAmount.getText().toString());
        if(request_cash < 1){
            Toast.makeText(this, "환급은 1만 캐시 이상부터 신청 가능합니다.", Toast.LENGTH_LONG).show();
            return;
        }

        if(request_cash > m_app.getMe().Cash / 10000){
            Toast.makeText(this, "캐시가 부족합니다.", Toast.LENGTH_LONG).show();
            return;
        }
        int amountCash = request_cash * 10000;

        // w_nAsset is worked out before the call but applied locally only on success. The server
        // receives the spent cash, the payout (units * 9670), this remaining balance and a
        // constant 1.
        final int w_nAsset = m_app.getMe().Cash - amountCash;
        m_app.getNet().requestRefund(this, m_app.getMe().UserId, m_txtAccountHolder.getText().toString(),
                m_txtBirthday.getText().toString() + m_txtResidentNumber.getText().toString(),
                m_txtPhoneNumber.getText().toString(), m_txtAddress.getText().toString() ,
                tv_communi_name.getText().toString() ,tv_bankname.getText().toString(),
                m_txtAccountNumber.getText().toString() ,amountCash , request_cash * 9670 ,
                w_nAsset , 1, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Sets and saves the local balance without refetching it, then refreshes the main
                // activity's display. saveRequestInfo runs before finish while the form values can
                // still be read.
                m_app.getMe().Cash = w_nAsset;
                m_app.getMe().save(RefundActivity.this);
                m_app.g_mainActivity.showPointCash();
                Toast.makeText(RefundActivity.this, "환급신청이 성공하였습니다.", Toast.LENGTH_LONG).show();
                saveRequestInfo();
                finish();
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(RefundActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int p_nReqCode, int p_nResCode, Intent p_data) {
        super.onActivityResult(p_nReqCode, p_nResCode, p_data);

        // Handles only REQ_KCP_AUTH with RESULT_OK. The returned name, phone and birthday
        // overwrite the form, with the birthday cut to characters 2 to 8, e.g. "19900101" becomes
        // "900101", which fits the six-character check in doRequestRefund. A null Intent clears
        // those three fields.
        switch(p_nReqCode) {
            case REQ_KCP_AUTH:
                if(p_nResCode == Activity.RESULT_OK) {
                    if(p_data != null) {
                        String w_strName = p_data.getStringExtra("Name");
                        String w_strPhoneNumber = p_data.getStringExtra("PhoneNumber");
                        String w_strBirtday = p_data.getStringExtra("Birthday");

                        m_txtAccountHolder.setText(w_strName);
                        m_txtPhoneNumber.setText(w_strPhoneNumber);
                        m_txtBirthday.setText(w_strBirtday.substring(2, 8));
                    }
                    else {
                        m_txtAccountHolder.setText("");
                        m_txtPhoneNumber.setText("");
                        m_txtBirthday.setText("");
                    }
                }
                break;
        }
    }

    private void saveRequestInfo() {
        SharedPreferences pref = getSharedPreferences("Bora_Prefs", 0);
        PrefMgr prefMgr = new PrefMgr(pref);
        // Writes the fields in exactly the order loadSavedInfo reads them, with birthday and
        // resident number joined into one slot. Unchecking the box resets both keys, so nothing is
        // restored next time.
        if(chSaveInfo.isChecked()){
            prefMgr.put("refund_info_check", "yes");

            String  saveString = "";
            saveString = m_txtAccountHolder.getText().toString() + "/";
            saveString += tv_communi_name.getText().toString() + "/";
            saveString += m_txtPhoneNumber.getText().toString() + "/";
            saveString += m_txtBirthday.getText().toString() + m_txtResidentNumber.getText().toString() + "/";
            saveString += m_txtAddress.getText().toString() + "/";
            saveString += tv_bankname.getText().toString() + "/";
            saveString += m_txtAccountNumber.getText().toString();
            prefMgr.put("refund_info", saveString);
        }else{
            prefMgr.put("refund_info_check", "no");
            prefMgr.put("refund_info",  "");
        }
    }
}
