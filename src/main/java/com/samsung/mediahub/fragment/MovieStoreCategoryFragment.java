/*
 * Shows the movie store's category list and opens the movie store screen at the tapped category.
 * On resume the categories come from CategoryCache, or else a request of type 8 is sent;
 * responseReceiver then matches the reply against pendingRequestId, caches it and fills the
 * adapter through setCategories. Search uses a collapsible action-bar search view in landscape and
 * an inline search bar in portrait. Key events, configuration changes and onPause/onResume move
 * the query text between the two through main.temporaryText. Error replies open dialogs whose
 * handlers either return home or open a browser.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.common.CategoryCache;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.CustomSearchMenu;
import com.samsung.mediahub.customview.LeftMenuAdapter;

import java.util.ArrayList;

public class MovieStoreCategoryFragment  extends MHBaseFragment {

	private ListView categoryList;

	private LinearLayout progressLayout;
	public LeftMenuAdapter leftMenuAdapter;
	/**
	 * Backing list shared with leftMenuAdapter, so setCategories changes it in place with
	 * clear/addAll rather than replacing it, which keeps the adapter in sync; the same list is
	 * passed to the next screen on item click.
	 */
	private ArrayList categories = new ArrayList();
	/**
	 * When true, onResume neither reads the cache nor sends a request.
	 */
	public boolean categoriesRequested = false;
	
	private ContentProviderHelper requestClient;
	/**
	 * Id returned by sendRequest; responseReceiver processes a successful reply only when its
	 * request matches this id, so replies to other requests are ignored.
	 */
	private long pendingRequestId;
	
	/**
	 * Kept from onCreateOptionsMenu for onPrepareOptionsMenu, which therefore relies on the menu
	 * having been created first.
	 */
	private Menu optionsMenu;
	
	/**
	 * Registered with main in onCreateView; the menu key closes search, back closes an open search
	 * or else finishes the activity, and any other key opens or submits a search.
	 */
	MHBaseFragment.KeyPreImeListener keyEventListener = new MHBaseFragment.KeyPreImeListener() {
		@Override
		public void onKey2(int keyevent) {
			if(KeyEvent.KEYCODE_MENU == keyevent) {
				if(MediaHubUtils.isLandscape(getActivity())) {
					// Landscape: an expanded search view is cleared and collapsed.
					if(!searchMenu.isIconified()) {
						searchMenu.setQuery("", false);
						searchMenu.setIconified(true);
					}
				} else {
					// Portrait: the keyboard is hidden only when search was active.
					if(searchActive == true) {
						InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					}
				}
				searchActive = false;
			} else if(KeyEvent.KEYCODE_BACK == keyevent) {
				// A first back press only collapses an open search view; back with it already
				// collapsed finishes the activity.
				if(!searchMenu.isIconified()) {
					searchMenu.setQuery("", false);
					searchMenu.setIconified(true);
				} else {
					main.finish();
				}
			} else {
				// The first press opens search input and a later press submits it, but only with
				// at least 2 characters; for example "a" gives the invalid-keyword toast and
				// search stays open, while "ab" is submitted.
				try {
					if(MediaHubUtils.isLandscape(getActivity())) {
						if(searchMenu.isIconified()) {
							searchMenu.setIconified(false);
						} else {
							if(searchMenu.getQuery().toString().length() < 2) {
								searchMenu.setIconified(false);
								CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword), Toast.LENGTH_LONG);
							} else {
								searchActive = false;
								CharSequence currenttext = searchMenu.getQuery(); 
								// Setting the same text again with submit=true fires the search
								// view's submit path.
								searchMenu.setQuery(currenttext,true);
							}
						}
					} else {
						// Portrait: with a short query, the first press sets searchActive and
						// shows the keyboard; a further press while active shows the toast and
						// keeps the keyboard up.
						if(searchEditText.getText().toString().length() < 2) {
							if(searchActive == true) {
								CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword), Toast.LENGTH_LONG);
								showSoftKeyboard();
							} else {
								searchActive = true;
								showSoftKeyboard();
							}
						} else {
							searchActive = false;
							startStoreSearch(searchEditText.getText().toString());
						}
					}
				} catch (NullPointerException e) {
					// A NullPointerException from any search widget is logged, and the key has no
					// further effect.
					MediaHubUtils.logInfo("MediaHubAPP", "FragmentDispatchKeyEvent NullPointerException");
				}
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs first so the right widget is visible before its text and focus are set.
		updateSearchVisibility();
		
		if(MediaHubUtils.isLandscape(getActivity())) {
			main.temporaryText = searchEditText.getText().toString();
			// The portrait edit text is made unfocusable while hidden; showSoftKeyboard turns
			// focus back on.
			searchEditText.setFocusable(false);
			searchEditText.setFocusableInTouchMode(false);	
			if(searchActive) {
				searchMenu.setIconified(false);
				searchMenu.requestFocus();
			}
			else {
				// With no active search, the landscape view is cleared and collapsed, and
				// queryRestored is set.
				queryRestored = true;
				searchMenu.setQuery("", false);
				searchMenu.setIconified(true);
			}
		} else {
			// Portrait with the search view still expanded: its query is copied into the edit text
			// and the view is cleared.
			if(!searchMenu.isIconified()) {
				main.temporaryText = searchMenu.getQuery().toString();
				searchMenu.setQuery("", false);
				
				if(searchActive)
				{
					showSoftKeyboard();
				}
				searchEditText.setText(main.temporaryText);
				// Places the cursor after the last character; for "abc" the selection index is 3.
				searchEditText.setSelection(main.temporaryText.length());
			} else {
				// With the search view collapsed, search is marked inactive and the edit text is
				// refilled from the saved text but left unfocusable.
				searchActive = false;
				searchEditText.setText(main.temporaryText);
				searchEditText.setSelection(main.temporaryText.length());
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(false);
			}
			
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		requestClient = ContentProviderHelper.connect(rootView.getContext());
		
		progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_progress);
		categoryList = (ListView) rootView.findViewById(R.id.lv_common);
		// The adapter wraps the categories field directly, so later in-place changes need only
		// notifyDataSetChanged.
		leftMenuAdapter = new LeftMenuAdapter(rootView.getContext(), categories);

		categoryList.setAdapter(leftMenuAdapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				Bundle extras = new Bundle();

				// The clicked index and the full list go together, so the next screen can look the
				// category up by position.
				extras.putInt("category_order", position);
				extras.putParcelableArrayList("key_category_list", categories);
				ScreenNavigator.navigateWithExtras(rootView.getContext(),
						ScreenNavigator.Screen.MOVIE_STORE, extras);
			}
		});
		
		// Runs before updateSearchVisibility, which skips a null searchBar.
		initSearchBar();
		updateSearchVisibility();
	}
	
	/**
	 * Makes exactly one search UI visible and enabled for the current orientation; searchMenuItem2
	 * stays null until onCreateOptionsMenu runs, hence the null checks.
	 */
	private void updateSearchVisibility()
	{
		if(MediaHubUtils.isLandscape(getActivity())) {
			if(searchBar != null) {
				searchBar.setVisibility(View.GONE);
				searchEditText.setEnabled(false);
			}
			if(searchMenuItem2 != null) {
				searchMenuItem2.setVisible(true);
				searchMenu.setEnabled(true);
			}
		} else {
			if(searchBar != null) {
				searchBar.setVisibility(View.VISIBLE);
				searchEditText.setEnabled(true);
			}
			if(searchMenuItem2 != null) {
				searchMenu.setEnabled(false);
				searchMenuItem2.setVisible(false);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast requires the host activity to be Main; any other host throws ClassCastException
		// here.
		main = (Main)getActivity();
		
		setHasOptionsMenu(true);
		
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
		
		// Registered for the fragment's lifetime and unregistered in onDestroy.
		MediaHubUtils.registerAppReceiver(getActivity(), responseReceiver, filter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Removes any existing items before inflating this fragment's own menu.
		menu.clear();
		inflater.inflate(R.menu.om_my_page_help, menu);

		optionsMenu = menu;
		searchMenuItem2 = optionsMenu.findItem(R.id.om_search);
		// The search widget is the action view of the om_search item, so it exists only after this
		// menu is inflated.
		searchMenu = (CustomSearchMenu) searchMenuItem2.getActionView();
		initSearchView(searchMenu.getSearchView(), false);
		searchMenu.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEARCH);
		
		// Sets the same initial visibility that updateSearchVisibility applies for the
		// orientation.
		if(MediaHubUtils.isLandscape(getActivity())) {
			if(searchMenuItem2 != null) {
				searchMenuItem2.setVisible(true);
			}
		} else {
			if(searchMenuItem2 != null) {
				searchMenuItem2.setVisible(false);
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before inflating, so forwarded key events reach this fragment once its view exists.
		main.setFragmentListener(this.keyEventListener);
		rootView = inflater.inflate(R.layout.store_category, container, false);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, while getActivity is still attached.
		getActivity().unregisterReceiver(responseReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Hides any keyboard still tied to the edit text as its view goes away.
		if(searchEditText != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.om_my_page:
				// Accounts needing a sign-in update go through the sign-in flow with request code
				// 3; the rest go straight to My Page.
				if (MediaHubUtils.needsSignInUpdate(getActivity())) {
					ScreenNavigator.navigateForResult(getActivity(),
							ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle)null, 3);
				} else {
					
					ScreenNavigator.navigateWithExtras(getActivity(),
							ScreenNavigator.Screen.MY_PAGE, null);		
				}
				break;
			case R.id.om_help:
				Bundle extras = new Bundle();

				extras.putString("help_screen_id", "0120");
				ScreenNavigator.navigateWithExtras(getActivity(),
						ScreenNavigator.Screen.HELP, extras);
				break;
			case R.id.om_search:
				MediaHubUtils.openStoreSearch(getActivity());
				break;
		}
		
		// Every item, handled or not, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		// Stays true while paused and is passed to ErrorNotifier.handleError by the receiver;
		// onResume clears it.
		queryPreserved = true;
		
		if(main!=null){
			
			// Saves the query from whichever widget the orientation shows; searchMenu is
			// null-checked because the menu may not exist yet.
			if( MediaHubUtils.isLandscape(getActivity())==true ){
				if(searchMenu!=null){
					main.setTemporaryText(searchMenu.getQuery().toString());
				}
			}else{
				main.setTemporaryText(searchEditText.getText().toString());
			}
		}

		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The home item is hidden on this screen.
		optionsMenu.findItem(R.id.om_mediahub_home).setVisible(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		queryPreserved = false;

		ScreenNavigator.navigate(getActivity(),
				ScreenNavigator.Screen.MOVIE_STORE_CATEGORY);
		
		// All loading depends on the service being ready; a missing client is reconnected first.
		if(ServiceReadyCheck.checkReady(rootView.getContext(), requestClient))
		{
			if(requestClient == null)
				requestClient = ContentProviderHelper.connect(rootView.getContext());
			
			// With no store URL, a blocking dialog is shown once, and the null check stops
			// repeated resumes from stacking copies.
			if (Main.getContentApi(getActivity()).getStoreUrl(true) != null) {
				if (!categoriesRequested) {
					
					// A cached category root fills the list with no request; otherwise progress is
					// shown and request 8 is sent with product type "01", and its id is kept for
					// the receiver.
					CommonStructure.StoreCategory categoriesResult = CategoryCache.getCategoryRoot();
					
					if(categoriesResult != null) {
						setCategories(categoriesResult.categoryList);
					} else {
						showView(progressLayout);
						
						Bundle args = new Bundle();
		
						args.putString("product_Type_Code", "01");			
						pendingRequestId = requestClient.sendRequest(8, args);
					}
				}
			} else {
				if(notEnoughInfoDialog == null) {
					notEnoughInfoDialog = buildMessageDialog(R.string.not_enough_server_Info);
					notEnoughInfoDialog.show();
				}
			}
			
			main.layoutReady = true;
			// Restores the saved query into the portrait edit text, cursor at the end.
			if(searchEditText!=null){
				searchEditText.setText(main.temporaryText);
				searchEditText.setSelection(main.temporaryText.length());
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Non-null while the store-info dialog exists; the OK button clears it, so onResume can show
	 * it again later.
	 */
	private AlertDialog notEnoughInfoDialog = null;
	private AlertDialog buildMessageDialog(int message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setCancelable(false);
		builder.setMessage(getActivity().getString(message));
		
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int id) {
				 notEnoughInfoDialog = null;
				 dialog.dismiss();
		         goHome();
		     }
		});
		
		// Returning true consumes every key, including back, so together with setCancelable(false)
		// only OK closes the dialog.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				return true;
			}
		});
		
		return builder.create();
	}
	
	private void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
	
	private MenuItem searchMenuItem2;
	private void showView(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shared by showMessage and responseReceiver; a new dialog is built only when none is showing,
	 * so errors don't stack.
	 */
	private CommonDialog messageDialog = null;

	// type 10 shows an attention dialog, type 0 a simple alert, -1 nothing
	private void showMessage(int type, CharSequence message, Handler handler) {
		
		// Types other than 10 and 0 also show nothing.
		if(type != -1) {
			Activity ctx = getActivity();
			if(type == 10) {
				if(messageDialog == null || !messageDialog.isShowing()) {
					messageDialog = CommonDialog.showAttention(ctx, message, handler);
				}
			} else if(type == 0) {
				if(messageDialog == null || !messageDialog.isShowing()) {
					messageDialog = CommonDialog.showSimpleAlert(ctx, message, handler);
				}
			}
		}
	}
	
	/**
	 * Restores the focusability that other paths turn off and requests focus first, because
	 * showSoftInput acts on the focused view.
	 */
	private void showSoftKeyboard()
	{
		searchEditText.setCursorVisible(true);
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		InputMethodManager inputManager =
				(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEditText, 0); 
	}
	
	/**
	 * Replaces the list contents, restores the last selected category, then asks for thumbnails.
	 */
	public void setCategories(ArrayList result)
	{	
		categories.clear();
		categories.addAll(result);
		
		if(categories.size() > 0) {
			// A stored index past the end falls back to 0; for example "7" with 5 categories
			// selects position 0.
			String lastPosition = MediaHubUtils.getStoredValue(getActivity(), "movie_category_order");
			
			if (lastPosition != null) {
				int temp = Integer.parseInt(lastPosition);
				
				if (temp > categories.size()-1)
					temp = 0;
				
				leftMenuAdapter.setSelectedPosition(temp);
				categoryList.setSelection(temp);
			}
		}
		
		if(MediaHubUtils.isNetworkConnected(getActivity())) {
			if(requestClient != null) {
				// Thumbnail requests get their own copy of the list, not the adapter's backing
				// list.
				ArrayList thumbnailRequestUrls = new ArrayList();
				thumbnailRequestUrls.addAll(categories);
				requestClient.submitList(thumbnailRequestUrls, 0);
			}
		}
		// Runs last so the adapter redraws after both the data and the selection have changed.
		leftMenuAdapter.notifyDataSetChanged();
	}
	
	public boolean isProgressShown() {
		return progressLayout != null && progressLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Attached to the could-not-find-server dialog; only what == 1 acts, returning home.
	 */
	public final Handler retryHandler = new Handler() {
	    @Override
    	public void handleMessage(Message msg) {

	        switch (msg.what) {
	 			case 1:	// Go to home
	 				goHome();
	 	    	break;
	            default:
	            break;
	        }
	    }
	};
	
	/**
	 * Passed to ErrorNotifier.handleError; it routes by arg1, sending 9 to browserHandler and 0 to
	 * 2 to reloadHandler with msg.what forwarded, and drops other values.
	 */
	public Handler messageDispatcher = new Handler() {
	    @Override
    	public void handleMessage(Message msg) {

	        switch (msg.arg1) {
	        	case 9: // Go to Browser
	        		browserHandler.sendEmptyMessage(msg.what);
	        		break;
	        	case 0:
	        	case 1:
	        	case 2:
	        		reloadHandler.sendEmptyMessage(msg.what);
	        		break;
	            default:
	            break;
	        }
	    }
	};
	
	/**
	 * Also attached to dialogs for a non-zero result code; only what == 1 acts.
	 */
	public final Handler reloadHandler = new Handler() {
	    @Override
    	public void handleMessage(Message msg) {

	        switch (msg.what) {
	 			case 1:	// Go to home
	 				goHome();
	 	    	break;
	            default:
	            break;
	        }
	    }
	};
	
	/**
	 * For what == 1, opens the URL with an ACTION_VIEW intent.
	 */
	public final Handler browserHandler = new Handler() {
	    @Override
    	public void handleMessage(Message msg) {
	        switch (msg.what) {
	 			case 1:	// Open the browser
	 				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.google.com")));
	 	    	break;
	            default:
	            break;
	        }
	    }
	};
	
	/**
	 * Handles request replies and image-update notices from the content provider.
	 */
	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String action = intent.getAction();
				
				if(action != null) {
					if(action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
						Bundle extras = intent.getExtras();
						
						if(extras != null && requestClient != null) {
							RequestMessage request = requestClient.getRequestMessage(extras);
							
							int messageType = -1;
							CharSequence errorString = null;
							Handler messageHandler = null;
							
							// Failed replies go to ErrorNotifier only when no dialog is showing;
							// messageType stays -1, so the closing showMessage call does nothing.
							if(!extras.getBoolean("response_msg")) {
								if(messageDialog == null || !messageDialog.isShowing()) {
									int errorCode = extras.getInt("error_code");
									String errorMessage = extras.getString("error_msg");
									messageDialog = ErrorNotifier.handleError(getActivity(), queryPreserved, false, errorCode, errorMessage, messageDispatcher);
								}
							} else {
								// Successful replies for any other request id are ignored.
								if(requestClient.matchesRequestId(request, pendingRequestId)) {
									try {
										// The result is taken out of ResultCache by request id, so
										// each result is read only once.
										CommonStructure.StoreCategory resultObject = (CommonStructure.StoreCategory) ResultCache.removeObject(request.requestId);
										if(resultObject != null) {
											// Code 0 caches the root and fills the list from it;
											// other codes show an attention dialog wired to
											// reloadHandler, and a missing result shows one wired
											// to retryHandler.
											if(resultObject.resultCode == 0) {
												CategoryCache.setCategoryRoot(resultObject);
												setCategories(CategoryCache.getCategoryRoot().categoryList);
											} else {
												CharSequence errorMessage = MediaHubUtils.getValueOrError(context, resultObject.clientMessage, resultObject.resultCode);
												messageType = 10;
												errorString = errorMessage;
												messageHandler = reloadHandler;
											}
										} else {
											messageType = 10;
											errorString = getText(R.string.could_not_find_server);
											messageHandler = retryHandler;
										}

										// Progress is hidden in all three cases, but a
										// ClassCastException skips this line.
										hideView(progressLayout);
									} catch (ClassCastException e) {
										// Unexpected result type: request the categories again
										Bundle args = new Bundle();
						
										args.putString("product_Type_Code", "01");			
										
										// The retry replaces pendingRequestId, so only the new
										// reply is accepted, and progress stays visible meanwhile.
										pendingRequestId = requestClient.sendRequest(8, args);
									}
								}
							}
							// Every branch sets the dialog type, text and handler, and this one
							// call shows the result.
							showMessage(messageType, errorString, messageHandler);
						}
					} else if(action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
						// Redraws the list so that newly loaded thumbnails appear.
						if(leftMenuAdapter != null) {
							leftMenuAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};
}
