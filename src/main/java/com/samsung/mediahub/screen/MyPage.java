package com.samsung.mediahub.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

/**
 * The account menu: the one way into the information, payment, purchase, device, parental,
 * storage, account and delete-all screens. The menu list is shared with those screens' left
 * menus in layout class 1, where this screen opens the selected entry and closes when a child
 * closes with setPendingFinish(true).
 */
public class MyPage extends MHActionBarActivity {

	private static MyPage instance = null;
	private static ArrayList<CommonStructure.CategoryList> menuList = null;
	private static boolean pendingFinish = false;
	private static CommonStructure.ExtendedDetail userData = null;

	private LeftMenuAdapter menuAdapter;
	private int openedPosition = -1;

	public static MyPage getInstance() {
		return instance;
	}

	public static boolean hasCategoryList() {
		return menuList != null;
	}

	/**
	 * Built once and kept, so each screen's left menu marks the same selected entry. Rows: the
	 * information entry only with the sign-in application, the storage entry only on supported
	 * devices, the account entry only without the sign-in application.
	 */
	public static ArrayList<CommonStructure.CategoryList> getCategoryList(Context context) {
		if (menuList == null || menuList.isEmpty()) {
			menuList = new ArrayList<CommonStructure.CategoryList>();
			boolean signInApp = MediaHubUtils.hasMediaHubSignIn(context);
			if (signInApp) {
				addEntry(context, R.string.list_my_information, Screen.MY_INFORMATION);
			}
			addEntry(context, R.string.list_my_payment_methods, Screen.MY_PAYMENT_METHODS);
			addEntry(context, R.string.list_my_purchases, Screen.MY_PURCHASE_LIST);
			addEntry(context, R.string.list_managing_my_devices, Screen.MY_DEVICES_MANAGING);
			addEntry(context, R.string.list_parental_control, Screen.PARENTAL_CONTROL);
			if (MediaHubUtils.isSupportedDevice()) {
				addEntry(context, R.string.list_my_storage, Screen.MY_STORAGE);
			}
			if (!signInApp) {
				addEntry(context, R.string.list_account, Screen.SAMSUNG_ACCOUNT);
			}
			addEntry(context, R.string.list_delete_all_contents, Screen.DELETE_ALL_CONTENT);
		}
		return menuList;
	}

	private static void addEntry(Context context, int nameId, Screen screen) {
		CommonStructure.CategoryList entry = new CommonStructure.CategoryList();
		entry.categoryId = Integer.toString(menuList.size());
		entry.categoryName = context.getString(nameId);
		entry.categoryValue = screen.name();
		menuList.add(entry);
	}

	public static void setPendingFinish(boolean value) {
		pendingFinish = value;
	}

	public static boolean hasUserData() {
		return userData != null;
	}

	public static CommonStructure.ExtendedDetail getUserData(Context context) {
		return userData;
	}

	private void openEntry(int position) {
		CommonStructure.CategoryList entry = getCategoryList(this).get(position);
		if (entry.disabled || (MediaHubUtils.isSupportedDevice()
				&& entry.categoryName.equals(getString(R.string.list_my_storage))
				&& !MediaHubUtils.isExternalSdMounted(this))) {
			return;
		}
		openedPosition = position;
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			menuAdapter.setSelectedPosition(position);
		}
		ScreenNavigator.navigateWithExtras(this, Screen.valueOf(entry.categoryValue), null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		pendingFinish = false;
		userData = Main.getCurrentUserData();

		setContentView(R.layout.my_page);
		setTitle(R.string.my_page);
		ListView list = (ListView) findViewById(R.id.lv_common);
		menuAdapter = new LeftMenuAdapter(this, getCategoryList(this), 8);
		list.setAdapter(menuAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEntry(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		setActionBar(this, Screen.MY_PAGE, false);
		if (NetworkHelper.getScreenLayoutClass(this) != 1) {
			return;
		}
		if (pendingFinish) {
			pendingFinish = false;
			finish();
			return;
		}
		// A child's left menu moves the shared selection before it closes; the entry chosen there
		// opens here. Nothing selected yet opens the first entry.
		ArrayList<CommonStructure.CategoryList> entries = getCategoryList(this);
		int selected = 0;
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).selected) {
				selected = i;
			}
		}
		if (selected != openedPosition) {
			openEntry(selected);
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		userData = null;
		super.onDestroy();
	}
}
