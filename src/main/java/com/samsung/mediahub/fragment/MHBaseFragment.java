/*
 * Base fragment that sets up two search inputs and tracks whether a search is in progress, so the
 * keyboard can be brought back when the fragment starts again. initSearchView configures a
 * CustomSearchView and attaches listeners to searchMenu, while initSearchBar configures an inline
 * text field found under rootView. Both paths share the flags searchActive, queryRestored and
 * queryPreserved and the text in main.temporaryText, and onStart reads them to pick the soft input
 * mode and to reopen or clear the input. Submitted keywords end either in hostActivity.querySubmit
 * or in a STORE_SEARCH navigation carrying a Bundle of options.
 */
package com.samsung.mediahub.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.UiCompat;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.customview.CustomAutoCompleteTextView;
import com.samsung.mediahub.customview.CustomSearchMenu;
import com.samsung.mediahub.customview.CustomSearchView;
import com.samsung.mediahub.customview.MHActionBarActivity;

public class MHBaseFragment extends Fragment {
	protected RelativeLayout searchBar;
	protected CustomAutoCompleteTextView searchEditText;
	protected ImageView searchIcon;
	protected ImageView searchCloseIcon;
	protected Main main;
	protected CustomSearchView searchView;
	protected CustomSearchMenu searchMenu;
	/**
	 * Cached in onCreate; initSearchView reads its SEARCH_VIEW_MAX_WIDTH and submitQuery forwards
	 * to it, so both must run after onCreate.
	 */
	private MHActionBarActivity hostActivity;
	protected MenuItem searchMenuItem;
	protected View rootView;

