/*
 * Two-method contract for pulling to refresh and for loading the next page.
 */
package com.torvolix.zsrm.interfac;

public interface RefreshAndLoadMore {
    void loadMoreData();

    void refreshData();
}
