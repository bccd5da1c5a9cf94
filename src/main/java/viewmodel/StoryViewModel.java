package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obtetro.coloringbynumber.database.StoryMixData;
import com.obtetro.coloringbynumber.jsonBean.StoryCover;
import com.obtetro.coloringbynumber.viewmodel.VMStoryCover;
import com.obtetro.coloringbynumber.viewmodel.VMStoryDetail;

/**
 * The stories: the list of covers for the story tab, and one story's pictures and voices for its
 * page (its resources are downloaded along). A failed load delivers null.
 */
public class StoryViewModel extends ViewModel {

    private final VMStoryCover coverModel = new VMStoryCover();
    private final VMStoryDetail detailModel = new VMStoryDetail();

    public final MutableLiveData<StoryCover> storyCover = coverModel.mStoryCoverLiveData;

    public final MutableLiveData<StoryMixData> storyData = detailModel.mThemeBeanLiveData;

    public void loadStoryCover() {
        coverModel.initData();
    }

    public void loadStoryData(String storyUrl) {
        detailModel.getStoryData(storyUrl);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        coverModel.onCleared();
        detailModel.onCleared();
    }
}
