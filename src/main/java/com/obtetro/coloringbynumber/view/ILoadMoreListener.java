/*
 * Callback with no arguments that signals more content should be loaded.
 */
package com.obtetro.coloringbynumber.view;

public interface ILoadMoreListener {

    void onLoadMore();

}
