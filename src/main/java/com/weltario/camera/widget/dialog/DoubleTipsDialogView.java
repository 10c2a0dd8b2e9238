/*
 * Centre popup on the popup library's CenterPopupView: the library inflates the layout from
 * getImplLayoutId, then onCreate fills in the message and wires the two buttons. The listener may
 * be set at any time before a tap, because each click reads the field when it happens.
 */
package com.weltario.camera.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.weltario.camera.R;

/**
 * A centred tips popup with a message, a cancel and a confirm button. Cancel dismisses it; confirm
 * dismisses it only when autoDismiss is set, otherwise the listener decides.
 */
public class DoubleTipsDialogView extends CenterPopupView {
    /**
     * onCancel always arrives after the popup has been dismissed; onSubmit may arrive while it is
     * still showing.
     */
    public interface OnClickSubmitListener {
        void onSubmit();

        void onCancel();
    }

    private final String message;
    private final boolean autoDismiss;
    /**
     * Optional: both click handlers check it for null, so the popup also works without a listener.
     */
    private OnClickSubmitListener onClickSubmitListener;

    public DoubleTipsDialogView(Context context, String message, boolean autoDismiss) {
        super(context);
        this.message = message;
        this.autoDismiss = autoDismiss;
    }

    public void setOnClickSubmitListener(OnClickSubmitListener listener) {
        this.onClickSubmitListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_double_tips;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_tips_message)).setText(message);
        findViewById(R.id.tv_tips_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the popup closes whether or not anyone is listening.
                dismiss();
                if (onClickSubmitListener != null) {
                    onClickSubmitListener.onCancel();
                }
            }
        });
        findViewById(R.id.tv_tips_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without autoDismiss the popup stays up after confirm, and closing it is left to
                // the listener.
                if (autoDismiss) {
                    dismiss();
                }
                if (onClickSubmitListener != null) {
                    onClickSubmitListener.onSubmit();
                }
            }
        });
    }
}
