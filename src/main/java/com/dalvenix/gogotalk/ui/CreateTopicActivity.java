/*
 * Screen for composing a talk or market topic with up to five attached images, then submitting it
 * to the server. Gallery or camera results are normalised to local file paths and held in
 * m_lstImageFileNames, and showAttachFiles redraws the preview row from that list. Registering
 * validates the text, then uploads each image in turn. The returned URLs are joined and passed to
 * doRegister, which creates the topic and closes the activity with RESULT_OK. The category spinner
 * is filled asynchronously from the server, so doRegister must tolerate an empty spinner.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.TopicsCategory;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.fragment.TopicFragment;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.util.gifcacheview.GifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class CreateTopicActivity extends Activity {

    private static final int SELECT_FROM_GALLERY = 1;
    /**
     * Request codes matched in onActivityResult to tell a gallery pick from a camera capture.
     */
    private static final int TAKE_PICTURE_CAMERA = 2;

    private GogotalkApplication m_app;

    private TextView m_txtTitle;
    private ImageView m_btnClose;

    private TextView m_txtName;
    private EditText m_txtContent;
    private TextView m_txtAttach;

    private LinearLayout m_lyCamera;
    private LinearLayout m_lyGallery;
    private LinearLayout m_llImages;
    private LinearLayout m_lyImageParent;

    private Button m_btnRegister;

    private Spinner m_spinAreas;

    /**
     * Chosen from the launching intent's "TopicType" ordinal; Talk versus anything else decides
     * titles, messages and the type code sent to the server.
     */
    private TopicFragment.TopicType m_topicType;
    /**
     * Category to preselect once the list arrives; stays 1 when the intent carries no
     * "TopicCategory".
     */
    private int m_nCurrentCateogryID = 1;

    /**
     * Last attached or pending image path; for the camera it is set before the capture starts so
     * the result handler knows where the photo was written.
     */
    private String m_strImageFileName = "";
    private ArrayList<String> m_lstImageFileNames = new ArrayList<String>();
    /**
     * Accumulates uploaded file URLs separated by "###" during one register attempt.
     */
    private String m_strConcatenatedImageFileUrls = "";

    private ArrayList<TopicsCategory> m_lstTopicsCategory = new ArrayList<TopicsCategory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initData must run first because initUI reads m_app and m_topicType.
        initData();
        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle p_outState) {
        // The pending camera path is saved so the TAKE_PICTURE_CAMERA branch can still find the
        // photo if the activity is recreated while the camera app is in front.
        p_outState.putString("ImageFileName", m_strImageFileName);
        p_outState.putStringArrayList("ImageFileNames", m_lstImageFileNames);

        super.onSaveInstanceState(p_outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle p_savedInstanceState) {
        super.onRestoreInstanceState(p_savedInstanceState);

        m_strImageFileName = p_savedInstanceState.getString("ImageFileName");
        m_lstImageFileNames = p_savedInstanceState.getStringArrayList("ImageFileNames");

        // Rebuilds the preview row from the restored list, since the inflated thumbnails are not
        // restored automatically.
        showAttachFiles();
    }

    private void onCloseButtonClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onGalleryButtonClicked() {
        // The limit is enforced only when a picker is launched, so the list can reach five entries
        // but a sixth pick is never started.
        if (m_lstImageFileNames.size() == 5) {
            Toast.makeText(this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(photoPickerIntent, SELECT_FROM_GALLERY);
    }
    private void onCameraButtonClicked() {
        if (m_lstImageFileNames.size() == 5) {
            Toast.makeText(this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        // createImageFile also stores the path in m_strImageFileName, which onActivityResult later
        // reads.
        File photoFile = createImageFile();
        if (photoFile != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes into a content URI from this app's FileProvider, whose
            // authority is the package name plus ".provider".
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(takePictureIntent, TAKE_PICTURE_CAMERA);
        } else {
            Toast.makeText(this, "캡쳐된 이미지를 보관하기 위한 파일을 창조할수 없습니다.", Toast.LENGTH_LONG).show();
        }
    }

    private void onRegisterButtonClicked() {
        String strContent = m_txtContent.getText().toString();
        // Checks run in order: blank (whitespace only), rejected characters per
        // Util.checkTopicContent, then length over 100; the first failure shows a toast and
        // aborts.
        if (strContent.trim().isEmpty()) {
            Toast.makeText(this, (m_topicType == TopicFragment.TopicType.TopicType_Talk ? R.string.msg_input_talk_content : R.string.msg_input_market_content), Toast.LENGTH_LONG).show();
            return;
        } else if (Util.checkTopicContent(strContent)) {
            Toast.makeText(this, "내용에 특수문자는 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            return;
        } else if (strContent.length() > 100) {
            Toast.makeText(this, "내용의 길이는 1~100자 입니다.", Toast.LENGTH_LONG).show();
            return;
        }

        // Disabled until the request chain ends; every failure path in doRegister and
        // uploadNextImageFile re-enables it.
        m_btnRegister.setEnabled(false);
        if (m_lstImageFileNames.isEmpty()) {
            // With no images a single space is sent as the image URL field.
            doRegister(" ");
        } else {
            // Reset so a retry after a failed upload does not keep URLs from the earlier attempt.
            m_strConcatenatedImageFileUrls = "";
            uploadNextImageFile(0);
        }
    }

    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data) {
        if ((p_nResultCode == RESULT_OK) && (p_nRequestCode == SELECT_FROM_GALLERY)) {
            // Util.getPath turns the content URI into a file path; null means no usable path and
            // nothing is attached.
            String strFileName = Util.getPath(this, p_data.getData());
            if (strFileName != null) {
                // GIFs skip the bitmap step and are attached from their original path; other
                // images are decoded within 1000x1000 with orientation applied, and the
                // size-limited copy replaces the path when one is produced.
                if (!Util.isGif(strFileName)) {
                    Bitmap bitmap = Util.loadOrientationAdjustedBitmap(strFileName, 1000, 1000);
                    String strSizeLimitedImageFilePath = Util.getSizeLimitedImageFilePath(bitmap);
                    if (strSizeLimitedImageFilePath != null) {
                        strFileName = strSizeLimitedImageFilePath;
                    }
                }

                m_strImageFileName = strFileName;
                m_lstImageFileNames.add(strFileName);
                showAttachFiles();

            } else {
                Toast.makeText(this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
            }
        } else if ((p_nResultCode == RESULT_OK) && (p_nRequestCode == TAKE_PICTURE_CAMERA)) {
            // The photo was written to the path prepared in createImageFile; it is reloaded within
            // 1000x1000 and size-limited the same way as gallery images.
            Bitmap bitmap = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);
            String strSizeLimitedImageFilePath = Util.getSizeLimitedImageFilePath(bitmap);
            if (strSizeLimitedImageFilePath != null) {
                m_strImageFileName = strSizeLimitedImageFilePath;
            } else {
                // When no size-limited file is produced, the decoded bitmap is re-encoded as JPEG
                // quality 100 into a new temp file named photo_<millis>.jpg, e.g.
                // photo_1700000000000.jpg.
                long currentTime = System.currentTimeMillis();
                String strImageFileName = Util.getTempFolderPath() + String.format("photo_%d.jpg", currentTime);
                try {
                    File file = new File(strImageFileName);
                    file.createNewFile();
                    FileOutputStream fo = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                        fo.flush();
                    } finally {
                        fo.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
                    // A failed save shows a toast and attaches nothing.
                    return;
                }

                m_strImageFileName = strImageFileName;
            }

            m_lstImageFileNames.add(m_strImageFileName);
            showAttachFiles();
        }
    }

    private void initUI() {
        // Reads the current user's sex, age and motto for the header line; Sex 0 picks the first
        // label, any other value the second.
        UserInfo me = m_app.getMe();

        m_txtTitle = findViewById(R.id.title);
        m_txtTitle.setText((m_topicType == TopicFragment.TopicType.TopicType_Talk ? "토크쓰기" : "장터등록"));

        m_txtName = findViewById(R.id.tv_name);
        m_txtName.setText(String.format("[%s%d세]%s", (me.Sex == 0 ? "남" : "여"), me.Age, me.Motto));

        m_txtContent = findViewById(R.id.et_talk);
        // While a finger is on the text box, the parent is asked not to intercept touches so the
        // box can scroll itself; the request is released on ACTION_UP. Returning false lets the
        // EditText still handle the event.
        m_txtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_talk) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        m_txtContent.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {}

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            public void onTextChanged(CharSequence p_strText, int p_nStart, int p_nBefore, int p_nCount) {
                int nTextLength = p_strText.length();
                // Warns from 100 characters on, while onRegisterButtonClicked rejects only above
                // 100, so exactly 100 characters shows the toast but can still be registered.
                if (nTextLength >= 100) {
                    Toast.makeText(CreateTopicActivity.this, "내용의 길이는 1~100자 입니다.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Refills the box with the content remembered after a successful register, but only when
        // it was saved on the same calendar day. Example: saved on 5 March, opened on 5 March
        // gives a match; opened on 6 March leaves the box empty.
        Date topicDateTime = Util.loadTopicDate(CreateTopicActivity.this);
        String topicContent = Util.loadTopicContent(CreateTopicActivity.this);
        if (topicDateTime != null) {
            Calendar calendar = Calendar.getInstance();
            long milliTime = System.currentTimeMillis();
            calendar.setTime(new Date(milliTime));

            int nNowYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based; the +1 is applied on both sides, so the comparison is
            // unaffected.
            int nNowMonth = calendar.get(Calendar.MONTH) + 1;
            int nNowDay = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(topicDateTime);

            int nTopicYear = calendar.get(Calendar.YEAR);
            int nTopicMonth = calendar.get(Calendar.MONTH) + 1;
            int nTopicDay = calendar.get(Calendar.DAY_OF_MONTH);

            if ((nNowYear == nTopicYear) && (nNowMonth == nTopicMonth) && (nNowDay == nTopicDay)) {
                m_txtContent.setText(topicContent);
            }
        }

        m_txtAttach = findViewById(R.id.tv_attach);
        m_lyCamera = findViewById(R.id.ly_camera);
        m_lyGallery = findViewById(R.id.ly_gallery);
        m_llImages = findViewById(R.id.ll_images);
        m_lyImageParent = findViewById(R.id.ly_images_parent);

        m_btnRegister = findViewById(R.id.bt_send);

        m_btnClose = findViewById(R.id.close);
        m_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonClicked();
            }
        });

        m_lyGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryButtonClicked();
            }
        });

        m_lyCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraButtonClicked();
            }
        });

        m_btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterButtonClicked();
            }
        });

        m_spinAreas = findViewById(R.id.sp_category);
        // Categories load asynchronously; until onSuccess runs the spinner has no adapter and
        // doRegister's index check catches that.
        m_app.getNet().getTopicsCategoryList(this, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.TopicsCategoryList result = (Net.TopicsCategoryList)p_result;

                // Appended rather than replaced, so the list holds exactly what one successful
                // response returned.
                for (TopicsCategory w_category : result.Categories) {
                    m_lstTopicsCategory.add(w_category);
                }

                // Finds the position of the preselected category id. If the id is not in the list,
                // index 0 is selected. If ids repeat, the last match wins.
                int nSelectedItemIndex = 0, nIndex = 0;
                ArrayList<String> lstCategoryNames = new ArrayList<String>();
                for (TopicsCategory w_category : m_lstTopicsCategory) {
                    if (w_category.id == m_nCurrentCateogryID) {
                        nSelectedItemIndex = nIndex;
                    }

                    nIndex++;
                    lstCategoryNames.add(w_category.name);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateTopicActivity.this, R.layout.item_profile_spinner, lstCategoryNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_spinAreas.setAdapter(adapter);

                m_spinAreas.setSelection(nSelectedItemIndex);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateTopicActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initData() {
        m_app = (GogotalkApplication)getApplicationContext();
        if (getIntent() != null) {
            // The int extra is used as an ordinal of TopicType; absent extra gives 0, the first
            // constant.
            m_topicType = TopicFragment.TopicType.values()[getIntent().getIntExtra("TopicType", 0)];
            m_nCurrentCateogryID = getIntent().getIntExtra("TopicCategory", 1);
        }

        m_strImageFileName = "";
    }

    private void doRegister(String p_strImageFileUrl) {
        // getSelectedItemPosition is -1 when nothing is selected, for example when categories
        // never loaded; the range check turns that into a toast instead of an exception.
        int nCategoryIndex = m_spinAreas.getSelectedItemPosition();
        if (nCategoryIndex < 0 || nCategoryIndex >= m_lstTopicsCategory.size()) {
            Toast.makeText(this, "카테고리 목록을 불러오지 못했습니다.", Toast.LENGTH_LONG).show();
            m_btnRegister.setEnabled(true);
            return;
        }
        TopicsCategory topicsCategory = m_lstTopicsCategory.get(nCategoryIndex);
        int nCategoryID = topicsCategory.id;

        // Sends type code 0 for Talk and 1 otherwise, with the id of the selected category.
        m_app.getNet().createTopic(this, m_app.getMe().UserId, m_txtContent.getText().toString(), p_strImageFileUrl, (m_topicType == TopicFragment.TopicType.TopicType_Talk ? 0 : 1), nCategoryID, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.CreateTopicResult result = (Net.CreateTopicResult)p_result;
                // The server returns the user's new point total, which is stored locally and
                // persisted.
                m_app.getMe().Points = result.Point;
                m_app.getMe().save(CreateTopicActivity.this);

                //그날 등록한 토크내용을 기억해둔다.
                Util.saveTopicContent(CreateTopicActivity.this, m_txtContent.getText().toString());

                String strConfirmMsg = getString((m_topicType == TopicFragment.TopicType.TopicType_Talk ? R.string.msg_talk_registered : R.string.msg_market_registered));
                // A positive PaidPoint replaces the normal confirmation with a message quoting the
                // awarded points.
                if (result.PaidPoint > 0) {
                    strConfirmMsg = String.format("금일 첫 토크를 등록하여 %d포인트를 지급받았습니다.", result.PaidPoint);
                }

                Toast.makeText(CreateTopicActivity.this, strConfirmMsg, Toast.LENGTH_LONG).show();

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(CreateTopicActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                m_btnRegister.setEnabled(true);
            }
        });
    }

    private File createImageFile() {
        // The current time in milliseconds keeps each capture file name distinct between captures.
        String filenameimg = "captured_" + System.currentTimeMillis();

        File file = null;

        try {
            // The path is stored in the field before the file object is made, so the camera result
            // handler and onSaveInstanceState see it.
            m_strImageFileName = Util.getTempFolderPath() + "/" + filenameimg + ".jpg";
            file = new File(m_strImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    private void showAttachFiles() {
        // An empty list shows the "no attachment" label and hides the image row; otherwise every
        // thumbnail is inflated afresh after removeAllViews, so the row always mirrors the list.
        if (m_lstImageFileNames.isEmpty()) {
            m_txtAttach.setText("사진첨부: 첨부안함");
            m_llImages.setVisibility(View.GONE);
        } else {
            m_lyImageParent.setVisibility(View.VISIBLE);
            m_llImages.setVisibility(View.VISIBLE);
            m_txtAttach.setText("");

            m_llImages.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            for (final String w_strImageFileName : m_lstImageFileNames) {
                // Display name is the part after the last '/', or the whole path when there is
                // none.
                String strFileName = w_strImageFileName.substring(w_strImageFileName.lastIndexOf('/') + 1);

                LinearLayout v = (LinearLayout) mInflater.inflate(R.layout.item_zzalbe_image, m_llImages, false);
                ImageView ivImage = v.findViewById(R.id.iv_image);
                GifImageView givImage = v.findViewById(R.id.giv_image);
                TextView txtFileName = v.findViewById(R.id.txt_file_name);
                Button btnRemoveImage = v.findViewById(R.id.btn_remove_image);

                if (Util.isGif(strFileName)) {
                    ivImage.setVisibility(View.INVISIBLE);
                    givImage.setVisibility(View.VISIBLE);

                    // GIFs are drawn with a software layer on API 11+ before GifImageView receives
                    // the raw file bytes; read or decode failures show a toast but the row is
                    // still added.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        givImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    try {
                        byte[] fileBytes = FileUtils.readFileToByteArray(new File(w_strImageFileName));
                        boolean showGif = givImage.showGifWithData(fileBytes);
                        if (!showGif) {
                            Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    ivImage.setVisibility(View.VISIBLE);
                    givImage.setVisibility(View.INVISIBLE);

                    // Non-GIF thumbnails are decoded within 1000x1000, the same bound used when
                    // attaching.
                    Bitmap bitmap = Util.loadOrientationAdjustedBitmap(w_strImageFileName, 1000, 1000);
                    ivImage.setImageBitmap(bitmap);
                }

                txtFileName.setText(strFileName);
                btnRemoveImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by value, so with duplicate paths the first equal entry goes;
                        // the row is then rebuilt.
                        m_lstImageFileNames.remove(w_strImageFileName);
                        showAttachFiles();
                    }
                });

                m_llImages.addView(v);
            }
        }
    }

    /**
     * Uploads images one at a time, starting at index 0; each success calls this method with the
     * next index, and the last one hands the joined URLs to doRegister. Example with three images:
     * "u1", then "u1###u2", then "u1###u2###u3".
     */
    private void uploadNextImageFile(final int p_nImageFileIndex) {
        final String strImageFileName = m_lstImageFileNames.get(p_nImageFileIndex);

        try {
            // Size in KiB by integer division; 20*1024 KiB is 20 MiB. Example: 20,971,520 bytes
            // gives 20480 and is rejected, while 20,971,519 bytes gives 20479 and passes.
            // File.length() returns 0 for a missing file, so such a file passes this check.
            long fileSize = new File(strImageFileName).length()/1024;
            if (fileSize >= 20*1024) {
                // Rejecting one file stops the whole chain; earlier uploads are not undone and the
                // user must press register again.
                Toast.makeText(CreateTopicActivity.this, "20M 이상 이미지는 업로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                m_btnRegister.setEnabled(true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_app.getNet().uploadFile(this, m_app.getMe().UserId, strImageFileName, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UploadFileResult result = (Net.UploadFileResult)p_result;
                // The first URL is stored alone; later ones are appended after a "###" separator.
                if (m_strConcatenatedImageFileUrls.isEmpty()) {
                    m_strConcatenatedImageFileUrls = result.FileUrl;
                } else {
                    m_strConcatenatedImageFileUrls = m_strConcatenatedImageFileUrls + "###" + result.FileUrl;
                }

                // Index bounds come from the current list size, so all files present when the
                // chain started are uploaded in list order.
                if (p_nImageFileIndex < m_lstImageFileNames.size() - 1) {
                    uploadNextImageFile(p_nImageFileIndex + 1);
                } else {
                    doRegister(m_strConcatenatedImageFileUrls);
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // A failed upload ends the chain without registering the topic.
                Toast.makeText(CreateTopicActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
                m_btnRegister.setEnabled(true);
            }
        });
    }
}
