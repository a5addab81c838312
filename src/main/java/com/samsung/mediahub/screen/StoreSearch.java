/*
 * Runs a store keyword search screen: it builds a search request from the launching intent's
 * extras, sends it through a content-provider helper, and fills a list from the broadcast reply.
 * On layout class 0 it also fills a grid. The receiver matches each success reply against the last
 * requestId and takes the GroupedList out of ResultCache. It then appends to or replaces the
 * shared contents list and updates the paging counters, the empty state and the progress views.
 * Dragging up at the bottom of the list appends a placeholder row of itemType 1 and requests the
 * next 32 items; the reply removes that placeholder before appending. Item clicks and the
 * long-press dialog open movie or TV screens by productType, and error codes go through Handlers
 * that can finish the activity or open a browser.
 */
package com.samsung.mediahub.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.CommonStructure.ContentsList;
import com.samsung.mediahub.common.CommonStructure.SearchRequestInfo;
import com.samsung.mediahub.common.CommonStructure.GroupedList;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.PlaybackLauncher;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.ContentGridAdapter;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.ui.GridHelper;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

/**
 * One activity drives both list and grid; every field below is read and written on the main thread
 * by lifecycle callbacks, view listeners and the broadcast receiver.
 */
public class StoreSearch extends MHActionBarActivity {
	private LinearLayout progressLayout;
	private RelativeLayout mainListLayout;
	private RelativeLayout noItemLayout;
	private GridView gridView;
	private ListView listView;

	private ContentListAdapter listAdapter;
	private ContentGridAdapter gridAdapter;

	/**
	 * 0 shows listView and 1 shows gridView; onResume sets it from the stored "key_view_mode" only
	 * on layout class 0. Because it is static, its value outlives this activity and is shared by
	 * every instance.
	 */
	private static int viewMode; 
	/**
	 * Taken from the "parent_view" extra, or forced to 0 when search_by is 2.
	 */
	private int parentView;
	/**
	 * 1 suppresses the search item in the options menu; 2 makes onCreate and onNewIntent use fixed
	 * defaults instead of reading the request fields from extras.
	 */
	private int searchBy;

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no live screen
	 * exists.
	 */
	private static StoreSearch instance = null;

	private GroupedList searchResult = new GroupedList();
	/**
	 * The list adapter keeps this very list after setContents, so adding or removing items here
	 * changes the adapter data directly. While a next page is pending, the list ends with a
	 * placeholder item whose itemType is 1.
	 */
	private ArrayList contents = new ArrayList();
	private CommonStructure.ContentsList selectedContent;
	private ContentProviderHelper requestManager;
	/**
	 * Id of the most recently sent request; success replies carrying any other id are ignored by
	 * the receiver.
	 */
	private long requestId;

	private SearchRequestInfo searchInfo;

	/**
	 * pageNumber and nextOffset form the window of the next page. Each successful page sets
	 * pageNumber to nextOffset + 1 and adds 32 to nextOffset, so the first reply turns 1..32 into
	 * 33..64.
	 */
	private int pageNumber;
	private int nextOffset;
	/**
	 * Server total from the last successful reply; the scroll listener compares the loaded item
	 * count against it to decide whether more pages exist.
	 */
	private int totalCount;

	private String productTypeCode;
	/**
	 * Cleared when a search is sent from onCreate, onNewIntent or onActivityResult, and set again
	 * once a success reply is handled. It chooses a toast or a dialog in showResult and gates
	 * image-update refreshes. The load-more drag does not clear it.
	 */
	private boolean isIdle = true;
	/**
	 * Passed to ErrorNotifier with each error reply; onResume resets it to false.
	 */
	private boolean reloading = false;

	/**
	 * Static, so the SD card dialog opened by one broadcast can be dismissed by a later broadcast.
	 */
	private static CommonDialog sdcardDialog = null;

	public static StoreSearch getInstance() {
		return instance;
	}

	private class MatchRange {
		public int start;
		public int end;
	}

	/**
	 * Case-insensitive first match of the search keyword in a title. For example, keyword "man" in
	 * "Superman Returns" gives "SUPERMAN RETURNS".indexOf("MAN") = 5, so the range is 5..8.
	 * Returns null for an empty keyword or for no match.
	 */
	private MatchRange findKeywordRange(String text) {    	
		MatchRange result;

		if (searchInfo.keyword.length() >= 1) {
			int start = text.toUpperCase().indexOf(searchInfo.keyword.toUpperCase());
			if (start >= 0) {
				result = new StoreSearch.MatchRange();
				result.start = start;
				result.end = start + searchInfo.keyword.length();
			} else {
				result = null;
			}			
		} else {
			result = null;
		}

		return result;
	}

