package com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment;

import com.obtetro.coloringbynumber.database.UserWork;

/**
 * Finished works tab: the popup's restart and delete go through the presenter.
 */
public interface UserWorkCompleteFragmentContract {

    interface View {
        void deleteAdapterItem(int position);

        void dismissPop();

        void startPaintActivity(UserWork userWork);

        void refreshTemplate();
    }

    interface Presenter {
        void restart(UserWork userWork, int position);

        void delete(UserWork userWork, int position);
    }
}
