/*
 * Renders either a list of payment methods or a read-only purchase receipt by inflating row
 * layouts into one vertical LinearLayout that fills the scroll view. setPaymentMethodListData
 * splits the given items into credit cards (type 1) and all other types, builds one row per item
 * and caches each row's views in holders, keyed by the item's index in the given list.
 * refreshData, setItemBillingPrice and update find rows through that key, so they must run only
 * after setPaymentMethodListData has built rows for the same list. Row taps go to an
 * OnItemClickListener with the list index read back from view tags. mIsPurchaseView switches rows
 * between selectable purchase rows and management rows with change and remove buttons.
 * setProdutPurChaseList clears the same container and fills it with a header, one row per price
 * entry and a footer of totals.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.mediahub.R;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MHPaymentMethodScrollView extends ScrollView {
    /**
     * Maps a list index (autoboxed Integer) to the RowHolder of that row. update() reads it back
     * with the same int index, so every key is an index into mPaymentMethodsList, not a position
     * among the on-screen children.
     */
    HashMap holders = new HashMap();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The only direct child of the scroll view. Every header, button and row is added here, and
     * removeOldView empties it.
     */
    private LinearLayout mFrame;
    /**
     * Set to the add-voucher button each time getCreateBtnView builds a non-credit-card button.
     * The add-credit-card button never replaces it.
     */
    private LinearLayout mLlAddVoucher;
    /**
     * List index of the last type-2 row built, or -1 if no such row has been built since
     * construction.
     */
    private int mDirectBillingItemPosition = -1;
    private boolean mIsPurchaseView;
    /**
     * List index of the last credit-card row built, or -1 if no credit card has been built since
     * construction.
     */
    private int mCardPosition = -1;
    /**
     * List index whose row shows the new-item badge. It is compared against each row's index while
     * rows are built.
     */
    private int mNewPaymentMethodIndex;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Only stored by setSelection and returned by getSelection; nothing in rendering reads it.
     */
    private int mSelectionId = -1;
    private TextView mTvCreate;
    private ArrayList mPaymentMethodsList;
    /**
     * List index of the management row whose name is scrolling as a marquee, or -1. removeOldView
     * resets it because the old holders are dropped.
     */
    private int preSelectedItem = -1;

    public MHPaymentMethodScrollView(Context context) {
        super(context);
        initLayout(context);
    }

    public MHPaymentMethodScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MHPaymentMethodScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Builds an add-new button from the shared layout. The click reports isCreditCard to the
     * listener, so the listener must be set before the user can tap. mTvCreate ends up pointing at
     * the label of whichever button was built last.
     */
    private LinearLayout getCreateBtnView(CharSequence title, final Boolean isCreditCard) {
        LinearLayout ll = (LinearLayout) mInflater.inflate(
                R.layout.common_create_btn, mFrame, false);
        if (!isCreditCard.booleanValue()) {
            mLlAddVoucher = ll;
        }
        this.mTvCreate = ((TextView) ll.findViewById(R.id.add_new_payment));
        this.mTvCreate.setText(title);
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mOnItemClickListener.onCreateCardBtnClick(isCreditCard);
            }
        });
        return ll;
    }

    /**
     * Inflates a section header. Passing mFrame as parent with attach false lets the layout params
     * resolve for a LinearLayout without adding the view yet; the caller adds it.
     */
    private LinearLayout getHeaderView(int title) {
        LinearLayout ll = (LinearLayout) mInflater.inflate(
                R.layout.common_sub_header, mFrame, false);
        TextView tv = (TextView) ll.findViewById(R.id.sub_header_title);
        tv.setText(title);
        return ll;
    }

    /**
     * Runs from every constructor. The container is sized to match the parent in both directions
     * (-1 is MATCH_PARENT) and is the scroll view's single child, which ScrollView requires.
     */
    private void initLayout(Context context) {
        this.mContext = context;
        this.mFrame = new LinearLayout(this.mContext);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(-1, -1);
        this.mFrame.setLayoutParams(layout);
        this.mFrame.setOrientation(LinearLayout.VERTICAL);
        addView(this.mFrame);
    }

    /**
     * Subtracts and rounds to two decimals by formatting and re-parsing, so a raw difference such
     * as 17.009999999999998 becomes 17.01. Locale.ENGLISH keeps the decimal separator a dot so
     * that Double.parseDouble can read the string back.
     */
    private double minusDecimal(double value, double amount) {
        String str = String.format(Locale.ENGLISH, "%.2f", new Object[]{Double.valueOf(value - amount)});
        return Double.parseDouble(str);
    }

    /**
     * Drops every row and header and forgets the cached holders and the marquee row. Both list
     * builders call it first, so a rebuild never shows stale rows.
     */
    private void removeOldView() {
        if (this.mFrame.getChildCount() > 0) {
            this.mFrame.removeAllViews();
        }
        if (this.holders != null) {
            this.holders.clear();
        }
        this.preSelectedItem = -1;
    }

    /**
     * Fills a credit-card row. The number is masked with a fixed prefix, so a cardNumber of 1234
     * shows as ****_****_****_1234. The change button is always shown, while the checkbox and
     * radio button stay hidden in both modes.
     */
    private void setCreditCardInfo(RowHolder holder, CommonStructure.SortableItem item) {
        holder.cardInfoLayout.setVisibility(View.VISIBLE);
        MediaHubUtils
                .loadImageOrDefault(holder.cardImage, item.imageUrl,
                        5);
        holder.cardNameText.setVisibility(View.VISIBLE);
        holder.cardDetailText.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.changeButton.setVisibility(View.VISIBLE);
        holder.radioButton.setVisibility(View.GONE);
        String cardNumber = "****_****_****_" + item.cardNumber;
        holder.cardNameText.setText(cardNumber);
        holder.priceText.setVisibility(View.GONE);
        // In purchase mode the checked state comes from item.isSelected(). Availability is a
        // separate flag: 0 disables the row and shows the unavailable label, and any other value
        // enables it. Each case also writes item.setChecked so the item reflects what the row
        // allows.
        if (mIsPurchaseView) {
            holder.removeButton.setVisibility(View.GONE);
            if (item.isSelected()) {
                holder.checkBox.setChecked(true);
                holder.radioButton.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
                holder.radioButton.setChecked(false);
            }
            if (item.availableMethodYn == 0) {
                item.setChecked(false);
                holder.checkBox.setEnabled(false);
                holder.radioButton.setEnabled(false);
                holder.cardNameText.setEnabled(false);
                holder.unavailableText.setVisibility(View.VISIBLE);
            } else {
                item.setChecked(true);
                holder.checkBox.setEnabled(true);
                holder.radioButton.setEnabled(true);
                holder.cardNameText.setEnabled(true);
                holder.unavailableText.setVisibility(View.GONE);
            }
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills a type-2 row. Everything but the name starts hidden, and the remove button is
     * INVISIBLE rather than GONE so the row keeps its width. In management mode no name text is
     * set here.
     */
    private void setDirectBillingInfo(RowHolder holder, CommonStructure.SortableItem item) {
        holder.cardDetailText.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.INVISIBLE);
        holder.priceText.setVisibility(View.GONE);
        holder.radioButton.setVisibility(View.GONE);
        holder.unavailableText.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.cardDetailText.setVisibility(View.GONE);
        if (mIsPurchaseView) {
            holder.cardNameText.setText(item.nickname);
            // The row is selectable only when the method is available and NetworkHelper reports
            // the SIM ready. Otherwise the checkbox is unchecked and disabled and the item is
            // marked unchecked, so a row that cannot be used never stays ticked.
            if (item.availableMethodYn == 1) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (!NetworkHelper.isSimReady(this.mContext)) {
                    holder.cardNameText.setEnabled(false);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(false);
                    item.setChecked(false);
                } else {
                    holder.cardNameText.setEnabled(true);
                    holder.checkBox.setEnabled(true);
                    item.setChecked(true);
                }
            } else {
                holder.cardNameText.setEnabled(false);
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(false);
                item.setChecked(false);
            }
        }
    }

    /**
     * Fills a type-3 row: the number is shown as a decimal integer and the detail line shows
     * balance plus the first ten characters of expirationDate. expirationDate must therefore be at
     * least ten characters long or substring throws.
     */
    private void setGiftCardInfo(RowHolder holder, CommonStructure.SortableItem item) {
        MediaHubUtils
                .loadImageOrDefault(holder.cardImage, item.imageUrl,
                        6);
        holder.cardNameText.setVisibility(View.VISIBLE);
        holder.cardDetailText.setVisibility(View.VISIBLE);
        holder.cardNameText.setText(String.format("%d", new Object[]{Integer.valueOf(item.cardNumber)}));
        holder.radioButton.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        if (mIsPurchaseView) {
            holder.removeButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // A selected card shows the amount it pays as a negative price and the balance left
            // after it. For example, balance 25.00 and billingPrice 7.99 show "- 7.99" and a
            // detail of 17.01, both formatted by formatPrice.
            if (item.isSelected()) {
                holder.checkBox.setChecked(true);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText("- " + MediaHubUtils.formatPrice(this.mContext, item.billingPrice));
                holder.cardDetailText.setText(MediaHubUtils.formatPrice(this.mContext,
                        minusDecimal(item.balance, item.billingPrice)) + ", " + "EXP "
                        + item.expirationDate.substring(0, 10));
            } else {
                holder.checkBox.setChecked(false);
                holder.priceText.setText("");
                holder.priceText.setVisibility(View.GONE);
                holder.cardDetailText.setText(MediaHubUtils.formatPrice(this.mContext, item.balance) + ", "
                        + "EXP " + item.expirationDate.substring(0, 10));
            }
            // An unavailable card is disabled and its image is reloaded with a null URL, so
            // loadImageOrDefault draws its fallback for code 7. Both the price and the unavailable
            // label are hidden in this case.
            if (item.availableMethodYn == 0) {
                item.setChecked(false);
                holder.checkBox.setEnabled(false);
                MediaHubUtils
                        .loadImageOrDefault(holder.cardImage, null,
                                7);
                holder.cardNameText.setEnabled(false);
                holder.cardDetailText.setEnabled(false);
                holder.unavailableText.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
            } else {
                item.setChecked(true);
                holder.checkBox.setEnabled(true);
                holder.cardNameText.setEnabled(true);
                holder.cardDetailText.setEnabled(true);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.unavailableText.setVisibility(View.GONE);
            }
        } else {
            holder.cardDetailText.setText(MediaHubUtils.formatPrice(this.mContext, item.balance) + ", "
                    + "EXP " + item.expirationDate.substring(0, 10));
            // an empty gift card can be removed
            if (item.balance <= 0.0D) {
                holder.removeButton.setVisibility(View.VISIBLE);
            } else {
                holder.removeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one inflated row: it looks up every child view into the holder, hides the optional
     * buttons and price, fills the row by payment type, tags each clickable view with
     * currentPosition and records the holder under that index. Handlers later read the index back
     * from the tags with toString and parseInt, so each tag must stay the Integer index.
     */
    private void setPaymentMethodListView(int currentPosition, CommonStructure.SortableItem item, RowHolder holder,
            LinearLayout convertView, boolean isCreditCard) {
        holder.checkBox = ((CheckBox) convertView.findViewById(R.id.cb_check));
        holder.radioButton = ((RadioButton) convertView.findViewById(R.id.rb_radio));
        holder.cardInfoLayout = ((LinearLayout) convertView.findViewById(R.id.ll_card_info));
        holder.cardImage = ((ImageView) convertView.findViewById(R.id.iv_card));
        holder.newCardImage = ((ImageView) convertView.findViewById(R.id.iv_card_new));
        holder.cardNameText = ((TextView) convertView.findViewById(R.id.tv_card_name));
        // The marquee handler reads this tag to learn which row it belongs to.
        holder.cardNameText.setTag(currentPosition);
        holder.cardDetailText = ((TextView) convertView.findViewById(R.id.tv_card_detail));
        holder.unavailableText = ((TextView) convertView
                .findViewById(R.id.tv_unavailable_payment_method));
        holder.removeButton = ((Button) convertView.findViewById(R.id.btn_remove));
        holder.removeButton.setVisibility(View.GONE);
        holder.changeButton = ((Button) convertView.findViewById(R.id.btn_change));
        holder.changeButton.setVisibility(View.GONE);
        holder.couponButton = ((ImageButton) convertView
                .findViewById(R.id.btn_coupon_popup));
        holder.couponButton.setVisibility(View.GONE);
        holder.priceText = ((TextView) convertView.findViewById(R.id.tv_price));
        holder.priceText.setVisibility(View.GONE);
        // Credit cards set the tag on changeButton as well; the other types never show that
        // button.
        if (isCreditCard) {
            mCardPosition = currentPosition;
            setCreditCardInfo(holder, item);
            convertView.setTag(currentPosition);
            holder.changeButton.setTag(currentPosition);
            holder.removeButton.setTag(currentPosition);
            holder.checkBox.setTag(currentPosition);
            holder.radioButton.setTag(currentPosition);
            // The badge is only ever made visible here and never hidden, so it relies on the
            // freshly inflated layout's default state.
            if (mNewPaymentMethodIndex == currentPosition) {
                holder.newCardImage.setVisibility(View.VISIBLE);
            }
            this.holders.put(currentPosition, holder);
        } else {
            holder.cardInfoLayout.setVisibility(View.VISIBLE);
            holder.changeButton.setVisibility(View.GONE);
            // type 2 is direct billing, type 3 a gift card, anything else a voucher
            switch (Integer.parseInt(item.paymentMethod)) {
                case 2:
                    holder.cardDetailText.setVisibility(View.GONE);
                    mDirectBillingItemPosition = currentPosition;
                    setDirectBillingInfo(holder, item);
                    break;
                case 3:
                    setGiftCardInfo(holder, item);
                    break;
                default:
                    setVoucherInfo(holder, item);
            }
            holder.removeButton.setTag(currentPosition);
            holder.checkBox.setTag(currentPosition);
            holder.radioButton.setTag(currentPosition);
            convertView.setTag(currentPosition);
            if (mNewPaymentMethodIndex == currentPosition) {
                holder.newCardImage.setVisibility(View.VISIBLE);
            }
            this.holders.put(currentPosition, holder);
        }
        // Purchase rows forward checkbox, radio and change taps with the row's list index. The
        // listener decides what the tap means; the row changes only when refreshData or
        // setItemBillingPrice is called.
        if (mIsPurchaseView) {
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    mOnItemClickListener.onCBoxClick(pos);
                }
            });
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    mOnItemClickListener.onRadioClick(pos);
                }
            });
            holder.changeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    mOnItemClickListener.onChangeBtnClick(pos);
                }
            });
        } else {
            // Management rows scroll a long name as a marquee when the card area is tapped. The
            // marquee needs the TextView selected, and the row tapped before has its marquee
            // stopped by deselecting it.
            holder.cardInfoLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    holder.cardNameText.setMarqueeRepeatLimit(2);
                    holder.cardNameText.setSelected(true);
                    // stop the marquee of the previously selected row
                    if (MHPaymentMethodScrollView.this.preSelectedItem != -1) {
                        // preSelectedItem is always a key put into holders by this build, because
                        // removeOldView resets it to -1 whenever holders is cleared.
                        RowHolder previousHolder = (RowHolder) holders
                                .get(preSelectedItem);
                        previousHolder.cardNameText
                                .setMarqueeRepeatLimit(-1);
                        previousHolder.cardNameText.setSelected(false);
                    }
                    preSelectedItem = ((Integer) holder.cardNameText
                            .getTag()).intValue();
                }
            });
            // The change and remove listeners report the list index from the button tag, not the
            // index among on-screen children, which are offset by headers and buttons.
            holder.changeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    mOnItemClickListener.onChangeBtnClick(pos);
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    mOnItemClickListener.onRemoveBtnClick(pos);
                }
            });
        }
    }

    /**
     * Fills a row for any type other than 1, 2 or 3. The detail line is always hidden, and in
     * purchase mode a selected voucher shows its billing price as a negative amount. No name text
     * is set here, so the row keeps whatever text its layout defines.
     */
    private void setVoucherInfo(RowHolder holder, CommonStructure.SortableItem item) {
        MediaHubUtils
                .loadImageOrDefault(holder.cardImage, item.imageUrl,
                        6);
        holder.cardDetailText.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.INVISIBLE);
        holder.radioButton.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        if (mIsPurchaseView) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                holder.checkBox.setChecked(true);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText("- " + MediaHubUtils.formatPrice(this.mContext, item.billingPrice));
            } else {
                holder.checkBox.setChecked(false);
                holder.priceText.setText("");
                holder.priceText.setVisibility(View.GONE);
            }
            // Availability 0 disables the checkbox and name, marks the item unchecked and shows
            // the unavailable label. Any other value enables them and shows the price line, which
            // is empty while the item is unselected.
            if (item.availableMethodYn == 0) {
                item.setChecked(false);
                holder.checkBox.setEnabled(false);
                holder.cardNameText.setEnabled(false);
                holder.cardDetailText.setVisibility(View.GONE);
                holder.unavailableText.setVisibility(View.VISIBLE);
                holder.priceText.setVisibility(View.GONE);
            } else {
                item.setChecked(true);
                holder.checkBox.setEnabled(true);
                holder.cardNameText.setEnabled(true);
                holder.cardDetailText.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.unavailableText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws one existing row from its item after a selection or price change, without inflating
     * anything. Every type gets its checkbox and radio set from isSelected. Only type 3 also
     * recomputes the price and the remaining-balance detail, as in setGiftCardInfo. A selected
     * type 2 row stops after the checkbox and radio step. Any other type returns early, so a
     * voucher's price line is not redrawn here.
     */
    private void update(int pos) {
        RowHolder holder = (RowHolder) this.holders.get(pos);
        if (((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).isSelected()) {
            holder.checkBox.setChecked(true);
            holder.radioButton.setChecked(true);
            if (Integer.parseInt(((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).paymentMethod) != 2) {
                if (Integer.parseInt(((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).paymentMethod) != 3) {
                    return;
                }
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText("- "
                        + MediaHubUtils.formatPrice(this.mContext,
                        ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).billingPrice));
                holder.cardDetailText.setText(MediaHubUtils.formatPrice(this.mContext, minusDecimal
                        (((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).balance,
                                ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).billingPrice))
                        + ", "
                        + "EXP "
                        + ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).expirationDate.substring(0, 10));
            }
        } else {
            holder.checkBox.setChecked(false);
            holder.radioButton.setChecked(false);
            holder.priceText.setText("");
            holder.priceText.setVisibility(View.GONE);
            if (Integer.parseInt(((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).paymentMethod) != 2) {
                if (Integer.parseInt(((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).paymentMethod) != 3) {
                    return;
                }
                holder.cardDetailText.setText(MediaHubUtils
                        .formatPrice(this.mContext, ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).balance)
                        + ", "
                        + "EXP "
                        + ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(pos)).expirationDate.substring(0, 10));
            }
        }
    }

    /**
     * Reads the selection flag that setChecked writes. Like the other index accessors, it throws
     * if no list has been set or the index is out of range.
     */
    public boolean getChecked(int position) {
        return ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(position)).isSelected();
    }

    /**
     * Returns 0 before any list is set; the other accessors have no such null check.
     */
    public int getCount() {
        if (this.mPaymentMethodsList == null) {
            return 0;
        }
        return this.mPaymentMethodsList.size();
    }

    public int getCreditCardItemPosition() {
        return this.mCardPosition;
    }

    public int getDirectBillingItemPosition() {
        return this.mDirectBillingItemPosition;
    }

    public CommonStructure.SortableItem getItem(int position) {
        return (CommonStructure.SortableItem) this.mPaymentMethodsList.get(position);
    }

    public double getItemBalance(int position) {
        return ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(position)).balance;
    }

    public double getItemBillingPrice(int position) {
        return ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(position)).billingPrice;
    }

    /**
     * Returns the list that was passed in, not a copy, so changes through it are seen by update
     * and refreshData.
     */
    public ArrayList getItems() {
        return this.mPaymentMethodsList;
    }

    public int getSelection() {
        return this.mSelectionId;
    }

    /**
     * Redraws every row. This relies on setPaymentMethodListData having put a holder in for every
     * index of the current list.
     */
    public void refreshData() {
        for (int i = 0; i < this.mPaymentMethodsList.size(); i++) {
            update(i);
        }
    }

    /**
     * Stores the new selection first, so that update reads the new state when it redraws the row.
     */
    public void refreshData(boolean checked, int pos) {
        setChecked(pos, checked);
        update(pos);
    }

    public void setChecked(int position, boolean state) {
        ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(position)).setSelected(state);
    }

    /**
     * Changing the price changes the shown price and, for type 3, the remaining balance, so the
     * row is redrawn right away.
     */
    public void setItemBillingPrice(int position, double price) {
        ((CommonStructure.SortableItem) this.mPaymentMethodsList.get(position)).billingPrice = price;
        update(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Rebuilds the whole view. The items are partitioned while keeping their original indices in
     * IndexedItem, so rows are grouped on screen but tags and holders still refer to positions in
     * listData. The order is: voucher header, add-voucher button, the other rows, credit-card
     * header, then credit-card rows. The add-credit-card button appears only when there are no
     * credit cards.
     */
    public void setPaymentMethodListData(ArrayList listData, int gotoIndex, boolean purchasePage) {
        removeOldView();
        mNewPaymentMethodIndex = gotoIndex;
        mIsPurchaseView = purchasePage;
        mPaymentMethodsList = listData;
        ArrayList<IndexedItem> voucherList = new ArrayList<IndexedItem>();
        ArrayList<IndexedItem> creditCardList = new ArrayList<IndexedItem>();
        // The inflater is created here rather than in initLayout, so row building works only after
        // this method or setProdutPurChaseList has run.
        this.mInflater = LayoutInflater.from(mContext);
        // type 1 is a credit card; every other type is listed in the voucher section
        for (int i = 0; i < this.mPaymentMethodsList.size(); i++) {
            if (Integer.parseInt(((CommonStructure.SortableItem) this.mPaymentMethodsList.get(i)).paymentMethod) == 1) {
                creditCardList
                        .add(new IndexedItem((CommonStructure.SortableItem) mPaymentMethodsList.get(i),
                                i));
            } else {
                voucherList
                        .add(new IndexedItem((CommonStructure.SortableItem) mPaymentMethodsList.get(i),
                                i));
            }
        }
        mFrame.addView(getHeaderView(R.string.voucher));
        mFrame.addView(getCreateBtnView(mContext.getText(R.string.add_new_voucher),
                Boolean.valueOf(false)));
        LinearLayout convertView;
        RowHolder paymentMethodRowHolder;
        for (int j = 0; j < voucherList.size(); j++) {
            convertView = (LinearLayout) mInflater
                    .inflate(R.layout.my_payment_method_row, mFrame, false);
            paymentMethodRowHolder = new RowHolder();
            setPaymentMethodListView(voucherList.get(j).position,
                    (CommonStructure.SortableItem) ((IndexedItem) voucherList.get(j)).item,
                    paymentMethodRowHolder, convertView, false);
            mFrame.addView(convertView);
        }
        mFrame.addView(getHeaderView(R.string.credit_card));
        if (creditCardList.size() > 0) {
            for (int j = 0; j < creditCardList.size(); j++) {
                convertView = (LinearLayout) mInflater
                        .inflate(R.layout.my_payment_method_row, mFrame, false);
                paymentMethodRowHolder = new RowHolder();
                setPaymentMethodListView(creditCardList.get(j).position,
                        creditCardList.get(j).item, paymentMethodRowHolder,
                        convertView, true);
                mFrame.addView(convertView);
            }
        } else {
            mFrame.addView(getCreateBtnView(mContext.getText(R.string.add_new_credit_card),
                    true));
        }
    }

    /**
     * Replaces the list with a receipt: a header with purchase date, order id and status, one row
     * per PriceInfo, then a footer. The loop adds the footer and returns once i reaches the list
     * size, so an empty list gives just the header and the footer.
     */
    public void setProdutPurChaseList(ArrayList priceInfoList,
                                      CommonStructure.ProductPurchaseRequest requestInfo) {
        removeOldView();
        this.mInflater = LayoutInflater.from(this.mContext);
        LinearLayout headerLayout = (LinearLayout) this.mInflater.inflate(R.layout.product_purchase_header, this.mFrame, false);
        TextView purchaseDateText = (TextView) headerLayout.findViewById(R.id.tv_purchase_date);
        TextView orderNumText = (TextView) headerLayout.findViewById(R.id.tv_ordernum);
        TextView statusText = (TextView) headerLayout.findViewById(R.id.tv_transcaction_stat);
        purchaseDateText.setText(this.mContext.getText(R.string.my_media_list_purchase_date) + MediaHubUtils.formatServerDate(this.mContext, requestInfo.purchaseDate, true));
        orderNumText.setText(this.mContext.getText(R.string.transaction_id).toString() + requestInfo.orderId);
        statusText.setText(this.mContext.getText(R.string.orderStatus) + requestInfo.orderStatus);
        this.mFrame.addView(headerLayout);
        for (int i = 0; ; i++) {
            if (i >= priceInfoList.size()) {
                LinearLayout footerLayout = (LinearLayout) this.mInflater.inflate(R.layout.product_purchase_footer, this.mFrame, false);
                TextView subTotalText = (TextView) footerLayout.findViewById(R.id.tv_sub_total);
                TextView taxText = (TextView) footerLayout.findViewById(R.id.tv_tax_num);
                TextView totalText = (TextView) footerLayout.findViewById(R.id.tv_total_num);
                TextView conditionText = (TextView) footerLayout.findViewById(R.id.tv_condition);
                subTotalText.setText(this.mContext.getText(R.string.purchase_owner_sub_total) + MediaHubUtils.formatPrice(this.mContext, requestInfo.netPrice));
                taxText.setText("** " + this.mContext.getText(R.string.purchase_owner_tax) + MediaHubUtils.formatPrice(this.mContext, requestInfo.taxPrice));
                totalText.setText(this.mContext.getText(R.string.purchase_owner_total) + MediaHubUtils.formatPrice(this.mContext, requestInfo.grossPrice));
                // Collapses each pair of line breaks into one, so "Terms\n\nRefunds" becomes
                // "Terms\nRefunds". Three breaks in a row become two.
                conditionText.setText(requestInfo.message.replaceAll("\n\n", "\n"));
                this.mFrame.addView(footerLayout);
                return;
            }
            LinearLayout rowLayout = (LinearLayout) this.mInflater.inflate(R.layout.product_purchase_row, this.mFrame, false);
            TextView amountText = (TextView) rowLayout.findViewById(R.id.tv_payment_amount);
            TextView methodText = (TextView) rowLayout.findViewById(R.id.tv_payment_method);
            TextView cardNumText = (TextView) rowLayout.findViewById(R.id.tv_card_num);
            // Type 0 is labelled as a promotion, type 1 as a credit card and type 3 as a voucher.
            // Any other type leaves the method and amount text as the inflated layout defines
            // them.
            int paymentType = Integer.parseInt(((CommonStructure.PriceInfo) priceInfoList.get(i)).paymentMethod);
            cardNumText.setVisibility(View.GONE);
            switch (paymentType) {
                default:
                    break;
                case 0:
                    methodText.setText(this.mContext.getText(R.string.payment_method).toString() + this.mContext.getText(R.string.promotion).toString());
                    amountText.setText(this.mContext.getText(R.string.payment_amount).toString() + MediaHubUtils.formatPrice(this.mContext, ((CommonStructure.PriceInfo) priceInfoList.get(i)).paymentAmount));
                    break;
                case 1:
                    cardNumText.setVisibility(View.VISIBLE);
                    methodText.setText(this.mContext.getText(R.string.payment_method).toString() + this.mContext.getText(R.string.credit_card).toString());
                    // the credit card amount includes the tax
                    double amount = requestInfo.taxPrice + ((CommonStructure.PriceInfo) priceInfoList.get(i)).paymentAmount;
                    amountText.setText(this.mContext.getText(R.string.payment_amount).toString() + MediaHubUtils.formatPrice(this.mContext, amount).toLowerCase());
                    break;
                case 3:
                    methodText.setText(this.mContext.getText(R.string.payment_method).toString() + this.mContext.getText(R.string.voucher).toString());
                    amountText.setText(this.mContext.getText(R.string.payment_amount).toString() + MediaHubUtils.formatPrice(this.mContext, ((CommonStructure.PriceInfo) priceInfoList.get(i)).paymentAmount).toLowerCase());
            }
            // The masked number is set whenever one is present, but the line is made visible only
            // for type 1 rows, so other types keep it hidden.
            if ((((CommonStructure.PriceInfo) priceInfoList.get(i)).cardNumber != null) && (!((CommonStructure.PriceInfo) priceInfoList.get(i)).cardNumber.equals("")))
                cardNumText.setText(this.mContext.getText(R.string.purchase_card_number) + " ****_****_****_" + ((CommonStructure.PriceInfo) priceInfoList.get(i)).cardNumber);
            this.mFrame.addView(rowLayout);
        }
    }

    /**
     * Only stores the value; the row highlight and checked states are not changed by it.
     */
    public void setSelection(int position) {
        this.mSelectionId = position;
    }

    /**
     * Receives row taps from both modes, always as indices into the list given to
     * setPaymentMethodListData. onCreateCardBtnClick instead gets whether the add button was the
     * credit-card one.
     */
    public interface OnItemClickListener {
        void onCBoxClick(int position);

        void onChangeBtnClick(int position);

        void onCreateCardBtnClick(Boolean isCreditCard);

        void onRadioClick(int position);

        void onRemoveBtnClick(int position);
    }

    /**
     * Pairs an item with its index in the original list. This lets rows be built in grouped order
     * while tags and holders keep that index.
     */
    class IndexedItem {
        public CommonStructure.SortableItem item;
        public int position;

        public IndexedItem(CommonStructure.SortableItem newItem, int number) {
            this.item = newItem;
            this.position = number;
        }
    }

    /**
     * Caches the child views of one inflated row, so update can redraw a row without looking views
     * up again. It is filled in setPaymentMethodListView and stored in holders.
     */
    class RowHolder {
        CheckBox checkBox;
        RadioButton radioButton;
        LinearLayout cardInfoLayout;
        ImageView cardImage;
        ImageView newCardImage;
        TextView cardNameText;
        TextView cardDetailText;
        TextView unavailableText;
        TextView priceText;
        Button changeButton;
        Button removeButton;
        ImageButton couponButton;
    }
}
