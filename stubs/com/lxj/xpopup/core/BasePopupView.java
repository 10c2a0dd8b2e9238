// Stand-in for the XPopup library's popup view (the library is not on Maven Central): a dimmed
// overlay added over the activity's content on show(), removed by dismiss().
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.enums.PopupType;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    private boolean created;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x80000000);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupInfo == null || popupInfo.dismissOnTouchOutside != Boolean.FALSE) {
                    dismiss();
                }
            }
        });
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    /**
     * Attaches the popup straight to the activity's content view with no opening animation, which
     * the XPopup library plays when it shows a popup.
     */
    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (activity == null || getParent() != null) {
            return this;
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
                boolean bottom = popupInfo != null && popupInfo.popupType == PopupType.Bottom;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(content.getLayoutParams());
                lp.gravity = bottom ? Gravity.BOTTOM : Gravity.CENTER;
                content.setClickable(true);
                addView(content, lp);
            }
            onCreate();
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (popupInfo == null || popupInfo.dismissOnBackPressed != Boolean.FALSE) {
                        dismiss();
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        return this;
    }

    /**
     * Removes the view at once, whereas the library animates the popup out first.
     */
    public void dismiss() {
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
