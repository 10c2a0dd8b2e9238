// Stand-in for the XPopup library's popup settings (the library is not on Maven Central).
package com.lxj.xpopup.core;

import com.lxj.xpopup.enums.PopupType;

public class PopupInfo {
    public PopupType popupType;
    /** null means true. */
    public Boolean dismissOnTouchOutside;
    /** null means true. */
    public Boolean dismissOnBackPressed;
}
