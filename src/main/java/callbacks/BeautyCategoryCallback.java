package callbacks;

import com.weltario.camera.fragment.camera.BeautyCameraFragment;

/** 切换美颜分类：子项列表换成该分类的项目，并选中第一项 */
public class BeautyCategoryCallback implements BeautyCameraFragment.BeautyCategoryAdapter.CategoryListener {
    public final BeautyCameraFragment f;

    public BeautyCategoryCallback(BeautyCameraFragment f) {
        this.f = f;
    }

    @Override
    public final void onCategorySelected(int pos) {
        f.beautyCategoryIndex = pos;
        f.beautySubIndex = 0;
        f.beautySubAdapter.items = f.beautyCategories.get(pos).items;
        f.beautySubAdapter.selectedPosition = 0;
        f.beautySubAdapter.notifyDataSetChanged();
        f.updateBeautySeekbar();
    }
}
