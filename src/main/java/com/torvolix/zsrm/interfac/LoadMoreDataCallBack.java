/*
 * Callback telling the implementer whether more data can be loaded.
 */
package com.torvolix.zsrm.interfac;

public interface LoadMoreDataCallBack {
    void ifHasMoreData(Boolean hasMoreData);
}
