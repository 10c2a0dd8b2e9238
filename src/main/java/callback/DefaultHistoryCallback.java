/*
 * A stateless singleton, so every history sheet without its own callback can share INSTANCE.
 * onHistorySelected ignores the position it is given.
 */
package callback;

import com.weltario.psd.history.EditHistoryDialog;

/**
 * The history sheet's callback until its host replaces it: a selection does nothing.
 */
public final class DefaultHistoryCallback implements EditHistoryDialog.Callback {
    public static final DefaultHistoryCallback INSTANCE = new DefaultHistoryCallback();

    @Override
    public final void onHistorySelected(int position) {
    }
}
