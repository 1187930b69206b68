/*
 * Network result callback: a response, a network status flag, or a failure with its exception.
 */
package com.torvolix.zsrm.interfac;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface NetCallback {
    void onResponse(Call call, Response response) throws IOException;

    void onNetStatus(boolean flag);

    void onFailure(Call call, Exception e);
}