	// hide the progress view and show the main view
	private void hideProgress(View progressView, View mainView){
		if (progressView != null && isShown(progressView)) {
			progressView.setVisibility(View.GONE);
		}
		if (mainView != null && !isShown(mainView)) {
			mainView.setVisibility(View.VISIBLE);
		}

		// The search menu item is disabled when the options menu is built and is only enabled
		// again here, once results or an error arrive.
		if (mMenuSearch != null) {
			mMenuSearch.setEnabled(true);
		}
	}

	/**
	 * With true, hides the main list and the view chosen by viewMode and shows the no-item layout
	 * with the "no matches" text; false reverses this. On layout class 0 in landscape it also
	 * reveals an extra info block, inflating the layout again if that view is not in the current
	 * tree.
	 */
	private void setEmptyState(boolean bNoItem) {
		if (bNoItem) {
			if (NetworkHelper.getScreenLayoutClass(this) == 0
					&& MediaHubUtils.isLandscape(this)) {
				LinearLayout addInfoLayout = (LinearLayout) findViewById(R.id.ll_noitem_add_info);
				if (addInfoLayout == null) {
					// initViews replaces the whole content view, every view field and both
					// adapters; the new list adapter starts with an empty list.
					initViews();
					addInfoLayout =(LinearLayout) findViewById(R.id.ll_noitem_add_info);
				}
				addInfoLayout.setVisibility(View.VISIBLE);
			}

			// Looked up lazily because onConfigurationChanged nulls it after inflating the layout
			// again, and the old reference would point into the discarded view tree.
			if (noItemLayout == null) {
				noItemLayout = (RelativeLayout)findViewById(R.id.rl_noitem);
			}

			TextView text = (TextView) findViewById(R.id.tv_noitem);
			TextView text2 = (TextView) findViewById(R.id.tv_noitem_add_info);
			((ImageView)findViewById(R.id.iv_no_video)).setVisibility(View.VISIBLE);
			text2.setText(R.string.no_matches_search_item);
			mainListLayout.setVisibility(View.GONE);
			noItemLayout.setVisibility(View.VISIBLE);
			if (viewMode == 0) {
				listView.setVisibility(View.GONE);
			} else if (viewMode == 1) {
				gridView.setVisibility(View.GONE);
			}
		} else {
			mainListLayout.setVisibility(View.VISIBLE);
			if (noItemLayout != null) {
				noItemLayout.setVisibility(View.GONE);
			}
			if (viewMode == 0) {
				listView.setVisibility(View.VISIBLE);
			} else if (viewMode == 1) {
				gridView.setVisibility(View.VISIBLE);
			}
		}
	}

