/*
 * Shows the user's saved payment methods and lets them add a card or voucher, change or remove a
 * card, and, on layout class 1, use a left category menu or delete all downloaded contents.
 * onResume checks service readiness and sign-in; when signed in and nothing is loaded, it shows a
 * spinner and sends request 19 through ContentProviderHelper. Each answer arrives as a broadcast
 * to responseReceiver, which matches it against stored request ids, takes the result from
 * ResultCache and redraws the list. Actions that need sign-in record pendingRequest and launch the
 * sign-in flow, and onActivityResult resumes them. Delete-all runs on a worker thread with its own
 * Looper, waits for any active download to stop, clears data, then reports back through
 * deleteDoneHandler on the main thread.
 */
package com.samsung.mediahub.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.config.LayoutMetrics;
import com.samsung.mediahub.config.MediaHubConstants;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.customview.MHPaymentMethodScrollView;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity for the payment methods screen; it registers two receivers in onCreate and unregisters
 * them in onDestroy, so every provider answer reaches responseReceiver only while the activity
 * exists.
 */
public class MyPaymentMethods extends MHActionBarActivity
{
   /**
    * Results received via onActivityResult()
    */
   private static final int REQUEST_SIGN_IN = 3; // Sign-in was requested.
   /**
    * Request code for the add-card screen; a RESULT_OK answer only resets the load state, and
    * onResume, which runs after onActivityResult, then requests the list again because dataLoaded
    * is false.
    */
   private static final int REQUEST_ADD_A_CARD = 10; // Add A Card page was requested.
   /**
    * Request code for the add-voucher screen, handled the same way as REQUEST_ADD_A_CARD.
    */
   private static final int REQUEST_ADD_A_VOUCHER = 11; // Add A Voucher page was requested.
   /**
    * Used by addCardHandler; both RESULT_OK and result 2 reload the list at once, and only the
    * toast differs.
    */
   private static final int REQUEST_CHANGE_CREDIT_CARD = 14; // Change of credit card was requested.

   /**
    * Dialog id shared by showDialog, onCreateDialog, dismissDialog and removeDialog for the
    * remove-card confirmation.
    */
   private static final int REMOVE_PAYMENT_METHOD_DIALOG = 21;

   /**
    * Set in onCreate and cleared in onDestroy, so getInstance returns null once this activity has
    * been destroyed.
    */
   private static MyPaymentMethods instance = null; // Singleton instance for this activity

   /**
    * Types of requests that we can make in this screen.
    */
   private enum RequestType {
      /**
       * Records which action the sign-in flow interrupted; onActivityResult acts on
       * Request_PaymentMethods, Request_CardRemove, Request_Register_Card, Request_CardChange and
       * Request_My_Media, and Not_Request means nothing is pending.
       */
      Not_Request, Request_PaymentMethods, Request_CardTypes, Request_CardRemove, Request_CardChange, Request_RegisterGiftCard,
      Request_Register_Card, Request_My_Media
   }

   /**
    * Spinner shown while request 19 is outstanding; while it is visible, dispatchKeyEvent consumes
    * MENU key-up.
    */
   private LinearLayout progressLayout;
   /**
    * Shown by the remove dialog's OK button and hidden again when the remove answer arrives.
    */
   private LinearLayout deletingLayout;
   private RelativeLayout listLayout;

   /**
    * Custom list view that draws the cards and reports change, remove and create clicks through
    * the listener set in onCreate.
    */
   private MHPaymentMethodScrollView paymentListView;
   /**
    * Only built on layout class 1, in setupLeftMenu.
    */
   private LeftMenuAdapter leftMenuAdapter;

   /**
    * Shown by showSavingDialog while a redeem request (23) is outstanding and hidden when its
    * answer arrives.
    */
   private ProgressDialog savingDialog;
   /**
    * Created anew each time deleteAllHandler gets message 1, and dismissed by deleteDoneHandler.
    */
   private ProgressDialog deletingDialog;

   /**
    * Ids returned by sendRequest. responseReceiver compares each answer with these three fields to
    * tell which request it belongs to. A new send overwrites the field, so only the latest request
    * of each kind is matched.
    */
   private long paymentMethodsRequestId;
   private long removeRequestId;
   private long redeemRequestId;
   /**
    * Provider connection obtained in onCreate; all requests and the id matching go through it.
    */
   private ContentProviderHelper requestManager;
   /**
    * Sorted list currently shown. It is cleared and refilled in place rather than replaced, so the
    * reference stays the same.
    */
   private ArrayList paymentMethods = new ArrayList();
   /**
    * Snapshot of an earlier list, used by findFirstNewIndex to find a newly added entry; null
    * until the first successful load.
    */
   private ArrayList cachedPaymentMethods = null;
   /**
    * Last payment-methods response; refreshTitle redraws only once this is non-null, and a
    * successful remove also deletes from its paymentMethodList.
    */
   private CommonStructure.EpisodeGroup paymentMethodsResponse;

   /**
    * Download database; the remove dialog deletes rows by card id, and delete-all empties it.
    */
   private DownloadDatabase paymentManager;
   /**
    * Download manager used by the delete-all path to check for an active download and stop it.
    */
   private DownloadHelper downloadManager;
   /**
    * Product of the download being stopped by delete-all; downloadCancelReceiver reacts only to
    * cancellations for this id.
    */
   private int productId;
   /**
    * Set to 32 in onCreate, raised by 32 after each successful list load, and set to 999 by
    * resetLoadState.
    */
   private int listOffset;

