/*
 * Shows four guide video pages in a pager, with two buttons that both end the guide through
 * finishGuide. onViewCreated builds one GuideVideoFragment for each index from 0 to 3 and hands
 * them to the pager. finishGuide clears the novice flag and switches the host TemplateActivity to
 * its main content. Only the start button also opens the teaching activity.
 */
package launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.activity.NoviceTeachingActivity;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterViewPager;

import java.util.ArrayList;
import java.util.List;

import app.fragment.GuideVideoFragment;
import app.prefs.AppPreferences;

/**
 * The new-user guide shown once after the launch screen: four short videos to page through. Its
 * button opens the main tabs with the painting tutorial on top; skip opens the tabs alone.
 */
public class ExtraFragment extends Fragment {

    /**
     * Also the count of indexes passed to newGuideVideo, so changing it changes which guide pages
     * are created.
     */
    private static final int GUIDE_PAGES = 4;

    public static ExtraFragment newInstance() {
        return new ExtraFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launch_extra, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < GUIDE_PAGES; i++) {
            pages.add(GuideVideoFragment.newGuideVideo(i));
        }
        ViewPager pager = view.findViewById(R.id.launch_guide_pager);
        // The child fragment manager owns the pages because they belong to this fragment;
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
        pager.setAdapter(new AdapterViewPager(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages));
        view.findViewById(R.id.launch_guide_start).setOnClickListener(v -> finishGuide(true));
        view.findViewById(R.id.launch_guide_skip).setOnClickListener(v -> finishGuide(false));
    }

    /**
     * The guide shows only once.
     */
    private void finishGuide(boolean startTeaching) {
        // Outside a TemplateActivity the click does nothing, and the flag stays set.
        if (!(getActivity() instanceof TemplateActivity)) {
            return;
        }
        // StartFragment reads this flag to choose between the guide and the main tabs, so clearing
        // it keeps the guide from being shown again.
        AppPreferences.setNoviceTeaching(false);
        TemplateActivity activity = (TemplateActivity) getActivity();
        activity.switchToMain();
        if (startTeaching) {
            // Started after switchToMain so the tutorial opens over the main tabs.
            NoviceTeachingActivity.start(activity);
        }
    }
}
