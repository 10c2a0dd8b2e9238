/*
 * Stores the tapped filter index on the camera fragment and then calls refreshPreview. The order
 * matters because the refresh must run after the index has changed.
 */
package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

public class FilterCallback implements BeautyCameraFragment.FilterAdapter.FilterListener {
    public final BeautyCameraFragment fragment;

    public FilterCallback(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFilterSelected(int pos) {
        fragment.selectedFilterIndex = pos;
        fragment.refreshPreview();
    }
}
