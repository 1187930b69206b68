/*
 * Lets a logged-in user write a tip-off with up to three photos and submits it through a chain of
 * asynchronous replies. Publishing uploads the selected photos one at a time with UserUtil.upData.
 * Each upload reply reaches MyHandler as message 110 and either starts the next upload or, after
 * the last one, sends the text and the joined image URLs through UserUtil.baoliaoCommit, whose
 * reply comes back as 114. With no photos, message 115 leads straight to a text-only commit.
 * selectedPhotos, imgUrls and the static imgNumber counter carry the progress between replies, and
 * the loading dialog stays up until a final reply or a failure removes it.
 */
package com.torvolix.zsrm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.PhotoAdapter;
import com.torvolix.zsrm.interfac.RecyclerItemClickListener;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.ui.MyToast;
import com.torvolix.zsrm.utils.PrintUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

public class BaoliaoActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	private final static String TAG = BaoliaoActivity.class.getSimpleName();
	private EditText inputContent;
	// 字数统计 最大字数
	private TextView txtNumber, maxNumber;
	// 手机的软键盘
	private InputMethodManager inputMethodManager;
	private SharedPreferences mPreferences;
	// 显示图片
	private RecyclerView mRecyclerView;
	// 选中的图片路径，最多三张，也是传入适配器和预览的数据
	private ArrayList<String> selectedPhotos;
	// 图片列表的适配器
	private PhotoAdapter mPhotoAdapter;
	// 对话框
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoliao);
		// initData runs first because initView attaches mPhotoAdapter, which would still be null
		// the other way round.
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 显示图片相关
		selectedPhotos = new ArrayList<String>();
		imgUrls = new ArrayList<String>();
		mPhotoAdapter = new PhotoAdapter(this, selectedPhotos);
		// 初始化Dialog
		myDialog = new MyDialog(this);
		mPreferences = SharedPrefsUtil.getInstance(this, "userInfo");
		// 软键盘的获取
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initView() {
		txtNumber = (TextView) findViewById(R.id.tv_txtNumber_bla);
		inputContent = (EditText) findViewById(R.id.et_content_bla);
		inputContent.addTextChangedListener(this);

		// 显示图片
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_bla);
		// Six columns, so the thumbnails and the add entry sit in rows of up to six.
		mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(6,
				StaggeredGridLayoutManager.VERTICAL));
		maxNumber = (TextView) findViewById(R.id.tv_txtMax_bla);
		mRecyclerView.setAdapter(mPhotoAdapter);
		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
				this, new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// 类型 1 为添加图片的条目
						if (mPhotoAdapter.getItemViewType(position) == 1) {

							// Opens the picker with the current selection already checked and a
							// limit of three; the new selection comes back through
							// onActivityResult.
							PhotoPicker.builder().setPhotoCount(3)
									.setShowCamera(true).setPreviewEnabled(false)
									.setSelected(selectedPhotos).start(BaoliaoActivity.this);
						}
					}
				}));

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch outside any input closes the soft keyboard.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				// 关闭软键盘
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_back_bla:
			finish();
			break;
		case R.id.bt_publish_bla:
			myDialog.loadDialog("正在提交");
			if (selectedPhotos.size() != 0) {
				// 每次提交都从第一张图片重新上传
				imgNumber = 0;
				imgUrls.clear();
				// Only the first upload starts here; each later one is started by handlerBack case
				// 110 when the previous reply arrives.
				File file = new File(selectedPhotos.get(0));
				UserUtil.upData(file, handler);
				PrintUtil.i(TAG, "图片文件路径：" + selectedPhotos.get(imgNumber));
			}else {
				// With no photos, uploading is skipped and handlerBack builds a text-only commit.
				handler.sendEmptyMessage(115);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String temp = s.toString();
		int size = temp.length();
		// Only a length of exactly 160 turns the counter and the limit red and bold; for example
		// "160" shows in red, and deleting one character shows "159" in grey again.
		if (size == 160) {
			txtNumber.setTextColor(0xffff0000);
			maxNumber.setTextColor(0xffff0000);
			txtNumber.setTypeface(Typeface.DEFAULT_BOLD);
			maxNumber.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			txtNumber.setTextColor(0xff666666);
			maxNumber.setTextColor(0xff666666);
			txtNumber.setTypeface(Typeface.DEFAULT);
			maxNumber.setTypeface(Typeface.DEFAULT);
		}
		txtNumber.setText("" + size);
	}

	/**
	 * 提交成功的图片地址数组
	 */
	private List<String> imgUrls;
	// 记录发送图片的张数
	private static int imgNumber = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 233 为选择图片，666 为预览图片的返回
		if (resultCode == RESULT_OK
				&& (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
			List<String> photos = null;
			if (data != null) {
				photos = data
						.getStringArrayListExtra("SELECTED_PHOTOS");
			}
			// The picker returns the whole selection, so the list is replaced rather than added
			// to; a missing extra leaves it empty.
			selectedPhotos.clear();
			imgNumber = 0;
			if (photos != null) {
				selectedPhotos.addAll(photos);
			}
			mPhotoAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Dispatches handler replies: 110 is one image upload, 114 is the final commit, 115 is a
	 * submit with no photos, 98 and 99 are a request that could not be made or failed.
	 */
	public void handlerBack(Message msg) {
		String sessionid = mPreferences.getString("sessionid", "");
		// 爆料的标题和内容
		String title = null, content = "";
		// 爆料的具体内容EditText的输入内容
		String contentStr = inputContent.getText().toString().trim();

		String gsonString = "";

		// A non-null obj is taken as the reply body; with no obj gsonString stays empty, so a 110
		// or 114 reply fails to parse and ends in the 提交失败 toast.
		if (msg.obj != null) {
			gsonString = (String) msg.obj;
		}
		switch (msg.what) {
		case 114:
			try {
				JSONObject jsonObject = new JSONObject(gsonString);
				// 返回是否成功的提示信息
				String message = jsonObject.optString("message");
				// 返回爆料的状态，成功失败
				int status = jsonObject.optInt("status");
				// Only status 1 closes the screen; in both cases the dialog is removed and the
				// server's message is shown.
				if (status == 1) {
					finish();
				}
				myDialog.removeDialog();
				// 提交结果的Toast提示
				MyToast.toast(this, message);
			} catch (JSONException e) {
				e.printStackTrace();
				myDialog.removeDialog();
				MyToast.toast(this, "提交失败");
			}
			break;
		case 115:
			if (!"".equals(contentStr)) {

				// 标题取内容的前四个字
				if (contentStr.length() >= 5) {
					title = contentStr.substring(0, 4);
					content = contentStr;
				} else {
					title = contentStr.substring(0, contentStr.length());
					content = contentStr;
				}

				if (!"".equals(sessionid)) {
					// 提交没有图片的爆料
					UserUtil.baoliaoCommit(sessionid, title, content, "0", "",
							handler);

				} else {
					MyToast.toast(this, "提交失败");
					myDialog.removeDialog();
				}
			} else {
				myDialog.removeDialog();
				MyToast.toast(this, "标题和内容不能为空");
			}
			break;

		case 110:
			// 不能为空
			if (!"".equals(contentStr)) {
				try {
					JSONObject jsonObject = new JSONObject(gsonString);
					String message = jsonObject.optString("message");
					int status = jsonObject.optInt("status");
					if (status == 1) {
						// getJSONObject throws if "result" is missing, which ends in the catch
						// below and stops the submission.
						String url = jsonObject.getJSONObject("result")
								.optString("url");
						imgUrls.add(url);
						imgNumber++;
						// With three photos, the first reply makes imgNumber 1 and uploads photo
						// 1, the second makes it 2 and uploads photo 2, and the third makes it 3,
						// equal to the size, so the commit is sent.
						if (imgNumber == selectedPhotos.size()) {
							// Reset so the shared counter starts at zero for the next submission.
							imgNumber = 0;

							if (contentStr.length() >= 5) {
								title = contentStr.substring(0, 4);
								content = contentStr;
							} else {
								title = contentStr
										.substring(0, contentStr.length());
								content = contentStr;
							}

							// 图片地址用逗号拼接
							StringBuilder sb = new StringBuilder();
							int imgUrlSize = imgUrls.size();
							for (int i = 0; i < imgUrlSize; i++) {

								// Commas go only between URLs: a, b and c become "a,b,c".
								if (i == imgUrlSize - 1) {
									sb.append(imgUrls.get(i));
								} else {
									sb.append(imgUrls.get(i) + ",");
								}
							}
							if (!"".equals(sessionid)) {
								// 提交有图片的爆料
								UserUtil.baoliaoCommit(sessionid, title,
										content, "1", sb.toString(), handler);

							} else {
								MyToast.toast(this, "提交失败");
								myDialog.removeDialog();
							}
						} else {
							// 继续上传下一张图片
							File file = new File(
									selectedPhotos.get(imgNumber));
							UserUtil.upData(file, handler);
							PrintUtil.i(TAG, "图片文件路径：" + file.getAbsolutePath());
						}
					} else {
						// A failed upload stops the chain; the next publish clears imgUrls and
						// starts again from the first photo.
						MyToast.toast(this, message);
						myDialog.removeDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					myDialog.removeDialog();
					MyToast.toast(this, "提交失败");
				}

			} else {
				// 提交为空的提示
				MyToast.toast(this, "标题和内容不能为空");
				myDialog.removeDialog();
			}
			break;
		case 98:
		case 99:
			// 无网络或请求失败
			myDialog.removeDialog();
			MyToast.toast(this, "提交失败");
			break;
		}
	}

	/**
	 * Created while the activity is built on the main thread, so replies are handled there;
	 * MyHandler's weak reference lets the activity be collected while replies are pending, and
	 * those replies are then dropped.
	 */
	private Handler handler = new MyHandler(this);

	private static class MyHandler extends Handler {
		private final WeakReference<BaoliaoActivity> mWeakReference;

		public MyHandler(BaoliaoActivity activity) {
			mWeakReference = new WeakReference<BaoliaoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() != null) {
				mWeakReference.get().handlerBack(msg);
			}
		}
	}
}
