// Stand-in for the XPopup library's popup type (the library is not on Maven Central).
package com.lxj.xpopup.enums;

public enum PopupType {
    Center, Bottom
}
