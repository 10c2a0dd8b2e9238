/*
 * Edit text that closes its TextFragment when the back key is released before the input method
 * handles it. It hides the soft keyboard, calls the fragment's close listener if one is set, then
 * dismisses the fragment. The fragment is supplied through setTextFragment and must be set before
 * back is pressed.
 */
package com.weltario.psd.polish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.weltario.psd.fragment.TextFragment;

public class PolishEditText extends AppCompatEditText {

    public TextFragment textFragment;

    public PolishEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重写该方法可以监听系统按键，
     * KEYCODE_BACK 是否是返回按钮
     */
    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release acts, so one back press runs this once; the press-down passes through
        // untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            //隐藏软键盘
            ((InputMethodManager) getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getWindowToken(), 0);
            // 关闭文字滤镜fragment
            TextFragment fragment = textFragment;
            // textFragment must already be set here, or this line throws a NullPointerException.
            TextFragment.OnCloseListener listener = fragment.onCloseListener;
            // The close listener is optional and runs before the dismissal.
            if (listener != null){
                listener.onClose();
            }
            fragment.dismiss();
        }
        // Returning false leaves the event unconsumed, so the input method and normal key handling
        // still receive it.
        return false;
    }

    public void setTextFragment(TextFragment textFragment){
        this.textFragment = textFragment;
    }

}
