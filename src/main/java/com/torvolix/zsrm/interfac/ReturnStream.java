/*
 * Callback that hands a downloaded byte array to its implementer.
 */
package com.torvolix.zsrm.interfac;

public interface ReturnStream {
    void onStreamReturn(byte[] bytes);
}
