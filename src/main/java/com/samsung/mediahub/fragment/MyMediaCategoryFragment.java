/*
 * Shows the My Media category screen: a left-hand list of download categories read from the
 * download database, plus a search control that is an inline text bar in portrait and an
 * action-bar search view in landscape. Lifecycle callbacks build the category list, wire the list
 * and search widgets, and on every resume reload the database and choose between showing the menu,
 * starting sign-in or showing a no-network dialog. The shared field main.temporaryText carries the
 * search text across pause, resume and rotation, so whichever widget is visible shows the same
 * query. Sign-in runs through request code 3, whose result resets requestState.
 */
package com.samsung.mediahub.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure.CategoryList;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.customview.CustomSearchMenu;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.customview.MyMediaAdapter;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

public class MyMediaCategoryFragment extends MHBaseFragment {

	/**
	 * Obtained in onActivityCreated and again in onResume if still null; it supplies category
	 * values and is reloaded on resume.
	 */
	private DownloadDatabase categoryStore;
	private MyMediaAdapter myMediaAdapter;

	private enum RequestState {
		Not_Request, 
		Request_Purchaselist, 
		Request_Download, 
		Request_Resume, 
		Request_MoveToArchive, 
		Request_RestoreToMyMedia, 
		Request_My_Page;
	}

	/**
	 * Click handling and onResume store a one-based value (row index plus one), while
	 * onActivityCreated stores the zero-based index of the selected row.
	 */
	private int selectedPosition = 0;
	private RequestState requestState = RequestState.Not_Request;
	private boolean purchaseRequested;
	private ArrayList purchaseItems;
	private ArrayList<CategoryList> categories;
	private ListView categoryListView;
	private LeftMenuAdapter leftMenuAdapter;

	private LinearLayout leftMenuLayout;
	private Menu optionsMenu;
	private CommonDialog loaderTask = null;

