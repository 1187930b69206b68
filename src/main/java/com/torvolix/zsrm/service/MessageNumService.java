/*
 * Polls the server for new-message counts while the service runs. Each start calls sendMessageNum,
 * whose network callback either posts a NEWMESSAGE carrying the parsed result, comment and
 * disclose, or schedules a CHECKMESSAGE retry after CHECKTIME. mHandler saves a NEWMESSAGE to the
 * "userInfo" preferences, broadcasts it under the action "MessgeNum" and schedules the next check;
 * a CHECKMESSAGE calls sendMessageNum again, so the loop keeps itself going. onDestroy sets
 * destroyed and clears the queue, which ends the loop.
 */
package com.torvolix.zsrm.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.utils.NetUtil;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNumService extends Service {
    public static final String TAG = "MessageNumService";
    /**
     * NEWMESSAGE carries a parsed reply in its Bundle, while CHECKMESSAGE is an empty trigger for
     * the next request.
     */
    private final int NEWMESSAGE = 100;
    private final int CHECKMESSAGE = 200;
    /**
     * 60 * 1000 ms is one minute between a handled reply or failure and the next request.
     */
    private final long CHECKTIME = 60 * 1000;
    private boolean destroyed = false;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after onDestroy is dropped, so it starts no new checks.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case NEWMESSAGE:
                    Bundle data = msg.getData();
                    int result = data.getInt("result", -1);
                    String comment = data.getString("comment");
                    String disclose = data.getString("disclose");
                    Intent intent = new Intent();
                    intent.setAction("MessgeNum");
                    intent.putExtra("result", result);
                    intent.putExtra("comment", comment);
                    intent.putExtra("disclose", disclose);
                    PrintUtil.i(TAG, "result : " + result + "\tcomment : " + comment + "\tdisclose : " + disclose);
                    SharedPreferences sp = SharedPrefsUtil.getInstance(getApplicationContext(), "userInfo");
                    // The latest values are also kept in "userInfo" under comment, disclose and
                    // msg_result, so they outlive the broadcast.
                    sp.edit().putString("comment", comment).putString("disclose", disclose).putInt("msg_result", result).commit();
                    sendBroadcast(intent);
                    // The next check is scheduled only after a reply has been handled, so
                    // successful requests are at least a minute apart.
                    sendEmptyMessageDelayed(CHECKMESSAGE, CHECKTIME);
                    break;

                case CHECKMESSAGE:
                    // Another start of the service left a later check waiting: that one carries on,
                    // so only one check runs each minute.
                    if (!hasMessages(CHECKMESSAGE)) {
                        sendMessageNum();
                    }

                    break;
            }
        }
    };


    public MessageNumService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start runs a check at once, on top of any check already scheduled.
        sendMessageNum();

        return super.onStartCommand(intent, flags, startId);
    }

    public void sendMessageNum() {
        // The session id from "userInfo" goes in the query string.
        String sessionId = SharedPrefsUtil.getInstance(this, "userInfo").getString("sessionid", "");
        String url = "https://api.newsapp.example/api/checknewmsg.php?session=" + sessionId;
        // the session id is kept out of the log
        PrintUtil.i(TAG, "https://api.newsapp.example/api/checknewmsg.php");
        NetUtil.getNetGet(url, new NetCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    try {
                        JSONObject obj = new JSONObject(string);
                        // A missing status reads as -1, so only an explicit status of 1 counts as
                        // new data; result defaults to 0 and the strings default to "".
                        int status = obj.optInt("status", -1);
                        int result = obj.optInt("result", 0);
                        String comment = obj.optString("comment", "");
                        String disclose = obj.optString("disclose", "");
                        if (status == 1) {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("result", result);
                            data.putString("comment", comment);
                            data.putString("disclose", disclose);
                            msg.setData(data);
                            msg.what = NEWMESSAGE;

                            mHandler.sendMessage(msg);
                        } else {
                            // This branch and every other non-success path (bad JSON, an
                            // unsuccessful response, onNetStatus(false), onFailure) schedule the
                            // next check, so a failed request does not stop polling.
                            mHandler.sendEmptyMessageDelayed(CHECKMESSAGE, CHECKTIME);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessageDelayed(CHECKMESSAGE, CHECKTIME);
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(CHECKMESSAGE, CHECKTIME);
                }
            }

            @Override
            public void onNetStatus(boolean flag) {
                // A true flag schedules nothing here.
                if (!flag) {
                    mHandler.sendEmptyMessageDelayed(CHECKMESSAGE, CHECKTIME);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                mHandler.sendEmptyMessageDelayed(CHECKMESSAGE, CHECKTIME);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("service>>>>onDestroy");
        destroyed = true;
        // Clears checks already in the queue; the destroyed flag handles messages posted later by
        // a network reply that arrives late.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // No binding is offered, so the service is driven only through starts.
        return null;
    }

}
