/*
 * Shows a paged grid of bonus images for one type id, with a header or, when nothing matches, an
 * inflated empty view; both have a tap target that logs an event and calls AppUtils.joinQqGroup
 * with the stored QQ group. initData builds the adapter, grid layout and load-more listener, then
 * runs initializeData, which initListener also calls. Every page is ten rows queried on the IO
 * dispatcher, using the adapter's current row count as the offset. So a reload must clear adapter
 * data before querying.
 */
package com.obtetro.coloringbynumber.socialBonus

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.prefs.AppPreferences
import app.prefs.AppUtils
import app.prefs.ChannelUtils
import app.prefs.GameConfigSpf
import library.ItemFactory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvofen.by.number.paint.ly.pixel.art.cn.R
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.ImgInfo
import com.obtetro.coloringbynumber.tools.EventUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BonusFragment : ItemFactory() {

    /**
     * Read from the arguments in initData; null if the bundle has no "typeId", and passed
     * unchanged to the query.
     */
    private var typeId: String? = null

    private lateinit var emptyViewStub: ViewStub
    private lateinit var mLoadDataPb: ConstraintLayout
    /**
     * Inflated lazily the first time a reload returns no rows. A ViewStub can inflate only once,
     * so the inflated view is kept and reused.
     */
    private var emptyView: View? = null

    private fun initializeData() {
        lifecycleScope.launch {
            mAdapter?.let { mAdapter ->
                mAdapter.data.clear()
                mAdapter.notifyDataSetChanged()

                val imgInfoList = loadMoreData()
                emptyView?.visibility = View.GONE
                // Dropping any earlier header keeps repeated reloads from stacking headers.
                mAdapter.removeAllHeaderView()
                mAdapter.notifyDataSetChanged()
                // A first page shorter than ten rows is already the last, so 7 rows turns
                // load-more off.
                if (imgInfoList.size < 10) {
                    mAdapter.setEnableLoadMore(false)
                }
                mAdapter.setNewData(imgInfoList)
                if (imgInfoList.isEmpty()) {
                    if (emptyView == null) {
                        emptyView = emptyViewStub.inflate()
                    }
                    emptyView?.visibility = View.VISIBLE
                    emptyView?.findViewById<View>(R.id.social_bonus_claim_dy_tv)?.setOnClickListener { v ->
                        EventUtils.logEvent(mContext, "tap_social_bonus", "location", "empty")
                        shareToSocial(mContext)
                    }
                } else {
                    val layoutInflater = LayoutInflater.from(mContext)
                    val headerView = layoutInflater.inflate(R.layout.fragment_bonus_header, null)
                    // The !! throws if the header layout has no bonus_header view.
                    headerView.findViewById<View>(R.id.bonus_header)!!.setOnClickListener { v ->
                        EventUtils.logEvent(mContext, "tap_social_bonus", "location", "head")
                        shareToSocial(mContext)
                    }
                    mAdapter.addHeaderView(headerView)
                }

            }
        }

    }

    private fun shareToSocial(context: Context) {
        AppUtils.joinQqGroup(context, AppPreferences.getQqGroup(), 4)
    }

    /**
     * initData also ends with initializeData, so each call rebuilds the list from offset zero.
     */
    override fun initListener() {
        initializeData()
    }

    override
    fun initData() {
        typeId = requireArguments().getString("typeId")
        val isChannelRestricted = ChannelUtils.isChannelRestricted(mContext)
        mAdapter = AdapterTemplateDetail(null, isChannelRestricted)
        mAdapter.setOnItemClickListener(this)
        mRecycler.adapter = mAdapter
        //平板
        val spanCount = if (AppUtils.isTablet(context)) 3 else 2
        val manager = GridLayoutManager(mContext, spanCount)
        // Position 0 and the load-more footer span the full row, and each image takes one column.
        // With 2 columns, header is 2 wide and images sit in pairs.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val loadMoreViewPosition = mAdapter.loadMoreViewPosition
                return if (position == 0 || position == loadMoreViewPosition) {
                    spanCount
                } else {
                    1
                }
            }
        }
        mRecycler.layoutManager = manager
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                lifecycleScope.launch {
                    val imgInfoList = loadMoreData()

                    // Only an empty page ends load-more. A short, non-empty page still calls
                    // loadMoreComplete, so one more request runs before loadMoreEnd.
                    if (imgInfoList.isNotEmpty()) {
                        mAdapter.addData(imgInfoList)
                        mAdapter.loadMoreComplete()
                    } else {
                        mAdapter.loadMoreEnd()
                    }

                }
            }
        }, mRecycler)
        initializeData()
    }

    /**
     * The offset is the adapter's current row count and the page size is 10. For example, after 20
     * rows the next query starts at 20.
     */
    private suspend fun loadMoreData(): List<ImgInfo> = withContext(Dispatchers.IO) {
        GreenDaoUtils.queryBonusImg(
            mAdapter.data.size,
            10,
            typeId,
            GameConfigSpf.hideFinishPic
        )
    }

    override fun initView() {
        mRecycler = contentView.findViewById(R.id.template_bonus)
        emptyViewStub = contentView.findViewById<ViewStub>(R.id.template_vs)!!
        mLoadDataPb = contentView.findViewById<ConstraintLayout>(R.id.loading_view)!!
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bonus
    }

    companion object {
        @JvmStatic
        fun newInstance(typeId: String): BonusFragment {
            val args = Bundle()
            args.putString("typeId", typeId)
            val fragment = BonusFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
