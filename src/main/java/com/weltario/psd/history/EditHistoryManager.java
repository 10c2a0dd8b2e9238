package com.weltario.psd.history;

import java.util.ArrayList;

public final class EditHistoryManager {
    public ArrayList history = new ArrayList<>();
    /**
     * -1 means no record is current. Otherwise the index runs from 0 to history.size() - 1.
     */
    public int currentIndex = -1;

    public enum EditType {
        FILTER, ADJUST, HSL, CROP, TEXT, STICKER, DRAW, BLUR, MOSAIC, AI_BEAUTY,
        AI_STYLE, OVERLAY, MIRROR, FRAME, RATIO, COLORED
    }

    public static final class EditRecord {
    }

}
