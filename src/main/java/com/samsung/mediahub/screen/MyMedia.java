package com.samsung.mediahub.screen;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;

/**
 * The My Media list of a category (my_media_category_order). MyMediaNesting lists a parent's
 * episodes and, without a parent, every product of the category with series grouped, so this is
 * that list at the top level, under its own screen and instance.
 */
public class MyMedia extends MyMediaNesting {

	private static MyMedia instance = null;

	public static MyMedia getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("mymedia_category", intent.getIntExtra("my_media_category_order", 0));
		intent.putExtra("parent_product_id", 0);
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ScreenNavigator.navigate(this, Screen.MY_MEDIA);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
