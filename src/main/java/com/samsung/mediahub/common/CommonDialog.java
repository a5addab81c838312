/*
 * Builds and shows the app's alert dialogs through one pattern: each static show method fills an
 * AlertDialog.Builder, wraps it with newPopup, sets title, icon and key handling on the wrapper,
 * then shows it. Answers go back to the caller as Handler messages, sent delayMillis later:
 * usually what 1 for the confirming button and what 0 for cancel or BACK, sometimes with a
 * checkbox state or chosen code as obj. Dialogs share static state. newPopup and most show methods
 * overwrite appContext, and priceAdapter and priceAdapter2 hold the latest picker adapters, which
 * click listeners and showHdSupport read later. The playback-support dialogs reopen the picker
 * they came from, and showToast reuses one shared Toast.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.helper.NetworkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps one AlertDialog per instance. The constructor is private, so instances come only from
 * newPopup, and the instance setters below return this so each show method can chain title, icon
 * and key listener before calling show.
 */
public class CommonDialog {

	/**
	 * Created in buildDialog. Every instance setter dereferences it without a check, so they work
	 * only on wrappers that newPopup has already built.
	 */
	private AlertDialog dialog;

	/**
	 * Adapter of the latest showPriceSelect list. The row, OK and radio listeners of that dialog
	 * read this static field when clicked, not a captured local, so they act on whichever adapter
	 * was assigned last.
	 */
	public static PricingAdapter priceAdapter;
	/**
	 * Adapter of the latest showFormatSelect list. showHdSupport also reads it when OK is pressed
	 * and sends code 02 when it is null, for example after clearState or when no quality picker
	 * has been built yet.
	 */
	public static QualityAdapter priceAdapter2;

	// Delay before a handler message is delivered.
	public static long delayMillis = 20L;

	/**
	 * Context last handed to newPopup or to a show method. The default key listener from
	 * buildDialog casts it to Activity when BACK is released, so at that moment it must hold an
	 * Activity, and it is whichever context was passed most recently, not necessarily the one that
	 * built that dialog.
	 */
	private static Context appContext = null;

	/**
	 * One Toast shared by every showToast call, so a new message replaces the text of the current
	 * toast instead of queueing another one. It is set to null after a failed show so the next
	 * attempt builds a fresh one.
	 */
	private static Toast toast;
	/**
	 * Serves two purposes in showToast: it is the monitor of the synchronized block, and its value
	 * marks that a retry is already in progress, which limits a failing show to a single retry.
	 * clearState sets it to null and showToast recreates it on demand.
	 */
	private static AtomicBoolean toastBusy = new AtomicBoolean(false);

	/**
	 * When false, releasing BACK on a dialog finishes the hosting activity.
	 */
	private static boolean keepActivity = false;
	
	/**
	 * Called only from newPopup, which has already stored the same context; assigning it again
	 * keeps appContext pointing at the dialog being built.
	 */
	private CommonDialog( Context context )
	{
		appContext = context;
	}

	/**
	 * Releases every static reference this class keeps, so no Context, Toast or adapter is held by
	 * the statics after the call. toastBusy comes back on the next showToast; priceAdapter2 being
	 * null makes showHdSupport fall back to code 02.
	 */
	public static void clearState() {
		appContext = null;
		priceAdapter = null;
		priceAdapter2 = null;
		toast = null;
		toastBusy = null;
	}

