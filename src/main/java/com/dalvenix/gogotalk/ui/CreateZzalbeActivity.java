/*
 * Lets the signed-in user compose an image post with a title, a category picked from a dialog,
 * body text and one to five images taken from the gallery or the camera. Picked images are kept as
 * local file paths in m_lstImageFileNames, saved across recreation, and redrawn as removable rows
 * by showAttachFiles after every change. On register the input is checked, then
 * uploadNextImageFile sends the files one at a time, each success starting the next, and joins the
 * returned URLs with '###'. The last success calls doRegister, which creates the post, stores the
 * returned point balance and closes with RESULT_OK.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.CategoryInfo;
import com.dalvenix.gogotalk.data.UserInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.dialog.CategorySelectDialog;
import com.dalvenix.gogotalk.util.Util;
import com.dalvenix.gogotalk.util.gifcacheview.GifImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class CreateZzalbeActivity extends Activity {

    //region Fields


    //UI컨트롤
    private TextView m_txtName;
    private EditText m_txtTitle;
    private LinearLayout m_lyCategory;
    private TextView m_tvCategory;
    private EditText m_txtContent;
    private TextView m_txtAttach;
    private LinearLayout m_lyGallery;
    private LinearLayout m_lyCamera;
    private Button m_btnRegister;
    private ImageView m_btnClose;
    private LinearLayout m_llImages, m_lyImageParent;

    /**
     * -1 means no category chosen yet; only the category dialog's onDone changes it, and
     * registration is refused while it stays -1.
     */
    private int m_nCategory = -1;
    /**
     * Path of the most recent attachment. createImageFile sets it to the camera's target file
     * before the camera starts, and the TAKE_PICTURE_CAMERA result reads it back, so it must
     * survive recreation of this activity while the camera app is in front.
     */
    private String m_strImageFileName = ""; //사진 첨부 파일

    /**
     * Local paths of the attached images in display and upload order; the gallery and camera
     * buttons refuse to open once it holds 5 entries.
     */
    private ArrayList<String> m_lstImageFileNames = new ArrayList<String>(); //첨부 파일명목록

    /**
     * Filled only during an upload run: the first URL is stored as is and later ones are appended
     * after '###', e.g. 'a' then 'a###b'.
     */
    private String m_strConcatenatedImageFileUrls = ""; //업로드된 이미지 주소들을 '###'로 연결한것

    private GogotalkApplication m_app;
    //endregion

    //갤러리로부터 이미지를 선택하기 위한 부분의 감시비트
    private static final int SELECT_FROM_GALLERY = 1;

    //카메라로부터 이미지를 선택하기 위한 부분의 감시비트
    private static final int TAKE_PICTURE_CAMERA = 2;


    //region Lifecylce Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_zzalbe);

        //화면캡쳐를 막는다
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // initData must run before initUI, because initUI reads the current user from m_app.
        initData();

        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Both the pending camera path and the attachment list are saved, so a result arriving
        // after recreation still finds its file and the earlier attachments.
        outState.putString("ImageFileName", m_strImageFileName);
        outState.putStringArrayList("ImageFileNames", m_lstImageFileNames);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        m_strImageFileName = savedInstanceState.getString("ImageFileName");
        m_lstImageFileNames = savedInstanceState.getStringArrayList("ImageFileNames");
        // The rows added by showAttachFiles are built in code, so they are rebuilt here from the
        // restored list.
        showAttachFiles();
    }


    //endregion

    //region UI Events

    //닫기버튼을 눌렀을때의 처리부분
    private void onCloseButtonClicked(){
        // RESULT_CANCELED tells the caller nothing was posted.
        setResult(RESULT_CANCELED);
        finish();
    }

    //첨부>갤러리를 눌렀을때의 처리부분
    private void onGalleryButtonClicked(){
        // The limit is checked before the picker opens, so the list cannot grow past 5 through
        // this button.
        if(m_lstImageFileNames.size() == 5 )
        {
            Toast.makeText(CreateZzalbeActivity.this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT );
        startActivityForResult(intent, SELECT_FROM_GALLERY);
    }

    //첨부>카메라를 눌렀을때의 처리부분
    private void onCameraButtonClicked(){

        if(m_lstImageFileNames.size() == 5 )
        {
            Toast.makeText(CreateZzalbeActivity.this, "첨부파일은 5개까지만 추가할수 있습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        // createImageFile also stores the path in m_strImageFileName, which the camera result
        // handler reads.
        File file = createImageFile();
        if(file == null)//저장을 위한 파일을 창조할수 없으면
        {
            Toast.makeText(CreateZzalbeActivity.this, "캡쳐된 이미지를 보관하기 위한 파일을 창조할수 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a FileProvider content URI; the authority is the package
        // name plus '.provider', which must match a provider declared for this app or
        // getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider",file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(takePictureIntent, TAKE_PICTURE_CAMERA);
    }

    //등록버튼을 눌렀을때의 처리부분
    private void onRegisterButtonClicked(){

        m_txtTitle.setText("제목");

        // Checks run in order and stop at the first failure: title, category, trimmed content, the
        // checkTopicContent test (true means rejected), then at least one image.
        if(m_txtTitle.getText() == null || m_txtTitle.getText().toString().isEmpty())
        {
            Toast.makeText(CreateZzalbeActivity.this, R.string.msg_input_zzalbe_title, Toast.LENGTH_LONG).show();
            return;
        }

        if(m_nCategory == -1){
            Toast.makeText(CreateZzalbeActivity.this, R.string.msg_select_zzalbe_category, Toast.LENGTH_LONG).show();
            return;
        }

        String strContent = m_txtContent.getText().toString();
        // Trimmed so that content made only of spaces or newlines counts as empty.
        if(strContent.trim().isEmpty())
        {
            Toast.makeText(CreateZzalbeActivity.this, R.string.msg_input_zzalbe_content, Toast.LENGTH_LONG).show();
            return;
        }

        if(Util.checkTopicContent(strContent))
        {
            Toast.makeText(CreateZzalbeActivity.this, "내용에 특수문자는 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        if(m_lstImageFileNames.isEmpty())
        {
            Toast.makeText(CreateZzalbeActivity.this, R.string.msg_select_zzalbe_photo, Toast.LENGTH_LONG).show();
            return;
        }

        if(m_lstImageFileNames.isEmpty())
        {
            doRegister(" ");
        }
        else {
            // Reset before each run so a retry after a failed upload does not append to URLs from
            // the earlier attempt; uploading always restarts at index 0.
            m_strConcatenatedImageFileUrls = "";
            uploadNextImageFile(0);
        }
    }

    /**
     * 갤러리나 카메라에서 얻은 이미지를 첨부목록에 추가한다.
     */
    @Override
    public void onActivityResult(int p_nRequestCode, int p_nResultCode, Intent p_data)
    {
        // A cancelled or failed pick leaves the attachment list unchanged.
        if (p_nResultCode != RESULT_OK)
        {
            return;
        }

        if (p_nResultCode == RESULT_OK && p_nRequestCode == SELECT_FROM_GALLERY)
        {
            // Util.getPath turns the returned URI into a file path; null means no path was found
            // and nothing is attached.
            String strFilePath = Util.getPath(CreateZzalbeActivity.this, p_data.getData());
            if(strFilePath == null)
            {
                Toast.makeText(CreateZzalbeActivity.this, R.string.msg_cannot_get_image_path, Toast.LENGTH_LONG).show();
                return;
            }

            //GIF가 아닌경우
            if(!Util.isGif(strFilePath)){

                //이미지 해상도가 제한된 이미지를 만든다.
                String strSizeLimitedImageFilePath = Util.getSizeLimitedImageFilePath(Util.loadOrientationAdjustedBitmap(strFilePath, 1000, 1000));
                // Non-GIF images are loaded with the 1000 x 1000 arguments and passed to
                // getSizeLimitedImageFilePath; its path replaces the picked one, and a null result
                // keeps the picked file. GIF files are attached as picked.
                if(strSizeLimitedImageFilePath != null)
                    strFilePath = strSizeLimitedImageFilePath;
            }

            strFilePath.substring(strFilePath.lastIndexOf('/') + 1);
            m_strImageFileName = strFilePath;

            m_lstImageFileNames.add(m_strImageFileName);

            showAttachFiles();
        }
        else if (p_nResultCode == RESULT_OK && p_nRequestCode == TAKE_PICTURE_CAMERA)
        {
            //비트맵을 작성한다.
            Bitmap bitmap = Util.loadOrientationAdjustedBitmap(m_strImageFileName, 1000, 1000);

            //이미지 해상도가 제한된 이미지를 만든다.
            String strSizeLimitedImageFilePath = Util.getSizeLimitedImageFilePath(bitmap);
            // The bitmap was read from m_strImageFileName, where the camera wrote the photo; when
            // getSizeLimitedImageFilePath gives a path, that file is attached instead.
            if(strSizeLimitedImageFilePath != null)
            {
                m_strImageFileName = strSizeLimitedImageFilePath;
            }
            else {//비트맵을 파일로 저장한다.
                // Otherwise the bitmap is written as JPEG at quality 100 to a new temp file named
                // photo_<milliseconds>.jpg.
                String strNewFilePath = Util.getTempFolderPath() + String.format("photo_%d.jpg", System.currentTimeMillis());

                try {
                    File file = new File(strNewFilePath);
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        // Closed in finally so the stream is released even if compress or flush
                        // throws.
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure in writing the file, nothing is attached.
                    Toast.makeText(CreateZzalbeActivity.this, R.string.msg_cannot_save_camera_photo, Toast.LENGTH_LONG).show();
                    return;
                }

                m_strImageFileName = strNewFilePath;
            }
            m_lstImageFileNames.add(m_strImageFileName);

            showAttachFiles();
        }
    }

    //endregion

    //region Private Functions

    //UI상태 초기화
    private void initUI(){

        UserInfo userInfo = m_app.getMe();
        m_txtName = (TextView) findViewById(R.id.tv_name);
        // Example: Sex 0, Age 25, Motto 'hi' gives '[남 25세]hi'; any Sex other than 0 shows 여.
        m_txtName.setText(String.format("[%s %d세]%s", userInfo.Sex == 0 ? "남":"여", userInfo.Age, userInfo.Motto));
        m_txtTitle = (EditText)findViewById(R.id.txt_title);
        m_lyCategory = (LinearLayout)findViewById(R.id.ly_Category);
        m_tvCategory = (TextView)findViewById(R.id.tv_category);
        m_txtContent = (EditText)findViewById(R.id.et_talk);
        m_txtAttach = (TextView)findViewById(R.id.tv_attach);
        m_lyGallery = (LinearLayout)findViewById(R.id.ly_gallery);
        m_lyCamera = (LinearLayout)findViewById(R.id.ly_camera);
        m_btnRegister = (Button)findViewById(R.id.bt_send);
        m_btnClose = (ImageView)findViewById(R.id.close);

        //내용입력칸을 스크롤할때 부모뷰가 터치를 가로채지 않게 한다.
        m_txtContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.et_talk) {
                    // While a finger is on the content box the parent is asked not to intercept,
                    // so drags scroll the text instead of the enclosing view; ACTION_UP hands
                    // control back. Returning false lets the EditText still handle the event.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking strips the pointer index bits so only the action type is compared.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });


        m_lyCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click; cancelling leaves the previous category in
                // place.
                CategorySelectDialog dialog = new CategorySelectDialog(CreateZzalbeActivity.this, new CategorySelectDialog.CategorySelectDialogListener() {
                    @Override
                    public void onDone(int nCategory) {
                        m_nCategory = nCategory;
                        m_tvCategory.setText(CategoryInfo.getCategoryName(nCategory));
                    }
                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        });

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

        m_llImages = (LinearLayout) findViewById(R.id.ll_images);
        m_lyImageParent = (LinearLayout) findViewById(R.id.ly_images_parent);
    }

    private void initData(){
        m_app = (GogotalkApplication) getApplicationContext();
    }

    //구체적인 등록작업을 진행한다.
    private void doRegister(String p_strImageFileUrl){
        //쌀베게시글 등록
        m_app.getNet().createZzalbe(this, m_app.getMe().UserId, m_txtTitle.getText().toString(), m_txtContent.getText().toString(), p_strImageFileUrl, m_nCategory, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // The returned Point replaces the locally stored balance, and the user record is
                // saved so the new balance persists.
                Net.CreateZzalbeResult createZzalbeResult = (Net.CreateZzalbeResult) p_result;
                m_app.getMe().Points = createZzalbeResult.Point;
                m_app.getMe().save(CreateZzalbeActivity.this);

                String strTip = getString(R.string.msg_zzalbe_registered);
                if (createZzalbeResult.IsPaidPoint > 0)
                    strTip = String.format("포토가 승인되면 포인트가 적립됩니다.", createZzalbeResult.PaidPoint);

                Toast.makeText(CreateZzalbeActivity.this, strTip, Toast.LENGTH_LONG)
                        .show();

                //등록완료된것 돌려준다.
                setResult(RESULT_OK);
                // RESULT_OK is set only after the server accepted the post.
                finish();
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                // On failure the server's message is shown and the screen stays open, so the user
                // can press register again.
                Toast.makeText(CreateZzalbeActivity.this, p_strErrorMsg, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Camera 이미지를 보관할 파일을 창조한다.
     * @return 창조한 파일, 실패하면 null
     */
    private File createImageFile() {

        // Named captured_ plus the current time in milliseconds, so two captures get different
        // names unless taken in the same millisecond.
        String strImageFileName = "captured" + "_" + System.currentTimeMillis();

        File tmp_file = null;
        try {

            // The path is stored in the field first; new File only builds a path object and writes
            // nothing, the camera app creates the contents.
            m_strImageFileName = Util.getTempFolderPath() + "/" +strImageFileName + ".jpg";
            tmp_file = new File(m_strImageFileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tmp_file;
    }

    /**
     * 첨부파일들을 보여준다.
     */
    private void showAttachFiles(){

        // Rebuilt from scratch on every call: old rows are removed first, so no row is ever
        // duplicated.
        if(!m_lstImageFileNames.isEmpty())
        {

            m_lyImageParent.setVisibility(View.VISIBLE);

            m_llImages.setVisibility(View.VISIBLE);

            m_txtAttach.setText("");

            m_llImages.removeAllViews();


            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // Each row captures its own path, so the remove button deletes that entry and redraws;
            // with duplicate paths, List.remove drops only the first match.
            for(final String w_strImageFileName:m_lstImageFileNames) {
                // Only the part after the last '/' is shown, e.g. /a/b/c.jpg gives c.jpg; a path
                // with no '/' is shown whole since lastIndexOf returns -1.
                String w_strFileName = w_strImageFileName.substring(w_strImageFileName.lastIndexOf('/') + 1);
                LinearLayout lyItem = (LinearLayout) inflater.inflate(R.layout.item_zzalbe_image, m_llImages, false);

                ImageView ivImage = lyItem.findViewById(R.id.iv_image);
                GifImageView givImage = lyItem.findViewById(R.id.giv_image);
                TextView txtFileName = lyItem.findViewById(R.id.txt_file_name);
                Button btnRemove = lyItem.findViewById(R.id.btn_remove_image);


                // GIF rows play the file's bytes in GifImageView with the plain ImageView hidden;
                // other images are decoded into the ImageView.
                if(Util.isGif(w_strFileName))//GIF인 경우
                {
                    ivImage.setVisibility(View.INVISIBLE);
                    givImage.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= 11) {
                        givImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    try
                    {
                        // A false return and an exception reading the file both show the same
                        // toast; the row is still added.
                        boolean res = givImage.showGifWithData(FileUtils.readFileToByteArray(new File(w_strImageFileName)));

                        if(!res)
                            Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(m_app, "이미지를 현시할수 없습니다.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    ivImage.setVisibility(View.VISIBLE);
                    givImage.setVisibility(View.INVISIBLE);
                    //첨부파일의 이미지를 보여준다.
                    ivImage.setImageBitmap(Util.loadOrientationAdjustedBitmap(w_strImageFileName, 1000, 1000));
                }

                txtFileName.setText(w_strFileName);

                btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        m_lstImageFileNames.remove(w_strImageFileName);
                        showAttachFiles();
                    }
                });

                m_llImages.addView(lyItem);
            }
        }
        else
        {
            // With no attachments only the hint text remains and the row container is hidden.
            m_txtAttach.setText("사진첨부: 첨부안함");
            m_llImages.setVisibility(View.GONE);
        }

    }
    //endregion

    //region 파일 업로드를 진행한다.

    /**
     * 다음 첨부파일을 업로드한다.
     * @param p_nImageFileIndex 업로드할 첨부파일의 번호
     */
    private void uploadNextImageFile(final int p_nImageFileIndex)
    {
        // p_nImageFileIndex must be within the list; it starts at 0 and grows by one after each
        // successful upload.
        String w_strImageFilePath = m_lstImageFileNames.get(p_nImageFileIndex);

        try{
            File file = new File(w_strImageFilePath);
            // Size in KB compared with 1024*20 = 20480 KB; e.g. a 25 MB file gives 25600 and stops
            // the whole chain here, so doRegister is not reached. An exception in this check is
            // only logged and the upload goes ahead.
            long file_size = file.length()/1024;
            if (file_size >= 1024*20) { //20M 이상 이미지는 업로드 하지 않는다.
                Toast.makeText(CreateZzalbeActivity.this, "20M 이상 이미지는 업로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        m_app.getNet().uploadFile(CreateZzalbeActivity.this, m_app.getMe().UserId, w_strImageFilePath, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result)
            {
                Net.UploadFileResult result = (Net.UploadFileResult)p_result;
                if(m_strConcatenatedImageFileUrls.isEmpty())
                    m_strConcatenatedImageFileUrls = result.FileUrl;
                else
                    m_strConcatenatedImageFileUrls += "###" + result.FileUrl;

                // Example with 3 files: indexes 0 and 1 start the next upload, index 2 equals
                // size-1 and calls doRegister with all three URLs.
                if(p_nImageFileIndex < m_lstImageFileNames.size() - 1)
                    uploadNextImageFile(p_nImageFileIndex + 1);
                else
                    doRegister(m_strConcatenatedImageFileUrls);
            }

            @Override
            public void onFailure(String p_strErrorMsg) {
                // A failed upload ends the chain; the URLs gathered so far are dropped on the next
                // register, which resets the string.
                Toast.makeText(CreateZzalbeActivity.this, p_strErrorMsg, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }



    //endregion

}
