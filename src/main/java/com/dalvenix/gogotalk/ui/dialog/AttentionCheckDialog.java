package com.dalvenix.gogotalk.ui.dialog;

import android.content.Context;

import com.dalvenix.gogotalk.R;

/**
 * Notice that today's attendance check is done. One OK button; the text is fixed in the layout.
 */
public class AttentionCheckDialog extends OkDialog {
    public AttentionCheckDialog(Context context, AttentionCheckDialogListener listener) {
        super(context, R.layout.dialog_attention_check, listener == null ? null : listener::onOk);
    }

    public interface AttentionCheckDialogListener {
        void onOk();
    }
}
