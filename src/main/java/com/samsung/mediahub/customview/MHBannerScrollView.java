/*
 * Shows promotion groups as a vertical list of rows, each holding one or two category cards with a
 * product banner, and moves every banner to its next product every five seconds. setData tears
 * down the previous content and keeps the group list. It inflates a card per group into that
 * group's flipper and fills parallel per-group view arrays indexed by group position. A Timer task
 * posts to mBannerHandler, which walks those arrays and redraws each banner with the product index
 * stored in its tag. Clicks read the same tag, so they report whichever product is showing;
 * setPause starts or stops the rotation.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.lib.core.net.image.ImageLoader;
import com.samsung.mediahub.R;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.HoveringUtils;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MHBannerScrollView extends ScrollView {
	// Advances every banner to its next product, wrapping around at the end of the list
	private Handler mBannerHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			CommonStructure.IntPair iTag = null;

			for (int i = 0; i < mMedia.size(); i++) {
				// Each banner tag is an IntPair of group position and current product index; with
				// 3 products the index goes 0, 1, 2, 0. Only the first card of a group is in
				// bannerItem, so a second product card shown by setDataTabletOne does not rotate.
				iTag = (CommonStructure.IntPair) bannerItem[i].getTag();
				iTag.second++;
				if(iTag.second >= ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).productList.size()){
					iTag.second = 0;
				}
				bannerItem[i].setTag(iTag);
				// Redraws the same views in place; mPause only decides whether a missing image is
				// requested.
				setBannerItem(bannerItem[i], productTitle[i], productSubTitle[i], image[i], (CommonStructure.ProductItem) ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).productList.get(iTag.second), mPause);
			}
		}
	};

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Group last passed to setData; mMedia is assigned its bannerList, so both refer to the same
	 * list.
	 */
	private CommonStructure.OptionGroup mmPromotionBanner;
	/**
	 * Raw list of CommonStructure.ViewFlipperHolder, one per category group; the view arrays below
	 * run parallel to it and are sized from it in setData.
	 */
	protected ArrayList mMedia;
	private ImageView[] image;
	private LinearLayout[] bannerItem;
	private TextView[] productTitle;
	private TextView[] productSubTitle;
	private TextView[] tvCategoryTitle;
	/**
	 * Sole direct child of this ScrollView; every row is added here.
	 */
	private LinearLayout mFrame;
	/**
	 * timer and task are created and cancelled together, and both are null while rotation is
	 * stopped.
	 */
	private Timer timer;
	/**
	 * Boxed, and unboxed wherever it is compared, so it must not be null.
	 */
	private Boolean mPause;
	
	private BannerScrollTask task;

	private OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

	public MHBannerScrollView(Context context) {
		super(context);
		initLayout(context);
	}

	public MHBannerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public MHBannerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context context) {
		mContext = context;
		mFrame = new LinearLayout(mContext);
		ScrollView.LayoutParams params = new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mFrame.setLayoutParams(params);
		mFrame.setOrientation(LinearLayout.VERTICAL);

		// A ScrollView hosts a single child, so rows go into mFrame rather than into this view.
		addView(mFrame);
	}

	/**
	 * Stops rotation and clears the drawables on the previous thumbnails. It reads the old mMedia
	 * and image array, so setData calls it before replacing them.
	 */
	private void release(){
		stopBannerTimer();
		if(mMedia != null){
			for(int i = 0; i < mMedia.size(); i++){
				if(image[i] != null)
					image[i].setImageDrawable(null);
			}
		}
	}

	private void removeOldView() {
		if(mFrame.getChildCount() > 0){
			mFrame.removeAllViews();
		}
	}

	/**
	 * Fills one card from a product. The title is hidden when null, the subtitle is hidden only
	 * when both parts are null, and the image is a cached drawable or a placeholder.
	 */
	private void setBannerItem(final View bannerItem, TextView itemTitle, TextView itemSubTitle, ImageView ivImage, CommonStructure.ProductItem product, Boolean aPause){
        if(product.productTitle == null) {
            itemTitle.setVisibility(View.GONE);
        } else {
            itemTitle.setVisibility(View.VISIBLE);
            itemTitle.setText(product.productTitle);
        }

        if(product.subTitleSuffix == null && product.subTitlePrefix == null) {
            itemSubTitle.setVisibility(View.GONE);
        } else {
            itemSubTitle.setVisibility(View.VISIBLE);
            itemSubTitle.setText(product.subTitlePrefix + ", " + product.subTitleSuffix);
        }
		// When ImageLoader has no drawable, the placeholder stays until the card is redrawn with
		// one available.
		android.graphics.drawable.Drawable image = ImageLoader.getInstance().getDrawable(product.imgUrl);
        if (image != null) {
        	ivImage.setImageDrawable(image);            
        } else {
        	ivImage.setImageResource(R.drawable.default_thumail_list);
        	// Request the missing image only while the banner is running
        	if(aPause == false){
            	ContentProviderHelper provider = ContentProviderHelper.getInstance();
            	ArrayList<CommonStructure.ProductItem> list = new ArrayList<CommonStructure.ProductItem>(); 
            	list.add(product);
				provider.submitList(list, 0);
        	}
        }
        
        // Runs on every redraw, so the hover detail follows the product currently shown.
        HoveringUtils.showDetailHovering(mContext, bannerItem, product);
    }

	private void setBannerPart(LinearLayout bannerItem, int iGroupPosition) {
		bannerItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is read at click time instead of capturing an index, so after rotation
				// the click reports the product on screen; mOnItemClickListener must be set first.
				CommonStructure.IntPair iTag = (CommonStructure.IntPair) v.getTag();				
				mOnItemClickListener.onItemDetailClick(iTag.first, iTag.second);
			}
		});
	}

	private void setCategoryPart(TextView categoryTitle, String title) {
		categoryTitle.setText(title);

		categoryTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callers set the tag to an Integer group position before attaching the card.
				int iGroupPosition = Integer.parseInt(v.getTag().toString());	
				mOnItemClickListener.onItemTitleClick(iGroupPosition);
			}
		});
	}

	/**
	 * Runs on the Timer's background thread, so it only posts a message and leaves view work to
	 * mBannerHandler.
	 */
	private class BannerScrollTask extends TimerTask {
		@Override
		public void run() {
			mBannerHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Does nothing before the first setData. A running timer is cancelled first so ticks never
	 * stack, and a new Timer is built because a cancelled one cannot be scheduled again. The first
	 * tick comes after 5000 ms, then every 5000 ms.
	 */
	private void startBannerTimer() {
		if(mMedia != null){
			if (timer != null) {
				task.cancel();
				timer.cancel();
				task = null;
				timer = null;
			}
			timer = new Timer();
			task = new BannerScrollTask();
			timer.schedule(task, 5000, 5000);
		}
	}

	/**
	 * A no-op when rotation is already stopped.
	 */
	private void stopBannerTimer() {
		if (timer != null) {
			task.cancel();
			timer.cancel();
			task = null;
			timer = null;
		}
	}

	/**
	 * Detail clicks give the group position and product index from the banner tag; title clicks
	 * give the group position only.
	 */
	public interface OnItemClickListener {
		abstract void onItemDetailClick(int iGroupPosition, int iChildPosition);
		abstract void onItemTitleClick(int iGroupPosition);
	}
	
	public interface OnItemLongClickListener {
		abstract boolean onItemLongClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener onItemLongClickListener) {
		mOnItemLongClickListener = onItemLongClickListener;
	}

	public CommonStructure.OptionGroup getItems() {
		return mmPromotionBanner;
	}

	/**
	 * Returns the last product in that group's list, not the one currently shown.
	 */
	public CommonStructure.ProductItem getmBannerProduct(int index) {
		return (CommonStructure.ProductItem) ((CommonStructure.ViewFlipperHolder)mMedia.get(index)).productList.get(((CommonStructure.ViewFlipperHolder)mMedia.get(index)).productList.size() - 1);
	}

	public CommonStructure.ProductItem getmBannerProduct(int index, int index2) {
		return (CommonStructure.ProductItem) ((CommonStructure.ViewFlipperHolder)mMedia.get(index)).productList.get(index2);
	}

	public CommonStructure.ViewFlipperHolder getmMedia(int index) {
		return ((CommonStructure.ViewFlipperHolder)mMedia.get(index));
	}

	/**
	 * Old rows are removed and release runs against the previous list before mMedia is replaced.
	 * An empty bannerList leaves the view empty and rotation stopped, since release already
	 * cancelled the timer. Every group needs at least one product, because each card is filled
	 * from productList.get(0).
	 */
	public void setData(CommonStructure.OptionGroup aContent, Boolean aPause) {
		removeOldView();
		release();
		mInflater = LayoutInflater.from(mContext);
		mmPromotionBanner = aContent;
		mMedia = mmPromotionBanner.bannerList;
		mPause = aPause;
		LinearLayout mParant;
		MHViewFlipper flipper;

		if(mMedia.size() >= 1){
			tvCategoryTitle = new TextView[mMedia.size()];
			bannerItem = new LinearLayout[mMedia.size()];
			image = new ImageView[mMedia.size()];
			productTitle = new TextView[mMedia.size()];
			productSubTitle = new TextView[mMedia.size()];
			// With an even group count the rows pair up: with 4 groups the rows are (0,1),(2,3).
			// With 5, group 0 sits alone and shows two products, then (1,2),(3,4).
			boolean isEven = (mMedia.size() % 2) == 0;

			for (int i = 0; i < mMedia.size(); i++) {

				// Inflated against mFrame only for layout parameters and attached at the end of
				// this pass; its flipper becomes group i's flipper.
				mParant = (LinearLayout) mInflater.inflate(R.layout.category_flipper_port, mFrame, false);					   		   
				((CommonStructure.ViewFlipperHolder)mMedia.get(i)).flipper = (MHViewFlipper) mParant.findViewById(R.id.filpper_one);

				// On tablets two categories share one row
				if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
					mParant.setLayoutParams(new ScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					mParant.setOrientation(LinearLayout.HORIZONTAL);
					if(isEven){
						if(i < mMedia.size()){
							setDataTabletOne(i, ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).productList, mPause, (MHViewFlipper) ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).flipper, false);
						}
						if ((i+1) < mMedia.size()) {
							// The paired group's flipper comes from a separate layout, is stored
							// in its holder and is added to the same row; the i++ skips that group
							// on the next pass.
							flipper = (MHViewFlipper) mInflater.inflate(R.layout.category_flipper_port_r, mFrame, false);
							((CommonStructure.ViewFlipperHolder)mMedia.get(i+1)).flipper = flipper;
							setDataTabletOne(i+1, ((CommonStructure.ViewFlipperHolder)mMedia.get(i+1)).productList, mPause, (MHViewFlipper) ((CommonStructure.ViewFlipperHolder)mMedia.get(i+1)).flipper, false);			   
							mParant.addView(flipper);
							i++;
						}
					}else{
						if(i == 0){
							// true lets this lone first card also show the group's second product.
							setDataTabletOne(i, ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).productList, mPause, (MHViewFlipper) ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).flipper, true);
						}else{
							if(i < mMedia.size()){
								setDataTabletOne(i, ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).productList, mPause, (MHViewFlipper) ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).flipper, false);										  
							}
							if ((i+1) < mMedia.size()) {
								flipper = (MHViewFlipper) mInflater.inflate(R.layout.category_flipper_port_r, mFrame, false);
								((CommonStructure.ViewFlipperHolder)mMedia.get(i+1)).flipper = flipper;
								setDataTabletOne(i+1, ((CommonStructure.ViewFlipperHolder)mMedia.get(i+1)).productList, mPause, (MHViewFlipper) ((CommonStructure.ViewFlipperHolder)mMedia.get(i+1)).flipper, false);			   
								mParant.addView(flipper);
								i++;
							}
						}
					}

				}  else {
					// One card per row, held by the row's own flipper.
					setDataPhone(i, ((CommonStructure.ViewFlipperHolder)mMedia.get(i)).productList, mPause);			   										
				}
				mFrame.addView(mParant);
			}
			// Rotation runs only when not paused and at least one group exists.
			if(mPause){
				stopBannerTimer();
			}else{
				startBannerTimer();
			}   					
		}
	}

	/**
	 * Builds one group's card, records the group position on its first product and stores its
	 * views in the per-group arrays so mBannerHandler can refill them. The banner tag starts at
	 * product 0. aItems must be that group's productList, since the first card and the rotation
	 * both index it. The card is inflated without a parent and attached to the group's flipper at
	 * the end.
	 */
	public void setDataPhone(final int iGroupPosition, ArrayList aItems, Boolean mPause) {
		View convertView = mInflater.inflate(R.layout.category_item, null, false);
		((CommonStructure.ProductItem)((CommonStructure.ViewFlipperHolder)mMedia.get(iGroupPosition)).productList.get(0)).groupPosition = iGroupPosition;

		tvCategoryTitle[iGroupPosition] = (TextView) convertView.findViewById(R.id.category_title);
		tvCategoryTitle[iGroupPosition].setTag(Integer.valueOf(iGroupPosition));
		setCategoryPart(tvCategoryTitle[iGroupPosition], ((CommonStructure.ViewFlipperHolder)mMedia.get(iGroupPosition)).bannerName);

		bannerItem[iGroupPosition] = (LinearLayout) convertView.findViewById(R.id.ll_banner_item);
		CommonStructure.IntPair iTag = new CommonStructure.IntPair(iGroupPosition, 0);
		bannerItem[iGroupPosition].setTag(iTag);
		setBannerPart(bannerItem[iGroupPosition], iGroupPosition);

		image[iGroupPosition] = (ImageView) convertView.findViewById(R.id.item_thumbnail);
		productTitle[iGroupPosition] = (TextView) convertView.findViewById(R.id.item_title);
		productSubTitle[iGroupPosition] = (TextView) convertView.findViewById(R.id.item_sub_title);

		setBannerItem(bannerItem[iGroupPosition], productTitle[iGroupPosition], productSubTitle[iGroupPosition], image[iGroupPosition], (CommonStructure.ProductItem) aItems.get(0), mPause);

		((CommonStructure.ViewFlipperHolder)mMedia.get(iGroupPosition)).flipper.addView(convertView);
	}

	/**
	 * Works like setDataPhone with the port layout, a given target flipper and an optional second
	 * product card.
	 */
	public void setDataTabletOne(final int iGroupPosition, ArrayList aItems, Boolean mPause, MHViewFlipper aFlipper, boolean sep) {
		View convertView = mInflater.inflate(R.layout.category_item_port, null, false);
		((CommonStructure.ProductItem)((CommonStructure.ViewFlipperHolder)mMedia.get(iGroupPosition)).productList.get(0)).groupPosition = iGroupPosition;

		tvCategoryTitle[iGroupPosition] = (TextView) convertView.findViewById(R.id.category_title);
		tvCategoryTitle[iGroupPosition].setTag(Integer.valueOf(iGroupPosition));
		setCategoryPart(tvCategoryTitle[iGroupPosition], ((CommonStructure.ViewFlipperHolder)mMedia.get(iGroupPosition)).bannerName);

		bannerItem[iGroupPosition] = (LinearLayout) convertView.findViewById(R.id.ll_banner_item);
		CommonStructure.IntPair iTag = new CommonStructure.IntPair(iGroupPosition, 0);
		bannerItem[iGroupPosition].setTag(iTag);
		setBannerPart(bannerItem[iGroupPosition], iGroupPosition);
		image[iGroupPosition] = (ImageView) convertView.findViewById(R.id.item_thumbnail);
		productTitle[iGroupPosition] = (TextView) convertView.findViewById(R.id.item_title);
		productSubTitle[iGroupPosition] = (TextView) convertView.findViewById(R.id.item_sub_title);
		setBannerItem(bannerItem[iGroupPosition], productTitle[iGroupPosition], productSubTitle[iGroupPosition], image[iGroupPosition], (CommonStructure.ProductItem) aItems.get(0), mPause);
	   
		// A separate first row also shows the group's second product
		if (sep) {
			// The second card's tag fixes product index 1, so it keeps showing product 1 while the
			// first card rotates. With a single product the second slot is left as the layout
			// defines it.
			if(aItems.size() >= 2){
				int i = 1;
				if(i >= aItems.size()){
					i = 0;
				}
				LinearLayout secondItem = (LinearLayout) convertView.findViewById(R.id.ll_banner_item_two);
				secondItem.setVisibility(View.VISIBLE);
				iTag = new CommonStructure.IntPair(iGroupPosition, 1);
				secondItem.setTag(iTag);
				setBannerPart(secondItem, iGroupPosition);
				ImageView secondImage = (ImageView) convertView.findViewById(R.id.item_thumbnail_two);
				TextView secondTitle = (TextView) convertView.findViewById(R.id.item_title_two);
				TextView secondSubTitle = (TextView) convertView.findViewById(R.id.item_sub_title_two);
				setBannerItem(secondItem, secondTitle, secondSubTitle, secondImage, (CommonStructure.ProductItem) aItems.get(i), mPause);
			}
			   
		}
		aFlipper.addView(convertView);	   
	}


	/**
	 * Resuming builds a new timer, so the next tick comes a full 5000 ms later; cards are not
	 * redrawn here.
	 */
	public void setPause(boolean pause) {
		mPause = pause;
		if(mPause){
			stopBannerTimer();
		}else{
			startBannerTimer();
		}		
	}

}
