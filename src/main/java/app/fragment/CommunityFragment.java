/*
 * Supplies the fragment_community layout to LazyLoadFragment and leaves view setup, data loading
 * and resource release empty, so the page shows only its inflated layout.
 */
package app.fragment;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;

public class CommunityFragment extends LazyLoadFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void releaseResources() {

    }

    public static CommunityFragment newCommunityFragment() {
        return new CommunityFragment();
    }
}
