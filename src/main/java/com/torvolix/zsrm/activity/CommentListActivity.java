/*
 * Lists the comments on one article, named by the globalid extra. Each onResume requests page 1
 * with up to 20 comments. Gson maps result.list into CommentBean objects, and the list is handed
 * to the adapter on the UI thread. A lost connection shows a toast, while parse errors and request
 * failures leave the list unchanged.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.CommentListAdapter;
import com.torvolix.zsrm.bean.CommentBean;
import com.torvolix.zsrm.bean.DataFromJs;
import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.HttpUrls;
import com.torvolix.zsrm.utils.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文章的评论列表
 */
public class CommentListActivity extends Activity {
	private int globalid;
	private ListView lv_comment;
	private CommentListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		// Defaults to 0 when the Intent has no globalid.
		globalid = getIntent().getIntExtra("globalid", 0);
		lv_comment = (ListView) findViewById(R.id.lv_comment_acl);
		findViewById(R.id.img_back_acl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is created once and receives fresh data on each resume.
		adapter = new CommentListAdapter(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built on every resume, so returning from another screen refetches the list.
		String url = HttpUrls.COMMENTLIST_URL + "globalid=" + globalid + "&page=" + 1 + "&per_num=" + 20
				+ "&sitecode=" + DataFromJs.sitecode;
		NetUtil.getNetGet(url, new NetCallback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string = response.body().string();
				try {
					JSONObject result = new JSONObject(string).getJSONObject("result");
					final List<CommentBean> list = new Gson().fromJson(result.getJSONArray("list").toString(),
							new TypeToken<List<CommentBean>>() {}.getType());
					// Adapter and ListView changes are posted with runOnUiThread because views may
					// only be changed on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setData(list, globalid);
							lv_comment.setAdapter(adapter);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNetStatus(boolean flag) {
				if (!flag) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyToast.toast(CommentListActivity.this, "网络异常请检查网络");
						}
					});
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
			}
		});
	}
}
