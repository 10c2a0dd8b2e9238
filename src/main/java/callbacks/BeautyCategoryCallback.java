/*
 * Moves the camera fragment's beauty panel to another category by rewriting the fragment's indexes
 * and the sub adapter's list, then refreshing the seek bar.
 */
package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/** 切换美颜分类：子项列表换成该分类的项目，并选中第一项 */
public class BeautyCategoryCallback implements BeautyCameraFragment.BeautyCategoryAdapter.CategoryListener {
    public final BeautyCameraFragment fragment;

    public BeautyCategoryCallback(BeautyCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCategorySelected(int pos) {
        fragment.beautyCategoryIndex = pos;
        // Resetting the sub index before the refresh makes the seek bar read item 0 of the new
        // list, not a position left over from the old category.
        fragment.beautySubIndex = 0;
        fragment.beautySubAdapter.items = fragment.beautyCategories.get(pos).items;
        fragment.beautySubAdapter.selectedPosition = 0;
        fragment.beautySubAdapter.notifyDataSetChanged();
        fragment.updateBeautySeekbar();
    }
}
