/*
 * A LinearLayout holding a ListView of suggestions shown while typing. It mixes search history,
 * visited-URL history and remote search suggestions. setQuery picks a chain by whether the query
 * has Chinese text. With Chinese it fetches remote suggestions and then URL history; otherwise it
 * loads search history, then URL history, then remote suggestions. Each step appends to
 * forSearchList and drops its result if forSearch has changed since, so only the latest query
 * reaches the screen. refreshList copies the collected rows into suggestList, which the adapter
 * shares, and asks the controller to show or hide the view. A SearchEntity count marks the row
 * kind: 0 search history, 1 URL history, 2 remote suggestion.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.net.http.HttpClient;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.SearchEntity;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 输入时显示的搜索建议与历史记录列表
 */
public class HistoryView extends LinearLayout {

	private ListView listView;
	/**
	 * Set only by the first constructor; refreshList, item clicks and dispatchTouchEvent all call
	 * through it.
	 */
	private BrowserUiController controller;

	private HistoryAdapter adapter;

	private AsyncTask<String, String, List<SearchEntity>> localHistoryTask;
	private AsyncTask<String, String, List<UrlEntity>> urlHistoryTask;

	/**
	 * The latest query; each async step compares its own query with it and stops when they differ.
	 */
	String forSearch = "";
	boolean isContainsChinese = false;

	private List<SearchEntity> forSearchList = new ArrayList<SearchEntity>();// 存储所有候选项
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<SearchEntity> suggestList = new ArrayList<SearchEntity>();// 存储当前显示项

	public HistoryView(Context context, BrowserUiController controller) {
		super(context);
		this.controller = controller;
		initView(context);
	}

	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public class HistoryAdapter extends BaseAdapter {

		private List<SearchEntity> suggestList;

		HistoryAdapter(List<SearchEntity> suggestList) {
			this.suggestList = suggestList;
		}

		@Override
		public int getCount() {
			return suggestList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not an entity; the click handler reads suggestList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		class HistoryHolder {

			ImageView icon;
			TextView title;
			TextView url;

		}

		class SuggestHolder {
			ImageView icon;
			TextView text;

		}

		@Override
		public int getItemViewType(int position) {
			// Count 2 (remote suggestion) gets layout type 1; every other count, including values
			// above 2, uses the history layout. ListView hands back only recycled views of the
			// same type, so the tag casts below match.
			if (suggestList.get(position).getCount() == 0
					|| suggestList.get(position).getCount() == 1) {
				return 0;
			} else if (suggestList.get(position).getCount() == 2) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				HistoryHolder hold1 = null;
				if (null == convertView) {
					convertView = LayoutInflater.from(getContext()).inflate(
							com.solsatra.qpbrowser.R.layout.suggest_item, parent, false);
					hold1 = new HistoryHolder();
					hold1.icon = (ImageView) convertView
							.findViewById(R.id.item_icon);
					hold1.title = (TextView) convertView
							.findViewById(R.id.item_title);
					hold1.url = (TextView) convertView
							.findViewById(R.id.item_url);
					convertView.setTag(hold1);
				} else {
					hold1 = (HistoryHolder) convertView.getTag();
				}

				SearchEntity item = suggestList.get(position);
				hold1.title.setText(item.getName());
				hold1.url.setText(item.getUrl());
				if (BrowserApplication.isNightMode) {
					hold1.title.setTextColor(Color.parseColor("#999999"));
				} else {
					hold1.title.setTextColor(Color.parseColor("#444444"));
				}
				// Count 0 gets the history icon and count 1 the bookmark icon.
				if (item.getCount() == 0) {
					hold1.icon
							.setImageResource(com.solsatra.qpbrowser.R.mipmap.ic_history_suggestion_gray);
				} else if (item.getCount() == 1) {
					hold1.icon.setImageResource(com.solsatra.qpbrowser.R.mipmap.ic_bookmark_suggestion);
				}
				break;
			case 1:
				SuggestHolder hold2 = null;
				if (null == convertView) {
					convertView = LayoutInflater.from(getContext()).inflate(
							com.solsatra.qpbrowser.R.layout.suggest_from_baidu_item, parent, false);
					hold2 = new SuggestHolder();
					hold2.icon = (ImageView) convertView
							.findViewById(R.id.item_icon_baidu);
					hold2.text = (TextView) convertView
							.findViewById(R.id.item_title_baidu);
					convertView.setTag(hold2);
				} else {
					hold2 = (SuggestHolder) convertView.getTag();
				}

				SearchEntity item1 = suggestList.get(position);
				hold2.text.setText(item1.getName());
				if (BrowserApplication.isNightMode) {
					hold2.text.setTextColor(Color.parseColor("#999999"));
				} else {
					hold2.text.setTextColor(Color.parseColor("#444444"));
				}

				hold2.icon.setImageResource(com.solsatra.qpbrowser.R.mipmap.ic_search_suggestion);
				break;

			default:
				break;
			}
			return convertView;
		}

	}