	protected boolean editTextFocused = false;
	/**
	 * Set by taps and search clicks, cleared by the back key, by closing the menu and by
	 * onActivityCreated; onStart reads it to decide whether to reopen the input with the keyboard.
	 */
	protected boolean searchActive = false;
	/**
	 * When neither this nor queryPreserved is set, closing the menu wipes main.temporaryText;
	 * onClose resets this flag but leaves queryPreserved as it is.
	 */
	protected boolean queryRestored = false;
	protected boolean queryPreserved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = (MHActionBarActivity) getActivity();
	}
	
	/**
	 * Walks the SearchView's children by fixed index: child 0 is cast to a LinearLayout whose
	 * child 1 is the search button and whose child 2 holds a nested layout leading to the text
	 * field; each cast throws ClassCastException if the widget's layout differs.
	 */
	private void setupSearchView(SearchView searchView) {
	    LinearLayout searchBarLL = (LinearLayout) searchView.getChildAt(0);
	    ImageView searchButton = (ImageView) searchBarLL.getChildAt(1);
	    searchButton.setImageResource(R.drawable.ics_selector_search_btn);
	    
	    LinearLayout hhh = (LinearLayout) searchBarLL.getChildAt(2);
	    LinearLayout hh = (LinearLayout) hhh.getChildAt(1);    
	    AutoCompleteTextView editText = (AutoCompleteTextView) hh.getChildAt(0);
	    // set max length of edittext
	  	editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
	  			255) }); 
	  	
	  	// The context-menu listener below tags the view with true, so a long press that opens the
	  	// menu does not count as starting a search; the tag is cleared on each ACTION_UP so the
	  	// next tap is judged afresh, and returning false keeps the default touch handling.
	  	editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if ( (Boolean)v.getTag() == null)
					{
						searchActive = true;
					}
					v.setTag(null);
				}
				return false;
			}
		});
	  	editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				v.setTag(true);
			}
		});

	    // actionSearch soft key
	  	editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String query = v.getText().toString();
				if (query.length() < 2) { // less than 2 chars is invalid search
											// keyword
					CommonDialog.showToast(getActivity(),
							getActivity().getText(R.string.invalid_search_keyword),
							Toast.LENGTH_LONG);
				} else {
					// Passing true makes the SearchView submit to its query listener; for example
					// "ab" is submitted while "a" only shows the toast.
					MHBaseFragment.this.searchView.setQuery(query, true);
				}
				// Returning true in both branches consumes the editor action, so the IME's default
				// handling never runs for it.
				return true;
			}
		});
	  	searchView.setQueryHint(getResources().getString(R.string.search));
	}
	
	/**
	 * A null view skips all setup; searchMenu must already be assigned, because the listeners
	 * below attach to it rather than to the view passed in.
	 */
	public void initSearchView(View view, Boolean useLogo) {
		searchView =  (CustomSearchView) view;
	    if (searchView != null) {
	    	 setupSearchView(searchView);
	    	 // No-extract-UI keeps the keyboard from switching to the full-screen editor, and the
	    	 // search action matches the editor listener set above.
	    	 searchView.setImeOptions(
	    		     EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	        searchMenu.setOnKeyPreIme(new CustomSearchView.onKeyPreIme() {
				
				@Override
				public void onKey(int kCode) {
					// A back press seen before the IME consumes it ends search mode, so onStart
					// will not reopen the keyboard.
					if (kCode == KeyEvent.KEYCODE_BACK) {
						searchActive = false;
					}
				}
			});
	        searchMenu.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {					
					// The menu is emptied and collapsed before the query is handed on; returning
					// false lets the SearchView also run its default submit handling.
					searchMenu.setQuery("", false);
					searchMenu.setIconified(true);
					submitQuery(query);

					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
			});
	        searchMenu.setOnSearchClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchActive = true;
					// Expanding the menu puts back the text kept in main.temporaryText.
					searchMenu.setQuery(main.temporaryText, false);
					searchMenu.setFocusable(false);
					
				}
			});
	        searchMenu.setOnCloseListener(new SearchView.OnCloseListener() {
				
				@Override
				public boolean onClose() {
					// The shared text survives a close only when it was restored or preserved;
					// queryRestored is reset so the next close is judged afresh.
					if (!queryRestored && !queryPreserved) {
						main.temporaryText = "";
					}
					searchActive = false;
					queryRestored = false;
					searchMenu.setFocusable(true);
					
					return false;
				}
			});
	      
	      searchView.setMaxWidth(hostActivity.SEARCH_VIEW_MAX_WIDTH);
	      UiCompat.enableSearchAnimation(searchView,true);
	    }
	}
	
	/**
	 * Hook for subclasses; by default the query goes to the host activity.
	 */
	protected void submitQuery(String query) {		
		hostActivity.querySubmit(query);
	}

	/**
	 * Sort order comes from the stored "key_sort_by" value, falling back to "date" when none is
	 * stored.
	 */
	protected void startStoreSearch(String searchKeyword) {
		String sortBy = MediaHubUtils.getStoredValue(getActivity(),
				"key_sort_by");
		if (sortBy == null) {
			sortBy = "date";
		}

		Bundle options = new Bundle();

		// The product type code follows the action bar navigation index: 1 gives "01", 2 gives
		// "02", and any other index, such as 0 or -1, gives "00".
		if (getActivity().getActionBar().getSelectedNavigationIndex() == 1) {
			options.putString("product_type_code",
					"01");
		} else if (getActivity().getActionBar().getSelectedNavigationIndex() == 2) {
			options.putString("product_type_code",
					"02");
		} else {
			options.putString("product_type_code",
					"00");
		}
		options.putString("sort", sortBy);
		options.putString("keyword", searchKeyword);
		options.putString("search_type", "keyword");
		options.putInt("parent_view", 0);
		options.putInt("search_by", 0);

		ScreenNavigator.navigateWithExtras(getActivity(),
				ScreenNavigator.Screen.STORE_SEARCH, options);
	}
	
	/**
	 * The null check covers a fragment that is not attached; the cast throws if the host is not a
	 * Main.
	 */
	protected void goHome() {
		Main mainAct = (Main) getActivity();
		if (mainAct != null) {
			mainAct.gotoHomeTab();
		}
	}
	
	protected void goPreviousTab() {
		Main mainAct = (Main) getActivity();
		if (mainAct != null) {
			mainAct.gotoPreTab();
		}
	}
	
	/**
	 * rootView must be set before this runs; the field starts unfocusable so it does not take
	 * focus or raise the keyboard until it is touched.
	 */
	protected void initSearchBar() {		
		searchBar = (RelativeLayout) rootView.findViewById(R.id.rl_search_bar);
		searchEditText = (CustomAutoCompleteTextView) rootView.findViewById(R.id.et_search);
		searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
		searchCloseIcon = (ImageView) rootView.findViewById(R.id.iv_search_close);

		if (searchEditText != null) {
			searchEditText.setFocusable(false);
			searchEditText.setFocusableInTouchMode(false);
			searchEditText.setHint("        " + getString(R.string.search));

			searchEditText
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							editTextFocused = hasFocus;
						}
					});

			searchEditText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionevent) {
					// Any touch makes the field focusable again; for the action handled below it
					// takes focus, shows the cursor and marks search active, and returning false
					// leaves normal handling to place the cursor.
					searchEditText.setFocusable(true);
					searchEditText.setFocusableInTouchMode(true);
					switch (motionevent.getAction()) {
					case 0:
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						editTextFocused = true;
						searchEditText.setCursorVisible(true);
						searchActive = true;
					}
					return false;
				}
			});
			searchEditText
					.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable edittable) {
							if (edittable != null) {

								// Empty text shows the search icon and anything else shows the
								// close icon; typing "a" swaps to the close icon and clearing
								// swaps back.
								if (edittable.length() < 1) {
									searchIcon.setVisibility(View.VISIBLE);
									searchCloseIcon.setVisibility(View.GONE);
								} else {
									searchIcon.setVisibility(View.GONE);
									searchCloseIcon.setVisibility(View.VISIBLE);
								}
							}
						}
					});

			searchEditText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textview,
								final int id, KeyEvent keyevent) {
							// Only the search action on a focused field is handled; the keyword
							// needs non-blank text of at least 2 characters, so "  " and "a" both
							// give the toast while "ab" starts a store search.
							if (editTextFocused
									&& (EditorInfo.IME_ACTION_SEARCH == id)) {
								String searchKeyword = searchEditText
										.getText().toString();
								if (TextUtils.getTrimmedLength(searchKeyword) > 0
										&& searchKeyword.length() >= 2) {
									// Focusability is dropped before navigating so the field does
									// not take focus or raise the keyboard again.
									searchEditText.setFocusable(false);
									searchEditText
											.setFocusableInTouchMode(false);
									startStoreSearch(searchKeyword);
								} else {
									CommonDialog
											.showToast(
													getActivity(),
													getActivity()
															.getText(R.string.invalid_search_keyword),
													Toast.LENGTH_LONG);
									// Consuming the action after the toast keeps the field and
									// keyboard open for correction.
									return true;
								}

							}
							return false;
						}
					});
			searchEditText.setOnKeyPreIme(new CustomAutoCompleteTextView.onKeyPreIme() {
				
				@Override
				public void onKey(int kCode) {
					if (kCode == KeyEvent.KEYCODE_BACK) {
						searchActive = false;
					}					
				}
			});
			// The shared text is restored into the field with the cursor hidden until the next
			// touch.
			searchEditText.setText(main.temporaryText);
			searchEditText.setCursorVisible(false);

			if (searchCloseIcon != null) {
				searchCloseIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing the text fires afterTextChanged, which switches the icons back.
						searchEditText.setText("");																							
					}
				});
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A newly created activity starts with search inactive, so onStart does not reopen the
		// keyboard.
		searchActive = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// When main.bStartActivity is set the input is cleared, by collapsing the menu in
		// landscape or emptying the field in portrait; otherwise an active search is reopened, by
		// expanding the menu in landscape or focusing the field and forcing the keyboard in
		// portrait.
		if (main.bStartActivity) {
            getActivity().getWindow().setSoftInputMode(34|1);
            if (searchMenu != null) {
            	if (MediaHubUtils.isLandscape(getActivity())) {
            		searchMenu.setQuery("", false);
            		searchMenu.setIconified(true);
            	} else {
            		searchEditText.setText("");
            	}
            }
		} else {
			if (searchActive) {				
				getActivity().getWindow().setSoftInputMode(32|4|1);
				if (searchMenu != null) {
					if (MediaHubUtils.isLandscape(getActivity())) {
	            		searchMenu.setIconified(false);
	            	}else {
	            		searchEditText.setFocusable(true);
		        		searchEditText.setFocusableInTouchMode(true);
		        		searchEditText.requestFocus();
		        		InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
		        		imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
	            	}
				}						
				
			} else {			
				getActivity().getWindow().setSoftInputMode(34|1);
			}
		}
	}
	public interface KeyPreImeListener {
	    public void onKey2(int kCode);
	}
}
