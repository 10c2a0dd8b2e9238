/*
 * Built with the history dialog. On a row tap it passes the row's position to the dialog's
 * callback.
 */
package dialog;

import com.weltario.psd.history.EditHistoryAdapter;
import com.weltario.psd.history.EditHistoryDialog;

/**
 * A history row tap hands the step to the dialog's callback and closes the sheet.
 */
public final class HistoryItemClickListener implements EditHistoryAdapter.OnItemClickListener {
    public final EditHistoryDialog dialog;

    public HistoryItemClickListener(EditHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(int position) {
        dialog.callback.onHistorySelected(position);
        // Runs after the callback, so the selection is delivered before the sheet closes.
        dialog.dismiss();
    }
}
