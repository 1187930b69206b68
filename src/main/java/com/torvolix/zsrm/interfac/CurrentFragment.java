/*
 * Callback that passes a clicked int position to its implementer.
 */
package com.torvolix.zsrm.interfac;

public interface CurrentFragment {
    void onClickFrag(int position);
}
