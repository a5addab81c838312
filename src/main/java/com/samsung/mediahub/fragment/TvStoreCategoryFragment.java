/*
 * Shows the TV store's category list in a list view and handles the search controls for that
 * screen. onCreate registers responseReceiver, and onActivityCreated connects the request helper
 * and binds the list to its adapter. onResume then fills the list from CategoryCache, or shows
 * progress and sends a request whose id it keeps in requestId. The receiver accepts only the
 * response carrying that id, caches the result and calls setCategoryList, or collects an error
 * code and handler for showResultDialog. Key presses routed through keyListener open, submit or
 * close the search, and the search text moves between the portrait edit box and the landscape
 * search menu through main.temporaryText.
 */
package com.samsung.mediahub.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CategoryCache;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.CustomSearchMenu;
import com.samsung.mediahub.customview.LeftMenuAdapter;

import java.util.ArrayList;

public class TvStoreCategoryFragment extends MHBaseFragment {
	private Menu optionsMenu;
	private ContentProviderHelper requestManager;
	private LinearLayout progressView;
	/**
	 * The same instance is given to the adapter in onActivityCreated, and setCategoryList fills it
	 * in place, so the adapter sees each change without being rebuilt.
	 */
	private ArrayList categoryList = new ArrayList();
	/**
	 * Id of the latest category request; the receiver ignores responses that carry any other id.
	 */
	private long requestId;
	/**
	 * Kept so onResume creates this dialog at most once; the OK button clears it again.
	 */
	private AlertDialog serverInfoDialog = null;
	private LeftMenuAdapter adapter;
	private ListView listView;
	/**
	 * onResume consults the cache or sends a request only while this is false; a list click sets
	 * it to false.
	 */
	private boolean loaded = false;

