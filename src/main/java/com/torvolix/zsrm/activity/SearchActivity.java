/*
 * Drives a search screen with three panels: a grid of saved search history, up to five cached hot
 * topics, and a result list. Pressing the keyboard's search action saves the trimmed query to
 * history, shows a loading dialog and calls UserUtil.searchResult, which posts the JSON reply to
 * the handler as message 125. The handler parses that reply with Gson and either shows results or
 * brings back the history and hot panels. Emptying the text box reruns initData and restores those
 * panels, and each hot item opens DetailActivity with the url at its own list index.
 */
package com.torvolix.zsrm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.adapter.SearchAdapter;
import com.torvolix.zsrm.bean.HotBean;
import com.torvolix.zsrm.bean.SearchBean;
import com.torvolix.zsrm.ui.MyDialog;
import com.torvolix.zsrm.utils.SearchHistoryUtil;
import com.torvolix.zsrm.utils.SharedPrefsUtil;
import com.torvolix.zsrm.utils.UserUtil;

import java.util.List;

@SuppressLint("HandlerLeak")
public class SearchActivity extends Activity implements OnClickListener {
    public static final String TAG = "SearchActivity";
    private MyDialog myDialog;
    /**
     * Last submitted query; set before the request starts so the handler can pass it to
     * SearchAdapter when results arrive.
     */
    private String keyWord;

    private GridView mGridView;

    private EditText searchEt;
    private TextView canncelTv;
    private LinearLayout searchHistroyLayout;
    private TextView clearAllTv;
    /**
     * Adapter for the history grid; stays null until initData finds at least one saved entry, and
     * the grid click listener reads entries from it.
     */
    private SearchHistory mHistory;

    private TextView hot1;
    private TextView hot2;
    private TextView hot3;
    private TextView hot4;
    private TextView hot5;
    private LinearLayout hotLayout;

    private RecyclerView mRecyclerView;
    private LinearLayout resultLayout;
    private SearchBean mSearchBean;
    private TextView tuijianTv;