   /**
    * True once a response with result code 0 arrives. onResume requests the list only while this
    * is false, and showError uses it to choose between a toast and an alert.
    */
   private boolean dataLoaded;
   /**
    * Set in onPause and cleared in onResume; passed to ErrorNotifier.handleError for provider
    * errors.
    */
   private boolean paused = false;
   /**
    * List entry to highlight, or -1 for none; set from findFirstNewIndex after each load and set
    * back to -1 after a removal.
    */
   private int selectedPosition = -1;
   /**
    * List position chosen for removal. The remove answer deletes this index from both lists, so
    * the list must not have been reloaded in between.
    */
   private int selectedIndex;
   /**
    * Action to resume after the sign-in flow; onActivityResult always sets it back to Not_Request.
    */
   private RequestType pendingRequest = RequestType.Not_Request;
   /**
    * Sent as redeem_id when a pending Request_Register_Card resumes after sign-in.
    */
   private String redeemCode;
   /**
    * userPaymentMethodId of the card being changed or removed, or -1. After sign-in it is kept
    * only when the pending action is a remove or a change.
    */
   private int selectedCardId = -1;
   /**
    * When false, finish() skips MyPage.setPendingFinish(true); it is cleared when leaving through
    * the left menu or the layout-class-1 BACK key.
    */
   private boolean returnToMyPage = true;

   // ************************************************************************
   // Handlers
   // ************************************************************************

   /**
    * Finds the first new index by comparing the current payment methods list and the previous version of it.
    * 
    * @param paymentList Current payment list
    * @param cachedList Cached payment list
    * @return The index of the first new entry in the list. If no new entries, -1 is returned.
    */
   private int findFirstNewIndex(ArrayList paymentList, ArrayList cachedList)
   {
      // Stays -1 when either list is null, the current list is empty, or it is not longer than the
      // cached one, as after a removal or a plain reload.
      int result = -1;

      // Entries are compared by userPaymentMethodId, so reordering alone does not count as new.
      // Example: cached ids {5, 9} and sorted current ids {5, 7, 9}; index 0 (5) is found, index 1
      // (7) is not, so 1 is returned.
      if (paymentList != null && cachedList != null && paymentList.size() > 0 && paymentList.size() > cachedList.size())
      {
         boolean found;
         for (int index = 0; index < paymentList.size(); index++)
         {
            found = false;
            for (CommonStructure.SortableItem cachedItem : (ArrayList<CommonStructure.SortableItem>) cachedList)
            {
               if (((CommonStructure.SortableItem) paymentList.get(index)).userPaymentMethodId == cachedItem.userPaymentMethodId)
               {
                  found = true;
                  break;
               }
            }
            if (!found)
            {
               result = index;
               break;
            }
         }
      }
      return result;
   }

   /**
    * Gets the instance of this activity for callbacks.
    * 
    * @return Instance of this activity, or null if it has been destroyed.
    */
   public static MyPaymentMethods getInstance()
   {
      return instance;
   }

   /**
    * Checks if it is an known error was passed to us that we can handle, and shows it if so
    * 
    * @param errorCode Error code that was returned
    * @param errorMessage Error message that was returned
    * @return True if it is a known error; otherwise false.
    */
   private Boolean handleKnownError(int errorCode, CharSequence errorMessage)
   {
      // Codes 4021 to 4024 are shown here as a long toast and return true; any other code returns
      // false so the caller shows its own message.
      Boolean handled = false;
      switch (errorCode)
      {
      case 4021:
      case 4022:
      case 4023:
      case 4024:
         this.showLongToast(errorMessage);
         handled = true;
         break;
      default:
         // Do nothing for an unknown error.
         break;
      }
      return handled;
   }

   /**
    * Shows an error dialog or toast to the user.
    * 
    * @param errorCode Error code reported
    * @param errorMessage Error message reported
    * @param whichHandler Handler to be called, or null if none
    */
   private void showError(int errorCode, CharSequence errorMessage, Handler whichHandler)
   {
      // -1 is the no-error value that responseReceiver starts from, so nothing shows unless a
      // branch set a code.
      if (errorCode != -1)
      {
         // Once the list has loaded, any error is a short toast. Before that, only code 10 opens
         // an alert, and its handler (closeHandler or finishIfNotLoadedHandler) decides whether OK
         // closes the screen.
         if (dataLoaded)
         {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
         }
         else
         {
            if (errorCode == 10)
            {
               CommonDialog.showSimpleAlert(this, errorMessage, whichHandler);
            }
         }
      }
   }

   /**
    * Shows a long duration toast message if requested
    * 
    * @param toastMsg message to be shown
    */
   private void showLongToast(CharSequence toastMsg)
   {
      Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
      toast.show();
   }

   /**
    * Updates the Payment List on this screen.
    * 
    * @param paymentMethods Payment methods to be shown.
    */
   private void updatePaymentList(ArrayList paymentMethods)
   {
      // Passes selectedPosition so the view can mark the entry found by findFirstNewIndex.
      paymentListView.setPaymentMethodListData(paymentMethods, selectedPosition, false);
   }

   /**
    * Shows the first view and hides the second view, for such situations as switching from the list to the progress indicator.
    * 
    * @param showView View to be shown
    * @param hideView View to be hidden
    */
   private void showFirstHideSecond(View showView, View hideView)
   {
      // Either view may be null; the remove dialog passes deletingLayout with nothing to hide.
      if (showView != null)
      {
         showView.setVisibility(View.VISIBLE);
      }
      if (hideView != null)
      {
         hideView.setVisibility(View.GONE);
      }
   }

