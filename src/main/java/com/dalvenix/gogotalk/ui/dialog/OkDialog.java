package com.dalvenix.gogotalk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dalvenix.gogotalk.R;

/**
 * A notice whose text is fixed in its layout: an OK button (btn_ok) and, where the layout has one, a
 * cancel button (btn_cancel). Both close it; only OK runs the listener's onOk.
 */
class OkDialog extends Dialog implements View.OnClickListener {
    private final int m_nLayoutId;
    private final Runnable m_onOk;

    OkDialog(Context context, int p_nLayoutId, Runnable p_onOk) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        m_nLayoutId = p_nLayoutId;
        m_onOk = p_onOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(m_nLayoutId);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        View btnCancel = findViewById(R.id.btn_cancel);
        if (btnCancel != null)
            btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before onOk, so the listener can show the next dialog or toast.
        dismiss();
        if (v.getId() == R.id.btn_ok && m_onOk != null)
            m_onOk.run();
    }
}
