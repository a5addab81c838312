/*
 * Builds a horizontally scrolling strip of promotion banners, one flipper column per category in
 * an OptionGroup, and rotates the item shown in each column on a timer. setData clears old views,
 * stops the timer, then inflates the columns through either the phone path (one item per column)
 * or the tablet path (two items per column). The view arrays and the IntPair tags on banner views
 * are shared between setup and mBannerHandler, which rewrites both every five seconds while not
 * paused. Clicks go to an OnItemClickListener, which must be set before the user taps.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lib.core.net.image.ImageLoader;
import com.samsung.mediahub.R;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.CommonStructure.IntPair;
import com.samsung.mediahub.common.CommonStructure.OptionGroup;
import com.samsung.mediahub.common.CommonStructure.ProductItem;
import com.samsung.mediahub.common.CommonStructure.ViewFlipperHolder;
import com.samsung.mediahub.common.HoveringUtils;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MHBannerHorizontalScrollView extends HorizontalScrollView {
	
	private Context mContext;
	/**
	 * Holds ViewFlipperHolder entries, taken from the OptionGroup's bannerList in setData.
	 */
	protected ArrayList mMedia;
	private ArrayList mBanners = new ArrayList();
	private LinearLayout mFrame;
	private LayoutInflater mInflater;
	/**
	 * Title views have one slot per category; the four item arrays below have one slot per
	 * category on phones and two on tablets.
	 */
	private TextView[] tvCategoryTitle;
	private LinearLayout[] bannerItem;
	private ImageView[] image;
	private TextView[] productTitle;
	private TextView[] productSubTitle;
	/**
	 * When true, the rotation timer is stopped and no thumbnail requests are submitted.
	 */
	private Boolean mPause;
	
	private Timer timer;
	private BannerTimerTask task;
	
	private OptionGroup mmPromotionBanner;
	private OnItemClickListener mOnItemClickListener;
	
	public MHBannerHorizontalScrollView(Context context) {
		super(context);
		initLayout(context);
	}
	
	public MHBannerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}
	
	public MHBannerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}
	
	private void initLayout(Context context) {
		mContext = context;
		// HorizontalScrollView accepts a single direct child, so every category column is added to
		// this one horizontal LinearLayout.
		mFrame = new LinearLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mFrame.setLayoutParams(params);
		mFrame.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mFrame);
	}
	
	private void setCategoryPart(TextView categoryPart, String title) {
		categoryPart.setText(title);
		categoryPart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title's tag is the category index, an Integer set during setup.
				int categoryPosition = Integer.parseInt(v.getTag().toString());
				mOnItemClickListener.onItemTitleClick(categoryPosition);
			}
		});
	}
	
	private void setBannerPart(LinearLayout bannerPart) {
		bannerPart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The handler mutates this same IntPair on each tick, so a click reports the item
				// currently on screen, not the first one.
				IntPair groupItemPair = (IntPair) v.getTag();
				mOnItemClickListener.onItemDetailClick(groupItemPair.first, groupItemPair.second);
			}
		});
	}
	
	/**
	 * Fills one banner slot from a product, hiding the title or subtitle when its fields are null.
	 */
	private void setBannerItem(View arg0, TextView title, TextView subTitle, ImageView thunmnail, ProductItem item, Boolean pause) {
		if (item.productTitle == null) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(item.productTitle);
		}
		if (item.subTitleSuffix == null && item.subTitlePrefix == null) {
			subTitle.setVisibility(View.GONE);
		} else {
			subTitle.setVisibility(View.VISIBLE);
			// The subtitle is shown if either part is present, joined as prefix, comma, suffix.
			subTitle.setText(item.subTitlePrefix + ", " + item.subTitleSuffix);
		}
		
		// A cached drawable is used directly; otherwise the default thumbnail shows and, unless
		// paused, the item is submitted to ContentProviderHelper as a one-item list with 0 as the
		// second argument.
		Drawable thumbnailDrawable = ImageLoader.getInstance().getDrawable(item.imgUrl);
		if (thumbnailDrawable != null) {
			thunmnail.setImageDrawable(thumbnailDrawable);
		} else {
			thunmnail.setImageResource(R.drawable.default_thumail_list);
			// Request the thumbnail only while the banner is running
			if (pause == false) {
				ContentProviderHelper mProvider = ContentProviderHelper.getInstance();
				ArrayList<ProductItem> list = new ArrayList<ProductItem>();
				list.add(item);
				mProvider.submitList(list, 0);
			}
		}
		HoveringUtils.showDetailHovering(mContext, arg0, item);
	}
	
	public void setData(OptionGroup optionGroup, Boolean pause) {
		
		// Old columns are removed and the timer is stopped before mMedia is replaced, because
		// release reads the previous mMedia and image array.
		removeOldView();
		release();
		mInflater = LayoutInflater.from(mContext);
		mmPromotionBanner = optionGroup;
		mMedia = mmPromotionBanner.bannerList;
		mPause = pause;
		
		// With an empty bannerList the strip stays empty and no timer is started.
		if (mMedia.size() >= 1) {
			// Screen layout class 0 takes the phone path; any other value takes the tablet path.
			if (NetworkHelper.getScreenLayoutClass(mContext) == 0) {
				setDataPhone(pause);
			} else {
				setDataTablet(pause);
			}
			if (mPause == true) {
				stopBannerTimer();
			} else {
				startBannerTimer();
			}
		}
	}
	
	private void removeOldView() {
		if (mFrame.getChildCount() > 0) {
			mFrame.removeAllViews();
		}
	}
	
	private void setDataPhone(final Boolean pause) {
		tvCategoryTitle = new TextView[mMedia.size()];
		bannerItem = new LinearLayout[mMedia.size()];
		image = new ImageView[mMedia.size()];
		productTitle = new TextView[mMedia.size()];
		productSubTitle = new TextView[mMedia.size()];
		
		for (int i = 0; i < mMedia.size(); i++) {
			ArrayList<ProductItem> mBannerProducts = (ArrayList<ProductItem>) ((ViewFlipperHolder) mMedia.get(i)).productList;
			// Inflated with mFrame as parent but not attached, so it gets layout params; it is
			// added at the end of the loop.
			LinearLayout categoryLayout = (LinearLayout) mInflater.inflate(R.layout.category_flipper, mFrame, false);
			((ViewFlipperHolder) mMedia.get(i)).flipper = (MHViewFlipper) categoryLayout.findViewById(R.id.filpper_one);
			
			// Categories with no products get an empty column and leave their array slots null.
			if (((ViewFlipperHolder) mMedia.get(i)).productList.size() > 0) {
				final View mView = mInflater.inflate(R.layout.category_item, null, false);
				((ProductItem) ((ViewFlipperHolder) mMedia.get(i)).productList.get(0)).groupPosition = i;

				tvCategoryTitle[i] = (TextView) mView.findViewById(R.id.category_title);
				tvCategoryTitle[i].setTag(i);
				setCategoryPart(tvCategoryTitle[i], ((ViewFlipperHolder) mMedia.get(i)).bannerName);

				bannerItem[i] = (LinearLayout) mView.findViewById(R.id.ll_banner_item);
				final IntPair groupItemPairOne = new IntPair(i, 0);
				// The tag starts at item 0 and is advanced in place by mBannerHandler.
				bannerItem[i].setTag(groupItemPairOne);
				setBannerPart(bannerItem[i]);
				image[i] = (ImageView) mView.findViewById(R.id.item_thumbnail);
				productTitle[i] = (TextView) mView.findViewById(R.id.item_title);
				productSubTitle[i] = (TextView) mView.findViewById(R.id.item_sub_title);
				setBannerItem(bannerItem[i], productTitle[i], productSubTitle[i], image[i], mBannerProducts.get(0), pause);

				((ViewFlipperHolder) mMedia.get(i)).flipper.addView(mView);

			}
			// Every category adds a column, so column index matches the category index in mMedia.
			mFrame.addView(categoryLayout);
		}
	}
	
	// Tablets show two banner items per category, stored at i * 2 and i * 2 + 1
	private void setDataTablet(final Boolean pause) {
		// Each category reserves two item slots: i * 2 for the first item and i * 2 + 1 for the
		// second.
		int mediaCount = mMedia.size() * 2;
		tvCategoryTitle = new TextView[mMedia.size()];
		bannerItem = new LinearLayout[mediaCount];
		image = new ImageView[mediaCount];
		productTitle = new TextView[mediaCount];
		productSubTitle = new TextView[mediaCount];
		
		for (int i = 0; i < mMedia.size(); i++) {
			ArrayList<ProductItem> mBannerProducts = (ArrayList<ProductItem>) ((ViewFlipperHolder) mMedia.get(i)).productList;
			LinearLayout categoryLayout = (LinearLayout) mInflater.inflate(R.layout.category_flipper, mFrame, false);
			((ViewFlipperHolder) mMedia.get(i)).flipper = (MHViewFlipper) categoryLayout.findViewById(R.id.filpper_one);

			if (((ViewFlipperHolder) mMedia.get(i)).productList.size() > 0) {
				final View mView = mInflater.inflate(R.layout.category_item, null, false);
				((ProductItem) ((ViewFlipperHolder) mMedia.get(i)).productList.get(0)).groupPosition = i;

				tvCategoryTitle[i] = (TextView) mView.findViewById(R.id.category_title);
				tvCategoryTitle[i].setTag(i);
				setCategoryPart(tvCategoryTitle[i], ((ViewFlipperHolder) mMedia.get(i)).bannerName);

				bannerItem[i * 2] = (LinearLayout) mView.findViewById(R.id.ll_banner_item);
				final IntPair groupItemPairOne = new IntPair(i, 0);
				bannerItem[i * 2].setTag(groupItemPairOne);
				setBannerPart(bannerItem[i * 2]);
				image[i * 2] = (ImageView) mView.findViewById(R.id.item_thumbnail);
				productTitle[i * 2] = (TextView) mView.findViewById(R.id.item_title);
				productSubTitle[i * 2] = (TextView) mView.findViewById(R.id.item_sub_title);
				setBannerItem(bannerItem[i * 2], productTitle[i * 2], productSubTitle[i * 2], image[i * 2], mBannerProducts.get(0), pause);

				// The second slot is shown only when the category has at least two products;
				// otherwise index i * 2 + 1 stays null.
				if (mBannerProducts.size() >= 2) {
					bannerItem[i * 2 + 1] = (LinearLayout) mView.findViewById(R.id.ll_banner_item_two);
					bannerItem[i * 2 + 1].setVisibility(View.VISIBLE);
					final IntPair groupItemPairTwo = new IntPair(i, 1);
					bannerItem[i * 2 + 1].setTag(groupItemPairTwo);
					setBannerPart(bannerItem[i * 2 + 1]);
					image[i * 2 + 1] = (ImageView) mView.findViewById(R.id.item_thumbnail_two);
					productTitle[i * 2 + 1] = (TextView) mView.findViewById(R.id.item_title_two);
					productSubTitle[i * 2 + 1] = (TextView) mView.findViewById(R.id.item_sub_title_two);
					setBannerItem(bannerItem[i * 2 + 1], productTitle[i * 2 + 1], productSubTitle[i * 2 + 1], image[i * 2 + 1], mBannerProducts.get(1), pause);
				}
				((ViewFlipperHolder) mMedia.get(i)).flipper.addView(mView);

			}
			mFrame.addView(categoryLayout);
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}
	
	/**
	 * Runs on the Timer thread and only posts a message, so the view updates happen in
	 * mBannerHandler.
	 */
	private class BannerTimerTask extends TimerTask {
		@Override
		public void run() {
			mBannerHandler.sendEmptyMessage(0);
		}
	}

	// Advances every category to its next banner item, wrapping around at the end
	private Handler mBannerHandler = new Handler() {
		// Runs on the looper of the thread that constructed the view; it rereads the screen class
		// on each tick to pick the same index layout setup used.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			for (int i = 0; i < mMedia.size(); i++) {
				// Categories with no products have no banner views.
				if (((ViewFlipperHolder) mMedia.get(i)).productList.size() == 0) {
					continue;
				}
				if (NetworkHelper.getScreenLayoutClass(mContext) == 0) {
					IntPair groupItemPair = (IntPair) bannerItem[i].getTag();
					// Phone step: with 3 products the shown index goes 0, 1, 2, 0.
					groupItemPair.second += 1;
					if (groupItemPair.second >= ((ViewFlipperHolder) mMedia.get(i)).productList.size()) {
						groupItemPair.second = 0;
					}
					bannerItem[i].setTag(groupItemPair);
					setBannerItem(bannerItem[i], productTitle[i], productSubTitle[i], image[i], (ProductItem) ((ViewFlipperHolder) mMedia.get(i)).productList.get(groupItemPair.second), mPause);
				} else {
					IntPair groupItemPair = (IntPair) bannerItem[i * 2].getTag();
					// Tablet step of two keeps the two slots on different items: with 5 products
					// the first slot goes 0, 2, 4, 0.
					groupItemPair.second += 2;

					if (groupItemPair.second >= ((ViewFlipperHolder) mMedia.get(i)).productList.size()) {
						groupItemPair.second = 0;
					}

					bannerItem[i * 2].setTag(groupItemPair);
					setBannerItem(bannerItem[i * 2], productTitle[i * 2], productSubTitle[i * 2], image[i * 2], (ProductItem) ((ViewFlipperHolder) mMedia.get(i)).productList.get(groupItemPair.second), mPause);

					if (((ViewFlipperHolder) mMedia.get(i)).productList.size() >= 2) {
						IntPair groupItemPairOne = (IntPair) bannerItem[i * 2 + 1].getTag();
						groupItemPairOne.second += 2;
						if (groupItemPairOne.second >= ((ViewFlipperHolder) mMedia.get(i)).productList.size()) {
							// The second slot wraps to 1, not 0: with 5 products it goes 1, 3, 1,
							// so it stays on odd indices.
							groupItemPairOne.second = 1;
						}
						bannerItem[i * 2 + 1].setTag(groupItemPairOne);
						setBannerItem(bannerItem[i * 2 + 1], productTitle[i * 2 + 1], productSubTitle[i * 2 + 1], image[i * 2 + 1], (ProductItem) ((ViewFlipperHolder) mMedia.get(i)).productList.get(groupItemPairOne.second), mPause);
					}
				}
			}
		}
	};

	/**
	 * Pausing cancels the timer and resuming starts a fresh one, so the next rotation comes a full
	 * five seconds after resuming.
	 */
	public void setPause(boolean pause) {
		mPause = pause;
		if (mPause == true) {
			stopBannerTimer();
		} else {
			startBannerTimer();
		}
	}

	private void startBannerTimer() {
		// No timer starts before the first setData call, when mMedia is still null.
		if (mMedia != null) {
			// Any running timer is cancelled first so repeated starts never leave two timers
			// posting ticks.
			if (timer != null) {
				task.cancel();
				timer.cancel();
				task = null;
				timer = null;
			}
			timer = new Timer();
			task = new BannerTimerTask();
			// The first tick fires after 5000 ms and repeats every 5000 ms.
			timer.schedule(task, 5000, 5000);
		}
	}
	
	private void stopBannerTimer() {
		if (timer != null) {
			task.cancel();
			timer.cancel();
			task = null;
			timer = null;
		}
	}

	/**
	 * Stops rotation and clears thumbnail drawables for the indices 0 up to mMedia.size() - 1.
	 */
	private void release() {
		stopBannerTimer();
		if (mMedia != null) {
			for (int i = 0; i < mMedia.size(); i++) {
				if (image[i] != null) {
					image[i].setImageDrawable(null);
				}
			}
		}
	}

	/**
	 * Returns the OptionGroup passed to the last setData call, or null before any call.
	 */
	public OptionGroup getItems() {
		return mmPromotionBanner;
	}
	
	/**
	 * onItemTitleClick receives the category index; onItemDetailClick receives the category index
	 * and the product index currently shown.
	 */
	public interface OnItemClickListener {
		public void onItemTitleClick(int position);
		
		public void onItemDetailClick(int groupPosition, int itemPosition);
	}
	
	public interface OnItemLongClickListener {
		public boolean onItemLongClick(int position);
	}
	
	/**
	 * Position is a category index into mMedia.
	 */
	public ViewFlipperHolder getmMedia(int position) {
		return (CommonStructure.ViewFlipperHolder) mMedia.get(position);
	}

	public CommonStructure.ProductItem getmBannerProduct(int position) {
		// Returns the last product of the category's list.
		return (CommonStructure.ProductItem) ((CommonStructure.ViewFlipperHolder) mMedia.get(position)).productList.get(((CommonStructure.ViewFlipperHolder) mMedia.get(position)).productList.size() - 1);
	}

	public CommonStructure.ProductItem getmBannerProduct(int position, int itemPosition) {
		// itemPosition indexes the category's full productList, matching the second value in a
		// banner's IntPair tag.
		return (CommonStructure.ProductItem) ((CommonStructure.ViewFlipperHolder) mMedia.get(position)).productList.get(itemPosition);
	}
	
}