    private ImageView deleteIv;
    /**
     * Hot list parsed from preferences in initData; onClick reads urls from it by index 0 to 4.
     */
    private HotBean hotBean;

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and replies posted by UserUtil are handled where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // search result delivered by UserUtil.searchResult
                case 125:
                    // The loading dialog is dismissed before the result is checked, so it goes
                    // away whether or not anything matched.
                    myDialog.removeDialog();
                    String searchJson = (String) msg.obj;
                    Gson gson = new Gson();
                    mSearchBean = gson.fromJson(searchJson, SearchBean.class);
                    // A null result or an empty list counts as no match: a toast is shown, the
                    // history and hot panels come back and the result list is hidden.
                    if (mSearchBean.getResult() == null
                            || mSearchBean.getResult().getList().size() <= 0) {
                        Toast.makeText(SearchActivity.this, "未搜索到相关内容", Toast.LENGTH_LONG)
                                .show();
                        searchHistroyLayout.setVisibility(View.VISIBLE);
                        hotLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    } else {
                        searchHistroyLayout.setVisibility(View.GONE);
                        hotLayout.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        // A new adapter is built for each reply, so earlier results are replaced
                        // rather than appended.
                        SearchAdapter adapter = new SearchAdapter(SearchActivity.this,
                                mSearchBean, keyWord);
                        mRecyclerView.setAdapter(adapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initData();
    }

    private void initView() {
        hot1 = (TextView) findViewById(R.id.tv_hot_1);
        hot2 = (TextView) findViewById(R.id.tv_hot_2);
        hot3 = (TextView) findViewById(R.id.tv_hot_3);
        hot4 = (TextView) findViewById(R.id.tv_hot_4);
        hot5 = (TextView) findViewById(R.id.tv_hot_5);
        hot1.setOnClickListener(this);
        hot2.setOnClickListener(this);
        hot3.setOnClickListener(this);
        hot4.setOnClickListener(this);
        hot5.setOnClickListener(this);
        searchEt = (EditText) findViewById(R.id.et_search_as);
        mGridView = (GridView) findViewById(R.id.gv_as);
        canncelTv = (TextView) findViewById(R.id.tv_back_as);
        canncelTv.setOnClickListener(this);
        clearAllTv = (TextView) findViewById(R.id.tv_clear_all_as);
        clearAllTv.setOnClickListener(this);
        searchHistroyLayout = (LinearLayout) findViewById(R.id.ll_history_search_as);
        hotLayout = (LinearLayout) findViewById(R.id.ll_hot_as);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_as);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        resultLayout = (LinearLayout) findViewById(R.id.ll_rv_as);
        tuijianTv = (TextView) findViewById(R.id.tv_tuijian_as);
        deleteIv = (ImageView) findViewById(R.id.iv_delete_as);
        deleteIv.setOnClickListener(this);
        deleteIv.setVisibility(View.GONE);
        myDialog = new MyDialog(SearchActivity.this);
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a history cell only fills the box and puts the cursor at its end; the
                // search still waits for the keyboard action.
                searchEt.setText(mHistory.getContent(position));
                searchEt.setSelection(mHistory.getContent(position).length());
            }
        });
        searchEt.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the IME search action is handled; any other action returns false so default
                // editor handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    }
                    String tempStr = searchEt.getText().toString().trim();
                    // Whitespace-only input trims to empty and is rejected with a toast, without
                    // touching history or starting a request.
                    if (TextUtils.isEmpty(tempStr)) {
                        Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
                    } else {
                        // The query is saved before the request, so it appears in history the next
                        // time initData runs even if nothing matches.
                        SearchHistoryUtil.saveSearchHistory(SearchActivity.this, tempStr);
                        tuijianTv.setText("“" + tempStr + "”" + "相关推荐");
                        keyWord = tempStr;
                        myDialog.loadDialog("");
                        UserUtil.searchResult(tempStr, handler);

                    }
                    // The search action is reported as consumed even when input was empty.
                    flag = true;
                }
                return flag;
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // The box becoming empty, by typing or through the delete icon, reloads history
                // and hot items from storage, which also picks up any query saved since the last
                // load.
                if (temp.length() == 0) {
                    initData();
                    searchHistroyLayout.setVisibility(View.VISIBLE);
                    hotLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    deleteIv.setVisibility(View.GONE);
                } else {
                    // The delete icon appears only while the box holds text.
                    deleteIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills the history grid and hot panel from storage; runs from onCreate and each time the
     * search box becomes empty.
     */
    private void initData() {
        List<String> mList = SearchHistoryUtil.getSearchHistory(this);
        // With no saved entries the history panel hides and mHistory keeps its previous value,
        // which is null on the first run.
        if (mList.size() > 0) {
            searchHistroyLayout.setVisibility(View.VISIBLE);
            mHistory = new SearchHistory(this, mList);
            mGridView.setAdapter(mHistory);
        } else {
            searchHistroyLayout.setVisibility(View.GONE);
        }

        String hotJson;
        SharedPreferences hotSp;
        hotSp = SharedPrefsUtil.getInstance(this, "AppInfo");
        Gson gson = new Gson();
        hotJson = hotSp.getString("hot_json", "");
        hotBean = gson.fromJson(hotJson, HotBean.class);
        // Nothing cached yet parses to null and hides the hot panel.
        if (hotBean == null || hotBean.getResult() == null
                || hotBean.getResult().getList().size() <= 0) {
            hotLayout.setVisibility(View.GONE);
        } else {
            hotLayout.setVisibility(View.VISIBLE);
            String hotStr1;
            String hotStr2;
            String hotStr3;
            String hotStr4;
            String hotStr5;

            // A list shorter than five leaves the missing titles empty, which hides their slots.
            List<HotBean.ResultBean.ListBean> hotList = hotBean.getResult().getList();
            // Index 0 exists because the list was checked non-empty above.
            hotStr1 = hotList.get(0).getTitle();
            hotStr2 = hotList.size() > 1 ? hotList.get(1).getTitle() : "";
            hotStr3 = hotList.size() > 2 ? hotList.get(2).getTitle() : "";
            hotStr4 = hotList.size() > 3 ? hotList.get(3).getTitle() : "";
            hotStr5 = hotList.size() > 4 ? hotList.get(4).getTitle() : "";
            if (!TextUtils.isEmpty(hotStr1)) {
                // The first hot title also becomes the search box hint.
                searchEt.setHint("大家都在搜：" + hotStr1);
                hot1.setText(hotStr1);
            } else {
                // setVisibility(GONE) is not reversed anywhere in this class, so a slot hidden
                // here stays hidden even if a later initData call finds a title for it.
                hot1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(hotStr2)) {
                hot2.setText(hotStr2);
            } else {
                hot2.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(hotStr3)) {
                hot3.setText(hotStr3);
            } else {
                hot3.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(hotStr4)) {
                hot4.setText(hotStr4);
            } else {
                hot4.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(hotStr5)) {
                hot5.setText(hotStr5);
            } else {
                hot5.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front; only the hot-item cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_delete_as:
                // Setting empty text fires afterTextChanged, which restores the history and hot
                // panels.
                searchEt.setText("");
                break;
            case R.id.tv_back_as:
                this.finish();
                break;
            case R.id.tv_clear_all_as:
                searchHistroyLayout.setVisibility(View.GONE);
                // The panel is hidden at once, and the stored history is cleared as well.
                SearchHistoryUtil.clearHistory(this);
                break;
            case R.id.tv_hot_1:
                // Each hot slot opens the list entry at the same index; slots past the end of the
                // list were hidden by initData, so their clicks cannot occur.
                intent.setClass(SearchActivity.this, DetailActivity.class);
                intent.putExtra("url", hotBean.getResult().getList().get(0).getUrl());
                startActivity(intent);
                break;
            case R.id.tv_hot_2:
                intent.setClass(SearchActivity.this, DetailActivity.class);
                intent.putExtra("url", hotBean.getResult().getList().get(1).getUrl());
                startActivity(intent);
                break;
            case R.id.tv_hot_3:
                intent.setClass(SearchActivity.this, DetailActivity.class);
                intent.putExtra("url", hotBean.getResult().getList().get(2).getUrl());
                startActivity(intent);
                break;
            case R.id.tv_hot_4:
                intent.setClass(SearchActivity.this, DetailActivity.class);
                intent.putExtra("url", hotBean.getResult().getList().get(3).getUrl());
                startActivity(intent);
                break;
            case R.id.tv_hot_5:
                intent.setClass(SearchActivity.this, DetailActivity.class);
                intent.putExtra("url", hotBean.getResult().getList().get(4).getUrl());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over the saved query strings shown in the history grid, showing at most nine cells.
     */
    class SearchHistory extends BaseAdapter {
        private List<String> mList;
        private Context context;

        public SearchHistory(Context context, List<String> mList) {
            this.mList = mList;
            this.context = context;
        }

        public String getContent(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            // For example, 12 saved queries show 9 cells and 4 show 4, so positions passed to
            // getContent stay below 9.
            return mList.size() < 9 ? mList.size() : 9;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; no code in this class reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled cells are reused through their ViewHolder tag; a layout is inflated only
            // when no view is offered.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_text_search_history, parent, false);
                viewHolder.text = (TextView) convertView.findViewById(R.id.tv_itsh);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text.setText(mList.get(position));
            return convertView;
        }
    }

    /**
     * Caches a history cell's text view so getView skips the lookup on recycled cells.
     */
    class ViewHolder {
        TextView text;
    }

}