   /**
    * Hides the first view and shows the second view, for such situations as switching from progress indicator to the list itself.
    * 
    * @param hideView View to be hidden
    * @param showView View to be shown
    */
   private void hideFirstShowSecond(View hideView, View showView)
   {
      // Used after a response arrives, to swap an indicator back to the list.
      if (hideView != null)
      {
         hideView.setVisibility(View.GONE);
      }
      if (showView != null)
      {
         showView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Shows a short duration toast message if requested
    * 
    * @param toastMsg message to be shown
    */
   private void showShortToast(CharSequence toastMsg)
   {
      Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
      toast.show();
   }

   /**
    * Binds the progress, deleting and list layouts.
    */
   private void bindViews()
   {
      // Used on layout classes other than 1, where the layout has no left menu.
      progressLayout = (LinearLayout) this.findViewById(R.id.ll_progress);
      deletingLayout = (LinearLayout) this.findViewById(R.id.ll_deleting);
      listLayout = (RelativeLayout) this.findViewById(R.id.rl_mypaymentmethodslist);
   }

   /**
    * Binds the layouts and sets up the left list menu for this screen.
    */
   private void setupLeftMenu()
   {
      // Binds the same three layouts as bindViews, because onCreate calls only one of the two
      // methods.
      progressLayout = (LinearLayout) this.findViewById(R.id.ll_progress);
      deletingLayout = (LinearLayout) this.findViewById(R.id.ll_deleting);
      listLayout = (RelativeLayout) this.findViewById(R.id.rl_mypaymentmethodslist);

      ListView listView = (ListView) this.findViewById(R.id.lv_menu_left);

      // Fills the menu with the same category list that MyPage uses.
      leftMenuAdapter = new LeftMenuAdapter(this, MyPage.getCategoryList(this), 8);

      listView.setAdapter(leftMenuAdapter);

      MediaHubUtils.setListDivider(this, listView, LayoutMetrics.getLandscapeSpacing(), LayoutMetrics.getPortraitSpacing(), true);

      // Close this screen if an enabled list item is clicked
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView parent, View v, int position, long id)
         {
            ArrayList categoryList = leftMenuAdapter.getItems();
            // Item must be enabled. On a supported device, the storage entry also needs a mounted
            // external SD card; any other entry, or any entry on other devices, passes the second
            // test.
            if (!((CommonStructure.CategoryList) categoryList.get(position)).disabled //
                  && (!MediaHubUtils.isSupportedDevice() //
                  || !((CommonStructure.CategoryList) categoryList.get(position)).categoryName.equals(getText(R.string.list_my_storage)) //
                  || MediaHubUtils.isExternalSdMounted(MyPaymentMethods.this)))
            {
               // Clearing this keeps finish() from calling MyPage.setPendingFinish(true).
               returnToMyPage = false;
               leftMenuAdapter.setSelectedPosition(position);
               finish();
            }
         }
      });

