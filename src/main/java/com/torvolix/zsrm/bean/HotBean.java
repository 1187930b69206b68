package com.torvolix.zsrm.bean;

import java.util.List;

/**
 * The hot words (search_init.php reply, cached as "hot_json"), parsed by Gson. Field names are
 * the JSON keys.
 */
public class HotBean {
	private ResultBean result;

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private List<ListBean> list;

		public List<ListBean> getList() {
			return list;
		}

		public static class ListBean {
			private String title;
			private String url;

			public String getTitle() {
				return title;
			}
			public String getUrl() {
				return url;
			}
		}
	}
}