	/**
	 * Registered with the activity in onCreateView. MENU closes the search, BACK collapses the
	 * search or finishes the activity, and any other key opens the search or submits it.
	 */
	KeyPreImeListener keyListener = new KeyPreImeListener() {
		@Override
		public void onKey2(int keyCode) {
			// Landscape collapses an expanded search view and clears its query, while portrait
			// hides the soft keyboard if the search was active; both reset searchActive.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (MediaHubUtils.isLandscape(getActivity())) {
					if (!searchMenu.isIconified()) {
						searchMenu.setQuery("", false);
						searchMenu.setIconified(true);
					}
				}
				// Portrait
				else {
					if (searchActive) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					}
				}
				searchActive = false;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back collapses an expanded search first, so only a press made while the search
				// is collapsed finishes the activity.
				if (!searchMenu.isIconified()) {
					searchMenu.setQuery("", false);
					searchMenu.setIconified(true);
				}
				else {
					main.finish();
				}

			}
			else {
				// A query needs at least two characters: "a" shows the invalid keyword toast,
				// while "ab" is submitted.
				try {
					if (MediaHubUtils.isLandscape(getActivity())) { // Landscape
						if (searchMenu.isIconified()) {
							searchMenu.setIconified(false);
						}
						else if (searchMenu.getQuery().toString().length() < 2) {
							searchMenu.setIconified(false);
							CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword),
									Toast.LENGTH_LONG);
						}
						else {
							searchActive = false;
							// Passing true submits the query, so the search view's own listener
							// runs the search.
							searchMenu.setQuery(searchMenu.getQuery(), true);
						}
					}
					else { // Portrait
						// In portrait the first short key press only sets searchActive and opens
						// the keyboard; a later press that still has under two characters also
						// shows the toast.
						if (searchEditText.getText().toString().length() < 2) {
							if (searchActive) {
								CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword),
										Toast.LENGTH_LONG);
								showSearchKeyboard();
							}
							else {
								searchActive = true;
								showSearchKeyboard();
							}
						}
						else {
							searchActive = false;
							startStoreSearch(searchEditText.getText().toString());
						}
					}
				}
				catch (NullPointerException e) {
					// A null view makes the key press get logged and ignored instead of crashing
					// the screen.
					MediaHubUtils.logInfo("MediaHubAPP", "FragmentDispatchKeyEvent NullPointerException");
				}
			}
		}
	};
	/**
	 * Shared by the error paths; each path checks isShowing so that a burst of responses does not
	 * stack several dialogs.
	 */
	private CommonDialog errorDialog = null;

	/**
	 * Given to ErrorNotifier and dispatched on arg1: 0 to 2 forward msg.what to refreshHandler, 9
	 * forwards it to browserHandler, and other values are dropped. For example, arg1=1 with what=1
	 * leads to goPreviousTab.
	 */
	public Handler messageRouter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 0:
				case 1:
				case 2:
					refreshHandler.sendEmptyMessage(msg.what);
					break;
				case 9:
					browserHandler.sendEmptyMessage(msg.what);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Used when a matching response has no result object; what=1 returns to the previous tab.
	 */
	public final Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					goPreviousTab();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Used for errors reported by the server and by messageRouter; what=1 returns to the previous
	 * tab.
	 */
	public final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					goPreviousTab();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * what=1 opens a fixed web page in a browser through ACTION_VIEW.
	 */
	public final Handler browserHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds a dialog that cannot be cancelled, and its key listener consumes every key, so Back
	 * cannot close it. Only OK dismisses it, clears serverInfoDialog so onResume may show it
	 * again, and goes home.
	 */
	private AlertDialog createMessageDialog(int messageID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(getActivity().getString(messageID));
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				serverInfoDialog = null;
				goHome();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		return builder.create();
	}

	/**
	 * -1 means nothing to report. Only code 10 opens a simple alert wired to the given handler,
	 * and only if no error dialog is already showing; any other code is ignored.
	 */
	private void showResultDialog(int errorCode, CharSequence errorMsg, Handler handler) {
		switch (errorCode) {
			case -1:
				break;
			default:
				Activity act = getActivity();
				switch (errorCode) {
					case 10:
						if (errorDialog == null || !errorDialog.isShowing()) {
							errorDialog = CommonDialog.showSimpleAlert(act, errorMsg, handler);
						}
						break;
					default:
						break;
				}
		}
	}

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int errorCode = -1;
			CharSequence errorMsg = null;
			Handler handler = null;

			// The do/while(false) lets each check break straight to showResultDialog with whatever
			// error values it has gathered so far.
			do {
				if (intent == null) {
					break;
				}

				final String action = intent.getAction();
				if (action == null) {
					break;
				}

				if (requestManager == null) {
					break;
				}
				if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						RequestMessage msg = requestManager.getRequestMessage(bundle);

						// A false flag marks an error from the provider, which ErrorNotifier
						// handles. The break leaves errorCode at -1, so showResultDialog adds
						// nothing more.
						boolean isContentProviderResponse = bundle.getBoolean("response_msg");
						if (!isContentProviderResponse) {
							int error_code = bundle.getInt("error_code");
							String error_msg = bundle.getString("error_msg");

							if (errorDialog != null && errorDialog.isShowing()) {
								break;
							}

							errorDialog = ErrorNotifier.handleError(getActivity(), queryPreserved, false, error_code,
									error_msg, messageRouter);
							break;
						}

						// Only the response to the latest request is processed; removeObject takes
						// its result out of ResultCache by request id.
						if (requestManager.matchesRequestId(msg, requestId)) {
							try {
								CommonStructure.StoreCategory resultObject = (CommonStructure.StoreCategory) ResultCache
										.removeObject(msg.requestId);
								if (resultObject != null) {
									// On code 0 the result is stored in CategoryCache, so a later
									// onResume reads the cache instead of sending a request, and
									// the list is filled from there.
									if (resultObject.resultCode == 0) {
										CategoryCache.setSecondaryCategoryRoot(resultObject);
										setCategoryList(CategoryCache.getSecondaryCategoryRoot().categoryList);
									}
									else {
										errorMsg = MediaHubUtils.getValueOrError(context, resultObject.clientMessage,
												resultObject.resultCode);
										handler = refreshHandler;
										errorCode = 10;
									}
								}
								else {
									// A missing result is reported as the server not being found,
									// and OK returns to the previous tab.
									handler = reloadHandler;
									errorMsg = getText(R.string.could_not_find_server);
									errorCode = 10;
								}
								// Reached on success, on server errors and on a null result. The
								// ClassCastException path skips it, so progress stays visible
								// while the new request is pending.
								hideView(progressView);
							}
							catch (ClassCastException ex) {
								// Unexpected result type: request the category list again
								Bundle bundle1 = new Bundle();
								bundle1.putString("product_Type_Code", "02");
								// requestId is replaced here, so a late response to the old id
								// will be ignored.
								requestId = requestManager.sendRequest(8, bundle1);
								break;

							}
						}
					}
				}
				else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
				}
			} while (false);

			showResultDialog(errorCode, errorMsg, handler);
		}
	};

	/**
	 * Landscape uses the action-bar search menu and hides the inline bar, while portrait does the
	 * reverse. The null checks cover calls made before the views or the options menu exist.
	 */
	private void updateSearchState() {
		if (MediaHubUtils.isLandscape(getActivity())) {
			if (searchBar != null) {
				searchBar.setVisibility(View.GONE);
				searchEditText.setEnabled(false);
			}
			if (searchMenuItem != null) {
				searchMenuItem.setVisible(true);
				searchMenu.setEnabled(true);
			}

		}
		else {
			if (searchBar != null) {
				searchBar.setVisibility(View.VISIBLE);
				searchEditText.setEnabled(true);
			}
			if (searchMenuItem != null) {
				searchMenu.setEnabled(false);
				searchMenuItem.setVisible(false);
			}
		}

	}

	private void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Focus is restored first, because onConfigurationChanged can leave the edit text unfocusable
	 * and the soft keyboard needs a focused view.
	 */
	private void showSearchKeyboard() {
		searchEditText.setCursorVisible(true);
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEditText, 0);
	}

	/**
	 * Copies the given list into categoryList with clear then addAll, restores the saved
	 * highlight, requests thumbnails and refreshes the adapter.
	 */
	public void setCategoryList(ArrayList list) {
		categoryList.clear();
		categoryList.addAll(list);
		if (categoryList.size() > 0) {
			String catOrder = MediaHubUtils.getStoredValue(getActivity(), "tv_category_order");
			if (catOrder != null) {
				int selected = Integer.parseInt(catOrder);
				// An out-of-range saved position falls back to 0: a saved 5 with three categories
				// gives 0, because 5 > 2.
				selected = selected > categoryList.size() - 1 ? 0 : selected;
				adapter.setSelectedPosition(selected);
				listView.setSelection(selected);
			}
		}
		// Thumbnails are requested only while the network is connected. A separate copy is
		// submitted, so later changes to categoryList leave the submitted list unchanged.
		if (MediaHubUtils.isNetworkConnected(getActivity())) {
			ArrayList thumbList = new ArrayList();
			thumbList.addAll(categoryList);
			requestManager.submitList(thumbList, 0);
		}
		adapter.notifyDataSetChanged();
	}

	public boolean isProgressShowing() {
		return (progressView != null) && (progressView.getVisibility() == View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		requestManager = ContentProviderHelper.connect(getActivity());
		if (categoryList != null) {
			if (categoryList.size() > 0) {
				categoryList.clear();
			}
			categoryList = null;
		}
		// The fresh list must exist before the adapter below is created, because the adapter holds
		// this exact instance.
		categoryList = new ArrayList();
		progressView = (LinearLayout) rootView.findViewById(R.id.ll_progress);
		listView = (ListView) rootView.findViewById(R.id.lv_common);
		adapter = new LeftMenuAdapter(getActivity(), categoryList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the TV store screen with the clicked position and the full category list.
				loaded = false;
				Bundle data = new Bundle();
				data.putInt("category_order", position);
				data.putParcelableArrayList("key_category_list", categoryList);
				ScreenNavigator.navigateWithExtras(getActivity(), Screen.TV_STORE, data);
			}

		});
		initSearchBar();
		updateSearchState();
	}

	/**
	 * Carries the search text between the two controls through main.temporaryText. Landscape saves
	 * the edit box text and reopens the search menu if a search was active. Portrait copies an
	 * expanded menu's query into the edit box with the cursor at the end.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateSearchState();
		if (MediaHubUtils.isLandscape(getActivity())) {
			main.temporaryText = searchEditText.getText().toString();
			searchEditText.setFocusable(false);
			searchEditText.setFocusableInTouchMode(false);

			if (searchActive) {
				searchMenu.setIconified(false);
				searchMenu.requestFocus();

			}
			else {
				queryRestored = true;
				searchMenu.setQuery("", false);
				searchMenu.setIconified(true);
			}

		}
		else {
			// Portrait
			if (!searchMenu.isIconified()) {
				main.temporaryText = searchMenu.getQuery().toString();
				searchMenu.setQuery("", false);

				if (searchActive) {
					showSearchKeyboard();
				}
				searchEditText.setText(main.temporaryText);
				searchEditText.setSelection(main.temporaryText.length());
			}
			else {
				// A collapsed menu means no search was open, so the edit box gets the saved text
				// but stays unfocusable until showSearchKeyboard runs.
				searchActive = false;
				searchEditText.setText(main.temporaryText);
				searchEditText.setSelection(main.temporaryText.length());
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(false);
			}
		}
	}

	/**
	 * main must be set here because onCreateView and the key listener depend on it. The receiver
	 * registered here is unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		main = (Main) getActivity();
		setHasOptionsMenu(true);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		intentfilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");

		MediaHubUtils.registerAppReceiver(getActivity(), responseReceiver, intentfilter);
	}

	/**
	 * Captures the search menu views used elsewhere; the search item is visible only in landscape.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.om_my_page_help, menu);
		optionsMenu = menu;
		searchMenuItem = optionsMenu.findItem(R.id.om_search);
		searchMenu = (CustomSearchMenu) searchMenuItem.getActionView();
		initSearchView(searchMenu.getSearchView(), false);
		if (MediaHubUtils.isLandscape(getActivity())) {
			if (searchMenuItem != null) {
				searchMenuItem.setVisible(true);
			}
		}
		else {
			if (searchMenuItem != null) {
				searchMenuItem.setVisible(false);
			}
		}

	}

	/**
	 * Registers keyListener with the activity and keeps rootView, which onActivityCreated and
	 * onResume look up later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main.setFragmentListener(keyListener);
		rootView = inflater.inflate(R.layout.store_category, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(responseReceiver);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (searchEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	/**
	 * My page first opens the sign-in flow, with request code 3, when the sign-in needs updating.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.om_help:
				Bundle data = new Bundle();
				data.putString("help_screen_id", "0130");
				ScreenNavigator.navigateWithExtras(getActivity(), Screen.HELP, data);
				break;
			case R.id.om_search:
				MediaHubUtils.openStoreSearch(getActivity());
				break;
			case R.id.om_my_page:
				if (MediaHubUtils.needsSignInUpdate(getActivity())) {
					ScreenNavigator.navigateForResult(getActivity(), Screen.SIGN_IN_FLOW, null, 3);
				}
				else {
					ScreenNavigator.navigateWithExtras(getActivity(), Screen.MY_PAGE, null);
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the text of whichever search control the current orientation uses, so that onResume
	 * can put it back.
	 */
	@Override
	public void onPause() {
		queryPreserved = true;
		if (!MediaHubUtils.isLandscape(getActivity())) {
			main.setTemporaryText(searchEditText.getText().toString());
		}
		else {
			if (searchMenu != null) {
				main.setTemporaryText(searchMenu.getQuery().toString());
			}
		}
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The home item is hidden again each time the menu is prepared.
		optionsMenu.findItem(R.id.om_mediahub_home).setVisible(false);
	}

	/**
	 * Loads the categories only when a store URL is available; otherwise it shows the server-info
	 * dialog once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		queryPreserved = false;
		ScreenNavigator.navigate(getActivity(), Screen.TV_STORE_CATEGORY);
		if (!ServiceReadyCheck.checkReady(rootView.getContext(), requestManager)) {
			// This early return also skips setting contentsLoaded and restoring the search text
			// below.
			return;
		}
		
		if (requestManager == null) {
			requestManager = ContentProviderHelper.connect(rootView.getContext());
		}
		if ((Main.getContentApi(getActivity())).getStoreUrl(true) != null) {
			if (loaded == false) {
				CommonStructure.StoreCategory storeSubCategoryRoot = CategoryCache.getSecondaryCategoryRoot();
				if (storeSubCategoryRoot != null) {
					ArrayList item = storeSubCategoryRoot.categoryList;
					setCategoryList(item);
				}
				else {
					showView(progressView);
					Bundle bundle = new Bundle();
					bundle.putString("product_Type_Code", "02");
					requestId = requestManager.sendRequest(8, bundle);
				}
			}
		}
		else {
			if (serverInfoDialog == null) {
				serverInfoDialog = createMessageDialog(R.string.not_enough_server_Info);
				serverInfoDialog.show();
			}
		}

		main.contentsLoaded = true;

		if (searchEditText != null) {
			// Restores the text saved in onPause and puts the cursor at its end.
			searchEditText.setText(main.temporaryText);
			searchEditText.setSelection(main.temporaryText.length());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