	/**
	 * Creates the AlertDialog and installs the default key listener. A dialog holds a single
	 * OnKeyListener, so the many show methods that call setKeyListener replace this one; it stays
	 * in effect only for dialogs that never call it, such as showRegisterCreditCard, showHelp,
	 * showNoNetwork and showNetworkDisconnected.
	 */
	private void buildDialog( AlertDialog.Builder builder )
	{
		dialog = builder.create();
		dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey( DialogInterface dialog, int keyCode,
					KeyEvent event ) {
				// A long press on MENU is consumed by returning true, so neither the dialog nor
				// the activity reacts to it. A short MENU press and every other key fall through
				// to the checks below.
				if( keyCode == KeyEvent.KEYCODE_MENU ) {
					int flags = event.getFlags();
					if( (flags & KeyEvent.FLAG_LONG_PRESS) != 0 ) {
						return true;
					}
				}

				// Only the release event is acted on, so the down and up events of one BACK press
				// finish the activity once. Returning false afterwards lets the dialog run its own
				// BACK handling as well, which for a cancelable dialog also cancels it.
				if( event.getAction() == KeyEvent.ACTION_UP
						&& !keepActivity ) {
					if( keyCode == KeyEvent.KEYCODE_BACK ) {
						((Activity) appContext).finish();
					}
				}

				return false;
			}
		});
	}

	/**
	 * The default key listener reads this static each time a key arrives, so the setting also
	 * changes the behaviour of dialogs that are already showing.
	 */
	public static void setKeepActivity(boolean val) {
		keepActivity = val;
	}

	/**
	 * Informational notice with an empty OK listener, because AlertDialog closes itself after any
	 * button press. It stays cancelable and keeps the default key listener, so releasing BACK both
	 * cancels it and finishes the activity unless keepActivity is set.
	 */
	public static CommonDialog showRegisterCreditCard(Context context) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getText(R.string.add_your_credit_card_information));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
			}
		});
		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.register_credit_card));
		dialog.setIconRes(0);
		dialog.show();
		return dialog;
	}

	/**
	 * Confirms deleting all contents. OK dismisses and then posts what 1 when a handler exists;
	 * cancel and BACK release post what 0 and dismiss explicitly only when a handler was given.
	 * The message is set on the built dialog rather than on the builder.
	 */
	public static CommonDialog showDeleteAllContents(Context context, Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so pressing BACK does only what the key listener below does; without a
		// handler it leaves the dialog open.
		builder.setCancelable(false);
		final Handler h = handler;
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				if (h != null) {
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				if (h != null) {
					di.dismiss();
					h.sendEmptyMessageDelayed(0, delayMillis);
				}
			}
		});
		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.list_delete_all_contents));
		dialog.setIconRes(0);
		dialog.setMessage(context.getText(R.string.delete_all_contents_message));
		// Replaces the default listener from buildDialog, so BACK here never finishes the activity
		// and instead answers like cancel with what 0.
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					if ( event.getAction() == KeyEvent.ACTION_UP ) {
						if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							if (h != null) {
								dialog.dismiss();
								h.sendEmptyMessageDelayed(0, delayMillis);
							}
						}
					}
					return false;
				}
			} );
		dialog.show();
		return dialog;
	}

	/**
	 * Not enough memory notice; OK broadcasts the exit request.
	 *  
	 * @param context the src activity
	 * @return the dialog
	 */
	public static CommonDialog showNotEnoughMemory(Context context) {
		// OK dismisses and broadcasts the exit_videohub action; no handler is involved. The dialog
		// is not cancelable and keeps the default key listener, so BACK release finishes the
		// activity unless keepActivity is set.
		appContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        final Context tmpContext = context;
        builder.setMessage(context.getText(R.string.not_enough_memory));
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg1) {
				// dismiss & exit
				di.dismiss();
				tmpContext.sendBroadcast(new Intent("exit_videohub"));
			}
        });
        CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.alert_attention));
		dialog.setIconRes(0);
		dialog.show();
		return dialog;
	}
	
	/**
	 * OK and BACK release both answer what 1, so the caller cannot tell them apart. AlertDialog
	 * already closes itself after a button press, so the explicit dismiss matters only in the key
	 * listener; with no handler, BACK leaves this non-cancelable dialog open.
	 */
	public static CommonDialog showAttention(Context context, CharSequence message, Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );
		builder.setMessage( message );

		final Handler h = handler;
		builder.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
		} );

		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.alert_attention));
		// Uses the alert drawable as the icon, where the confirmation dialogs pass 0.
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );

		dialog.setKeyListener( new DialogInterface.OnKeyListener() {
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						if (h != null) {
							dialog.dismiss();
							h.sendEmptyMessageDelayed(1, delayMillis);
						}
					}
				}

				return false;
			}
		} );

		dialog.show();
		return dialog;
	}
	
	/**
	 * Asks about the card that was just inserted. OK, cancel and BACK release all broadcast
	 * dismiss_only_insert_sdcard_dialog; only OK also stores my_storage as 1, which is the index
	 * of the memory-card row in showStorageChoice.
	 */
	public static CommonDialog showSdCardInserted(Context context) {
		appContext = context;
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setMessage(context.getResources().getText(
			 R.string.sd_card_inserted));
		 
		 builder.setCancelable(false);
		 builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 context.sendBroadcast(new Intent(
					 "dismiss_only_insert_sdcard_dialog"));
				 // Stored as the string 1, which showStorageChoice later parses with
				 // Integer.parseInt to preselect its second row.
				 MediaHubUtils.updateSetting(context,
					 "my_storage",
					 "1");
			 }
		 });
		 
		 // Held in a final local for the cancel and key listeners. The OK listener captures
		 // context directly, which Java permits because the parameter is never reassigned.
		 final Context curContext = context;
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				curContext.sendBroadcast(new Intent(
                        "dismiss_only_insert_sdcard_dialog"));
			}	     
		});	 
		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getResources().getText(R.string.app_name));
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					if ( event.getAction() == KeyEvent.ACTION_UP ) {
						if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							curContext.sendBroadcast(new Intent(
		                    "dismiss_only_insert_sdcard_dialog"));
							dialog.dismiss();
						}
					}
					return false;
				}
			} );
		dialog.show();
		return dialog;
	}

	/**
	 * OK always dismisses and then posts what 1 when a handler exists. BACK release only dismisses
	 * and posts nothing, so a caller waiting on the handler gets no reply when the user leaves
	 * with BACK.
	 */
	public static CommonDialog showMessageOk(Context context, CharSequence title, CharSequence message ,
		Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	
            	if (handler != null) {
            		handler.sendEmptyMessageDelayed(1, delayMillis);
            	}
            }
        });
		
        CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(title);
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					if ( event.getAction() == KeyEvent.ACTION_UP ) {
						if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							dialog.dismiss();
						}
					}
					return false;
				}
			} );
		dialog.show();
		return dialog;
		
	}
	
	/**
	 * OK answers what 1, while cancel and BACK release answer what 0. All three need a non-null
	 * handler to send anything, and without one BACK leaves this non-cancelable dialog open.
	 */
	public static CommonDialog showRemoveDevice( Context context, CharSequence message , Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );
		builder.setMessage( message );

		final Handler h = handler;
		builder.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
		} );

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(0, delayMillis);
				}
			}
		} );

		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(context.getResources().getText(R.string.remove_device_title));
		dialog.setIconRes( 0 );

		dialog.setKeyListener( new DialogInterface.OnKeyListener() {
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						if (h != null) {
							dialog.dismiss();
							h.sendEmptyMessageDelayed(0, delayMillis);
						}
					}
				}

				return false;
			}
		} );

		dialog.show();
		return dialog;
	}

	/**
	 * Unlike the other confirmations, replies go out immediately with sendEmptyMessage instead of
	 * after delayMillis. The remove action sits on the positive button and cancel on the neutral
	 * one; BACK release answers like cancel with what 0.
	 */
	public static CommonDialog showRemoveAccount(Context context, Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(context.getText(R.string.remove_account_message));
        
        final Handler h = handler;
	        
        builder.setPositiveButton(R.string.remove_account, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(h != null) {
					dialog.dismiss();
					h.sendEmptyMessage(1);
				}
			}
        	
        });
        
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(h != null) {
					dialog.dismiss();
					h.sendEmptyMessage(0);
			    }
			}
        });
        
        CommonDialog dialog = newPopup(context, builder);
        dialog.setTitle(context.getText(R.string.remove_account));
        dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					if ( event.getAction() == KeyEvent.ACTION_UP ) {
						if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							if (h != null) {
								dialog.dismiss();
								h.sendEmptyMessage(0);
							}
						}
					}
					return false;
				}
			} );
        
        dialog.show();
        return dialog;
        
	}
	
	/**
	 * Same reply scheme as showAttention with a caller-supplied title: OK and BACK release both
	 * answer what 1 and need a non-null handler to send it.
	 */
	public static CommonDialog showAlertMessage(Context context, CharSequence title, CharSequence message ,
		                                        Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );
		builder.setMessage( message );

		final Handler h = handler;
		builder.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
		} );

		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(title);
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );

		dialog.setKeyListener( new DialogInterface.OnKeyListener() {
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						if (h != null) {
							dialog.dismiss();
							h.sendEmptyMessageDelayed(1, delayMillis);
						}
					}
				}

				return false;
			}
		} );

		dialog.show();
		return dialog;
	}

	/**
	 * OK answers what 1 when a handler exists. There is no key listener, so BACK release falls to
	 * the default from buildDialog and finishes the activity unless keepActivity is set, without
	 * any handler message.
	 */
	public static CommonDialog showSimpleAlert( Context context, CharSequence message, Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable(false);
		builder.setMessage( message );

		final Handler h = handler;
		builder.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
		} );

		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.alert_attention));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
		dialog.show();

		return dialog;
	}

	/**
	 * Shows the account-not-found text; OK and BACK release both answer what 1, and both need a
	 * handler to send it.
	 */
	public static CommonDialog showAccountNotFound( Context context, Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );
		builder.setMessage(context.getText(R.string.samsung_account_not_find));

		final Handler h = handler;
		builder.setNeutralButton( R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}

		} );

		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.alert_attention));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );

		dialog.setKeyListener( new DialogInterface.OnKeyListener() {
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						if (h != null) {
							dialog.dismiss();
							h.sendEmptyMessageDelayed(1, delayMillis);
						}
					}
				}
				return false;
			}
		} );

		dialog.show();

		return dialog;

	}

	/**
	 * Replies are full Messages rather than empty ones so arg1 can carry 9 on both OK, as what 1,
	 * and BACK release, as what 0. This separates its replies from those of
	 * showNetworkDisconnected, which uses arg1 1 on the same what.
	 */
	public static CommonDialog showWifiUnavailable( Context context, Handler handler )
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );
		
		builder.setMessage(context.getString(R.string.not_available_wifi));
		
		final Handler handler_ = handler;
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					if (handler_ != null) {
						dialog.dismiss();
						// A fresh Message for each click, because a Message handed to a Handler
						// belongs to its queue and must not be filled in again after it is sent.
						Message message = new Message();
						message.what = 1;
						message.arg1 = 9;
						handler_.sendMessageDelayed(message, delayMillis);
					}
				}
			} );

		CommonDialog result = newPopup( context, builder );
		result.setTitle(context.getText(R.string.alert_attention));
		result.setIconRes(R.drawable.tw_ic_dialog_alert);
		result.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if (handler_ != null) {
								 dialog.dismiss();
								 
								 Message message = new Message();
								 message.what = 0;
								 message.arg1 = 9;
								 handler_.sendMessageDelayed(message, delayMillis);
							 }
						 }
					 }
					 return false;
				}
			} );
		result.show();
	
		return result; 
	}

	/**
	 * Only OK answers, with what 1. There is no key listener, so BACK release follows the default
	 * from buildDialog and sends no handler message.
	 */
	public static CommonDialog showNoNetwork(Context context, Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setMessage(context.getText(R.string.no_network_available));

		final Handler h = handler;
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
		});

		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.alert_attention));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
		dialog.show();
		
		return dialog;
	}

	/**
	 * OK answers what 1; cancel and BACK release answer what 0. The positive action uses the
	 * neutral button slot, as in several other dialogs here.
	 */
	public static CommonDialog showAuthorizedOtherAccount(Context context, Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
	    builder.setMessage(context.getText(R.string.authorized_from_other_account));

	    final Handler h = handler;
	    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}

			}
	    });

	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int which) {
	           if(h != null) {
	             dialog.dismiss();
	             h.sendEmptyMessageDelayed(0, delayMillis);
	           }
	        }
	    });
	    CommonDialog dialog = newPopup(context, builder);
	    dialog.setTitle(context.getText(R.string.de_authorization));
	    dialog.setIconRes(0);

	    dialog.setKeyListener(
		new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
			 KeyEvent event ) {
				 if ( event.getAction() == KeyEvent.ACTION_UP ) {
					 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						 if (h != null) {
							 dialog.dismiss();
							 h.sendEmptyMessageDelayed(0,delayMillis);
						 }
					 }
				 }
				 return false;
			}
		} );

	    dialog.show();
	    return dialog;
	}

	/**
	 * Same reply scheme as showAuthorizedOtherAccount with the change-card title and message.
	 */
	public static CommonDialog showChangeCreditCard(Context context, Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
	    builder.setMessage(context.getText(R.string.change_credit_card_msg));

	    final Handler h = handler;
	    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
	    });

	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int which) {
	           if(h != null) {
	             dialog.dismiss();
	             h.sendEmptyMessageDelayed(0, delayMillis);
	           }
	        }
	    });
	    CommonDialog dialog = newPopup(context, builder);
	    dialog.setTitle(context.getText(R.string.change_credit_card));
	    dialog.setIconRes(0);

	    dialog.setKeyListener(
		new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
			 KeyEvent event ) {
				 if ( event.getAction() == KeyEvent.ACTION_UP ) {
					 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						 if (h != null) {
							 dialog.dismiss();
							 h.sendEmptyMessageDelayed(0,delayMillis);
						 }
					 }
				 }
				 return false;
			}
		} );

	    dialog.show();
	    return dialog;
	}

	/**
	 * Reuses the checkbox layout with the checkbox hidden, so OK answers what 1 with no obj, and
	 * BACK release answers what 0. The builder is not marked non-cancelable.
	 */
	public static CommonDialog showMobileDataDisabled(Context context, Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Inflated with a null parent because the dialog supplies the frame; setView attaches it
		// below.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_checkbox_dialog, null);
		final TextView message =  (TextView) layout.findViewById(R.id.tv_message);
		message.setText(context.getText(R.string.mobile_data_is_disable));
		final CheckBox cbAgree = (CheckBox) layout.findViewById(R.id.cb_agree);
		cbAgree.setVisibility(View.GONE);
		builder.setView(layout);
		builder.setPositiveButton(
			R.string.ok, new android.content.DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					 if ( handler != null ) {
						 Message message = new Message();
						 message.what = 1;
						 dialog.dismiss();
						 handler.sendMessageDelayed(message, delayMillis);
					 }
				 }
			 } );
		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.no_network_connection));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0, delayMillis);
							 }
						 }
					 }
					 return false;
				 }
			 } );
		dialog.show();
		return dialog;
	}
	
	/**
	 * OK answers what 1 with obj set to the checkbox state, autoboxed to a Boolean. BACK release
	 * answers what 0 with no obj, so the checkbox only counts on OK.
	 */
	public static CommonDialog showDataRoamingDisabled(Context context, Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_checkbox_dialog, null);
		final TextView message =  (TextView) layout.findViewById(R.id.tv_message);
		message.setText(context.getText(R.string.data_roaming_is_disable));
		final TextView message1 =  (TextView) layout.findViewById(R.id.tv_cb_message);
		message1.setText(context.getText(R.string.allow_data_roaming));
		final CheckBox cbAgree = (CheckBox) layout.findViewById(R.id.cb_agree);
		cbAgree.setText(context.getText(R.string.enable_data_roaming));
		// Keeps the tv_cb_message line in step with the box: shown while checked, hidden while
		// unchecked. Its state before the first change comes from the layout.
		cbAgree.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundbutton,boolean istrue) {
				if(!istrue)
				message1.setVisibility(TextView.GONE);
				else
				message1.setVisibility(TextView.VISIBLE);
			}
		});
		cbAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Nothing to do here.
			}
		});
		builder.setView(layout);
		builder.setPositiveButton(
			R.string.ok, new android.content.DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					 if ( handler != null ) {
						 Message message = new Message();
						 message.what = 1;
						 message.obj = cbAgree.isChecked();
						 dialog.dismiss();
						 handler.sendMessageDelayed(message, delayMillis);
					 }
				 }
			 } );
		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.no_network_connection));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0, delayMillis);
							 }
						 }
					 }
					 return false;
				 }
			 } );
		dialog.show();
		return dialog;
	}
	
	/**
	 * The connect button answers what 1 with the do-not-show-again checkbox state as a Boolean
	 * obj. Cancel and BACK release answer what 0 with no obj, so the checkbox only takes effect
	 * when the user connects.
	 */
	public static CommonDialog showRoamingAbroad(Context context, Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_checkbox_dialog, null);
		final TextView message =  (TextView) layout.findViewById(R.id.tv_message);
		message.setText(context.getText(R.string.data_roaming_abroad));
		final CheckBox cbAgree = (CheckBox) layout.findViewById(R.id.cb_agree);
		cbAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Nothing to do here.
			}
		});
		cbAgree.setText(context.getText(R.string.do_not_show_again));
		builder.setView(layout);
		builder.setPositiveButton(
			R.string.connect, new android.content.DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					 if ( handler != null ) {
						 Message message = new Message();
						 message.what = 1;
						 message.obj = cbAgree.isChecked();
						 dialog.dismiss();
						 handler.sendMessageDelayed(message, delayMillis);
					 }
				 }
			 } );
		builder.setNegativeButton(
				R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						 if ( handler != null ) {
							 Message message = new Message();
							 message.what = 0;
							 dialog.dismiss();
							 handler.sendMessageDelayed(message, delayMillis);
						 }
					 }
				 } );
		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.connect_via_roaming));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0, delayMillis);
							 }
						 }
					 }
					 return false;
				 }
			 } );
		dialog.show();
		return dialog;
	}

	/**
	 * Asks before removing a downloaded file; OK deletes the files, resets the
	 * download state and broadcasts the cancellation.
	 */
	public static CommonDialog showRemoveFilePopup(Context context, CharSequence message, String filePath,
		final DownloadInfo info) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable( false );
		builder.setMessage( message );
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The whole parent folder of filePath is deleted, not just the file itself. When
				// filePath has no parent or that folder no longer exists, OK only closes the
				// dialog and nothing is reset or broadcast.
				File parentFile = new File(filePath).getParentFile();
				if (parentFile != null && parentFile.exists()) {
					String absolutePath = parentFile.getAbsolutePath();
					MediaHubUtils.deleteRecursive(absolutePath);
					MediaHubUtils.deleteContentFile(absolutePath, info.productId);
					// After the files are removed, the stored record keyed by productId and
					// videoAttrTypeCode is reset: its status becomes the downloadable string and
					// its downloaded size 0. The status update is passed the shared appContext,
					// the last context handed to this class.
					DownloadDatabase database = DownloadDatabase.getInstance(context);
					database.updateStatus(appContext, info.productId, info.videoAttrTypeCode,
						context.getResources().getString(R.string.downloadable));
					database.updateDownloadedSize(info.productId, info.videoAttrTypeCode, 0L);
					// The cancellation broadcast carries cause 2 together with the same product id
					// and attribute type code used for the reset above.
					Bundle bundle = new Bundle();
					bundle.putInt("com.samsung.mediahub.download.cause", 2);
					bundle.putInt("com.samsung.mediahub.download.cancel_productId", info.productId);
					bundle.putString("com.samsung.mediahub.download.attr_type", info.videoAttrTypeCode);
					Intent intent = new Intent();
					intent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
				}
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle( context.getText(R.string.alert_attention));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
		// BACK release only closes the dialog, leaving the files and the record untouched, like
		// the cancel button.
		dialog.setKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
				 		dialog.dismiss();
					}
				}
				return false;
			}			
		} );
        dialog.show();

		return dialog;
	}

	/**
	 * A null listener still gives an OK button that closes the dialog. The dialog is not
	 * cancelable and keeps the default key listener, so BACK release finishes the activity unless
	 * keepActivity is set. appContext is set only through newPopup.
	 */
	public static CommonDialog showHelp(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setNeutralButton(R.string.ok, null);

		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.help));
		dialog.setIconRes( 0 );
		dialog.show();

		return dialog;
	}

	/**
	 * Lets the user choose between HD and SD playback.
	 * @param context
	 * @param resId the dialog title
	 */
	public static void showPlayQualityChoice(Context context, String resId, Handler handler) {
		final Handler h = handler;
		final CharSequence[] items = {context.getText(R.string.play_hd), context.getText(R.string.play_sd)};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle(resId);
		builder.setIcon(0);
		// The reply's obj is the chosen row's text, items[0] for HD or items[1] for SD, so the
		// handler gets display text rather than an index. Picking a row dismisses in any case but
		// sends what 1 only when a handler exists.
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        dialog.dismiss();
		        
		        Message message = new Message();
		        message.what = 1;
		        message.obj = items[item];
		        if (h != null) {
		            h.sendMessageDelayed(message, delayMillis);
		        }
		    }
		});
		// Shown with builder.show() instead of newPopup, so appContext is not updated, no wrapper
		// exists and this is the only key listener. BACK release answers what 0 when a handler
		// exists.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 if ( event.getAction() == KeyEvent.ACTION_UP ) {
					 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
				 		if ( h != null ) {
				 			dialog.dismiss();
				 			h.sendEmptyMessageDelayed(0, delayMillis);
				 		}
			        }
				 }
				return false;
			}
		});
		builder.show();
	}
	
	/**
	 * Mode 0 offers pricing codes 01 and 03 under the buy label; mode 1 offers 02 and 04 under the
	 * rent label; any other mode yields an empty list. Each code gives at most one row, taken from
	 * the first matching item, and rows are recoded 01 and 02 for the adapter. Returns null after
	 * a toast when nothing matched.
	 */
	public static CommonDialog showPriceSelect( Context context, int mode, 
		final ArrayList items,final Handler handler ) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		int titleRes = R.string.buy;
		
		ArrayList pricings = new ArrayList();
		// The third constructor argument is true for the first row, and for the second row only
		// when flag shows no first row was found. Example: items with codes 03 then 01 give row 01
		// from the 01 item with true, then row 02 from the 03 item with false.
		if ( mode == 0 ) { // DOWNLOAD
			boolean flag = false;
			for(int i = 0; i<items.size(); i++){
				if(((CommonStructure.PricingTypeList)items.get(i)).pricingTypeCode.equals("01")){
					flag = true;
					pricings.add(new CommonStructure.SubtitleInfo("01",
						MediaHubUtils.formatPrice(context, ((CommonStructure.PricingTypeList)items.get(i)).discountPrice),
						true, "01",((CommonStructure.PricingTypeList)items.get(i)).reRentalYn));
					break;
				}
			}
			// A separate pass over items, so the 01-based row always comes first whatever order
			// the input list has.
			for(int i = 0; i<items.size(); i++){
				if(((CommonStructure.PricingTypeList)items.get(i)).pricingTypeCode.equals("03")){
					pricings.add(new CommonStructure.SubtitleInfo("02",
						MediaHubUtils.formatPrice(context, ((CommonStructure.PricingTypeList)items.get(i)).discountPrice),
						flag == false, "03",((CommonStructure.PricingTypeList)items.get(i)).reRentalYn));
					break;
				}
			}

		}
		else if ( mode == 1 ) { // RENT
						
			// Rent mode changes only the positive button label and the codes searched; the dialog
			// title is select_quality in both modes.
			titleRes = R.string.rent;
			
			boolean flag = false;
			for(int i = 0; i<items.size(); i++){
				if(((CommonStructure.PricingTypeList)items.get(i)).pricingTypeCode.equals("02")){
					flag = true;
					pricings.add(new CommonStructure.SubtitleInfo("01",
						MediaHubUtils.formatPrice(context, ((CommonStructure.PricingTypeList)items.get(i)).discountPrice),
						true, "02",((CommonStructure.PricingTypeList)items.get(i)).reRentalYn));
					break;
				}
			}
			for(int i = 0; i<items.size(); i++){
				if(((CommonStructure.PricingTypeList)items.get(i)).pricingTypeCode.equals("04")){
					pricings.add(new CommonStructure.SubtitleInfo("02",
						MediaHubUtils.formatPrice(context, ((CommonStructure.PricingTypeList)items.get(i)).discountPrice),
						flag == false, "04",((CommonStructure.PricingTypeList)items.get(i)).reRentalYn));
					break;
				}
			}
		}
		
		// A null return tells the caller that no dialog is showing, so callers must check the
		// result before using it.
		if(pricings.size() == 0){
			showToast( context, context.getText(R.string.toast_no_data), Toast.LENGTH_LONG );
			return null;
		}else {
			LinearLayout squalityl = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.select_quality_dialog, null );
			// Stored in the static field because the listeners below read priceAdapter when
			// clicked rather than capturing a local.
			priceAdapter = new PricingAdapter( context, pricings, mode);
			ListView squalityLv = (ListView) squalityl.findViewById( R.id.lv_common );
			squalityLv.setAdapter( priceAdapter );
			squalityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// Tapping anywhere on the row selects it; the row's radio button has its own
					// listener in the adapter doing the same.
					priceAdapter.selectItem(position);
				}
			});
			builder.setCancelable( false );
			builder.setView( squalityl );
			builder.setPositiveButton( titleRes, new DialogInterface.OnClickListener() {
				
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null ) {
						dialog.dismiss();
						Message message = new Message();
						message.what = 1;
						// Answers with the pricingType of the selected row, which depends on
						// getSelected finding a row whose selected flag is set.
						message.obj = priceAdapter.getSelected().pricingType;
						handler.sendMessageDelayed(message, delayMillis);
					}
				}
			} );
			// AlertDialog closes on any button, so this leaves the picker and opens
			// showPlaybackSupport with the same arguments. That dialog calls showPriceSelect
			// again, which rebuilds the rows and the adapter from items, so the row the user had
			// chosen is not kept.
			builder.setNeutralButton(R.string.popup_info, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					showPlaybackSupport(context, mode,items, handler);
				}
			});
			builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null ) {
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(0, delayMillis);
					}
				}
			} );
			CommonDialog dialog = newPopup( context, builder );
			dialog.setTitle(context.getText(R.string.select_quality));
			dialog.setIconRes( 0 );
			dialog.setKeyListener(
				new DialogInterface.OnKeyListener() {
					public boolean onKey( DialogInterface dialog, int keyCode,
					 KeyEvent event ) {
						 if ( event.getAction() == KeyEvent.ACTION_UP ) {
							 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
								 if ( handler != null ) {
									 dialog.dismiss();
									 handler.sendEmptyMessageDelayed(0,delayMillis);
								 }
							 }
						 }
						 return false;
					 }
				 } );
			dialog.show();
			return dialog;
		
		}
	}

	/**
	 * Each list row is one TypedEntry. Tapping a row opens the season detail screen for its
	 * productId while this dialog stays open; OK closes it. No key listener is set, so BACK
	 * release follows the default from buildDialog.
	 */
	public static CommonDialog showSeasonPassUpdate( Context context, ArrayList items ) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		SeasonUpdateAdapter adapter = new SeasonUpdateAdapter(context, items);
		ListView lv = new ListView(context);
		lv.setAdapter( adapter );

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes items directly, which holds because the adapter's rows are
				// items in the same order.
				bundle.putInt( "product_id", ((CommonStructure.TypedEntry)items.get(position)).productId );
				ScreenNavigator.navigateWithExtras( context, ScreenNavigator.Screen.TV_STORE_SEASON_DETAIL, bundle );
			}

		});

		builder.setCancelable( false );
		builder.setView( lv );
		builder.setPositiveButton(
			R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick( DialogInterface dialog, int which ) {
				}
			} );
		CommonDialog dialog = CommonDialog.newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.season_pass_update));
		dialog.setIconRes(0);
		dialog.show();

		return dialog;
	}

	/**
	 * formatType 01 or 02 lists every FormatList entry whose typeName is 01 or 02 with its
	 * formatted file size; any other formatType lists only the first 02 entry. isHdAvailable sets
	 * the third argument: true for 01 rows and false for 02 rows when it is true, the opposite
	 * when it is false.
	 */
	public static CommonDialog showFormatSelect( Context context,String formatType, final ArrayList items,final Handler handler ) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		ArrayList subtitleInfos = new ArrayList();

		boolean keySetting =  NetworkHelper.isHdAvailable(context);
		// No break in this loop, so two entries with the same typeName both appear. Example:
		// formatType 01, entries 01 and 02, isHdAvailable false: row 01 gets false and row 02 gets
		// true.
		if(formatType.equals("01") || formatType.equals("02")) {

			for(int i = 0; i<items.size(); i++) {
				if(((CommonStructure.FormatList)items.get(i)).typeName.equals("01")) {
					String formatSize = MediaHubUtils.formatFileSize(context, ((CommonStructure.FormatList)items.get(i)).fileSize);
					subtitleInfos.add(new CommonStructure.SubtitleInfo("01",formatSize,keySetting,null,null));
				}
				else if(((CommonStructure.FormatList)items.get(i)).typeName.equals("02")) {
					String formatSize = MediaHubUtils.formatFileSize(context, ((CommonStructure.FormatList)items.get(i)).fileSize);
					subtitleInfos.add(new CommonStructure.SubtitleInfo("02",formatSize, !keySetting,null,null));
				}
			}
			// A single row is forced selected, so a list holding only a 02 row while isHdAvailable
			// is true still starts with that row chosen.
			if(subtitleInfos.size() == 1) {
				((CommonStructure.SubtitleInfo)subtitleInfos.get(0)).selected = true;
			}
		}
		else {
			for( int i = 0 ; i < items.size() ; i++ ) {
				if ( ( (CommonStructure.FormatList) items.get( i ) ).typeName.equals( "02" ) ) {
					String formatSize = MediaHubUtils.formatFileSize(context, ((CommonStructure.FormatList)items.get(i)).fileSize);
					subtitleInfos.add( new CommonStructure.SubtitleInfo( "02",
						formatSize, true, null, null ) );
					break;
				}
			}
		}

		if(subtitleInfos.size() == 0) {
			showToast( context, context.getText(R.string.toast_no_data), Toast.LENGTH_LONG );

			return null;
		}
		else {
			LinearLayout squalityl = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.select_quality_dialog, null );
			// Kept in the static field because the OK listener reads it at click time and
			// showHdSupport reads it later for its own reply.
			priceAdapter2 = new QualityAdapter( context, subtitleInfos );
			ListView squalityLv = (ListView) squalityl.findViewById( R.id.lv_common );
			squalityLv.setAdapter(priceAdapter2);
			squalityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// Row taps and the adapter's radio listener both go through selectItem, so the
					// two stay consistent.
					priceAdapter2.selectItem(position);
				}

			});

			builder.setCancelable( false );
			builder.setView( squalityl );
			builder.setPositiveButton(
				R.string.download_now, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						if ( handler != null ) {
							dialog.dismiss();
							Message message = new Message();
							message.what = 1;
							// Answers with the code of the selected row, 01 or 02 for lists built
							// above.
							message.obj = priceAdapter2.getSelected().code;
							handler.sendMessageDelayed(message, delayMillis);
						}
					}
				} );
			// Opens showPlaybackSupportByName, whose OK or BACK reopens this picker with the same
			// formatType, items and handler, rebuilding the rows from scratch.
			builder.setNeutralButton(R.string.popup_info, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					showPlaybackSupportByName(context, formatType, items, handler);
				}
			});
			builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null ) {
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(0,delayMillis);
					}
				}
			} );
			CommonDialog dialog = newPopup( context, builder );
			dialog.setTitle(context.getText(R.string.select_quality));
			dialog.setIconRes(0);
			dialog.setKeyListener(
				new DialogInterface.OnKeyListener() {
					public boolean onKey( DialogInterface dialog, int keyCode,
					 KeyEvent event ) {
						 if ( event.getAction() == KeyEvent.ACTION_UP ) {
							 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
								 if ( handler != null ) {
									 dialog.dismiss();
									 handler.sendEmptyMessageDelayed(0,delayMillis);
								 }
							 }
						 }
						 return false;
					 }
				 } );
			dialog.show();
			return dialog;
		
		}
	}

	/**
	 * Shows formatType as the message text. The checkbox writes meassage_again as yes or no on
	 * every change, immediately rather than on OK, and is hidden when hdSupport_default is false.
	 * OK answers what 1 with a code; cancel and BACK release answer what 0.
	 */
	public static CommonDialog showHdSupport( final Context context, final String formatType,
		final boolean hdSupport_default, final Handler handler ) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		final LinearLayout hdSupport =
			(LinearLayout) LayoutInflater.from( context ).inflate( R.layout.hd_support_dialog, null );
		final TextView message =  (TextView) hdSupport.findViewById( R.id.tv_message );
		message.setText( formatType );
		final CheckBox cbAgree = (CheckBox) hdSupport.findViewById( R.id.cb_agree );
		cbAgree.setOnCheckedChangeListener(
			new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged( CompoundButton compoundbutton, boolean isChecked ) {
					if ( isChecked ) {
						MediaHubUtils.updateSetting(context, "meassage_again", "yes");
					}
					else {
						MediaHubUtils.updateSetting(context, "meassage_again", "no");
					}
				}
			} );
		cbAgree.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View arg0 ) {
				// Nothing to do here.
			}
		} );
		if ( !hdSupport_default ) {
			cbAgree.setVisibility( View.GONE );
		}
		// Layout class 1 removes the ll_view background and switches message and checkbox text to
		// color1. The other custom-layout dialogs here make the same adjustment on the same test.
		if (NetworkHelper.getScreenLayoutClass(context) == 1){
			LinearLayout viewlayout = (LinearLayout) hdSupport.findViewById(R.id.ll_view);
			viewlayout.setBackgroundDrawable(null);
			message.setTextColor(context.getResources().getColor(R.color.color1));
			cbAgree.setTextColor(context.getResources().getColor(R.color.color1));
			
		}
		builder.setCancelable( false );
		builder.setView( hdSupport );
		builder.setPositiveButton(
			R.string.ok, new android.content.DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null )
					{
						Message message = new Message();
						message.what = 1;
						// The code comes from the adapter of the last quality picker when one
						// exists, otherwise 02 is sent. Example: after showFormatSelect with row
						// 01 selected, OK here answers what 1 with obj 01; after clearState it
						// answers 02.
						if (priceAdapter2 != null)
						message.obj = priceAdapter2.getSelected().code;
						else
						message.obj = "02";

						dialog.dismiss();
						handler.sendMessageDelayed(message, delayMillis);
					}
				}
			} );
		builder.setNeutralButton( R.string.popup_info, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// Opens showPlaybackSupportDevices, whose OK or BACK rebuilds this dialog with the
				// same formatType, flag and handler.
				showPlaybackSupportDevices(context, formatType, hdSupport_default, handler);
			}
		} );
		builder.setNegativeButton(
			R.string.cancel, new android.content.DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null )
					{
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(0, delayMillis);
					}
				}
			} );
		CommonDialog ret = newPopup( context, builder );
		ret.setTitle(context.getText(R.string.hd_support));
		ret.setIconRes( 0 );

		ret.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0, delayMillis);
							 }
						 }
					 }
					 return false;
				}
			} );
		ret.show();
		return ret;
	}

	/**
	 * onDevice picks which message text is shown. The checkbox writes archiving_meassage_again as
	 * yes or no on each change, independent of the buttons. OK answers what 1, cancel and BACK
	 * release what 0. The builder is not marked non-cancelable.
	 */
	public static CommonDialog showArchiving( final Context context, boolean onDevice, final Handler handler ) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		final LinearLayout archiving = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.archiving_dialog, null );
		final TextView message = (TextView) archiving.findViewById( R.id.tv_message );
		if ( onDevice ) {
			message.setText( context.getText(R.string.archiving_message_on_device) );
		}
		else {
			message.setText( context.getText( R.string.archiving_message_not_on_device ) );
		}
		final CheckBox cbAgree = (CheckBox) archiving.findViewById( R.id.cb_agree );
		cbAgree.setOnCheckedChangeListener(
			new CheckBox.OnCheckedChangeListener() {
				public void onCheckedChanged( CompoundButton compoundbutton, boolean isChecked ) {
					if ( isChecked ) {
						MediaHubUtils.updateSetting(context, "archiving_meassage_again", "yes");
					}
					else {
						MediaHubUtils.updateSetting(context, "archiving_meassage_again", "no");
					}
				}
			} );
		cbAgree.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View arg0 ) {
				// Nothing to do here.
			}
		} );
		if (NetworkHelper.getScreenLayoutClass(context) == 1){
			LinearLayout viewlayout = (LinearLayout) archiving.findViewById(R.id.ll_view);
			viewlayout.setBackgroundDrawable(null);
			message.setTextColor(context.getResources().getColor(R.color.color1));
			cbAgree.setTextColor(context.getResources().getColor(R.color.color1));
		}

		builder.setView( archiving );
		builder.setPositiveButton(
			R.string.ok, new android.content.DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null )
					{
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(1, delayMillis);
					}
				}
			} );
		builder.setNegativeButton(
			R.string.cancel, new android.content.DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null )
					{
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(0, delayMillis);
					}
				}
			} );
		CommonDialog ret = newPopup( context, builder );
		ret.setTitle(context.getText(R.string.archiving));
		ret.setIconRes( 0 );

		ret.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0, delayMillis);
							 }
						 }
					 }
					 return false;
				}
			} );
		ret.show();
		return ret;
	}

	/**
	 * The only factory for wrappers: records the context, creates the AlertDialog and installs the
	 * default key listener. Callers then set title, icon and key listener on the result before
	 * show; a later setKeyListener replaces the default one.
	 */
	public static CommonDialog newPopup( Context context, AlertDialog.Builder builder ) {
		appContext = context;
		CommonDialog newDialog = new CommonDialog( context );
		newDialog.buildDialog( builder );
		return newDialog;
	}

	/**
	 * A null context is ignored, so no toast appears; otherwise the resource text goes through
	 * showToast.
	 */
	public static void showToastById( Context context, int id, int duration ) {
		if ( context != null ) {
			appContext = context;
			showToast( context, context.getResources().getText( id ), duration );
		}
	}

	/**
	 * Cancels the shared toast but keeps the reference, so the next showToast reuses the same
	 * object.
	 */
	public static void dismissToast() {
		if ( toast != null ) {
			toast.cancel();
		}
	}

	/**
	 * Shows message through the one shared Toast, creating it on first use or after a failure. A
	 * null context returns without showing anything.
	 */
	public static void showToast(Context context, CharSequence message, int duration) {
		if( context == null ) {
			return;
		}

		// clearState leaves toastBusy null, so it is recreated here before it is used as a lock.
		if (toastBusy == null) {
			toastBusy = new AtomicBoolean(false);
		}

		// Serialises use of the shared toast. The retry below calls showToast again from inside
		// this block, which works because Java monitors are reentrant for the same thread.
		synchronized(toastBusy) {
			// On layout class 0 with an API level below 14 the current toast is cancelled before
			// reuse; in every other case the text and duration are replaced on the toast as it
			// stands.
			if ( NetworkHelper.getScreenLayoutClass(context) == 0
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
				dismissToast();
			}
			if (toast == null) {
				// Created with empty text; the real text and duration are set just below, so first
				// use and reuse follow the same path.
				toast = Toast.makeText(context, "", duration);
			}

			try {
				toast.setText(message);
				toast.setDuration(duration);
				toast.show();
			} catch (Exception e) {
				toast = null;
				e.printStackTrace();
				// retry once with a fresh toast
				if (!toastBusy.get()) {
					toastBusy.set(true);
					CommonDialog.showToast(context, message, duration);
				}
				toastBusy.set(false);
			}
		}
	}

	/**
	 * The text depends on NetworkHelper.getNetworkCode: 1 selects charge_for_3g_download, 2
	 * selects charge_for_4g_download, and any other code leaves the message empty. OK answers what
	 * 1 with the checkbox state as a Boolean obj; cancel and BACK release answer what 0.
	 */
	public static CommonDialog showChargesDialog(final Context context, final Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		final LinearLayout charges = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.charges_dialog, null );
		final String Str3G_4G;
		// getNetworkCode is called again for the second test, so the two checks read separate
		// results.
		if ( NetworkHelper.getNetworkCode(context) == 1 )
			Str3G_4G = context.getText(R.string.charge_for_3g_download).toString();
		else if ( NetworkHelper.getNetworkCode(context) == 2 )
			Str3G_4G = context.getText(R.string.charge_for_4g_download).toString();
		else
			Str3G_4G ="";
		final TextView message = (TextView) charges.findViewById( R.id.tv_message );
		message.setText( Str3G_4G );
		final CheckBox cbAgree = (CheckBox) charges.findViewById( R.id.cb_agree );
		cbAgree.setOnCheckedChangeListener(
		new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged( CompoundButton compoundbutton, boolean isChecked ) {

			}
		});
		cbAgree.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View arg0 ) {
				// Nothing to do here.
			}
		} );
		if (NetworkHelper.getScreenLayoutClass(context) == 1){
			LinearLayout viewlayout = (LinearLayout) charges.findViewById(R.id.ll_view);
			viewlayout.setBackgroundDrawable(null);
			message.setTextColor(context.getResources().getColor(R.color.color1));
			cbAgree.setTextColor(context.getResources().getColor(R.color.color1));
		}

		builder.setView( charges );
		builder.setPositiveButton(
			R.string.ok, new android.content.DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null )
					{
						Message message = new Message();
						message.what = 1;
						message.obj = cbAgree.isChecked();
						dialog.dismiss();
						handler.sendMessageDelayed(message, delayMillis);
					}
				}
			} );
		builder.setNegativeButton(
			R.string.cancel, new android.content.DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null )
					{
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(0, delayMillis);
					}
				}
			} );
		CommonDialog ret = newPopup( context, builder );
		ret.setTitle(context.getText(R.string.alert_attention));
		ret.setIconRes( R.drawable.tw_ic_dialog_alert );

		ret.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0, delayMillis);
							 }
						 }
					 }
					 return false;
				}
			} );
		ret.show();
		return ret;
	}

	/**
	 * Only an OK button, which answers what 1 with the checkbox state as a Boolean obj. BACK
	 * release answers what 0; the builder is not marked non-cancelable.
	 */
	public static CommonDialog showMobileConnectFailed(final Context context, final Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		final LinearLayout charges = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.common_checkbox_dialog, null );
		final TextView message = (TextView) charges.findViewById( R.id.tv_message );
		message.setText( context.getText(R.string.unable_to_connect_to_mobile) );
		final CheckBox cbAgree = (CheckBox) charges.findViewById( R.id.cb_agree );
		cbAgree.setOnCheckedChangeListener(
		new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged( CompoundButton compoundbutton, boolean isChecked ) {

			}
		});
		cbAgree.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View arg0 ) {
				// Nothing to do here.
			}
		} );

		if (NetworkHelper.getScreenLayoutClass(context) == 1){
			LinearLayout viewlayout = (LinearLayout) charges.findViewById(R.id.ll_view);
			viewlayout.setBackgroundDrawable(null);
			message.setTextColor(context.getResources().getColor(R.color.color1));
			cbAgree.setTextColor(context.getResources().getColor(R.color.color1));

		}

		builder.setView( charges );
		builder.setPositiveButton(
			R.string.ok, new android.content.DialogInterface.OnClickListener(){
				public void onClick( DialogInterface dialog, int which ) {
					if ( handler != null )
					{
						Message message = new Message();
						message.what = 1;
						message.obj = cbAgree.isChecked();
						dialog.dismiss();
						handler.sendMessageDelayed(message, delayMillis);
					}
				}
			} );
		CommonDialog ret = newPopup( context, builder );
		ret.setTitle(context.getText(R.string.no_network_connection));
		ret.setIconRes( R.drawable.tw_ic_dialog_alert );

		ret.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0, delayMillis);
							 }
						 }
					 }
					 return false;
				}
			} );
		ret.show();
		return ret;
	}
	/**
	 * A null message falls back to the network_disconnected text. OK answers what 1 with arg1 1.
	 * There is no key listener, so BACK release follows the default from buildDialog and sends no
	 * handler message.
	 */
	public static CommonDialog showNetworkDisconnected(Context context, CharSequence message, Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (message != null) {
			builder.setMessage(message);
		} else {
			builder.setMessage(context.getText(R.string.network_disconnected));
		}

		builder.setCancelable(false);
		final Handler handler_ = handler;
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (handler_ != null) {
					dialog.dismiss();
					Message message = new Message();
					message.what = 1;
					message.arg1 = 1;
					handler_.sendMessageDelayed(message, delayMillis);
				}
			}
		});

		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getText(R.string.alert_attention));
		dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
		dialog.show();
		return dialog;
	}

	/**
	 * The text depends on whether a network is connected. The reply is the same as in
	 * showNetworkDisconnected: what=1 with arg1=1.
	 */
	public static CommonDialog showNetworkNotConnected( Context context,  Handler handler )
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		
		// When isNetworkConnected reports true the text is network_disconnected, otherwise
		// network_not_connected.
		if(MediaHubUtils.isNetworkConnected(context))
			builder.setMessage(context.getText(R.string.network_disconnected));
		else
			builder.setMessage(context.getText(R.string.network_not_connected));
		
		builder.setCancelable( false );
		final Handler handler_ = handler;
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					if (handler_ != null) {
						dialog.dismiss();
						Message message = new Message();
						message.what = 1;
						message.arg1 = 1;
						handler_.sendMessageDelayed(message, delayMillis);
					}
				}
			} );

		CommonDialog result = newPopup( context, builder );
		result.setTitle(context.getText(R.string.alert_attention));
		result.setIconRes(R.drawable.tw_ic_dialog_alert);
		// No key listener is set, so BACK release follows the default from buildDialog instead of
		// answering the handler.
		result.show();
	
		return result; 
	}

	/**
	 * Lists the deviceNickname of each entry from NetworkHelper.getNetworkItems, or one no_device
	 * row when that list is null or empty. OK and BACK release both reopen showPriceSelect with
	 * the original mode, items and handler, so the handler gets no message from this dialog.
	 */
	public static CommonDialog showPlaybackSupport(Context context, int mode,
		final ArrayList items, final Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder (context);
		final ArrayList settingList = NetworkHelper.getNetworkItems(context);
		ArrayList stringlist = new ArrayList();
		if(settingList != null && settingList.size() > 0) {
			for (int i = 0;i < settingList.size();i++) {
				// Each entry is cast to KeyValue, so getNetworkItems must return only KeyValue
				// objects.
				stringlist.add(((CommonStructure.KeyValue)settingList.get(i)).deviceNickname);
			}
		} else {
			// getText returns a CharSequence; the cast holds because resources without styling
			// come back as a String.
			stringlist.add((String) context.getText(R.string.no_device));
		}

		LinearLayout supportl = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.playback_support_dialog, null );
		// ArrayAdapter built from only a layout id requires that layout to be a single TextView.
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, R.layout.playback_support_dialog_row, stringlist);
		
		ListView supportLv = (ListView) supportl.findViewById(R.id.lv_common);
		supportLv.setAdapter(listAdapter);
		if (NetworkHelper.getScreenLayoutClass(context) == 1){
			LinearLayout viewlayout = (LinearLayout) supportl.findViewById(R.id.ll_view);
			viewlayout.setBackgroundDrawable(null);
			TextView tv = (TextView)supportl.findViewById(R.id.tv_device_supported);
			tv.setTextColor(context.getResources().getColor(R.color.color1));
		}
		builder.setCancelable( false );
		builder.setView( supportl );
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					showPriceSelect(context, mode, items, handler);
				}
			} );
		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.playback_support));
		dialog.setIconRes( 0 );
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 // BACK must dismiss explicitly here because the dialog is not cancelable; the
					 // OK button closes on its own before reopening the picker.
					 if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_UP) {
						dialog.dismiss();
						showPriceSelect(context, mode, items, handler);
					 }
					 return false;
				}
			} );
		dialog.show();
	return dialog;
	}
	/**
	 * Same device list as showPlaybackSupport, but OK and BACK release reopen showFormatSelect
	 * with the original formatType, items and handler.
	 */
	public static CommonDialog showPlaybackSupportByName(final Context context,
		final String formatType, final ArrayList items, final Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder (context);
		final ArrayList settingList = NetworkHelper.getNetworkItems(context);
		ArrayList stringlist = new ArrayList();
		if(settingList != null && settingList.size() > 0) {
			for (int i = 0;i < settingList.size();i++) {
				stringlist.add(((CommonStructure.KeyValue)settingList.get(i)).deviceNickname);
			}
		} else {
			stringlist.add((String) context.getText(R.string.no_device));
		}

		LinearLayout supportl = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.playback_support_dialog, null );
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, R.layout.playback_support_dialog_row, stringlist);
		ListView supportLv = (ListView) supportl.findViewById(R.id.lv_common);
		supportLv.setAdapter(listAdapter);
		if (NetworkHelper.getScreenLayoutClass(context) == 1){
			LinearLayout viewlayout = (LinearLayout) supportl.findViewById(R.id.ll_view);
			viewlayout.setBackgroundDrawable(null);
			TextView tv = (TextView)supportl.findViewById(R.id.tv_device_supported);
			tv.setTextColor(context.getResources().getColor(R.color.color1));
		}
		builder.setCancelable( false );
		builder.setView( supportl );
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					showFormatSelect(context, formatType, items, handler);
				}
			} );
		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.playback_support));
		dialog.setIconRes( 0 );
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						dialog.dismiss();
						showFormatSelect(context, formatType, items, handler);
					 }
					 return false;
				}
			} );
		dialog.show();
	return dialog;
	}

	/**
	 * Same device list again, returning to showHdSupport with the same formatType,
	 * hdSupport_default and handler on OK or BACK release.
	 */
	public static CommonDialog showPlaybackSupportDevices(final Context context, final String formatType,
		final boolean hdSupport_default, final Handler handler)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder (context);
		final ArrayList settingList = NetworkHelper.getNetworkItems(context);
		ArrayList stringlist = new ArrayList();
		if(settingList != null && settingList.size() > 0) {
			for (int i = 0;i < settingList.size();i++) {
				stringlist.add(((CommonStructure.KeyValue)settingList.get(i)).deviceNickname);
			}
		} else {
			stringlist.add((String) context.getText(R.string.no_device));
		}

		LinearLayout supportl = (LinearLayout) LayoutInflater.from( context ).inflate( R.layout.playback_support_dialog, null );
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, R.layout.playback_support_dialog_row, stringlist);
		ListView supportLv = (ListView) supportl.findViewById(R.id.lv_common);
		supportLv.setAdapter(listAdapter);
		if (NetworkHelper.getScreenLayoutClass(context) == 1){
			LinearLayout viewlayout = (LinearLayout) supportl.findViewById(R.id.ll_view);
			viewlayout.setBackgroundDrawable(null);
			TextView tv = (TextView)supportl.findViewById(R.id.tv_device_supported);
			tv.setTextColor(context.getResources().getColor(R.color.color1));
		}
		builder.setCancelable( false );
		builder.setView( supportl );
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					showHdSupport(context, formatType, hdSupport_default, handler);
				}
			} );
		CommonDialog dialog = newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.playback_support));
		dialog.setIconRes( 0 );
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_UP) {
						dialog.dismiss();
						showHdSupport(context, formatType, hdSupport_default, handler);
					 }
					 return false;
				}
			} );
		dialog.show();
	return dialog;
	}


	/**
	 * Consent dialog whose Accept button stays disabled until the agree checkbox is checked.
	 * Accept answers what 1; Decline and BACK release both answer what 2, not 0 as in most dialogs
	 * here. Returns nothing, so the caller cannot dismiss it later.
	 */
	public static void showEula(Context context, String tempString, Handler h) {
		final Handler handler = h;
		final TextView textView;
		View ll = LayoutInflater.from(context).inflate(R.layout.eula_consent, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setView(ll);
		builder.setPositiveButton(R.string.eula_accept,  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	if(handler != null) {
				dialog.dismiss();
				handler.sendEmptyMessageDelayed(1, delayMillis);
				}
			}

	    });
		builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if(handler != null) {
		           dialog.dismiss();
		           handler.sendEmptyMessageDelayed(2, delayMillis);
		        }
			}
	    });

		CommonDialog dialog = CommonDialog.newPopup(context, builder);
		dialog.setTitle(context.getString(R.string.eula_title));
		dialog.setIconRes(0);
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
					     if ( keyCode == KeyEvent.KEYCODE_BACK ) {
					     if (handler != null ) {
					        dialog.dismiss();
				            handler.sendEmptyMessageDelayed(2, delayMillis);
				         }
				     }
				 }
				 return false;
			}
		} );
		// Shown before the button is touched, because AlertDialog sets up its buttons only when
		// first shown; getButton would return null before this.
		dialog.show();
		Button b = dialog.getDialog().getButton(AlertDialog.BUTTON_POSITIVE);
		final Button button = b;

		b.setEnabled(false); // Accept stays disabled until the clause is agreed to
		textView  = (TextView) ll.findViewById(R.id.tv_eula_clause);
		textView.setText(tempString);

		CheckBox cb = (CheckBox) ll.findViewById(R.id.cb_agree);
		// The enabled state of Accept follows the checkbox on every change, so unchecking disables
		// it again.
		cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton who, boolean checked) {
					if (button != null) 					// the agree box toggles Accept
						button.setEnabled(checked);
			}
		});
		cb.setOnClickListener( new View.OnClickListener() {

			@Override
				public void onClick( View arg0 ) {
					// Nothing to do here.
				}
		} );
	}
	
	/**
	 * OK answers what 1; cancel and BACK release answer what 0. tempContext is the same object as
	 * context.
	 */
	public static CommonDialog showMaxDevices(Context context, Handler h) {
		final Handler handler = h;
		appContext = context;
		final Context tempContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(false);
		builder.setMessage(context.getText(R.string.maximum_number_of_devices));

		builder.setNeutralButton(
				R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (handler != null) {
							dialog.dismiss();
							handler.sendEmptyMessageDelayed(1,delayMillis);
						}
					}
				});


		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (handler != null) {
					dialog.dismiss();
					handler.sendEmptyMessageDelayed(0, delayMillis);
				}	
			}
		});

		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(tempContext.getText(R.string.exceed_device_limit));
		dialog.setIconRes( 0 );

		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event ) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							if (handler != null ) {
								dialog.dismiss();
								handler.sendEmptyMessageDelayed(0, delayMillis);
							}
						}
					}
				 return false;
				}
			} );
		dialog.show();
		return dialog;
	}
		
	/**
	 * OK answers what 1 but BACK release answers what 0, unlike showAttention where both give 1.
	 */
	public static CommonDialog showVerifyCoverage(Context context, final CharSequence message, Handler h) {
		final Handler handler = h;
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );

		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (handler != null) {
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(1, delayMillis);
					}
				}
			});


		CommonDialog dialog = newPopup(context, builder);
		 dialog.setTitle(context.getText(R.string.verify_coverage_and_strength));
		 dialog.setIconRes( 0 );

		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event ) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							if (handler != null ) {
							        dialog.dismiss();
							        handler.sendEmptyMessageDelayed(0, delayMillis);
							}
						}
					}
					return false;
				}
			} );
		dialog.show();
		return dialog;
	}

	/**
	 * Single-choice list of phone and memory card. The preselected index is the stored my_storage
	 * value, or 0 when none is stored. Picking a row stores its index and closes the dialog at
	 * once; the only button, labelled cancel, just closes it.
	 */
	public static CommonDialog showStorageChoice( Context context ) {
		appContext = context;
		final Context contexttmp = context;
		CharSequence[] items = new CharSequence[]{context.getResources().getText(R.string.phone),
										          context.getResources().getText(R.string.my_storage_memory_card)};

		// get the stored setting value.
		int defaultItem = 0;

		// The stored text is parsed as an int, so it must be a plain number such as the 0 or 1
		// written here and by showSdCardInserted. Example: a stored 1 preselects the memory-card
		// row.
		String defaultValue = MediaHubUtils.getStoredValue(context, "my_storage");
		if(defaultValue != null) {
			defaultItem = Integer.parseInt(defaultValue);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setSingleChoiceItems(items, defaultItem, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row index is written as text, the form Integer.parseInt reads back above.
				MediaHubUtils.updateSetting(contexttmp, "my_storage", Integer.toString(which));
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)  {
				dialog.dismiss();
			}
		});

		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(context.getResources().getText(R.string.list_my_storage));
		dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog,	int keyCode, KeyEvent event ) {
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						dialog.dismiss();
					}
				}
				return false;
			}
		} );
		dialog.show();
		return dialog;
	}

	/**
	 * OK closes through a null listener. There is no key listener, so BACK release follows the
	 * default from buildDialog and finishes the activity unless keepActivity is set.
	 */
	public static CommonDialog showSimpleMessage(Context context, CharSequence title, final CharSequence  message) {
		appContext = context;
		 AlertDialog.Builder builder = new AlertDialog.Builder( context );
		 builder.setCancelable(false);
		 builder.setMessage(message);
		 builder.setNeutralButton(R.string.ok, null);

		CommonDialog dialog = newPopup(context, builder);
		dialog.setTitle(title);
		dialog.setIconRes( 0 );
		dialog.show();

		return dialog;
	}
	
	/**
	 * OK answers what 1; cancel and BACK release answer what 0, each only when a handler exists.
	 */
	public static CommonDialog showAccountNotInstalled( Context context, Handler handler )
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setMessage(context.getText(R.string.samsung_account_not_install));
		builder.setCancelable(false);

		final Handler h = handler;
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					if (h != null) {
						dialog.dismiss();
						h.sendEmptyMessageDelayed(1, delayMillis);
					}
				}
			} );
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (h != null) {
					dialog.dismiss();
					h.sendEmptyMessageDelayed(0,delayMillis);
				}	
			}
		});

		CommonDialog dialog = newPopup( context, builder );
	    dialog.setTitle(context.getText(R.string.alert_attention));
	    dialog.setIconRes( R.drawable.tw_ic_dialog_alert );
	    dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( h != null ) {
								 dialog.dismiss();
								 h.sendEmptyMessageDelayed(0,delayMillis);
							 }
						 }
					 }
					 return false;
				}
			} );
	    dialog.show();
	    return dialog;
	}
	
	/**
	 * The neutral button is labelled settings and answers what 1; cancel and BACK release answer
	 * what 0. Anything done for settings is left to the handler.
	 */
	public static CommonDialog showUnknownSources(Context context, Handler h)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(context.getText(R.string.unknown_sources));
	    builder.setCancelable(false);

	    final Handler handler = h;
	    builder.setNeutralButton(R.string.settings,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (handler != null) {
					dialog.dismiss();
					handler.sendEmptyMessageDelayed(1, delayMillis);
				}
			}
	    });

	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	    	@Override
			public void onClick(DialogInterface dialog, int which) {
				if (handler != null) {
					dialog.dismiss();
					handler.sendEmptyMessageDelayed(0,delayMillis);
				}
			}
	    });
	    
	    CommonDialog dialog = newPopup(context, builder);
	    dialog.setTitle(context.getText(R.string.alert_attention));
	    dialog.setIconRes(R.drawable.tw_ic_dialog_alert);

	    dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					 if ( event.getAction() == KeyEvent.ACTION_UP ) {
						 if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							 if ( handler != null ) {
								 dialog.dismiss();
								 handler.sendEmptyMessageDelayed(0,delayMillis);
							 }
						 }
					 }
					 return false;
				}
			} );
	    dialog.show();
		return dialog;
	}

	/**
	 * Uses the info drawable instead of the alert drawable. OK and BACK release both answer what 1
	 * when a handler exists.
	 */
	public static CommonDialog showStoreServerNotice( Context context, CharSequence message, Handler h)
	{
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setCancelable(false);
		builder.setMessage( message );

		final Handler handler = h;
		builder.setNeutralButton(
			R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					if (handler != null) {
						dialog.dismiss();
						handler.sendEmptyMessageDelayed(1, delayMillis);
					}
				}
			} );

		CommonDialog dialog = CommonDialog.newPopup( context, builder );
		dialog.setTitle(context.getText(R.string.store_server_notice));
		dialog.setIconRes( R.drawable.tw_ic_dialog_info );

		dialog.setKeyListener( new DialogInterface.OnKeyListener() {
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					if ( keyCode == KeyEvent.KEYCODE_BACK ) {
						if (handler != null) {
							dialog.dismiss();
							handler.sendEmptyMessageDelayed(1, delayMillis);
						}
					}
				}
				return false;
			}
		} );

		dialog.show();
		return dialog;
	}

	/**
	 * A common popup with OK and cancel buttons.
	 * @param context
	 * @param title
	 * @param message
	 * @param handler
	 * @return
	 */
	public static CommonDialog showCancelableMessage(Context context, CharSequence title, final CharSequence message,
		                                  final Handler handler) {
		appContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setMessage(message);
		builder.setCancelable(false);
        
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
            	dialog.dismiss();
            	if ( handler != null ) {
            		handler.sendEmptyMessageDelayed(1, delayMillis);
            	}
            }
        } );
		
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
				if (handler != null) {
					handler.sendEmptyMessageDelayed(0, delayMillis);
				}
			}
		});

        CommonDialog dialog = newPopup( context, builder );
        dialog.setTitle(title);
        dialog.setKeyListener(
			new DialogInterface.OnKeyListener() {
				public boolean onKey( DialogInterface dialog, int keyCode,
				 KeyEvent event ) {
					// BACK release only dismisses and sends nothing, even though the cancel button
					// sends what 0.
					if ( event.getAction() == KeyEvent.ACTION_UP ) {
						if ( keyCode == KeyEvent.KEYCODE_BACK ) {
							dialog.dismiss();
						}
					}
					return false;
				}
			} );
        dialog.show();
		return dialog;
		
	}

	/**
	 * Callers here pass 0 or one of the alert or info drawables. Returns this so calls can be
	 * chained after newPopup.
	 */
	public CommonDialog setIconRes( int resId ) {
		dialog.setIcon( resId );
		return this;
	}

	/**
	 * Called on the built dialog, so the listener also runs when a button or a key listener closes
	 * it.
	 */
	public CommonDialog setDismissListener( DialogInterface.OnDismissListener listener ) {
		dialog.setOnDismissListener( listener );
		return this;
	}

	/**
	 * Replaces any earlier key listener on the dialog, including the default one from buildDialog.
	 */
	public CommonDialog setKeyListener( DialogInterface.OnKeyListener listener ) {
		dialog.setOnKeyListener( listener );
		return this;
	}

	public CommonDialog setTitle( CharSequence title ) {
		dialog.setTitle( title );
		return this;
	}

	/**
	 * Gives callers the AlertDialog itself, as showEula does to reach its positive button after
	 * show.
	 */
	public AlertDialog getDialog() {
		return dialog;
	}

	public CommonDialog setMessage( CharSequence message ) {
		dialog.setMessage( message );
		return this;
	}

	/**
	 * Does nothing when no dialog is built or it is not showing. Any exception from dismiss is
	 * printed and swallowed, so callers need no handling of their own.
	 */
	public void dismiss() {
		if ( dialog != null ) {
			try {
				if ( dialog.isShowing() ) {
					dialog.dismiss();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calling show on a dialog that is already showing does nothing. Any exception from show is
	 * printed and swallowed, leaving the dialog hidden.
	 */
	public void show() {
		if ( dialog != null ) {
			try {
				if ( !dialog.isShowing() ) {
					dialog.show();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False when no dialog has been built.
	 */
	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	/**
	 * Adapter over TypedEntry items for showSeasonPassUpdate. A holder stored as the row's tag
	 * lets recycled rows skip the findViewById lookups.
	 */
	public static class SeasonUpdateAdapter extends BaseAdapter {
		private Context context;
		ArrayList items;
		private LayoutInflater inflater;

		public SeasonUpdateAdapter(Context c, ArrayList items) {
			this.context = c;
			this.items = items;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item click listener in showSeasonPassUpdate uses the
			// position instead.
			return 0;
		}

		@Override
		public View getView(int position, View cv, ViewGroup vg) {
			SeasonUpdateHolder holder;
			View convertView = cv;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.new_episode_dialog_row, null);
				holder = new SeasonUpdateHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_update_image);
				holder.notice = (TextView) convertView.findViewById(R.id.tv_update_notice);
				convertView.setTag(holder);
			} else {
				holder = (SeasonUpdateHolder) convertView.getTag();
			}
			// Example: newEpCnt 3 gives the text 3, then the episode_added text, then
			// productTitle, with no separator added by this code.
			holder.notice.setText(new StringBuilder(
					String.valueOf(((CommonStructure.TypedEntry)items.get(position)).newEpCnt)).append(
					(String) context.getText(R.string.episode_added)).append(
					((CommonStructure.TypedEntry)items.get(position)).productTitle).toString());
			// Loads thumbnailUrl into the row image, with 0 passed as the third argument.
			MediaHubUtils.loadImageOrDefault(holder.image,
				((CommonStructure.TypedEntry)items.get(position)).thumbnailUrl, 0 );

			return convertView;
		}

        class SeasonUpdateHolder {
			ImageView image;
			TextView notice;
        }
    }

	/**
	 * Single-choice adapter for showFormatSelect over SubtitleInfo rows. The selected flag on each
	 * row holds the state, and the radio buttons only display it, which is why getSelected reads
	 * the flags rather than the views.
	 */
	public static class QualityAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList items;

		public QualityAdapter(Context c, final ArrayList items) {
			context = c;
			inflater = LayoutInflater.from( context );
			this.items =items;
		}

		/**
		 * Returns the first row whose selected flag is set, or null when none is.
		 */
		public CommonStructure.SubtitleInfo getSelected(){
			for(int i = 0; i < items.size(); i++) {
				if(((CommonStructure.SubtitleInfo)items.get(i)).selected == true) {
					return ((CommonStructure.SubtitleInfo)items.get(i));
				}
			}
			return null;
		}

		/**
		 * Sets the flag on position and clears it on every other row, then redraws, so at most one
		 * row stays selected. A position outside the list clears every row.
		 */
		public void selectItem(int position) {
			for(int i = 0; i < items.size(); i++) {
				if(i == position) {
					((CommonStructure.SubtitleInfo)items.get(i)).selected = true;
				}
				else {
					((CommonStructure.SubtitleInfo)items.get(i)).selected = false;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem( int position ) {
			return items.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return 0;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent ) {
			QualityHolder holder;
			if ( convertView == null ) {
				convertView = inflater.inflate( R.layout.select_quality_list_row, null );
				holder = new QualityHolder();
				holder.priceType = (TextView) convertView.findViewById( R.id.tv_price_type );
				holder.data = (TextView) convertView.findViewById( R.id.tv_data );
				holder.radio = (RadioButton) convertView.findViewById( R.id.rb_select );
				convertView.setTag( holder );
			} else {
				holder = (QualityHolder) convertView.getTag();
			}

			// Code 01 shows the hd label, 02 the sd label and 09 the hd_sd label.
			if (((CommonStructure.SubtitleInfo)items.get(position)).code.equals("01")) {
				holder.priceType.setText(context.getText(R.string.hd));
			}
			else if (((CommonStructure.SubtitleInfo)items.get(position)).code.equals("02")) {
				holder.priceType.setText(context.getText(R.string.sd));
			}
			else if (((CommonStructure.SubtitleInfo)items.get(position)).code.equals("09")) {
				holder.priceType.setText(context.getText(R.string.hd_sd));
			}
			holder.data.setText( ( (CommonStructure.SubtitleInfo) items.get( position ) ).text );
			if (NetworkHelper.getScreenLayoutClass(context) == 1){
				holder.priceType.setTextColor(context.getResources().getColor(R.color.color1));
				holder.data.setTextColor(context.getResources().getColor(R.color.color1));
			}
			// Applied on every bind because a recycled row would otherwise keep the radio state of
			// the row it showed before.
			holder.radio.setChecked( ( (CommonStructure.SubtitleInfo) items.get( position ) ).selected );

			// Replaced on every bind so the listener selects the position this row shows now, not
			// the one it was created for.
			holder.radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});

			return convertView;
		}

		class QualityHolder {

			TextView priceType;

			TextView data;

			RadioButton radio;

		}

	}

	/**
	 * Same single-choice scheme as QualityAdapter for showPriceSelect rows, plus mode, which adds
	 * a re-rental suffix to labels in rent mode.
	 */
	public static class PricingAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList items;
		private int mode;
		
		public PricingAdapter( Context c, final ArrayList items, int mode ) {
			context = c;
			inflater = LayoutInflater.from( context );
			this.items = items;
			this.mode = mode;
		}

		public CommonStructure.SubtitleInfo getSelected(){
			for(int i = 0; i < items.size(); i++) {
				if(((CommonStructure.SubtitleInfo)items.get(i)).selected == true) {
					return ((CommonStructure.SubtitleInfo)items.get(i));
				}
			}
			return null;
		}
		
		public void selectItem(int position) {
			for(int i = 0; i < items.size(); i++) {
				if(i == position) {
					((CommonStructure.SubtitleInfo)items.get(i)).selected = true;
				}
				else {
					((CommonStructure.SubtitleInfo)items.get(i)).selected = false;
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem( int position ) {
			return items.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return 0;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent ) {
			PricingHolder holder;
			if ( convertView == null ) {
				convertView = inflater.inflate( R.layout.select_quality_list_row, null );
				holder = new PricingHolder();
				holder.priceType = (TextView) convertView.findViewById( R.id.tv_price_type );
				holder.data = (TextView) convertView.findViewById( R.id.tv_data );
				holder.radio = (RadioButton) convertView.findViewById( R.id.rb_select );
				convertView.setTag( holder );
			} else {
				holder = (PricingHolder) convertView.getTag();
			}

			// In mode 1 with reRental Y, code 01 shows hd_price - re_rental and 02 shows sd -
			// re_rental; in every other case 01 shows hd_price and 02 sd. reRental must be
			// non-null in mode 1 because equals is called on it.
			if ( mode == 1 && ( (CommonStructure.SubtitleInfo)items.get( position )).reRental.equals( "Y")) {
				if (( (CommonStructure.SubtitleInfo)items.get( position )).code.equals("01")) {
					holder.priceType.setText(context.getText(R.string.hd_price) + " - "
							                 + context.getText(R.string.re_rental).toString());
				}
				else if (((CommonStructure.SubtitleInfo)items.get(position)).code.equals("02")) {
					holder.priceType.setText(context.getText(R.string.sd) + " - "
							                 + context.getText(R.string.re_rental).toString());
				}
			}
			else if (((CommonStructure.SubtitleInfo)items.get(position)).code.equals("01")) {
				holder.priceType.setText(context.getText(R.string.hd_price));
			}
			else if (((CommonStructure.SubtitleInfo)items.get(position)).code.equals("02")) {
				holder.priceType.setText(context.getText(R.string.sd));
			}
			holder.data.setText( ((CommonStructure.SubtitleInfo) items.get(position)).text );
			if (NetworkHelper.getScreenLayoutClass(context) == 1){
				holder.priceType.setTextColor(context.getResources().getColor(R.color.color1));
				holder.data.setTextColor(context.getResources().getColor(R.color.color1));
			}
			holder.radio.setChecked( ((CommonStructure.SubtitleInfo) items.get(position)).selected );
			
			holder.radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});

			return convertView;
		}

		class PricingHolder {

			TextView priceType;

			TextView data;

			RadioButton radio;

		}

	}

}
