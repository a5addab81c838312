/*
 * Opens the media library from a notification without showing a screen of its own. On resume it
 * copies product ids and the download flag from its intent to the MyMedia screen for the current
 * layout class, then finishes. In layout class 1 it also closes open MovieStoreDetail and
 * TvStoreEpisode screens, by broadcast when they are view-only and by finishing them otherwise.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.screen.MovieStoreDetail;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.TvStoreEpisode;
import com.samsung.mediahub.screen.land.MyMediaLand;

public class NotificationDummy extends Activity
{

	/**
	 * Both ids default to -1 when the extra is absent.
	 */
	private int productId;
	private int parentProductId;
	private boolean downloadFinished;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Zero animations keep the pass-through activity from showing a transition.
		overridePendingTransition(0, 0);

		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			productId = extras.getInt("product_id", -1);
			parentProductId = extras.getInt("parent_product_id", -1);
			downloadFinished = extras.getBoolean("download_finish", false);
			openMyMedia();

			// Dropping the extras keeps the same intent from being forwarded twice; finish runs
			// with or without extras.
			getIntent().replaceExtras((Bundle) null);
		}

		finish();
	}

	private void openMyMedia()
	{
		Intent intent;
		if (NetworkHelper.getScreenLayoutClass(this) == 1)
		{
			intent = new Intent(this, MyMediaLand.class);
		}
		else
		{
			intent = new Intent(this, MyMedia.class);
		}
		// CLEAR_TOP with SINGLE_TOP reuses a running MyMedia and removes screens above it instead
		// of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("fromNotification", true);
		intent.putExtra("download_finish", downloadFinished);
		intent.putExtra("product_id", productId);
		intent.putExtra("parent_product_id", parentProductId);
		startActivity(intent);

		if (NetworkHelper.getScreenLayoutClass(this) == 1)
		{
			if (MovieStoreDetail.getInstance() != null)
			{
				if (MovieStoreDetail.getInstance().isViewOnly())
				{
					sendBroadcast(new Intent("close_detail_view"));
				}
				else
				{
					MovieStoreDetail.getInstance().finish();
				}
			}
			if (TvStoreEpisode.getInstance() != null)
			{
				if (TvStoreEpisode.getInstance().isViewOnly())
				{
					sendBroadcast(new Intent("close_detail_view"));
				}
				else
				{
					TvStoreEpisode.getInstance().finish();
				}
			}
		}
	}
}