	/**
	 * Registered with the activity in onCreateView, so it receives key events and drives the
	 * search widgets from the keyboard.
	 */
	KeyPreImeListener keyListener = new KeyPreImeListener() { 

		@Override 
		public void onKey2(int keyCode) { 
			// Menu dismisses search: it collapses the landscape search view or hides the portrait
			// keyboard, and in both cases ends the search-active state.
			if(keyCode == KeyEvent.KEYCODE_MENU) { // menu key 
				if(MediaHubUtils.isLandscape(getActivity())) {
					if(!searchMenu.isIconified()) {
						searchMenu.setQuery("", false); 
						searchMenu.setIconified(true);
					}
				} else {
					if(searchActive) {
						InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); 
					}
				}
				searchActive = false;
			} else if(keyCode == KeyEvent.KEYCODE_BACK) { 
				if(!searchMenu.isIconified()) {
					searchMenu.setQuery("", false); 
					searchMenu.setIconified(true); 
				} else
					main.finish(); 
			} else {
				try {
					if(MediaHubUtils.isLandscape(getActivity())) {
						if(searchMenu.isIconified()) {
							searchMenu.setIconified(false); 
						} else {
							// Queries need at least two characters: with "a" the view stays open
							// and a toast is shown, while "ab" is resubmitted to run the search.
							if(searchMenu.getQuery().toString().length() < 2) {
								searchMenu.setIconified(false); 
								CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword), Toast.LENGTH_LONG); 
							} else {
								searchActive = false;
								searchMenu.setQuery(searchMenu.getQuery(), true); 
							}
						}
					} else {
						// In portrait the first short-text key press only turns on search and
						// opens the keyboard; a second press with still fewer than two characters
						// shows the invalid-keyword toast.
						if(searchEditText.getText().toString().length() < 2) {
							if(searchActive) {
								CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword), Toast.LENGTH_LONG); 
								showKeyboard();
							} else {
								searchActive = true;
								showKeyboard();
							}
						} else {
							searchActive = false;
							startStoreSearch(searchEditText.getText().toString());
						}
					}
				} catch (NullPointerException e) {
					MediaHubUtils.logInfo("MediaHubAPP", "FragmentDispatchKeyEvent NullPointerException");
				}
			}
		}
	};

	/**
	 * Builds one unselected entry per name in the my_media_category array, each with its value
	 * looked up by name in the database; a null store falls back to the shared instance.
	 */
	private static ArrayList<CategoryList> createCategoryList(Context context, DownloadDatabase categoryStore) {
		ArrayList<CategoryList> categories = new ArrayList<CategoryList>();
		CharSequence[] category = null;
		category = context.getResources().getTextArray(R.array.my_media_category);
		DownloadDatabase nDatabase = categoryStore;
		if (categoryStore == null)
			nDatabase = DownloadDatabase.getInstance(context);
		for (int i = 0; i < category.length; i++) {
			CategoryList item = new CategoryList();
			item.categoryName = category[i].toString();
			item.categoryValue = nDatabase.getCategoryValue(item.categoryName);
			item.selected = false;
			categories.add(item);
		}
		return categories;
	}

	/**
	 * Makes exactly one search control usable for the current orientation; the null checks let it
	 * run before the bar or menu item has been assigned.
	 */
	private void updateSearchViews() {
		if (MediaHubUtils.isLandscape(getActivity())) {
			if(searchBar != null) {
				searchBar.setVisibility(View.GONE);
				searchEditText.setEnabled(false);
			}
			if(searchMenuItem != null) {
				searchMenuItem.setVisible(true);
				searchMenu.setEnabled(true);	
			}
		} else {
			if(searchBar != null) {
				searchBar.setVisibility(View.VISIBLE);	
				searchEditText.setEnabled(true);
			}
			if(searchMenuItem != null) {
				searchMenu.setEnabled(false);
				searchMenuItem.setVisible(false);
			}
		}
	}

	private void setupLeftMenu() {
		
		leftMenuLayout = (LinearLayout) rootView.findViewById(R.id.ll_left_menu);
		int screenType = NetworkHelper.getScreenLayoutClass(getActivity());
		// Screen layout class 0 uses adapter layout 9, any other class uses 7.
		int layoutType = 9;
		if(screenType != 0){
			layoutType = 7;
		}
		leftMenuAdapter = new LeftMenuAdapter(getActivity(), categories, layoutType);
		categoryListView = (ListView) rootView.findViewById(R.id.lv_common);
		categoryListView.setAdapter(leftMenuAdapter);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView parent, View v, int position, long id) {
				  // On class-0 screens a tap opens the My Media screen with the tapped row as
				  // "my_media_category_order"; on other screens the selection stays here and
				  // tapping the already selected row is ignored, e.g. tapping row 2 stores 3, and
				  // tapping row 2 again returns early.
				  if(NetworkHelper.getScreenLayoutClass(getActivity()) == 0) {
					  selectedPosition = position;
					  Bundle mediahub_my_page_Extra = new Bundle();
					  mediahub_my_page_Extra.putInt("my_media_category_order", selectedPosition);
					  ScreenNavigator.navigateWithExtras(getActivity(), Screen.MY_MEDIA, mediahub_my_page_Extra);
				  } else {
					  if(selectedPosition == position + 1) 
						  return;
			    	  selectedPosition = position + 1;
				  }
				  leftMenuAdapter.setSelectedPosition(position);
		    }
		});
	}

	/**
	 * The field must be made focusable before requestFocus, because rotation and resume can leave
	 * it unfocusable and the soft keyboard would then not open.
	 */
	private void showKeyboard() {
		searchEditText.setCursorVisible(true);
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchEditText, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		categoryStore = DownloadDatabase.getInstance(getActivity());
		
		// A fresh list starts with its first category selected; a kept list reuses its first
		// selected row, and if none is selected selectedPosition is left as it was.
		if(categories == null || categories.size() == 0) {
			categories = MyMediaCategoryFragment.createCategoryList(getActivity(), categoryStore);
			((CategoryList) categories.get(0)).selected = true;
		} else {
			int i = 0;
			while (i < categories.size()) {
				if (((CategoryList) categories.get(i)).selected) {
					break;
				} else {
					i++;
				}
			}
			if (i < categories.size()) {
				selectedPosition = i;
			}
		}
		// Order matters: the adapter needs categories, and updateSearchViews needs the search bar
		// that initSearchBar prepares.
		setupLeftMenu();

		initSearchBar();
		updateSearchViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Code 3 is used for the sign-in flow in both onResume and onOptionsItemSelected.
			case 3: // sign-in flow
				switch (resultCode) {
					case 1:
						// A result of 1 clears purchaseRequested only when the sign-in was started
						// for the purchase list; any result then resets requestState.
						if (requestState == RequestState.Request_Purchaselist) {
							purchaseRequested = false;
						}
						break;
					default:
						break;
				}
				requestState = RequestState.Not_Request;
				break;				
			default:
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	
		updateSearchViews();
		
		// Rotating to landscape saves the inline text and moves an active search into the expanded
		// action view; an inactive one is collapsed with queryRestored set.
		if(MediaHubUtils.isLandscape(getActivity())) {
			main.temporaryText = searchEditText.getText().toString();
			
			searchEditText.setFocusable(false);
			searchEditText.setFocusableInTouchMode(false);
			
			if(searchActive) {
				searchMenu.setIconified(false);
				searchMenu.requestFocus();		
			} else {
				queryRestored = true;						
				searchMenu.setQuery("", false);
				searchMenu.setIconified(true);
			}
		} else {
			// Rotating to portrait copies the action view's query into main.temporaryText before
			// clearing it, then shows that text in the inline bar with the cursor at the end.
			if(!searchMenu.isIconified()) {
				main.temporaryText = searchMenu.getQuery().toString();
				searchMenu.setQuery("", false);
				if(searchActive)
					showKeyboard();
				searchEditText.setText(main.temporaryText);
				searchEditText.setSelection(main.temporaryText.length());
			} else {
				searchActive = false;
				
				searchEditText.setText(main.temporaryText);
				searchEditText.setSelection(main.temporaryText.length());
				
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (Main)getActivity();
		// Without this the system would not call onCreateOptionsMenu, and searchMenuItem and
		// searchMenu would remain unset.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.om_my_page_help, menu);
		
		// Kept so onPrepareOptionsMenu can hide the home item later.
		optionsMenu = menu;
		searchMenuItem = optionsMenu.findItem(R.id.om_search);
		searchMenu = (CustomSearchMenu) searchMenuItem.getActionView();

		initSearchView(searchMenu.getSearchView(), false);
		
		if(MediaHubUtils.isLandscape(getActivity())) {
			if(searchMenuItem != null) 
				searchMenuItem.setVisible(true);
		} else {
			if(searchMenuItem != null)
				searchMenuItem.setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main.setFragmentListener(keyListener);
		rootView = inflater.inflate(R.layout.store_category, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Hides any soft keyboard still attached to the search field as the view goes away.
		super.onDestroyView();
		if(searchEditText != null) {
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); 
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.om_help:
				Bundle Study = new Bundle();
				// "0140" selects which help page the help screen opens.
				Study.putString("help_screen_id", "0140");
				ScreenNavigator.navigateWithExtras(getActivity(),Screen.HELP, Study);
				break;
			case R.id.om_search:
				MediaHubUtils.openStoreSearch(getActivity());
				break;
			case R.id.om_my_page:
				// When sign-in is needed the flow is started for result with code 3; requestState
				// is not changed here, so the result only resets it.
				if (MediaHubUtils.needsSignInUpdate(getActivity())) {
					ScreenNavigator.navigateForResult(getActivity(), Screen.SIGN_IN_FLOW, null, 3);
				} else {
					ScreenNavigator.navigateWithExtras(getActivity(),Screen.MY_PAGE, null);
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);		
	}

	@Override
	public void onPause() {
		// Flags the query as kept and saves it from whichever search widget the current
		// orientation uses.
		queryPreserved = true;

		if(!MediaHubUtils.isLandscape(getActivity())) {
			main.setTemporaryText(searchEditText.getText().toString());					
		} else {
			if(searchMenu != null)
				main.setTemporaryText(searchMenu.getQuery().toString());
		}

		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		optionsMenu.findItem(R.id.om_mediahub_home).setVisible(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		queryPreserved = false;
		// Registers this screen as the current one with the navigator on every resume.
		ScreenNavigator.navigate(getActivity(), Screen.MY_MEDIA_CATEGORY);
		String loginId = Main.getContentApi(getActivity()).getSamsungAccount();
		String storedId = MediaHubUtils.getAccountName(getActivity());
		if (categoryStore == null)
			categoryStore = DownloadDatabase.getInstance(getActivity());
		// The data is reloaded unless both account ids exist and match and the API reports both a
		// user token and a user id.
		if (storedId != null && loginId != null) {
			if (!storedId.equals(loginId)) {
				categoryStore.reloadData();
			} else if (Main.getContentApi(getActivity()).getUserToken() == null) {
				categoryStore.reloadData();
			} else {
				String isLoading = Main.getContentApi(getActivity()).getUserId();
				if (isLoading == null) {
					categoryStore.reloadData();
				}
			}
		} else {
			categoryStore.reloadData();
		}

		String Category_N = MediaHubUtils.getStoredValue(getActivity(), "key_update_db_yn");
		// A missing flag counts the same as "update_db_n": counts are reset and the menu's
		// visibility depends on network and sign-in state.
		if (Category_N == null || Category_N.equals("update_db_n")) {
			leftMenuAdapter.initCategoryCount();
			
			if (MediaHubUtils.isNetworkConnected(getActivity())) {
				if (MediaHubUtils.needsSignInUpdate(getActivity())) {
					leftMenuLayout.setVisibility(View.GONE);
					// Purchase items are cleared and the adapter refreshed so content is not left
					// on screen while the user is signed out.
					if (purchaseItems != null && purchaseItems.size() > 0) {
						purchaseItems.clear();
						if (myMediaAdapter != null)
							myMediaAdapter.refresh(purchaseItems);
					}
					
					// main.paused is only set false at the end of this method, so the sign-in flow
					// is never launched from here on a resume where it was still true.
					if(!main.paused) {
						requestState = RequestState.Request_Purchaselist;
						ScreenNavigator.navigateForResult(getActivity(), Screen.SIGN_IN_FLOW, null, 3);
					}
				} else {
					leftMenuLayout.setVisibility(View.VISIBLE);
				}
			} else {
				leftMenuLayout.setVisibility(View.GONE);
				// A dialog that is already showing is reused rather than stacked; its result goes
				// to handler.
				if (loaderTask == null || !loaderTask.isShowing())
					loaderTask = CommonDialog.showNoNetwork(getActivity(), this.handler);
			}
		} else {

			leftMenuLayout.setVisibility(View.VISIBLE);
			if(categories == null || categories.size() == 0)
				categories = MyMediaCategoryFragment.createCategoryList(getActivity(), categoryStore);
			// Restores the highlight to the first selected row; selectedPosition is stored
			// one-based while the adapter takes the zero-based index.
			int i = 0;
			while (i < categories.size()) {
				if (((CategoryList) categories.get(i)).selected) {
					break;
				} else {
					i++;
				}
			}
			if (i < categories.size()) {
				selectedPosition = i;
				selectedPosition++;
				leftMenuAdapter.setSelectedPosition(i);
			}
		}
		main.paused = false;
		// Puts the text saved in onPause or during rotation back into the inline bar, with the
		// cursor at the end.
		if (searchEditText != null) {
			searchEditText.setText(main.temporaryText);
			searchEditText.setSelection(main.temporaryText.length());
		}
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Messages 0 and 1, sent by the no-network dialog, both go home; any other message is ignored.
	 */
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
				case 1:
					goHome();
					break;

				default:
					break;
			}
		}

	};
}
