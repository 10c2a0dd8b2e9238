// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget): one progress report.
package com.warkiz.widget;

public class SeekParams {
    public int progress;
}