      // Select the initial item in the list
      ArrayList items = leftMenuAdapter.getItems();
      // Preselects position 1 when the sign-in check is true and 0 otherwise; the size check
      // avoids selecting past the end of a short list.
      int selectedPos = MediaHubUtils.hasMediaHubSignIn(this) ? 1 : 0;
      if (items.size() > selectedPos)
      {
         leftMenuAdapter.setSelectedPosition(selectedPos);
      }
   }

   /**
    * Refreshes the payment list and the title that is displayed for this activity.
    */
   private void refreshTitle()
   {
      // Redraws only after a response has been stored; called on configuration change. The title
      // is set in every case.
      if (paymentMethodsResponse != null && paymentMethods != null)
      {
         updatePaymentList(paymentMethods);
      }
      setTitle(R.string.my_page);
   }

   /**
    * Handler that deletes all contents, cancelling a running download first.
    */
   public final Handler deleteAllHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         // Only what == 1 starts deletion; other values are ignored.
         switch (msg.what)
         {
         case 1:
            // Indeterminate, non-cancelable progress. The key listener below also consumes every
            // key, BACK included, until deleteDoneHandler dismisses it.
            deletingDialog = ProgressDialog.show(MyPaymentMethods.this, "", getText(R.string.deleting), true, false);
            deletingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
               @Override
               public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
               {
                  // Consume all keys while deleting
                  return true;
               }
            });

            // Work runs off the UI thread. Looper.prepare lets retryDownloadDelayed create a
            // Handler on this thread, and Looper.loop keeps the thread running so the delayed
            // retries can fire.
            Thread thread = new Thread(new Runnable()
            {
               public void run()
               {
                  Looper.prepare();

                  if (downloadManager.isDownloading())
                  {
                     // Stored in the field, not a local, so downloadCancelReceiver can match the
                     // cancel broadcast to this download.
                     productId = downloadManager.getDownloadState();
                     String productName = downloadManager.getCurrentInfo().productName;
                     String title = downloadManager.getCurrentTitle();
                     if (productId != -1)
                     {
                        // Issues updateDownload with 2, then retryDownloadDelayed repeats it every
                        // 3 seconds until no download is active, and then clears data.
                        downloadManager.updateDownload(new DownloadInfo(productId, productName, title), 2);
                        retryDownloadDelayed(productName, title);
                     }
                     else
                     {
                        // If productId is -1, We do not need to retry canceling.
                        resetDownloadState();
                     }
                  }
                  else
                  {
                     // No download is running, so data is cleared at once.
                     resetDownloadState();
                  }
                  Looper.loop();
               }
            });
            thread.start();
            break;
         default:
            break;
         }
      }
   };

   /**
    * Created on the main thread with the activity, so messages posted from the worker thread in
    * resetDownloadState run here on the UI thread, where dialog and menu calls are allowed.
    */
   public final Handler deleteDoneHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         // Rebuilds the menu so onPrepareOptionsMenu can hide delete-all once no content files
         // remain.
         invalidateOptionsMenu();
         deletingDialog.dismiss();
         CommonDialog.showToast(MyPaymentMethods.this, getString(R.string.toast_deleting_done), Toast.LENGTH_SHORT);
         // Broadcasts the widget update action after deletion.
         MyPaymentMethods.this.sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));
      }
   };

   /**
    * Second way delete-all finishes: when a cancellation broadcast names the product this screen
    * stopped, with cause 2 or 4, data is cleared on a new looper thread. Other causes are ignored.
    */
   private BroadcastReceiver downloadCancelReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         if (intent != null)
         {
            final String action = intent.getAction();
            if (action != null)
            {
               // When a download cancellation is finished...
               if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED"))
               {
                  Bundle extras = intent.getExtras();
                  int arg1 = extras.getInt("com.samsung.mediahub.download.cause");
                  int productId = extras.getInt("com.samsung.mediahub.download.cancel_productId");
                  // The local productId hides the field; the comparison is against the field set
                  // by deleteAllHandler.
                  if (productId == MyPaymentMethods.this.productId)
                  {
                     switch (arg1)
                     {
                     case 2:
                     case 4:
                        new Thread(new Runnable()
                        {
                           public void run()
                           {
                              Looper.prepare();
                              resetDownloadState();
                              Looper.loop();
                           }
                        }).start();
                        break;
                     default:
                        break;
                     }
                  }
               }
            }
         }
      }
   };

   /**
    * Common messageRouter handler for closing, and to go to the Open Web page.
    */
   public Handler messageRouter = new Handler()
   {
      // Routes ErrorNotifier callbacks by arg1: 0, 1 and 2 forward msg.what to closeHandler, 9
      // forwards it to openWebHandler, and other values are dropped. Only what == 1 acts in either
      // target.
      @Override
      public void handleMessage(Message msg)
      {
         switch (msg.arg1)
         {
         case 0: // Fall through to...
         case 1: // Fall through to...
         case 2: // Close the dialog
            closeHandler.sendEmptyMessage(msg.what);
            break;
         case 9: // Bring up a web browser
            openWebHandler.sendEmptyMessage(msg.what);
            break;
         default:
            break;
         }
      }
   };

   /**
    * Handler to finish this activity, if our data was not already loaded when this handler is called.
    */
   public final Handler finishIfNotLoadedHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         switch (msg.what)
         {
         case 1:
            // Closes only when nothing has loaded yet, so an error after the list is showing
            // leaves the screen open.
            if (!dataLoaded)
            {
               finish();
            }
            break;
         default:
            break;
         }
      }
   };

   /**
    * Handler to call finish() should we say OK to an alert dialog.
    */
   public final Handler closeHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         switch (msg.what)
         {
         // what == 1 finishes whether or not data has loaded.
         case 1:
            finish();
            break;
         default:
            break;
         }
      }
   };

   /**
    * Handler to open the web if the message is properly indicated.
    */
   public final Handler openWebHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         switch (msg.what)
         {
         case 1:
            // Opens a fixed address in a browser through ACTION_VIEW.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com")));
            break;
         default:
            break;
         }
      }
   };

   /**
    * Handler to prompt the user to add a card
    */
   public final Handler addCardHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         switch (msg.what)
         {
         case 1:
            // Show the Add New Card screen, and pass the payment method ID of the card that we are changing.
            Bundle extras = new Bundle();
            // Gives the add-card screen the card to replace under remove_payment_method_id; its
            // result comes back as REQUEST_CHANGE_CREDIT_CARD.
            extras.putInt("remove_payment_method_id", selectedCardId);
            ScreenNavigator.navigateForResult(MyPaymentMethods.this, ScreenNavigator.Screen.MY_PAYMENT_METHODS_ADD_NEW_CARD, extras,
                  REQUEST_CHANGE_CREDIT_CARD);
            break;
         default:
            break;
         }
      }
   };

   /**
    * BroadcastReceiver for Intents that we catch.
    */
   private BroadcastReceiver responseReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         if (intent != null)
         {
            final String action = intent.getAction();
            if (action != null)
            {
               if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE"))
               {
                  Bundle response = intent.getExtras();
                  if (response != null)
                  {
                     // Decodes the request metadata from the extras so its id can be compared with
                     // the three stored ids.
                     RequestMessage requestMsg = requestManager.getRequestMessage(response);
                     // Start as no error. Failing branches set code 10, a message and the handler
                     // that showError should use.
                     int errorCode = -1;
                     CharSequence errorMsg = null;
                     Handler errorHandler = null;
                     // When true, the provider answered and the result waits in ResultCache. When
                     // false, error_code and error_msg go to ErrorNotifier.
                     if (response.getBoolean("response_msg")) // No error
                     {
                        if (requestManager.matchesRequestId(requestMsg, paymentMethodsRequestId))
                        {
                           try
                           {
                              // removeObject takes the result out of the shared cache, so it can
                              // be read only once. If the object has another type, the catch below
                              // resends request 19.
                              paymentMethodsResponse = (CommonStructure.EpisodeGroup) ResultCache.removeObject(requestMsg.requestId);
                              if (paymentMethodsResponse != null)
                              {
                                 if (paymentMethodsResponse.resultCode == 0)
                                 {
                                    // Set before anything else in the success path, so any later
                                    // error on this screen shows as a toast.
                                    dataLoaded = true;
                                    paymentMethods.clear();
                                    paymentMethods.addAll(paymentMethodsResponse.paymentMethodList);

                                    // Sorts by the elements' Comparable ordering before comparing
                                    // with the snapshot, so indexes match what the view shows.
                                    Collections.sort(paymentMethods); // Sort the payment method list
 
                                    // Compare the previous and current payment list to determine which card was added.
                                    int firstNewIndex = findFirstNewIndex(paymentMethods, cachedPaymentMethods);
                                    // -1 when nothing is new, which also clears an earlier
                                    // highlight.
                                    selectedPosition = firstNewIndex;

                                    if (paymentMethods != null)
                                    {
                                       ArrayList cacheList = new ArrayList();
                                       cacheList.addAll(paymentMethods);
                                       // Hands over a copy, so later clear and addAll calls on
                                       // paymentMethods do not change what was submitted.
                                       requestManager.submitList(cacheList, 0);
                                    }

                                    // The snapshot is refreshed only when a new entry was found,
                                    // or created on first load. Example: snapshot {5, 9}, new list
                                    // {5, 7, 9}; index 1 is highlighted and the snapshot becomes
                                    // {5, 7, 9}, so the next reload highlights nothing.
                                    if (cachedPaymentMethods != null)
                                    {
                                       if (firstNewIndex >= 0)
                                       {
                                          cachedPaymentMethods.clear();
                                          cachedPaymentMethods.addAll(paymentMethods);
                                       }
                                    }
                                    else
                                    {
                                       cachedPaymentMethods = new ArrayList();
                                       cachedPaymentMethods.clear();
                                       cachedPaymentMethods.addAll(paymentMethods);
                                    }
                                    updatePaymentList(paymentMethods);

                                    listOffset += 32;
                                 }
                                 else if (paymentMethodsResponse.resultCode == 9001
                                       || paymentMethodsResponse.resultCode == 0)
                                 {
                                    hideFirstShowSecond(progressLayout, listLayout);
                                    showShortToast(MediaHubUtils.getValueOrError(context, paymentMethodsResponse.clientMessage,
                                          paymentMethodsResponse.resultCode));
                                 }
                                 else
                                 {
                                    // Any other code gives an alert (code 10) if nothing has
                                    // loaded, with closeHandler closing the screen on OK, or a
                                    // short toast once data has loaded.
                                    errorMsg = MediaHubUtils.getValueOrError(context, paymentMethodsResponse.clientMessage,
                                          paymentMethodsResponse.resultCode);
                                    errorHandler = closeHandler;
                                    errorCode = 10;
                                 }
                              }
                              else
                              {
                                 // No result object at all: the alert offers to finish only if
                                 // nothing was loaded yet.
                                 errorMsg = getText(R.string.could_not_find_server);
                                 errorHandler = finishIfNotLoadedHandler;
                                 errorCode = 10;
                              }

                              // Make sure the list is showing
                              hideFirstShowSecond(progressLayout, listLayout);
                           }
                           catch (ClassCastException e)
                           {
                              // Send the payment methods request again.
                              paymentMethodsRequestId = requestManager.sendRequest(19, null);

                           }
                        }
                        else if (requestManager.matchesRequestId(requestMsg, removeRequestId))
                        {
                           try
                           {
                              // Takes the remove result from the cache; if its type differs, the
                              // catch resends the remove request.
                              CommonStructure.IdLabel removePaymentResponse = (CommonStructure.IdLabel) ResultCache.removeObject(requestMsg.requestId);
                              if (removePaymentResponse != null)
                              {
                                 if (removePaymentResponse.resultCode == 0)
                                 {
                                    // Removes selectedIndex, set in onRemoveBtnClick, from both
                                    // the stored response and the shown list, so both stay the
                                    // same length.
                                    paymentMethodsResponse.paymentMethodList.remove(selectedIndex);

                                    paymentMethods.remove(selectedIndex);
                                    selectedPosition = -1;
                                    updatePaymentList(paymentMethods);
                                    // After a removal the snapshot is always resynced, so the
                                    // smaller list is not later compared against ids that were
                                    // removed.
                                    if (cachedPaymentMethods != null)
                                    {
                                       cachedPaymentMethods.clear();
                                       cachedPaymentMethods.addAll(paymentMethods);
                                    }
                                    else
                                    {
                                       cachedPaymentMethods = new ArrayList();
                                       cachedPaymentMethods.clear();
                                       cachedPaymentMethods.addAll(paymentMethods);
                                    }
                                    showShortToast(getText(R.string.toast_remove_card_success));
                                 }
                                 else
                                 {
                                    errorMsg = MediaHubUtils.getValueOrError(context, removePaymentResponse.clientMessage,
                                          removePaymentResponse.resultCode);
                                    errorHandler = closeHandler;
                                    errorCode = 10;
                                 }
                              }
                              else
                              {
                                 errorMsg = getText(R.string.could_not_find_server);
                                 errorHandler = finishIfNotLoadedHandler;
                                 errorCode = 10;
                              }

                              // Make sure the list is showing
                              hideFirstShowSecond(deletingLayout, listLayout);
                           }
                           catch (ClassCastException e)
                           {
                              // Send the remove request for the payment card again.
                              Bundle extras = new Bundle();
                              // Resends using selectedCardId, so it must still hold the id of the
                              // card being removed.
                              extras.putInt("user_payment_method_id", selectedCardId);
                              removeRequestId = requestManager.sendRequest(24, extras);
                           }
                        }
                        else if (requestManager.matchesRequestId(requestMsg, redeemRequestId))
                        {
                           try
                           {
                              // Takes the redeem result from the cache; if its type differs, the
                              // catch resends with the same extras.
                              CommonStructure.IdLabel redeemResponse = (CommonStructure.IdLabel) ResultCache.removeObject(requestMsg.requestId);
                              if (redeemResponse != null)
                              {
                                 if (redeemResponse.resultCode == 0)
                                 {
                                    // Refresh the payment method list
                                    paymentMethodsRequestId = requestManager.sendRequest(19, null);
                                    // On success the list is refreshed through a new request 19,
                                    // whose answer returns through this same receiver.
                                    showShortToast(getText(R.string.toast_add_new_voucher_success));
                                 }
                                 else
                                 {
                                    // Redeem errors never go through showError: errorCode stays
                                    // -1, and the message is a long toast on both paths.
                                    errorMsg = MediaHubUtils.getValueOrError(context, redeemResponse.clientMessage, redeemResponse.resultCode);

                                    // Known errors are shown by handleKnownError(); otherwise show the message here.
                                    if (!handleKnownError(redeemResponse.resultCode, errorMsg))
                                    {
                                       showLongToast(errorMsg);
                                    }
                                 }
                              }
                              else
                              {
                                 // No result object: the alert offers to finish only if nothing
                                 // has loaded yet.
                                 CommonDialog.showSimpleAlert(MyPaymentMethods.this, getText(R.string.could_not_find_server), finishIfNotLoadedHandler);
                              }
                              // Runs for success, failure and a missing result, so the saving
                              // dialog never stays up after an answer.
                              hideSavingDialog();
                           }
                           catch (ClassCastException e)
                           {
                              // Send the same redeem request again.
                              redeemRequestId = requestManager.sendRequest(23, requestMsg.extras);
                           }
                        }
                     }
                     else
                     // Error passed by Content Provider
                     {
                        // errorCode stays -1 on this path, so showError below adds nothing to what
                        // ErrorNotifier shows.
                        int providerErrorCode = response.getInt("error_code");
                        String providerErrorMsg = response.getString("error_msg");
                        ErrorNotifier.handleError(MyPaymentMethods.this, paused, false, providerErrorCode, providerErrorMsg, messageRouter);
                     }
                     // Runs after every response, using the code, message and handler that the
                     // branch above chose.
                     showError(errorCode, errorMsg, errorHandler);
                  }
               }
               else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED"))
               {
                  // do nothing
               }
               else if (action.equals("dismiss_insert_sdcard_dialog")
                     || action.equals("dismiss_only_insert_sdcard_dialog"))
               {
                  // Clearing the field after dismissing makes a second dismiss broadcast do
                  // nothing.
                  if (sdcardDialog != null)
                  {
                     sdcardDialog.dismiss();
                     sdcardDialog = null;
                  }
               }
               else if (action.equals("create_insert_sdcard_dialog"))
               {
                  // Keeps the dialog in the static field so a later dismiss action can close it.
                  sdcardDialog = CommonDialog.showSdCardInserted(MyPaymentMethods.this);
               }
            }
         }
      }
   };

   /**
    * Static, so a dialog opened by one instance can be dismissed by a later one.
    */
   private static CommonDialog sdcardDialog = null;

   // ************************************************************************
   // End of handlers
   // ************************************************************************

   /**
    * Shows the saving dialog.
    */
   private void showSavingDialog()
   {
      // Put up a dialog indicating that it is saving
      savingDialog.setCancelable(false);
      // Non-cancelable, so the user cannot leave it while the redeem request is outstanding.
      savingDialog.setMessage(getText(R.string.saving));
      savingDialog.show();
   }

   /**
    * Hides the saving dialog that was shown earlier.
    */
   private void hideSavingDialog()
   {
      // hide() rather than dismiss(), so showSavingDialog can show the same object again.
      savingDialog.hide();
   }

   /**
    * Polls every 3000 ms on the calling thread's Looper. While a download is active it repeats
    * updateDownload with 2 for the productId field and schedules itself again; once the download
    * stops, it clears data. The calling thread needs a prepared Looper, which deleteAllHandler's
    * worker thread has.
    */
   public void retryDownloadDelayed(final String productName, final String title)
   {
      new Handler().postDelayed(new Runnable()
      {
         @Override
         public void run()
         {
            if (downloadManager.isDownloading())
            {
               downloadManager.updateDownload(new DownloadInfo(productId, productName, title), 2);
               retryDownloadDelayed(productName, title);
            }
            else
            // reset download after stopping download
            {
               resetDownloadState();
            }
         }
      }, 3000L);
   }

   /**
    * Resets our loading state.
    */
   public void resetLoadState()
   {
      // Clearing dataLoaded makes the next onResume send request 19 again, and makes errors before
      // that load show as code-10 alerts instead of toasts.
      listOffset = 999;
      dataLoaded = false;
   }

   /**
    * Resets the download state. For use in the Delete Contents logic.
    */
   private void resetDownloadState()
   {
      // Order: cancel downloads, clear app data, empty the download database, then notify. Because
      // this runs on worker threads, the UI work is posted to deleteDoneHandler.
      downloadManager.cancelAll();
      MediaHubUtils.clearAllData(this, true);
      paymentManager.deleteAll(this);
      deleteDoneHandler.sendMessage(deleteDoneHandler.obtainMessage());
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event)
   {
      // Ignore MENU key up while the progress is displayed
      // On BACK key up with the left menu layout, also finish My Page
      if (event.getAction() == KeyEvent.ACTION_UP)
      {
         // Consumes MENU key-up while the spinner shows.
         if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && progressLayout.getVisibility() == View.VISIBLE)
         {
            return true;
         }
         else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && NetworkHelper.getScreenLayoutClass(this) == 1)
         {
            // On layout class 1, BACK finishes both this screen and MyPage, if MyPage exists.
            // returnToMyPage is cleared first so finish() does not also flag MyPage.
            if (MyPage.getInstance() != null)
            {
               returnToMyPage = false;
               finish();
               MyPage.getInstance().finish();
               return true;
            }
         }
      }
      return super.dispatchKeyEvent(event);
   }

   @Override
   public void finish()
   {
      super.finish();
      // On layout class 1 the exit animation is dropped, and unless returnToMyPage was cleared,
      // MyPage gets setPendingFinish(true). super.finish runs first in every case.
      if (NetworkHelper.getScreenLayoutClass(this) == 1)
      {
         overridePendingTransition(0, 0);

         if (returnToMyPage)
         {
            MyPage.setPendingFinish(true);
         }
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode)
      {
      // Both outcomes reset the load state, show the spinner and request the list right away; only
      // the toast differs.
      case REQUEST_CHANGE_CREDIT_CARD:
         switch (resultCode)
         {
         case RESULT_OK:
            resetLoadState();
            showShortToast(getText(R.string.credit_card_changed_successful));
            showFirstHideSecond(progressLayout, listLayout);
            paymentMethodsRequestId = requestManager.sendRequest(19, null);
            break;

         case 2:
            resetLoadState();
            showShortToast(getText(R.string.failed_to_change_credit_card));
            showFirstHideSecond(progressLayout, listLayout);
            paymentMethodsRequestId = requestManager.sendRequest(19, null);
            break;
         }
         break;
      // Only resets the load state; the reload comes from onResume.
      case REQUEST_ADD_A_CARD:
         if (resultCode == RESULT_OK)
         {
            resetLoadState();
         }
         break;
      case REQUEST_ADD_A_VOUCHER:
         if (resultCode == RESULT_OK)
         {
            resetLoadState();
         }
         break;
      case REQUEST_SIGN_IN:
         switch (resultCode)
         {
         // Resumes whatever action pendingRequest recorded.
         case RESULT_FIRST_USER:
            Bundle extras = new Bundle();

            // Reload the list if it was not loaded yet or the payment methods were requested
            if (!dataLoaded || pendingRequest == RequestType.Request_PaymentMethods)
            {
               // When nothing has loaded yet, the list is requested even if another action was
               // pending, and that action is dropped when pendingRequest is cleared below.
               showFirstHideSecond(progressLayout, listLayout);
               paymentMethodsRequestId = requestManager.sendRequest(19, null);
            }
            else if (pendingRequest == RequestType.Request_CardRemove)
            {
               // The remove click was interrupted by sign-in; the confirmation now uses the
               // selectedCardId and selectedIndex saved at the click.
               showDialog(REMOVE_PAYMENT_METHOD_DIALOG);
            }
            else if (pendingRequest == RequestType.Request_Register_Card)
            {
               // Shows the saving dialog before sending, and the redeem answer hides it.
               showSavingDialog();
               extras.putString("redeem_id", redeemCode);
               redeemRequestId = requestManager.sendRequest(23, extras);
            }
            else if (pendingRequest == RequestType.Request_CardChange)
            {
               // addCardHandler still has selectedCardId, because it is kept for
               // Request_CardChange below.
               CommonDialog.showChangeCreditCard(this, addCardHandler);
            }
            else if (pendingRequest == RequestType.Request_My_Media)
            {
               // On layout class 1 this screen closes and My Media opens as a screen; otherwise
               // the main tab is switched.
               if (NetworkHelper.getScreenLayoutClass(this) == 1)
               {
                  finish();
                  ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.MY_MEDIA, null);
               }
               else
               {
                  MediaHubUtils.openMainTab(this, MediaHubConstants.MainTab.MY_MEDIA.ordinal());
               }
            }
            break;

         // Result 2 closes this screen.
         case 2:
            finish();
            break;

         default:
            break;
         }
         // Keeps selectedCardId only for remove and change, which still need it for the dialog and
         // addCardHandler.
         if (pendingRequest != RequestType.Request_CardRemove && pendingRequest != RequestType.Request_CardChange)
         {
            selectedCardId = -1;
         }
         // Cleared after every sign-in result, so an action is resumed at most once.
         pendingRequest = RequestType.Not_Request;
         break;
      // A cancelled result for request code 7 closes this screen.
      case 7:
         if (resultCode == RESULT_CANCELED)
         {
            finish();
         }
         break;
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      // Redraws the list and title after rotation or other configuration changes.
      refreshTitle();
   }

   @Override
   protected void onCreate(Bundle icicle)
   {
      super.onCreate(icicle);
      // Published before any receiver is registered, so getInstance is set by the time the first
      // response can arrive.
      instance = this;

      setContentView(R.layout.my_paymentmethods);
      // Only layout class 1 has the left menu; both branches bind the three layouts used by the
      // show/hide helpers.
      if (NetworkHelper.getScreenLayoutClass(this) == 1)
      {
         setupLeftMenu();
      }
      else
      {
         bindViews();
      }

      paymentListView = (MHPaymentMethodScrollView) this.findViewById(R.id.sv_paymnetlist);
      paymentListView.setOnItemClickListener(new MHPaymentMethodScrollView.OnItemClickListener()
      {
         // Radio and checkbox clicks do nothing on this screen.
         @Override
         public void onRadioClick(int position)
         {
         }

         @Override
         public void onCBoxClick(int position)
         {
         }

         @Override
         public void onChangeBtnClick(int position)
         {
            // The card id is saved before the sign-in check, so addCardHandler can use it on
            // either path.
            selectedCardId = paymentListView.getItem(position).userPaymentMethodId;

            // Check for sign in; send a request when we receive the response back
            if (MediaHubUtils.needsSignInUpdate(MyPaymentMethods.this))
            {
               pendingRequest = RequestType.Request_CardChange;
               Bundle extras = new Bundle();

               // Every sign-in launch from this screen passes go_to_home as true, and its result
               // returns as REQUEST_SIGN_IN.
               extras.putBoolean("go_to_home", true);
               ScreenNavigator.navigateForResult(MyPaymentMethods.this, ScreenNavigator.Screen.SIGN_IN_FLOW, extras, REQUEST_SIGN_IN);
            }
            else
            // No, Change Credit Card directly
            {
               // Already signed in: the change dialog's answer goes straight to addCardHandler.
               CommonDialog.showChangeCreditCard(MyPaymentMethods.this, addCardHandler);
            }
         }

         @Override
         public void onRemoveBtnClick(int position)
         {
            // The position is kept for removing from the lists later; the card id goes into the
            // remove request.
            selectedIndex = position;

            // Are we signed in?
            if (MediaHubUtils.needsSignInUpdate(MyPaymentMethods.this))
            {
               // No, show the sign-in page
               pendingRequest = RequestType.Request_CardRemove;
               selectedCardId = paymentListView.getItem(position).userPaymentMethodId;
               Bundle extras = new Bundle();

               extras.putBoolean("go_to_home", true);
               ScreenNavigator.navigateForResult(MyPaymentMethods.this, ScreenNavigator.Screen.SIGN_IN_FLOW, extras, REQUEST_SIGN_IN);
            }
            else
            {
               selectedCardId = paymentListView.getItem(position).userPaymentMethodId;
               showDialog(REMOVE_PAYMENT_METHOD_DIALOG);
            }

         }

         @Override
         public void onCreateCardBtnClick(Boolean cardAllowed)
         {
            // Are we signed in?
            if (MediaHubUtils.needsSignInUpdate(MyPaymentMethods.this))
            {
               // No, show the sign-in page
               pendingRequest = RequestType.Request_CardTypes;
               Bundle extras = new Bundle();

               extras.putBoolean("go_to_home", true);
               ScreenNavigator.navigateForResult(MyPaymentMethods.this, ScreenNavigator.Screen.SIGN_IN_FLOW, extras, REQUEST_SIGN_IN);
            }
            else
            {
               // cardAllowed chooses between the add-card and add-voucher screens; both results
               // only reset the load state.
               if (cardAllowed)
               {
                  ScreenNavigator.navigateForResult((Context) MyPaymentMethods.this, ScreenNavigator.Screen.MY_PAYMENT_METHODS_ADD_NEW_CARD, (Bundle) null,
                        REQUEST_ADD_A_CARD);
               }
               else
               {
                  ScreenNavigator.navigateForResult((Context) MyPaymentMethods.this, ScreenNavigator.Screen.MY_PAYMENT_METHODS_ADD_NEW_VOUCHER, (Bundle) null,
                        REQUEST_ADD_A_VOUCHER);
               }
            }
         }
      });

      // All three helpers must exist before onResume sends its first request and before any
      // broadcast arrives.
      requestManager = ContentProviderHelper.connect(this);
      downloadManager = DownloadHelper.create(this);
      paymentManager = DownloadDatabase.getInstance(this);

      // Starting state: nothing loaded, nothing pending and no card selected, so onResume requests
      // the list.
      listOffset = 32;
      dataLoaded = false;
      pendingRequest = RequestType.Not_Request;
      selectedCardId = -1;
      selectedIndex = -1;

      IntentFilter filter = new IntentFilter();
      filter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
      // Paired with unregisterReceiver in onDestroy.
      MediaHubUtils.registerAppReceiver(this, downloadCancelReceiver, filter);

      IntentFilter filters = new IntentFilter();
      filters.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
      filters.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
      filters.addAction("create_insert_sdcard_dialog");
      filters.addAction("dismiss_insert_sdcard_dialog");
      filters.addAction("dismiss_only_insert_sdcard_dialog");
      // One receiver handles provider answers and the SD-card dialog actions.
      MediaHubUtils.registerAppReceiver(this, responseReceiver, filters);

      setActionBar(this, ScreenNavigator.Screen.MY_PAYMENT_METHODS, false, false);
   }

   @Override
   protected Dialog onCreateDialog(int idd, Bundle bundle)
   {
      AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
      switch (idd)
      {
      // showDialog caches this dialog, so the OK handler reads selectedCardId when clicked, not
      // when the dialog is built.
      case REMOVE_PAYMENT_METHOD_DIALOG:
         dlgBuilder.setTitle(R.string.delete_a_card);
         dlgBuilder.setIcon(0);
         dlgBuilder.setMessage(R.string.delete_a_card_msg);
         dlgBuilder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int id)
            {
               // Remove the card.
               Bundle extras = new Bundle();

               // Show the deleting indicator and reset the loading state while the remove is in progress.
               showFirstHideSecond(deletingLayout, null);
               // Clears dataLoaded, so a failed remove answer shows as an alert whose OK closes
               // the screen.
               resetLoadState();
               extras.putInt("user_payment_method_id", selectedCardId);
               removeRequestId = requestManager.sendRequest(24, extras);
               // Dismisses both through the activity's dialog management and directly.
               dismissDialog(REMOVE_PAYMENT_METHOD_DIALOG);
               dialog.dismiss();
               // Deletes download-database rows keyed by the card id as a string right after
               // sending, without waiting for the answer.
               paymentManager.deleteByProductId(String.valueOf(selectedCardId));
            }
         });
         dlgBuilder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int id)
            {
               dialog.cancel();
            }
         });
         break;
      }

      return dlgBuilder.create();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getMenuInflater();
      if (NetworkHelper.getScreenLayoutClass(this) == 1)
      {
         // Layout class 1 gets the profile-tab menu, which includes delete-all; other classes get
         // only help.
         inflater.inflate(R.menu.om_my_profile_tab, menu);
      }
      else
      {
         inflater.inflate(R.menu.om_help, menu);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy()
   {
      // Cleared first so getInstance returns null while the rest of teardown runs.
      instance = null;
      unregisterReceiver(downloadCancelReceiver);
      unregisterReceiver(responseReceiver);

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
      case R.id.om_help:
         Bundle cacheBundle = new Bundle();
         // Help screen id is passed as is to the help screen.
         cacheBundle.putString("help_screen_id", "0162");
         ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.HELP, cacheBundle);
         break;
      case R.id.om_delete_all_contents:
         // The confirmation dialog reports back through deleteAllHandler, which starts deletion on
         // what == 1.
         CommonDialog.showDeleteAllContents(this, deleteAllHandler);
         break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      // ErrorNotifier receives this flag for provider errors that arrive while the screen is in
      // the background.
      paused = true;
      super.onPause();
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState)
   {
      super.onPostCreate(savedInstanceState);
      // Remove the delete dialog when the activity is recreated.
      if (savedInstanceState != null)
      {
         // After recreation the remove dialog is discarded, not restored.
         removeDialog(REMOVE_PAYMENT_METHOD_DIALOG);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      if (NetworkHelper.getScreenLayoutClass(this) == 1)
      {
         // The delete-all item exists only in the layout-class-1 menu, and shows only while
         // content files exist.
         boolean hasMedia = MediaHubUtils.hasContentFiles(this);
         menu.findItem(R.id.om_delete_all_contents).setVisible(hasMedia);
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onResume()
   {
      paused = false;
      super.onResume();

      // Tells ScreenNavigator this screen is current each time it resumes.
      ScreenNavigator.navigate(this, ScreenNavigator.Screen.MY_PAYMENT_METHODS);
      if (NetworkHelper.getScreenLayoutClass(this) == 0)
      {
         // Layout class 0 shows the payment methods title; other classes show the My Page title.
         setActionBarTitle(getString(R.string.list_my_payment_methods));
      }
      else
      {
         setActionBarTitle(getString(R.string.my_page));
      }

      // Nothing is requested unless the readiness check passes.
      if (ServiceReadyCheck.checkReadyWithDownload(this, requestManager, downloadManager))
      {
         // Are we signed in? If not, then show the sign-in flow.
         if (MediaHubUtils.needsSignInUpdate(MyPaymentMethods.this))
         {
            // The list request is marked pending only when not yet loaded; after sign-in,
            // onActivityResult also reloads whenever dataLoaded is false.
            if (!dataLoaded)
            {
               pendingRequest = RequestType.Request_PaymentMethods;
            }
            Bundle extras = new Bundle();

            extras.putBoolean("go_to_home", true);
            ScreenNavigator.navigateForResult(this, ScreenNavigator.Screen.SIGN_IN_FLOW, extras, REQUEST_SIGN_IN);
         }
         else if (!dataLoaded)
         {
            // Signed in and not loaded: shows the spinner and requests the list. responseReceiver
            // hides the spinner again.
            showFirstHideSecond(progressLayout, listLayout);
            paymentMethodsRequestId = requestManager.sendRequest(19, null);
         }
      }
   }

   @Override
   protected void onStart()
   {
      super.onStart();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
   }
}