	// check the view if it is displaying
	private boolean isShown(View view) {
		// Only the view's own visibility is checked: both GONE and INVISIBLE count as not shown,
		// whatever its parents' state.
		if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A redirectTo of -1 means there is nothing to report. When idle, the message is a toast.
	 * Otherwise 10 opens a simple alert and 0 opens an attention dialog, both calling okHandler.
	 * The receiver sets isIdle before calling here, so messages from that path show as toasts.
	 */
	private void showResult(int redirectTo, CharSequence errorMsg, android.os.Handler okHandler) {
		if (redirectTo != -1) {
			if (isIdle) {
				Toast.makeText(StoreSearch.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
			else {
				if (redirectTo == 10) {
					CommonDialog.showSimpleAlert(StoreSearch.this, errorMsg, okHandler);
				}
				else if (redirectTo == 0) {
					CommonDialog.showAttention(StoreSearch.this, errorMsg, okHandler);
				}
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// On recreation selectedContent is null, so a restored dialog 11 would have no content;
		// removing it stops the stale dialog from being rebuilt.
		if (null != savedInstanceState) {
			this.removeDialog(11);
		}
	}

	/**
	 * Shows in and hides out, and always hides the no-item layout. Callers pass progressLayout as
	 * in to show loading over the list.
	 */
	private void switchViews(View in, View out) {
		if (in != null && !isShown(in)) {
			in.setVisibility(View.VISIBLE);
		}

		if (out != null && isShown(out)) {
			out.setVisibility(View.GONE);
		}

		if (noItemLayout != null) {
			noItemLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Size of the item list in the last dialog 11 that was built; its click listener uses it to
	 * tell which index means "view detail".
	 */
	private int dialogItemCount = 0;
	/**
	 * List and grid share this listener, and it reads through listAdapter. The placeholder row
	 * opens no dialog. removeDialog before showDialog forces onCreateDialog to run again with the
	 * new selectedContent, because managed dialogs are otherwise reused.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView adapterview, View view, int position, long id) {

			if (listAdapter.getContent(position).itemType != 1) {
				selectedContent = listAdapter.getContent(position);
				removeDialog(11);
				showDialog(11);
			}
			return true;
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// hasMore is only true when the last item is not a pending placeholder, fewer items
			// are loaded than totalCount, and the last visible row is the last item. For example,
			// with totalCount 50 and 32 loaded, first 24 plus 8 visible equals 32, so it is true.
			if(contents.size() > 0 && ( ((ContentsList)contents.get(contents.size() - 1)).itemType != 1 )) {
				if ( (totalItemCount < totalCount)
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					hasMore = true;
				} else {
					hasMore = false;
				}
			} else {
				hasMore = false;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};

	private boolean hasMore = false;
	private float touchStartY = 0.0f;
	/**
	 * A drag upward of more than 30 pixels, measured from ACTION_DOWN, while hasMore is set starts
	 * the next page. Clearing hasMore at once means one drag sends one request. Returning false
	 * lets the list or grid still scroll normally.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				touchStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (hasMore) {
					float currYPosition = event.getY();
					if (touchStartY - currYPosition > 30.0f) {
						hasMore = false;

						// The placeholder is drawn with list_more_row, and it blocks further
						// hasMore until the reply removes it.
						ContentsList moreItem = new ContentsList();
						moreItem.itemType = 1;
						contents.add(moreItem);
						listAdapter.setContents(contents);
						gridAdapter.refresh(contents);
						// The count includes the placeholder just added, so 32 items give startNum
						// 33 and endNum 65.
						searchInfo.startNum = contents.size();
						searchInfo.endNum = searchInfo.startNum + 32;
						CommonStructure.SearchRequestInfo moreRequest = new CommonStructure.SearchRequestInfo();
						moreRequest.startNum = searchInfo.startNum; 
						moreRequest.endNum = searchInfo.endNum; 
						moreRequest.keyword = searchInfo.keyword; 
						moreRequest.sort = searchInfo.sort;
						moreRequest.productTypeCode = productTypeCode; 
						moreRequest.searchType = searchInfo.searchType;
						Bundle extras;
						extras = new Bundle();
						extras.putParcelable("search_info", moreRequest);
						// Overwriting requestId makes the receiver ignore success replies from any
						// earlier request still in flight.
						requestId = requestManager.sendRequest(12, extras);
					}
				}

				break;
			}
			return false;
		}

	};

	/**
	 * Inflates the screen and gives the list and the grid the same long-click, scroll and touch
	 * listeners. The grid starts hidden, and onResume chooses the visible view from the stored
	 * view mode.
	 */
	private void initViews() {
		this.setContentView(R.layout.store_search);

		progressLayout = (LinearLayout)findViewById(R.id.ll_progress);
		mainListLayout = (RelativeLayout)findViewById(R.id.rl_mainlist);

		listView = (ListView)findViewById(R.id.lv_common);
		listAdapter = new ContentListAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, View view, int position,
					long idx) {
				if (listAdapter.getContent(position).itemType != 1 ) {
					// productType "01" opens the movie detail screen; other types pick a TV
					// screen, and on layout class 0 the title is passed along as the parent title.
					if(listAdapter.getContent(position).productType.equals("01"))
					{
						Bundle extras = new Bundle();
						extras.putInt("product_id", listAdapter.getContent(position).productId);
						ScreenNavigator.navigateWithExtras(StoreSearch.this,Screen.MOVIE_STORE_DETAIL, extras);

					}
					else//tv series
					{
						String category = listAdapter.getContent(position).productType;
						Bundle extras = new Bundle();
						extras.putInt("product_id", listAdapter.getContent(position).productId);
						if (category.equals("03")) { //TV series: season list screen
							if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {
								extras.putString("parent_product_title", listAdapter.getContent(position).productTitle);
							}
							ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_LIST, extras);
						} else if (category.equals("04")) {//TV series season: season detail screen
							if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {
								extras.putString("parent_product_title", listAdapter.getContent(position).productTitle);
							}
							ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_DETAIL, extras);
						} else {
							ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_EPISODE, extras);	
						}
					}
				}
			}
		});  
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnScrollListener(scrollListener);
		listView.setOnTouchListener(touchListener);

		gridView = (GridView)findViewById(R.id.gv_common);
		gridAdapter = new ContentGridAdapter(this);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView adapter, View view, int position,
					long idx) {
				// Same routing as the list click, read through gridAdapter instead.
				if (gridAdapter.getItem(position).itemType != 1 ) {

					if(gridAdapter.getItem(position).productType.equals("01"))
					{
						Bundle extras = new Bundle();
						extras.putInt("product_id", gridAdapter.getItem(position).productId);
						ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.MOVIE_STORE_DETAIL, extras);

					}
					else//tv series
					{
						String category = gridAdapter.getItem(position).productType;
						Bundle extras = new Bundle();
						extras.putInt("product_id", gridAdapter.getItem(position).productId);
						if (category.equals("03")) { //TV series: season list screen
							if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {
								extras.putString("parent_product_title", gridAdapter.getItem(position).productTitle);
							}
							ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_LIST, extras);
						} else if (category.equals("04")) {//TV series season: season detail screen
							if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {
								extras.putString("parent_product_title", gridAdapter.getItem(position).productTitle);
							}
							ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_DETAIL, extras);
						} else {
							ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_EPISODE, extras);	
						}
					}

				}
			}
		});

		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setOnScrollListener(scrollListener);
		gridView.setOnTouchListener(touchListener);

		gridView.setVisibility(View.GONE);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A long menu press sets bLongPress. A short menu-key release is consumed while the
		// progress layout is visible, so the options menu cannot be opened during loading.
		if (event.isLongPress() && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			bLongPress = true;
		}
		return (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU && !bLongPress && progressLayout
				.getVisibility() == View.VISIBLE) ? true : super
						.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7: result 0 finishes the screen; any other result sends the current search
		// again with the progress view showing, provided searchType is set.
		switch (requestCode) {
		case 7:
			if (resultCode == 0) {
				finish();
			} else {
				if (parentView == 0) {
					if (searchInfo.searchType != null) {
						switchViews(progressLayout, mainListLayout);
						Bundle extras = new Bundle();
						extras.putParcelable("search_info", searchInfo);
						requestId = requestManager.sendRequest(12, extras);
						isIdle = false;
					}
				} else {
					if (searchInfo.searchType != null) {
						switchViews(progressLayout, mainListLayout);
						Bundle extras = new Bundle();
						extras.putParcelable("search_info", searchInfo);
						requestId = requestManager.sendRequest(12, extras);
						isIdle = false;
					}
				}
			}
			break;
		default:
			break;
		}  	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0)
		{
			if (contents == null || contents.size() <= 0) {
				if (isIdle) {
					initViews();
					noItemLayout = null;
					setEmptyState(true);
				}
			}
		}
		updateColumnWidth();
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case 11:
			// Returning null here means showDialog produces no dialog when no item has been
			// long-pressed.
			if (selectedContent == null) {

				dialog = null;
				break;
			}
			CharSequence[] items;
			// A trailer URL adds a "view trailers" entry ahead of "view detail", so the list has
			// two items; without one it has only "view detail".
			if (selectedContent.trailerUrl == null || selectedContent.trailerUrl.equals("")) {

				items = new CharSequence[] { getText(R.string.view_detail) };
			} else {

				items = new CharSequence[] { getText(R.string.view_trailers), getText(R.string.view_detail) };
			}
			dialogItemCount = items.length;
			builder = new AlertDialog.Builder(this);
			builder.setTitle(selectedContent.productTitle);
			builder.setIcon(0);
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int index) {
					// The same action sits at different indexes: "view detail" is index 0 in the
					// one-item list and index 1 in the two-item list.
					if (dialogItemCount == 1) {

						switch (index) {

						case 0:  //  view details

							if(selectedContent.productType.equals("01"))
							{
								Bundle extras = new Bundle();
								extras.putInt("product_id", selectedContent.productId);
								ScreenNavigator.navigateWithExtras(StoreSearch.this,Screen.MOVIE_STORE_DETAIL, extras);
							}
							else//tv series
							{

								Bundle extras = new Bundle();
								extras.putInt("product_id", selectedContent.productId);
								if (selectedContent.productType.equals("03")) { //TV series: season list screen
									ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_LIST, extras);
								} else if (selectedContent.productType.equals("04")) {//TV series season: season detail screen
									ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_DETAIL, extras);
								} else {
									ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_EPISODE, extras);	
								}
							}
							break;
						default:
							break;
						}

					} else if (dialogItemCount == 2) {

						switch (index) {
						case 0: // view trailers
							PlaybackLauncher.playTrailer(StoreSearch.this, selectedContent.trailerUrl, selectedContent.productTitle);
							break;

						case 1: // view details
							if(selectedContent.productType.equals("01"))
							{
								Bundle extras = new Bundle();
								extras.putInt("product_id", selectedContent.productId);
								ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.MOVIE_STORE_DETAIL, extras);

							}
							else//tv series
							{
								Bundle extras = new Bundle();
								extras.putInt("product_id", selectedContent.productId);
								if (selectedContent.productType.equals("03")) { //TV series: season list screen
									ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_LIST, extras);
								} else if (selectedContent.productType.equals("04")) {//TV series season: season detail screen
									ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_SEASON_DETAIL, extras);
								} else {
									ScreenNavigator.navigateWithExtras(StoreSearch.this, Screen.TV_STORE_EPISODE, extras);	
								}
							}
							break;

						default:
							break;
						}
					}
				}
			});
			// falls through to create the dialog

		default:
			dialog = builder.create();
			break;
		}	

		return dialog;
	}

	/**
	 * Row adapter for the list view; after setContents it holds the activity's contents list
	 * itself, not a copy.
	 */
	private class ContentListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList contents;
		class ViewHolder {
			ImageView cover;
			TextView title;
			TextView released;
			ImageView mpaaIcon;
			TextView mpaaText;
			ImageView hdIcon;		
			ImageView trailerIcon;
		}

		public ContentListAdapter(Context c) {

			super();
			contents = new ArrayList();
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public ContentsList getContent(int index) {
			return (ContentsList)contents.get(index);
		}

		public void setContents(ArrayList data) {
			contents = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contents.size();
		}

		@Override
		public Object getItem(int position) {
			return getContent(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			int result;
			// Positions outside the list are reported as type 1, the placeholder type.
			if (contents != null && position >= 0 && contents.size() > 0 && contents.size() > position) {
				result = ((CommonStructure.ContentsList)contents.get(position)).itemType;
			} else {
				MediaHubUtils.logInfo("MediaHubAPP", "GenreAlbums#AlbumListAdapter.getItemViewType() - mAlbumInfo is null ");
				result = 1;
			}
			return result;
		}
		@Override
		public int getViewTypeCount() {

			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Placeholder rows use list_more_row, tagged with itself so a recycled view is
			// returned unchanged. Real rows bind through a ViewHolder kept in the view tag.
			if (((CommonStructure.ContentsList)contents.get(position)).itemType != 1) {

				ViewHolder holder = null;
				final ContentsList content;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.movie_store_row,
							null);
					holder = new ViewHolder();
					holder.cover = (ImageView) convertView
							.findViewById(R.id.iv_cover_art);				
					holder.title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.released = (TextView) convertView
							.findViewById(R.id.tv_released);

					holder.hdIcon = (ImageView) convertView
							.findViewById(R.id.iv_hd_image);
					holder.hdIcon = (ImageView) convertView
							.findViewById(R.id.iv_hd_image);
					holder.trailerIcon = (ImageView) convertView
							.findViewById(R.id.iv_trailer_view);

					// Layout class 0 shows the rating as an icon and other classes show it as
					// text, so only one of the two holder fields is looked up.
					if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {
						holder.mpaaIcon = (ImageView) convertView
								.findViewById(R.id.iv_mpaa_rating);
					} else {
						holder.mpaaText = (TextView) convertView.findViewById(R.id.tv_mpaa_rating);
					}

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				content = (ContentsList) contents.get(position);
				
				MediaHubUtils.loadImageOrDefault(holder.cover, 
						content.thumbnailUrl, 0);

				// highlight queried part in a searched sentence
				MatchRange range = findKeywordRange(content.productTitle);

				// The matched keyword is coloured with the phone highlight colour, or the tablet
				// colour on layout class 1. An exclusive span keeps the colour from spreading to
				// text inserted at its edges.
				if (range != null) {
					int highlightColor = getResources().getColor(R.color.winset_color_list_text_highlight);
					if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 1) {
						highlightColor = getResources().getColor(R.color.winset_color_list_text_tablet_highlight);
					}
					SpannableStringBuilder str = new SpannableStringBuilder(content.productTitle);
					str.setSpan(new ForegroundColorSpan(highlightColor), range.start,range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(str);
				} else {
					holder.title.setText(content.productTitle);
				}


				if (content.releaseDate != null && content.releaseDate.length() > 0) {
					holder.released.setText(MediaHubUtils.getYear(content.releaseDate));
					holder.released.setVisibility(View.VISIBLE);
				} else {
					holder.released.setVisibility(View.GONE);
				}

				if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 1) {
					if (content.mpaaRating != null && content.mpaaRating.length() > 0 ) {
						holder.mpaaText.setText(content.mpaaRating);
						holder.mpaaText.setVisibility(View.VISIBLE);
					} else {
						holder.mpaaText.setVisibility(View.GONE);
					}
				} else {
					if (content.mpaaRating != null && content.mpaaRating.length() > 0 ) {

						// A rating with no matching drawable (resId 0) hides the icon instead of
						// showing an empty image.
						int resId = MediaHubUtils.getRatingDrawable(content.mpaaRating);
						if (resId > 0) {
							holder.mpaaIcon.setVisibility(View.VISIBLE);
							holder.mpaaIcon.setImageResource(resId);
						} else {
							holder.mpaaIcon.setVisibility(View.GONE);
						}
					} else {
						holder.mpaaIcon.setVisibility(View.GONE);
					}
				}

				// Reset before the scan because recycled rows keep the previous row's icon state.
				// The icon shows when any format has typeCode "01".
				holder.hdIcon.setVisibility(View.GONE);
				for (int i = 0; i < content.formatList.size(); i++) {

					if(((CommonStructure.FormatList)content.formatList.get(i)).typeCode.equals("01")) {
						holder.hdIcon.setVisibility(View.VISIBLE);
						break;
					}

				}

				if (content.trailerUrl == null || content.trailerUrl.isEmpty()) {
					holder.trailerIcon.setVisibility(View.GONE);
				} else {
					holder.trailerIcon.setVisibility(View.VISIBLE);
				}


				// Set on every bind so the listener captures this row's content, not that of the
				// row the view was recycled from.
				holder.trailerIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						PlaybackLauncher.playTrailer(StoreSearch.this, content.trailerUrl, content.productTitle);
					}
				});

				return convertView;
			} else {
				View more = null;
				if (convertView == null) {
					more = mInflater.inflate(R.layout.list_more_row, null);
					more.setTag(more);
				} else {
					more = (View)convertView.getTag();
				}
				return more;
			}

		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// Pairs with the registration in onCreate.
		unregisterReceiver(responseReceiver);
		super.onDestroy();
	}
	@Override
	public void finish () {
		super.finish();
		// Layout class 1 closes without a transition animation.
		if(NetworkHelper.getScreenLayoutClass(this) == 1) {
			overridePendingTransition(0,0);
		}
	}

	private void updateColumnWidth() {
		// Only layout class 0 uses the grid, so the width is only set there.
		if (NetworkHelper.getScreenLayoutClass(this) == 0) {
			gridView.setColumnWidth(GridHelper.getColumnWidth(this));

		}
	}

	// receiver to handle response of Content Provider
	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {		
		// Handles four kinds of broadcast: search replies, image updates, and SD card dialog
		// creation and dismissal.
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) 
			{
				Bundle extras = intent.getExtras();
				if (extras != null) {
					RequestMessage requestMessage = requestManager.getRequestMessage(extras);				    
					// Error replies are handled whatever their request id; progress is hidden only
					// when a search was pending.
					if (!(extras.getBoolean("response_msg"))) {
						int errorCode = extras.getInt("error_code");
						String errorMsg = extras.getString("error_msg");

						ErrorNotifier.handleError(StoreSearch.this, reloading, isIdle, errorCode, errorMsg, dispatchHandler);
						if (!isIdle) {
							hideProgress(progressLayout, mainListLayout);
						}

					} else {
						// Success replies for any request other than the latest are dropped.
						if  (!requestManager.matchesRequestId(requestMessage, requestId)) {
							return;
						}

						CharSequence errorMsg = null;
						android.os.Handler okHandler = null;
						// Redirect code for showResult: it stays at 10 when an error message must
						// be shown and becomes -1 when the reply was handled fully.
						int isSuccessful = 10;
						try {
							// Removing the entry from the cache means each result is used only
							// once.
							GroupedList result = (GroupedList)ResultCache.removeObject(requestMessage.requestId);
							if (result == null) {
								errorMsg = getText(R.string.could_not_find_server);
								okHandler = deferredFinishHandler;
							} else {
								searchResult = result;
								if (searchResult.resultCode == 0 && searchResult.totalCount > 0) {
									// A trailing placeholder means this reply is a next page and
									// is appended; otherwise it is a fresh search and replaces the
									// list.
									if (contents.size() > 0 && ((ContentsList)contents.get(contents.size() - 1)).itemType == 1) {
										contents.remove(contents.size() - 1);
									} else {
										contents.clear();
									}

									contents.addAll(searchResult.contentsList);
									listAdapter.setContents(contents);
									if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {
										gridAdapter.refresh(contents);
									}

									hideProgress(progressLayout, mainListLayout);
									ArrayList tempcontents = new ArrayList();
									tempcontents.addAll(contents);
									// A separate copy is submitted so later changes to contents do
									// not change what was handed over.
									requestManager.submitList(tempcontents, 0);

									// to manage list controllable
									pageNumber = nextOffset + 1;
									// Trace: after the first page, nextOffset 32 gives pageNumber
									// 33 and nextOffset 64.
									nextOffset += 32;

									setEmptyState(false);
									totalCount = searchResult.totalCount;

									isSuccessful = -1;
								} else if (searchResult.resultCode == 9001 || searchResult.totalCount == 0) {
									contents.clear();
									pageNumber = 1;
									nextOffset = 32;
									listAdapter.setContents(contents);
									hideProgress(progressLayout, mainListLayout);
									setEmptyState(true);

									isSuccessful = -1;
								} else {
									errorMsg = MediaHubUtils.getValueOrError(context, searchResult.clientMessage, searchResult.resultCode);
									okHandler = finishHandler;
								}
							}
							isIdle = true;
							// Copies the paging window into the shared request, including after
							// error replies, so the next request starts from the last good window.
							searchInfo.startNum = pageNumber;
							searchInfo.endNum = nextOffset;
							hideProgress(progressLayout, mainListLayout);
						} catch (ClassCastException cce) {
							// unexpected result type: send the search request again
							Bundle extras1;
							// The retry uses the current window and keyword. Setting isSuccessful
							// to -1 shows no message, and isIdle is left as it was.
							SearchRequestInfo moreRequest = new CommonStructure.SearchRequestInfo();
							moreRequest.startNum = searchInfo.startNum; 
							moreRequest.endNum = searchInfo.endNum; 
							moreRequest.keyword = searchInfo.keyword; 
							moreRequest.sort = searchInfo.sort;
							moreRequest.productTypeCode = productTypeCode; 
							moreRequest.searchType = searchInfo.searchType;

							extras1 = new Bundle();
							extras1.putParcelable("search_info", moreRequest);
							requestId = requestManager.sendRequest(12, extras1);
							isSuccessful = -1;
						}
						showResult(isSuccessful, errorMsg, okHandler);
					}
				}
			} else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
				// Cover images that arrive later redraw the rows, but only when no search is
				// pending.
				if (isIdle) {
					listAdapter.notifyDataSetChanged();
					if(NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {
						gridAdapter.notifyDataSetChanged();
					}
				}
			} else if (action.equals("dismiss_insert_sdcard_dialog") || action.equals("dismiss_only_insert_sdcard_dialog")) {
				if (StoreSearch.sdcardDialog != null) {
					StoreSearch.sdcardDialog.dismiss();
					StoreSearch.sdcardDialog = null;
				}
			} else if (action.equals("create_insert_sdcard_dialog")) {
				// The static field keeps the dialog reachable so a later dismiss broadcast can
				// close it.
				StoreSearch.sdcardDialog = CommonDialog.showSdCardInserted(StoreSearch.this);

			}
		}
	};

	/**
	 * ErrorNotifier posts here: arg1 0 to 2 forwards msg.what to finishHandler, 9 forwards it to
	 * browserHandler, and other arg1 values are ignored. Each target acts only when what is 1.
	 */
	public Handler dispatchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {

			case 0:
			case 1:
			case 2:
				finishHandler.sendEmptyMessage(msg.what);
				break;
			case 9:
				browserHandler.sendEmptyMessage(msg.what);
				break;
			}
		}
	};

	// used to close activity after showing result message
	public final android.os.Handler deferredFinishHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!isIdle) {
					finish();
				}
				break;
			}
		}
	};

	// used to close activity after showing result message
	public final android.os.Handler finishHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	};

	// used to show browser after showing result message
	public final android.os.Handler browserHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Opens a web page in the platform browser through ACTION_VIEW.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.google.com"));
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {

		// Screens opened with search_by 1 get no search item. Otherwise the item starts disabled
		// until hideProgress enables it, and an empty keyword opens the search view expanded.
		if (searchBy != 1) {

			getMenuInflater().inflate(R.menu.om_search, menu);
			mMenuSearch = menu.findItem(R.id.om_search); 
			mMenuSearch.setEnabled(false);

			SearchView sv = (SearchView) mMenuSearch.getActionView();
			sv.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI| EditorInfo.IME_ACTION_SEARCH);
			setSearchView(sv, false);

			if (searchInfo != null && searchInfo.keyword != null && searchInfo.keyword.equals("")) {
				sv.setIconified(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
    }  

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
		return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		return super.onOptionsItemSelected(item);
    }

	/**
	 * Order matters: the views and adapters must exist before the receiver is registered and the
	 * first request is sent, because the receiver writes to them. searchBy 2 uses fixed product
	 * type "00", sort "date" and search type "keyword"; other values read them from extras. Both
	 * start with the window 1..32.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		searchBy = 0;
		requestManager = ContentProviderHelper.connect(this);
		searchInfo = new SearchRequestInfo();
		Bundle extras = ScreenNavigator.getIntentExtras(this); 
		if (extras != null) {
			searchBy = extras.getInt("search_by");
			if (searchBy == 2) {
				parentView = 0;
				searchInfo.productTypeCode = "00";
				searchInfo.sort = "date";
	        	searchInfo.keyword = extras.getString("keyword");
	        	searchInfo.searchType = "keyword";
	        	searchInfo.startNum = 1;
	        	searchInfo.endNum = 32;
	        	pageNumber = searchInfo.startNum;
	        	nextOffset = searchInfo.endNum;
	        	productTypeCode = searchInfo.productTypeCode;
			} else {
				parentView = extras.getInt("parent_view");
				searchInfo.productTypeCode = extras.getString("product_type_code");
				searchInfo.sort = extras.getString("sort");
				searchInfo.keyword = extras.getString("keyword");
				searchInfo.searchType = extras.getString("search_type");
				searchInfo.startNum = 1;
				searchInfo.endNum = 32;
				pageNumber = searchInfo.startNum;
	        	nextOffset = searchInfo.endNum;
				productTypeCode = searchInfo.productTypeCode;
			}
		}
		initViews();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
		filter.addAction("create_insert_sdcard_dialog");
		filter.addAction("dismiss_insert_sdcard_dialog");
		filter.addAction("dismiss_only_insert_sdcard_dialog");
		MediaHubUtils.registerAppReceiver(this, responseReceiver, filter);
		
		// A request is sent only when the service check passes and a search type was given;
		// otherwise the screen stays idle.
		if (ServiceReadyCheck.checkReady(this, requestManager)) {
			if (parentView == 0) {
				if (searchInfo.searchType != null) {
					switchViews(progressLayout, mainListLayout);

					Bundle extras2 = new Bundle();
					extras2.putParcelable("search_info", searchInfo);
					requestId = requestManager.sendRequest(12, extras2);
					isIdle = false;
				}
			} else {
				if (searchInfo.searchType != null) {
					switchViews(progressLayout, mainListLayout);

					Bundle extras2 = new Bundle();
					extras2.putParcelable("search_info", searchInfo);
					requestId = requestManager.sendRequest(12, extras2);
					isIdle = false;
				}
			}
		}    	   

		setActionbar();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Setting the intent first means ScreenNavigator.getIntentExtras reads the new extras.
		setIntent(intent);

		// The new search replaces searchInfo. Any trailing placeholder is dropped so the reply
		// takes the replace path instead of appending. The old rows stay visible behind the
		// progress view until that reply arrives.
		searchInfo = new SearchRequestInfo();
		Bundle extras = ScreenNavigator.getIntentExtras(this);    
		if (extras != null) {
			searchBy = extras.getInt("search_by");
			if (searchBy == 2) {
				parentView = 0;
				searchInfo.productTypeCode = "00";
				searchInfo.sort = "date";
	        	searchInfo.keyword = extras.getString("keyword");
	        	searchInfo.searchType = "keyword";
	        	searchInfo.startNum = 1;
	        	searchInfo.endNum = 32;
	        	pageNumber = searchInfo.startNum;
	        	nextOffset = searchInfo.endNum;
	        	productTypeCode = searchInfo.productTypeCode;
			} else {
				parentView = extras.getInt("parent_view");
				searchInfo.productTypeCode = extras.getString("product_type_code");
				searchInfo.sort = extras.getString("sort");
				searchInfo.keyword = extras.getString("keyword");
				searchInfo.searchType = extras.getString("search_type");
				searchInfo.startNum = 1;
				searchInfo.endNum = 32;
				pageNumber = searchInfo.startNum;
	        	nextOffset = searchInfo.endNum;
				productTypeCode = searchInfo.productTypeCode;
			}
		}
		if (ServiceReadyCheck.checkReady(this, requestManager)) {
			if (searchInfo.searchType != null && contents.size() > 0 && ((ContentsList)contents.get(contents.size() - 1)).itemType == 1) {
				contents.remove(contents.size() - 1);
				listAdapter.setContents(contents);
				gridAdapter.refresh(contents);
			}
			if (parentView == 0) {
				if (searchInfo.searchType != null) {
					switchViews(progressLayout, mainListLayout);
					Bundle extras2 = new Bundle();
					extras2.putParcelable("search_info", searchInfo);
					requestId = requestManager.sendRequest(12, extras2);
					isIdle = false;
				}
			} else {
				if (searchInfo.searchType != null) {
					switchViews(progressLayout, mainListLayout);

					Bundle extras2 = new Bundle();
					extras2.putParcelable("search_info", searchInfo);
					requestId = requestManager.sendRequest(12, extras2);
					isIdle = false;
				}
			}
		}    	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume records this screen with the navigator and retitles the action bar with the
		// current keyword.
		ScreenNavigator.navigate(this,Screen.STORE_SEARCH);

		setActionBarTitle(getText(R.string.search_by)+" '"+searchInfo.keyword+"'");
		reloading = false;
		if (ServiceReadyCheck.checkReady(this, requestManager)) {
			String viewModeStr = MediaHubUtils.getStoredValue(StoreSearch.this, "key_view_mode");
			// The stored sort, or "date" when none is stored, is written into the shared
			// searchInfo. It takes effect for requests built from searchInfo after this point,
			// such as load-more, retry and onActivityResult.
			searchInfo.sort = MediaHubUtils.getStoredValue(StoreSearch.this, "key_sort_by");	
			if (viewModeStr == null) {
				viewModeStr = Integer.toString(0);
			}
			if (searchInfo.sort == null) {
				searchInfo.sort = "date";
			}

			// The view mode changes only on layout class 0, and only for the stored values "0" and
			// "1"; anything else keeps the previous mode.
			if (NetworkHelper.getScreenLayoutClass(StoreSearch.this) == 0) {    	  
				if (viewModeStr.equals(Integer.toString(1))) {
					viewMode = 1;
					listView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				} else if (viewModeStr.equals(Integer.toString(0))) {
					viewMode = 0;
					listView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}
			}
			updateColumnWidth();

		}
	}      




	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

}
