/*
 * Shows a dimmed, translucent popup with three source buttons and two ways to close it. Every tap
 * goes through one onClick, which maps the view id to at most one listener callback. The listener
 * may be null: choices still dismiss the dialog but report nothing.
 */
package com.dalvenix.gogotalk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvenix.gogotalk.R;

/**
 * Picks the source of the profile photo: camera, gallery or the bundled default picture. Each
 * choice dismisses the dialog before notifying the listener; the close button and the area
 * around the popup only dismiss.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
    private SelectPhotoDialogListener m_listener;

    /**
     * The callbacks carry no data; the caller decides what each choice launches.
     */
    public interface SelectPhotoDialogListener {
        void onCamera();
        void onGallery();
        void onDefault();
    }

    public SelectPhotoDialog(Context context, SelectPhotoDialogListener listener) {
        // The translucent, title-less theme lets the layout draw its own popup over the current
        // screen.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new LayoutParams replaces the window's attributes to dim what lies behind at 0.8,
        // where 0 leaves it untouched and 1 blacks it out.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_select_photo);

        RelativeLayout rly_close = (RelativeLayout) findViewById(R.id.rly_popup_close);
        Button btn_camera = (Button) findViewById(R.id.btn_camera);
        Button btn_gallery = (Button) findViewById(R.id.btn_gallery);
        Button btn_default = (Button) findViewById(R.id.btn_default);
        Button btn_close = (Button) findViewById(R.id.btn_close);

        rly_close.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_gallery.setOnClickListener(this);
        btn_default.setOnClickListener(this);
        btn_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // For each choice, dismiss runs before the callback, so the dialog is already closed when
        // the listener opens the camera, gallery or next step.
        switch (v.getId()) {
            case R.id.btn_camera:
                dismiss();
                if (m_listener != null) m_listener.onCamera();
                break;
            case R.id.btn_gallery:
                dismiss();
                if (m_listener != null) m_listener.onGallery();
                break;
            case R.id.btn_default:
                dismiss();
                if (m_listener != null) m_listener.onDefault();
                break;
            // Both close views only dismiss, so the caller gets no callback when the user backs
            // out.
            case R.id.rly_popup_close:
            case R.id.btn_close:
                dismiss();
                break;
        }
    }
}
