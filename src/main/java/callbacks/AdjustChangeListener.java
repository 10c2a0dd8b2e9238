/*
 * Callback contract for passing a changed AdjustAdapter.AdjustItem to its listener.
 */
package callbacks;

import com.weltario.psd.adapters.AdjustAdapter;

public interface AdjustChangeListener {
    void onAdjustChanged(AdjustAdapter.AdjustItem item);
}
