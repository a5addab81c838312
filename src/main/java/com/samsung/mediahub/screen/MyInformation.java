/*
 * Shows the account name and a list made of one header row and three account options. Tapping an
 * option opens the sign-in flow screen with a single boolean extra that names the option. On
 * screen layout class 1, it also shows a left category menu from MyPage, and picking an allowed
 * category closes only this screen. The restorePage flag decides whether finish also marks MyPage
 * for a pending finish; the menu click and the back key clear it. The live instance is kept in a
 * static field from onCreate until onDestroy.
 */
package com.samsung.mediahub.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.customview.MHActionBarActivity;

import java.util.ArrayList;

public class MyInformation extends MHActionBarActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no screen is
	 * live.
	 */
	private static MyInformation instance = null;
	private LeftMenuAdapter menuAdapter;
	private DownloadDatabase accountManager;
	/**
	 * While true, finish on layout class 1 asks MyPage to finish as well; it is cleared before any
	 * finish that should leave MyPage alone or close it directly.
	 */
	private boolean restorePage = true;
	/**
	 * Rows for the list, rebuilt in setupViews; the click listener reads this list by position.
	 */
	private ArrayList items = new ArrayList();
	private boolean fromSignIn = false;

	public static MyInformation getInstance() {
		return instance;
	}
	
	/**
	 * Builds the tag layout for type 1 items and the row layout for any other type. Because
	 * getViewTypeCount returns 2 and getItemViewType returns the item type, types must stay 0 or
	 * 1.
	 */
	private class InformationAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList entries;
		
		public InformationAdapter(Context c, ArrayList s) {
			this.context = c;
			this.inflater = LayoutInflater.from(this.context);
			this.entries = s;
		}
		public ListItem getEntry(int index) {
			return (ListItem) entries.get(index);
		}
		public int getCount() {
			return entries.size();
		}
		public Object getItem(int arg0) {
			return getEntry(arg0);
		}
		public long getItemId(int arg0) {
			return 0;
		}
		public int getItemViewType(int position) {
			return ((ListItem)entries.get(position)).type;
		}
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			// ListView only passes back a convertView of the same view type, so its tag holds the
			// matching holder class.
			if (((ListItem)entries.get(arg0)).type == 1) {
				TagHolder tagHolder = null;
				
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.my_information_tag, null);
					tagHolder = new TagHolder();
					tagHolder.label = (TextView) convertView.findViewById(R.id.tv_tag_name);
					convertView.setTag(tagHolder);
				} else {
					tagHolder = (TagHolder)convertView.getTag();
				}
				tagHolder.label.setText(((ListItem)entries.get(arg0)).text);
			} else {
				RowHolder rowHolder = null;
				
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.my_information_row, null);
					rowHolder = new RowHolder();
					rowHolder.label = (TextView) convertView.findViewById(R.id.tv_setting_name);
					convertView.setTag(rowHolder);
				} else {
					rowHolder = (RowHolder)convertView.getTag();
				}
				rowHolder.label.setText(((ListItem)entries.get(arg0)).text);
			}
			return convertView;
		}
		public int getViewTypeCount() {
			return 2;
		}
		
		class RowHolder {
			TextView label;
		}
		
		class TagHolder {
			TextView label;
		}
	}
	
	/**
	 * Type 0, the one-argument default, is a clickable option; type 1 is a header tag.
	 */
	private class ListItem {
		public String text;
		public int type;
		
		public ListItem(String s) {
			this.text = s;
			this.type = 0;
		}
		
		public ListItem(String s, int i) {
			this.text = s;
			this.type = i;
		}
	}
	
	private void setupViews() {
		setContentView(R.layout.my_information);
		
		TextView itemview = (TextView) findViewById(R.id.tv_account_name);
		itemview.setText(Main.getContentApi(this).getSamsungAccount());
		
		// Cleared first so that a repeated setupViews call does not append duplicate rows.
		items.clear();
		
		// The header takes position 0, so the options sit at positions 1 to 3, matching the switch
		// cases below.
		items.add(new ListItem(getString(R.string.my_information_tag), 1));
		items.add(new ListItem(getString(R.string.my_information_account_information)));
		items.add(new ListItem(getString(R.string.my_information_change_password)));
		items.add(new ListItem(getString(R.string.my_information_terms_and_conditions)));
		
		InformationAdapter adapter = new InformationAdapter(MyInformation.this, items);
		ListView infolist = (ListView) findViewById(R.id.lv_common);
		infolist.setAdapter(adapter);
		infolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int arg2, long v) {
				ListItem item = (ListItem) items.get(arg2);

				// Tag rows are headers and do not react to clicks
				if (item.type == 1) {
					return;
				}

				Bundle bundle = new Bundle();
				
				// The position picks the extra, for example tapping position 2 sends
				// change_password=true. Case 0 is never reached because the header returned early.
				switch (arg2) {
				case 0:
					break;
				case 1:
					bundle.putBoolean("account_info", true);
					break;
				case 2:
					bundle.putBoolean("change_password", true);
					break;
				case 3:
					bundle.putBoolean("terms_and_conditions", true);
					break;
				}
				ScreenNavigator.navigateWithExtras(MyInformation.this, ScreenNavigator.Screen.SIGN_IN_FLOW, bundle);
			}
		});

		// Only layout class 1 builds the left menu; on other classes menuAdapter stays null.
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			
			ListView menuList = (ListView) findViewById(R.id.lv_menu_left);
			menuAdapter = new LeftMenuAdapter(this, MyPage.getCategoryList(this), 8);
			menuList.setAdapter(menuAdapter);
			menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View itemView, int arg2, long arg3) {
					ArrayList temaList = menuAdapter.getItems();
					// Accepts a category only if it is not disabled and is not the storage entry
					// on a supported device whose external SD card is unmounted.
					if (!((CommonStructure.CategoryList) temaList.get(arg2)).disabled && !(MediaHubUtils.isSupportedDevice() && ((CommonStructure.CategoryList) temaList.get(arg2)).categoryName.equals(getText(R.string.list_my_storage)) && !MediaHubUtils.isExternalSdMounted(MyInformation.this))) {
						// Cleared so that finish does not ask MyPage to close.
						restorePage = false;
						menuAdapter.setSelectedPosition(arg2);
						finish();
					}
				}
			});
			// Preselects the first category when the list is not empty.
			if (menuAdapter.getItems().size() > 0) {
				menuAdapter.setSelectedPosition(0);
			}
		}
	}
	
	/**
	 * Acts on key release only. Search opens the store search and still passes the event on; back
	 * on layout class 1 with a live MyPage closes both screens and consumes the event.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				MediaHubUtils.openStoreSearch(this);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && NetworkHelper.getScreenLayoutClass(this) == 1 && MyPage.getInstance() != null) {
				// Cleared so that finish does not also set MyPage's pending finish, since MyPage
				// is finished directly on the next lines.
				restorePage = false;
				finish();
				MyPage.getInstance().finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void finish() {
		super.finish();

		// On layout class 1, closing has no animation, and MyPage closes too unless restorePage was
		// cleared.
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			overridePendingTransition(0, 0);
			if (restorePage) {
				MyPage.setPendingFinish(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		accountManager = DownloadDatabase.getInstance(this);
		
		Bundle extras = ScreenNavigator.getIntentExtras(this);
		if (extras != null) {
			// getBoolean gives false when the key is absent.
			fromSignIn = extras.getBoolean("from_signin");
		} else {
			fromSignIn = false;
		}

		setupViews();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The action bar is set again on every resume, not only at creation.
		setActionBar(this, ScreenNavigator.Screen.MY_INFORMATION, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