	public void setQuery(String query) {
		forSearch = query;
		isContainsChinese = BrowserUtils.containsChinese(forSearch);
		// Rows from an earlier query are cleared before the new chain starts; late callbacks for
		// that query are dropped by the forSearch check.
		forSearchList.clear();

		if (isContainsChinese) {
			requestSuggestions(query);
		} else {
			resetAndLoadHistory(query);
		}
	}

	private void requestSuggestions(String query) {
		String gbk = "";
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice.
			gbk = URLEncoder.encode(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String url = "http://suggestion.baidu.com/su?wd=" + gbk;
		// The lambda keeps the query it was sent for, so parseSuggestions can spot a reply to a
		// query that is no longer current.
		HttpClient.get(getContext(), url,
				response -> parseSuggestions(query, response));
	}

	private void parseSuggestions(final String query, String response) {
		try {
			// Replies for a query that is no longer current are ignored entirely.
			if (query.equals(forSearch)) {
				if (response.equals("")
						|| !response.contains("baidu.sug")) {// 去掉不匹配格式
					// For Chinese input this was the first step, so URL history still runs. For
					// other input the list was already refreshed from history, so nothing changes.
					if (isContainsChinese)
						queryUrlHistory(query);
					return;
				}
				// The body wraps a JSON object in a "baidu.sug" call. The text between ".sug(" and
				// the last two characters is parsed, and its "s" array holds the suggestion
				// strings. If "s" is missing, the exception is caught and no suggestions are added.
				String json = response.substring(
						response.indexOf(".sug(") + 5, response.length() - 2);
				JSONObject jsonObject = new JSONObject(json);
				JSONArray ar = jsonObject.optJSONArray("s");

				// At most 6 remote suggestions, appended after any history already collected for
				// non-Chinese input.
				for (int i = 0; i < 6 && i < ar.length(); i++) {
					SearchEntity entity = new SearchEntity();
					entity.setName(ar.optString(i));
					// Each suggestion's URL is the configured search URL with the encoded
					// suggestion text appended.
					entity.setUrl(ServerConfig.getInstance().getSearchUrl(BrowserApplication.appContext)
							+ URLEncoder.encode(ar.optString(i), "utf-8"));
					// Count 2 selects the remote-suggestion layout and icon.
					entity.setCount(2);
					forSearchList.add(entity);
				}
				// For Chinese input URL history comes next and does the refresh. For other input
				// this is the last step, and it refreshes only if something was collected.
				if (isContainsChinese) {
					queryUrlHistory(query);
				} else {
					if (forSearchList.size() > 0) {
						suggestList.clear();
						suggestList.addAll(forSearchList);
						refreshList();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure still lets Chinese input go on to URL history, so history rows can
			// show.
			if (isContainsChinese && query.equals(forSearch))
				queryUrlHistory(query);
		}
	}

	private void queryUrlHistory(final String query) {
		try {
			if (urlHistoryTask != null) {
				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
				// previous query's lookup never adds rows.
				urlHistoryTask.cancel(true);
			}

			urlHistoryTask = new AsyncTask<String, String, List<UrlEntity>>() {

				@Override
				protected List<UrlEntity> doInBackground(String... params) {
					SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
					// A null database gives a null result, which onPostExecute treats as no rows.
					if (db != null) {
						HistoryDao dao = new HistoryDao(db, getContext());
						return dao.queryUrlEntities(params[0]);
					}
					return null;
				}

				@Override
				protected void onPostExecute(List<UrlEntity> result) {
					if (query.equals(forSearch)) {

						if (null != result) {
							// At most 10 URL-history rows, each with count 1.
							for (int i = 0; i < 10 && i < result.size(); i++) {
								SearchEntity suggestion = new SearchEntity();
								suggestion.setName(result.get(i).getTitle());
								suggestion.setUrl(result.get(i).getUrl());
								suggestion.setCount(1);
								forSearchList.add(suggestion);
							}
						}

						// Either way the list now shows what has been collected; an empty list
						// hides the view. For non-Chinese input, remote suggestions are requested
						// next and appended after the history rows.
						if (isContainsChinese) {
							if (forSearchList.size() > 0) {
								suggestList.clear();
								suggestList.addAll(forSearchList);
								refreshList();
							} else {
								suggestList.clear();
								refreshList();
							}
						} else {// for url
							if (forSearchList.size() > 0) {
								suggestList.clear();
								suggestList.addAll(forSearchList);
								refreshList();
							} else {
								suggestList.clear();
								refreshList();
							}
							requestSuggestions(query);
						}
					}
				}
			};
			urlHistoryTask.execute(query);
		} catch (Throwable t) {
			// Failures while creating or starting the task go to the analytics error reporter
			// instead of propagating.
			MobclickAgent.reportError(BrowserApplication.appContext, t);
		}
	}

	private void queryLocalHistory(final String query) {
		try {
			if (localHistoryTask != null) {
				localHistoryTask.cancel(true);
			}

			localHistoryTask = new AsyncTask<String, String, List<SearchEntity>>() {

				@Override
				protected List<SearchEntity> doInBackground(String... params) {
					SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
					if (db != null) {
						HistoryDao dao = new HistoryDao(db, getContext());
						return dao.querySearchEntities(params[0]);
					}
					return null;
				}

				@Override
				protected void onPostExecute(List<SearchEntity> result) {
					if (query.equals(forSearch)) {

						if (null != result) {
							// At most 10 search-history rows with count 0; they stay ahead of the
							// URL-history rows added next.
							for (int i = 0; i < 10 && i < result.size(); i++) {
								SearchEntity suggestion = new SearchEntity();
								suggestion.setName(result.get(i).getName());
								suggestion.setUrl(result.get(i).getUrl());
								suggestion.setCount(0);
								forSearchList.add(suggestion);
							}
						}

						// URL history always follows for the same query; the rows above remain in
						// forSearchList.
						queryUrlHistory(query);
					}
				}
			};
			localHistoryTask.execute(query);
		} catch (Throwable t) {
			MobclickAgent.reportError(BrowserApplication.appContext, t);
		}
	}

	private void initView(Context context) {
		listView = (ListView) LayoutInflater.from(context)
				.inflate(com.solsatra.qpbrowser.R.layout.history_layout, this)
				.findViewById(com.solsatra.qpbrowser.R.id.history_listview);
	}

	private void refreshList() {
		// The adapter and click listener are made on the first refresh; later refreshes only
		// notify, because the adapter shares suggestList.
		if (null == adapter) {
			try {
				adapter = new HistoryAdapter(suggestList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						controller.hideHistoryView();
						// Opens the stored URL: a history URL, or the search URL plus the encoded
						// suggestion text.
						controller.openUrlFromSearch(suggestList.get(position).getUrl());
					}
				});
			} catch (Exception e) {
			}
		} else {
			adapter.notifyDataSetChanged();
		}

		// Visibility follows the content: any rows restore the view, an empty list hides it.
		if (suggestList != null && suggestList.size() > 0) {
			controller.restoreHistoryView();
		} else if (suggestList == null || suggestList.size() <= 0) {
			controller.hideHistoryView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each press inside the view first asks the controller to refresh the title bar, then
		// dispatches the event normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			controller.refreshTitleBar();
		}
		return super.dispatchTouchEvent(ev);
	}

	private void resetAndLoadHistory(String query) {
		forSearchList.clear();
		// Starts the non-Chinese chain with search history.
		queryLocalHistory(query);
	}
}
