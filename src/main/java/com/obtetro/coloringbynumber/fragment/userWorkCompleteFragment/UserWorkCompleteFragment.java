/*
 * Shows the user's completed works in a grid, reading them from the GreenDao database in pages of
 * TemplateConfig.LIMIT on an IO thread and handing each page to the adapter on the main thread.
 * initView must run before initData or load-more do anything, because both return early while the
 * adapter is null. A tap stores the chosen work and its position in mCurUserWork and mCurPosition,
 * which the restart, delete and share callbacks later act on. EventBus registration in initView is
 * paired with unregistration in onDestroy, and a MessageEvent with code 1000 reloads the first
 * page.
 */
package com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvofen.by.number.paint.ly.pixel.art.cn.R;
import com.obtetro.coloringbynumber.TemplateConfig;
import app.startup.TemplateLayout;
import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.adapter.AdapterUserWork;
import com.obtetro.coloringbynumber.base.BaseMVPFragment;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.EventUtils;
import com.obtetro.coloringbynumber.tools.Utils;
import com.obtetro.coloringbynumber.view.GridSpacingItemDecoration;
import com.obtetro.coloringbynumber.view.UserWorkCompletePop;

import io.reactivex.Observer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserWorkCompleteFragment extends BaseMVPFragment<UserWorkCompleteFragmentPresenter> implements
		UserWorkCompleteFragmentContract.View, BaseQuickAdapter.RequestLoadMoreListener,
		BaseQuickAdapter.OnItemClickListener, UserWorkCompletePop.OnClickListener {

	public RecyclerView recyclerView;
	public AdapterUserWork mAdapter;
	/**
	 * Null until the first item tap; onRestart, onDelete, onShare and showPopWindow all read this
	 * together with mCurPosition, so both must stay in step.
	 */
	public UserWork mCurUserWork;
	public int mCurPosition;
	/**
	 * Set in onAttach by a cast, so a host that is not a TemplateActivity throws
	 * ClassCastException there.
	 */
	public TemplateActivity mActivity;
	/**
	 * Created lazily in showPopWindow and released in onDestroy; onSave and onKeyDown do nothing
	 * while it is null.
	 */
	public UserWorkCompletePop mPopWindow;


	public static UserWorkCompleteFragment newInstance() {
		return new UserWorkCompleteFragment();
	}

	@Override
	public int getLayoutResID() {
		return R.layout.fragment_user_work;
	}

	@Override
	public void initView() {
		EventBus.getDefault().register(this);
		recyclerView = contentView.findViewById(R.id.user_work_rv);

		GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, TemplateLayout.spanCount);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setHasFixedSize(true);

		// Adapter, spacing decoration and empty view are built only on the first call; later calls
		// reuse the existing adapter and its data.
		if (mAdapter == null) {
			ArrayList<UserWork> temps = new ArrayList<>();
			mAdapter = new AdapterUserWork(temps);
			recyclerView.addItemDecoration(new GridSpacingItemDecoration(TemplateLayout.spanCount, Utils.dip2px(mContext, 12), false));
			View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_uesr_work, recyclerView, false);
			TextView emptyTV = emptyView.findViewById(R.id.tv_empty);
			emptyTV.setText("目前还没有已完成的作品");
			mAdapter.setEmptyView(emptyView);
		}

		// The adapter and its listeners are attached on every call.
		recyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnLoadMoreListener(this, recyclerView);

	}

	@Override
	public void onAttach(@NonNull Context activity) {
		super.onAttach(activity);
		mActivity = (TemplateActivity) activity;
	}

	@Override
	public void initData() {
		// Returns until initView has created the adapter.
		if (null == mAdapter) {
			return;
		}
		// Always reads from offset 0, so the result replaces all loaded items via setNewData
		// rather than appending.
		Observable.just(1).map(integer -> {
			List<UserWork> userWorks = GreenDaoUtils.queryUserWork(0, TemplateConfig.LIMIT, integer);

			return userWorks;
		}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<UserWork>>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(List<UserWork> temps) {
				mAdapter.setNewData(temps);

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {


			}
		});
	}

	@Override
	public UserWorkCompleteFragmentPresenter createPresenter() {
		return new UserWorkCompleteFragmentPresenter();
	}

	@Override
	public void scrollToTop() {
		Utils.scrollToTop(recyclerView);
	}

	@Override
	public void onLoadMoreRequested() {
		if (null == mAdapter) {
			return;
		}
		// The offset is the number of items already loaded; with 40 items shown, the next query
		// starts at row 40 with the same third argument as initData.
		Observable.just(mAdapter.getData().size()).map(offset -> {
			List<UserWork> userWorks = GreenDaoUtils.queryUserWork(offset, TemplateConfig.LIMIT, 1);

			return userWorks;
		}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<UserWork>>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(List<UserWork> temps) {

				// An empty page ends load-more with loadMoreEnd(true); a non-empty page is
				// appended and load-more is re-armed.
				if (temps.size() > 0) {
					mAdapter.addData(temps);
					mAdapter.loadMoreComplete();
				}
				else {
					mAdapter.loadMoreEnd(true);
				}
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {


			}
		});
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		// Repeated taps that Utils treats as a fast double click are dropped.
		if (Utils.isFastDoubleClick()) {
			return;
		}

		UserWork userWork = (UserWork) adapter.getItem(position);
		if (userWork == null) {
			return;
		}
		// Click state and the analytics event are recorded before the share screen opens.
		EventUtils.refreshClickState(userWork, EventUtils.ClickPosition.USER_WORK);
		EventUtils.recordThinkDataEvent(mContext, "tap_user_pic", EventUtils.assembleUserPicProperty(userWork,true));

		// Stored before opening the share screen so later callbacks act on this item.
		mCurPosition = position;
		mCurUserWork = userWork;
		if (mContext != null) {
			((TemplateActivity) mContext).openSocialShare(userWork.getImgInfoId(), userWork.getSvgFileName());
		}
	}

	@Override
	public void refreshTemplate() {

		((TemplateActivity) mContext).refreshFragmentsData();
	}

	@Override
	public void deleteAdapterItem(int position) {
		if (mAdapter != null) {
			// Removes the row at position from the adapter's data.
			mAdapter.remove(position);
		}
	}

	@Override
	public void onRestart() {
		if (mPresenter != null) {
			// Passes the stored work and position; both are only set after an item tap.
			mPresenter.restart(mCurUserWork, mCurPosition);
		}
	}

	@Override
	public void onShare() {
		// The pop is dismissed before the paint screen starts.
		dismissPop();
		startPaintActivity(mCurUserWork);
	}

	@Override
	public void onSave() {
		if (null == mPopWindow) {
			return;
		}
		// Without permission, the request is issued and this tap saves nothing; the user must tap
		// save again once granted.
		if (!checkWritePermission()) {
			return;
		}
		mPopWindow.save();
	}

	@Override
	public void startPaintActivity(UserWork userWork) {
		Utils.startPathActivityFromProduct(mActivity, userWork, false,"normal");
	}

	@Override
	public void dismissPop() {
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
	}

	@Override
	public void onDelete() {
		if (mPresenter != null) {
			mPresenter.delete(mCurUserWork, mCurPosition);
		}
	}

	private void showPopWindow() {
		if (mPopWindow == null) {
			mPopWindow = new UserWorkCompletePop(mContext);
			mPopWindow.setOnClickListener(this);
		}
		mPopWindow.showPop(mActivity.getWindow().getDecorView(), mCurUserWork);
	}

	private boolean checkWritePermission() {
		// Below API 23 there are no runtime permissions, so the install-time grant is assumed.
		if (Build.VERSION.SDK_INT >= 23) {
			int permission = ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
			if (permission != PackageManager.PERMISSION_GRANTED) {
				String[] PERMISSIONS_STORAGE = {
						"android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.READ_EXTERNAL_STORAGE"
				};
				// 没有权限，申请权限。
				if (getActivity() != null) {
					ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE,
							333);
				}
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return true;
		}
	}

	/**
	 * Returns true only when the pop exists and its onBack consumed the back press.
	 */
	public boolean onKeyDown() {
		if (mPopWindow == null) {
			return false;
		}
		if (mPopWindow.onBack()) {
			return true;
		}
		else {
			return false;
		}
	}

	public UserWorkCompletePop getPopWindow() {
		return mPopWindow;
	}

	@Override
	public void onDestroy() {
		// The pop is dismissed and released before the fragment is torn down.
		if (mPopWindow != null) {
			mPopWindow.dismiss();
			mPopWindow.release();
		}
		super.onDestroy();
		// Unregistering here matches the register call in initView.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The count query hits the database, so it runs on the IO thread; the result is only
		// logged as an event and nothing observes it.
		Observable.just(1).map(integer -> {
			if (mActivity != null) {
				EventUtils.recordThinkDataEvent(mActivity, "check_artwork_type", "type", "已完成",
						"count", GreenDaoUtils.queryUserWorkCount(1));
			}
			return integer;
		}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		if (event != null) {
			// Any other event code is ignored.
			if (event.getCode() == 1000) {
				initData();
			}

		}

	}
}
