/*
 * Runs a two-tab support screen. One tab collects an inquiry (reply email, category and content)
 * and submits it through the application's Net object. The other tab lists question-and-answer
 * entries fetched for one kind at a time. Every click goes through the single onClick switch, and
 * the Q&A tab and the five kind labels all lead to setSelectQA. That method records the kind,
 * installs a fresh adapter over the shared m_lstQA list and calls loadQAData. All five adapters
 * read and write the activity's m_nSelect, so at most one answer is expanded at a time.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.QADataInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.CategorySelectDialog;
import com.dalvenix.gogotalk.ui.dialog.ConfirmDialog;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;

public class QuestionActivity extends Activity implements View.OnClickListener{

	/**
	 * Labels are indexed by the category number the selection dialog reports, because onDone shows
	 * QUESTION_CATEGORIE[nCategory]. The dialog's numbers must therefore stay within 0..4 and
	 * follow this order.
	 */
	private static final String[] QUESTION_CATEGORIE = {"결제 관련 문의","환급신청,기프티콘신청 문의","포인트&캐시","시스템 문의","기타 문의"};

	/**
	 * Set in onCreate and used for the current user record (getMe) and the network object
	 * (getNet).
	 */
	private GogotalkApplication m_app = null;

	private LinearLayout m_lyCategory;

	private LinearLayout m_lyQuestion;

	private LinearLayout m_lyQA;

	private EditText m_etEmail;
	private EditText m_etContent;

	private TextView m_tvCategory;

	private ImageView m_ivClose;

	private Button m_btQuestion;


	private LinearLayout m_lyTabQuestion;
	private TextView m_tvTabQuestion;

	private LinearLayout m_lyTabQ_A;
	private TextView m_tvTabQ_A;

	private TextView m_tvPayment;
	private TextView m_tvRefund;
	private TextView m_tvSystem;
	private TextView m_tvPoint;
	private TextView m_tvOther;



	private ListView m_lvQ_A;

	/**
	 * The adapter currently attached to m_lvQ_A, replaced on each setSelectQA call. Row tap
	 * handlers notify through this field rather than through their own adapter, so they always
	 * refresh whichever adapter is installed.
	 */
	private BaseAdapter m_Adapter;

	/**
	 * One list instance is shared with every adapter. The shown code only clears and refills it
	 * and never reassigns it, so adapters created earlier still see the live contents.
	 */
	private ArrayList<QADataInfo> m_lstQA = new ArrayList<>();

	/**
	 * Position of the row whose answer is expanded, or -1 for none. It is reset to -1 whenever the
	 * Q&A kind changes, so a position from another list is not carried over.
	 */
	private  int m_nSelect = -1;
	/**
	 * The category index chosen in the dialog, which stays -1 until the user picks one.
	 * onQuestionClicked refuses to submit while it is negative, and sendQA sends this index rather
	 * than the label.
	 */
	private int m_nCategory = -1;
	/**
	 * The Q&A kind currently shown, from 0 to 4, or -1 before the Q&A tab is first opened.
	 * loadQAData compares responses against it to drop data for a kind the user has already left.
	 */
	private int m_nQA_tab_kind = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before initUI, whose findViewById lookups need the inflated layout.
		setContentView(R.layout.activity_question);

		// The cast holds only when GogotalkApplication is the application class registered for the
		// app.
		m_app = (GogotalkApplication) getApplicationContext();

		//화면 캡쳐 방지
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// initUI must run first, because initData attaches the adapter to m_lvQ_A, which initUI
		// looks up.
		initUI();
		initData();
	}

	private void initData() {
		// Starts with the kind-0 adapter over the empty list. Nothing is fetched until the Q&A tab
		// or a kind label is clicked.
		m_Adapter = new QAListAdapter0(this, m_lstQA);
		m_lvQ_A.setAdapter(m_Adapter);
		m_Adapter.notifyDataSetChanged();
	}

	private void initUI() {


		m_ivClose = (ImageView)findViewById(R.id.close);

		m_etEmail = (EditText)findViewById(R.id.et_email);

		m_lyCategory = (LinearLayout)findViewById(R.id.ly_Category);
		m_tvCategory = (TextView) findViewById(R.id.tv_category);

		m_etContent = (EditText)findViewById(R.id.et_content);

		Util.setStringFilter(this, m_etContent, 4);


		m_btQuestion = (Button)findViewById(R.id.bt_question);


		m_lyTabQuestion = (LinearLayout)findViewById(R.id.ly_tab_question);
		m_tvTabQuestion = (TextView)findViewById(R.id.tv_tab_question);
		m_lyTabQ_A = (LinearLayout)findViewById(R.id.ly_tab_q_a);
		m_tvTabQ_A = (TextView)findViewById(R.id.tv_tab_q_a);

		m_lyQuestion = (LinearLayout)findViewById(R.id.ly_guestion);
		m_lyQA = (LinearLayout)findViewById(R.id.ly_q_a);
		m_lvQ_A = (ListView)findViewById(R.id.lv_Q_A);

        ((LinearLayout)findViewById(R.id.ly_email_comment)).setVisibility(View.GONE);

		m_tvPayment = (TextView)findViewById(R.id.tv_payment);
		m_tvRefund = (TextView)findViewById(R.id.tv_refund);
		m_tvPoint = (TextView)findViewById(R.id.tv_point);
		m_tvSystem = (TextView)findViewById(R.id.tv_system);
		m_tvOther = (TextView)findViewById(R.id.tv_other);

		m_ivClose.setOnClickListener(this);
		m_lyTabQuestion.setOnClickListener(this);
		m_lyTabQ_A.setOnClickListener(this);
		m_lyCategory.setOnClickListener(this);
		m_btQuestion.setOnClickListener(this);

		// The question panel starts visible and the Q&A panel hidden, matching the ly_tab_question
		// branch of onClick.
		m_lyQuestion.setVisibility(View.VISIBLE);
		m_lyQA.setVisibility(View.GONE);

		m_tvPayment.setOnClickListener(this);
		m_tvRefund.setOnClickListener(this);
		m_tvPoint.setOnClickListener(this);
		m_tvSystem.setOnClickListener(this);
		m_tvOther.setOnClickListener(this);

		//게스트 사용자면 이메일자동채우기 하지 않기
		if (!m_app.getMe().Email.equals("test@gmail.com"))
		{
			// The email comes from the current user record, and the field is disabled so the reply
			// address cannot be edited. On submit it still goes through the same emptiness and
			// format checks.
			m_etEmail.setText(m_app.getMe().Email);
			m_etEmail.setEnabled(false);
		}

	}


	/**
	 * onDone stores the chosen index and shows its label, while cancel leaves any earlier choice
	 * and label unchanged.
	 */
	private void onCategoryClicked() {
		//문의 종류 선택 다이얼로그
		CategorySelectDialog dlgCategorySelect = new CategorySelectDialog(this,
				new CategorySelectDialog.CategorySelectDialogListener(){

					@Override
					public void onDone(int nCategory) {
						m_nCategory = nCategory;
						m_tvCategory.setText(QUESTION_CATEGORIE[nCategory]);
					}

					@Override
					public void onCancel() {

					}
				});

			dlgCategorySelect.setType(1);
			dlgCategorySelect.show();
	}

	/**
	 * The checks run in a fixed order: email present, email well formed, category chosen, content
	 * present. The first failure shows one toast and stops. For example, an empty email with no
	 * category shows only the email message.
	 */
	private void onQuestionClicked() {

		if (m_etEmail.getText().toString().isEmpty()) {
			Toast.makeText(this, "답변 받을 이메일 주소를 입력하세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Util.isLegalEmail(m_etEmail.getText().toString())) {
			Toast.makeText(this, "올바른 이메일 형식이 아닙니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		if (m_nCategory < 0) {
			Toast.makeText(this, "문의 종류를 선택하세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		if (m_etContent.getText().toString().isEmpty()) {
			Toast.makeText(this, "문의 내용을 입력하세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		//문의하기 확인 요청

		final String szContent = m_etContent.getText().toString();
		final String szEmail = m_etEmail.getText().toString();
		final String szCategory = m_tvCategory.getText().toString();

		// Only onOK leads to sendQA, so nothing is sent unless the user confirms the dialog.
		ConfirmDialog dlgConfirm = new ConfirmDialog(this, "문의 하기", "답변은 순차적으로 처리되며, 문의가 많을 시 최소 1~3일까지 소요 될 수 있습니다.", "확인", new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onOK() {
				sendQA();
			}
		});
		dlgConfirm.show();
	}

	private void sendQA() {


		// Email and content are read from the fields again at confirm time and sent with the user
		// id and the category index. On success the activity closes. On failure the returned
		// message is shown and the form keeps its contents for another try.
		m_app.getNet().sendQA(this, m_app.getMe().UserId, m_etEmail.getText().toString(), m_nCategory, m_etContent.getText().toString(), new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Toast.makeText(QuestionActivity.this, "문의가 접수되었습니다.", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
				Toast.makeText(QuestionActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Clears the list and refreshes first, so the previous kind's rows disappear while the request
	 * is pending. A response is applied only if p_kind still equals m_nQA_tab_kind. For example,
	 * after tapping kind 0 and then kind 2, a late reply for kind 0 is ignored. On failure the
	 * list stays empty.
	 */
	private void loadQAData(final int p_kind) {
		m_lstQA.clear();
		m_Adapter.notifyDataSetChanged();
		m_app.getNet().getQAList(this, p_kind, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				if (p_kind != m_nQA_tab_kind) {
					return;
				}
				// This assumes getQAList answers with a GetQAResult, and the cast fails with an
				// exception otherwise.
				Net.GetQAResult result = (Net.GetQAResult)p_result;
				// Refills in place instead of replacing the list. The adapter holds this same
				// ArrayList instance.
				m_lstQA.clear();
				m_lstQA.addAll(result.QA);
				m_Adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String p_strErrorMsg) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always closes the screen, with no user-status check like the one on the close
		// button.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Every view registered in initUI routes here by id, and ids not listed fall through with
		// no effect.
		switch (v.getId()) {
			case R.id.close:
			    //비회원이면 종료하지 않기
                if (m_app.getMe().UserStatus != 2)
                {
                    finish();
                }
				break;

			case R.id.ly_Category:
				onCategoryClicked();
				break;

			case R.id.bt_question:
				onQuestionClicked();
				break;

			case R.id.ly_tab_question:
				// The selected tab gets the "on" background and red text, the other tab gets white
				// with gray text, and the matching panel becomes visible.
				m_lyTabQuestion.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
				m_tvTabQuestion.setTextColor(getResources().getColor(R.color.text_red_color));

				m_lyTabQ_A.setBackgroundColor(getResources().getColor(R.color.white));
				m_tvTabQ_A.setTextColor(getResources().getColor(R.color.text_gray_color));

				m_lyQuestion.setVisibility(View.VISIBLE);
				m_lyQA.setVisibility(View.GONE);
				break;

			case R.id.ly_tab_q_a:
				m_lyTabQuestion.setBackgroundColor(getResources().getColor(R.color.white));
				m_tvTabQuestion.setTextColor(getResources().getColor(R.color.text_gray_color));

				m_lyTabQ_A.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
				m_tvTabQ_A.setTextColor(getResources().getColor(R.color.text_red_color));

				m_lyQuestion.setVisibility(View.GONE);
				m_lyQA.setVisibility(View.VISIBLE);
				// The kind is set before the call, so the reset check in setSelectQA sees no
				// change. The expanded position is therefore dropped here when the kind changes.
				if (m_nQA_tab_kind != 0) {
					m_nSelect = -1;
				}
				m_nQA_tab_kind = 0;
				// Because this call always passes kind 0, opening the Q&A tab refetches kind 0
				// even if another kind was shown before.
				setSelectQA(m_nQA_tab_kind);

				break;

			case R.id.tv_payment:
				// The label kinds 0..4 match the adapter cases in setSelectQA and the kind passed
				// to getQAList.
				setSelectQA(0);
				break;

			case R.id.tv_refund:
				setSelectQA(1);
				break;

			case R.id.tv_point:
				setSelectQA(2);
				break;

			case R.id.tv_system:
				setSelectQA(3);

				break;

			case R.id.tv_other:
				setSelectQA(4);
				break;


		}
	}

	/**
	 * Marks one kind label as selected, or none if kind is outside 0..4. It clears the expanded
	 * row on a kind change, installs a new adapter and fetches data. m_nQA_tab_kind is updated
	 * before loadQAData runs, so the stale-response check accepts this request.
	 */
	private void setSelectQA(int kind) {
		m_tvPayment.setSelected(kind == 0);
		m_tvRefund.setSelected(kind == 1);
		m_tvPoint.setSelected(kind == 2);
		m_tvSystem.setSelected(kind == 3);
		m_tvOther.setSelected(kind == 4);

		if (m_nQA_tab_kind != kind) {
			m_nSelect = -1;
		}
		m_nQA_tab_kind = kind;

		// Each case builds a new adapter even when the kind has not changed, so tapping a label
		// again re-attaches the list. For a kind outside 0..4, the previous adapter stays
		// attached.
		switch (kind) {
			case 0:
				m_Adapter = new QAListAdapter0(this, m_lstQA);
				m_lvQ_A.setAdapter(m_Adapter);
				break;

			case 1:
				m_Adapter = new QAListAdapter1(this, m_lstQA);
				m_lvQ_A.setAdapter(m_Adapter);
				break;

			case 2:
				m_Adapter = new QAListAdapter2(this, m_lstQA);
				m_lvQ_A.setAdapter(m_Adapter);
				break;

			case 3:
				m_Adapter = new QAListAdapter3(this, m_lstQA);
				m_lvQ_A.setAdapter(m_Adapter);
				break;

			case 4:
				m_Adapter = new QAListAdapter4(this, m_lstQA);
				m_lvQ_A.setAdapter(m_Adapter);
				break;
		}

		// The fetch runs after the adapter swap, so the new adapter first shows the cleared list
		// and then the refilled one.
		loadQAData(m_nQA_tab_kind);

	}


	/**
	 * Row adapter over the shared list, installed for kind 0. Its getItemId returns the position,
	 * so ids refer to positions in the current contents only.
	 */
	class QAListAdapter0 extends BaseAdapter {

		private LayoutInflater m_layoutInflater;
		private GogotalkApplication m_app;
		private ArrayList<QADataInfo> m_lstQA;

		public QAListAdapter0(Context p_context, ArrayList<QADataInfo> p_lstQA) {
			m_app = (GogotalkApplication) p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lstQA = p_lstQA;
		}

		@Override
		public int getCount() {
			return m_lstQA.size();
		}

		@Override
		public Object getItem(final int position) {
			return m_lstQA.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused. Every field below is set on each call, including
			// answer visibility, so a recycled row never keeps another row's expanded state.
			if (convertView == null) {
				convertView = m_layoutInflater.inflate(R.layout.item_question_list, parent, false);
			}

			QADataInfo info = m_lstQA.get(position);

			LinearLayout lyQuestion = (LinearLayout)convertView.findViewById(R.id.ly_question);
			LinearLayout lyAnswer = (LinearLayout)convertView.findViewById(R.id.ly_answer);

			TextView tvQuestion = (TextView)convertView.findViewById(R.id.tv_question);
			TextView tvAnswer = (TextView)convertView.findViewById(R.id.tv_answer);

			tvQuestion.setText(String.format("Q: %s", info.question));
			tvAnswer.setText(String.format("A: %s", info.answer));

			// The selected row shows its answer. A second tap on the same question clears the
			// selection and therefore hides its answer again.
			if (position == m_nSelect) {
				lyAnswer.setVisibility(View.VISIBLE);
			} else {
				lyAnswer.setVisibility(View.GONE);
			}

			lyQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With row 1 open, tapping row 3 sets m_nSelect to 3 and closes row 1. Tapping
					// row 3 again sets it back to -1.
					m_nSelect = (m_nSelect == position) ? -1 : position;
					m_Adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Behaves exactly like QAListAdapter0 and is installed for kind 1.
	 */
	class QAListAdapter1 extends BaseAdapter {

		private LayoutInflater m_layoutInflater;
		private GogotalkApplication m_app;
		private ArrayList<QADataInfo> m_lstQA;

		public QAListAdapter1(Context p_context, ArrayList<QADataInfo> p_lstQA) {
			m_app = (GogotalkApplication) p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lstQA = p_lstQA;
		}

		@Override
		public int getCount() {
			return m_lstQA.size();
		}

		@Override
		public Object getItem(final int position) {
			return m_lstQA.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, and visibility is reassigned below on every call.
			if (convertView == null) {
				convertView = m_layoutInflater.inflate(R.layout.item_question_list, parent, false);
			}

			QADataInfo info = m_lstQA.get(position);

			LinearLayout lyQuestion = (LinearLayout)convertView.findViewById(R.id.ly_question);
			LinearLayout lyAnswer = (LinearLayout)convertView.findViewById(R.id.ly_answer);

			TextView tvQuestion = (TextView)convertView.findViewById(R.id.tv_question);
			TextView tvAnswer = (TextView)convertView.findViewById(R.id.tv_answer);

			tvQuestion.setText(String.format("Q: %s", info.question));
			tvAnswer.setText(String.format("A: %s", info.answer));

			// Only the row whose position equals the shared m_nSelect shows its answer.
			if (position == m_nSelect) {
				lyAnswer.setVisibility(View.VISIBLE);
			} else {
				lyAnswer.setVisibility(View.GONE);
			}

			lyQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles between this position and -1, then refreshes through the installed
					// adapter.
					m_nSelect = (m_nSelect == position) ? -1 : position;
					m_Adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Behaves exactly like QAListAdapter0 and is installed for kind 2.
	 */
	class QAListAdapter2 extends BaseAdapter {

		private LayoutInflater m_layoutInflater;
		private GogotalkApplication m_app;
		private ArrayList<QADataInfo> m_lstQA;

		public QAListAdapter2(Context p_context, ArrayList<QADataInfo> p_lstQA) {
			m_app = (GogotalkApplication) p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lstQA = p_lstQA;
		}

		@Override
		public int getCount() {
			return m_lstQA.size();
		}

		@Override
		public Object getItem(final int position) {
			return m_lstQA.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = m_layoutInflater.inflate(R.layout.item_question_list, parent, false);
			}

			QADataInfo info = m_lstQA.get(position);

			LinearLayout lyQuestion = (LinearLayout)convertView.findViewById(R.id.ly_question);
			LinearLayout lyAnswer = (LinearLayout)convertView.findViewById(R.id.ly_answer);

			TextView tvQuestion = (TextView)convertView.findViewById(R.id.tv_question);
			TextView tvAnswer = (TextView)convertView.findViewById(R.id.tv_answer);

			tvQuestion.setText(String.format("Q: %s", info.question));
			tvAnswer.setText(String.format("A: %s", info.answer));

			// Only the row whose position equals the shared m_nSelect shows its answer.
			if (position == m_nSelect) {
				lyAnswer.setVisibility(View.VISIBLE);
			} else {
				lyAnswer.setVisibility(View.GONE);
			}

			lyQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles between this position and -1, then refreshes through the installed
					// adapter.
					m_nSelect = (m_nSelect == position) ? -1 : position;
					m_Adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Behaves exactly like QAListAdapter0 and is installed for kind 3.
	 */
	class QAListAdapter3 extends BaseAdapter {

		private LayoutInflater m_layoutInflater;
		private GogotalkApplication m_app;
		private ArrayList<QADataInfo> m_lstQA;

		public QAListAdapter3(Context p_context, ArrayList<QADataInfo> p_lstQA) {
			m_app = (GogotalkApplication) p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lstQA = p_lstQA;
		}

		@Override
		public int getCount() {
			return m_lstQA.size();
		}

		@Override
		public Object getItem(final int position) {
			return m_lstQA.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = m_layoutInflater.inflate(R.layout.item_question_list, parent, false);
			}

			QADataInfo info = m_lstQA.get(position);

			LinearLayout lyQuestion = (LinearLayout)convertView.findViewById(R.id.ly_question);
			LinearLayout lyAnswer = (LinearLayout)convertView.findViewById(R.id.ly_answer);

			TextView tvQuestion = (TextView)convertView.findViewById(R.id.tv_question);
			TextView tvAnswer = (TextView)convertView.findViewById(R.id.tv_answer);

			tvQuestion.setText(String.format("Q: %s", info.question));
			tvAnswer.setText(String.format("A: %s", info.answer));

			// Only the row whose position equals the shared m_nSelect shows its answer.
			if (position == m_nSelect) {
				lyAnswer.setVisibility(View.VISIBLE);
			} else {
				lyAnswer.setVisibility(View.GONE);
			}

			lyQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles between this position and -1, then refreshes through the installed
					// adapter.
					m_nSelect = (m_nSelect == position) ? -1 : position;
					m_Adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Behaves exactly like QAListAdapter0 and is installed for kind 4.
	 */
	class QAListAdapter4 extends BaseAdapter {

		private LayoutInflater m_layoutInflater;
		private GogotalkApplication m_app;
		private ArrayList<QADataInfo> m_lstQA;

		public QAListAdapter4(Context p_context, ArrayList<QADataInfo> p_lstQA) {
			m_app = (GogotalkApplication) p_context.getApplicationContext();
			m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_lstQA = p_lstQA;
		}

		@Override
		public int getCount() {
			return m_lstQA.size();
		}

		@Override
		public Object getItem(final int position) {
			return m_lstQA.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = m_layoutInflater.inflate(R.layout.item_question_list, parent, false);
			}

			QADataInfo info = m_lstQA.get(position);

			LinearLayout lyQuestion = (LinearLayout)convertView.findViewById(R.id.ly_question);
			LinearLayout lyAnswer = (LinearLayout)convertView.findViewById(R.id.ly_answer);

			TextView tvQuestion = (TextView)convertView.findViewById(R.id.tv_question);
			TextView tvAnswer = (TextView)convertView.findViewById(R.id.tv_answer);

			tvQuestion.setText(String.format("Q: %s", info.question));
			tvAnswer.setText(String.format("A: %s", info.answer));

			// Only the row whose position equals the shared m_nSelect shows its answer.
			if (position == m_nSelect) {
				lyAnswer.setVisibility(View.VISIBLE);
			} else {
				lyAnswer.setVisibility(View.GONE);
			}

			lyQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles between this position and -1, then refreshes through the installed
					// adapter.
					m_nSelect = (m_nSelect == position) ? -1 : position;
					m_Adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		/**
		 * Ids are positions, valid only for the list contents present at the time.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
