/*
 * Shows the charges dialog as soon as the activity is created and closes once the user answers.
 * onCreate reads the product id and type code from the launch extras and publishes this instance
 * through getInstance until onDestroy clears it. dialogHandler logs the answer to the download
 * database, passes msg.what to the download helper's pauseDownload and finishes.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;

public class ShowChargeDialog extends Activity {
	
	private static ShowChargeDialog instance = null;
	private DownloadDatabase eventLogger;
	private DownloadHelper downloadManager;	
	
	int productId;
	String productTypeCode;
	
	public static ShowChargeDialog getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		downloadManager = DownloadHelper.getInstance();
		eventLogger = DownloadDatabase.getInstance(this);
		
		 Bundle args = ScreenNavigator.getIntentExtras(this);
        if (args != null) {
        	// Without extras productId stays 0 and productTypeCode stays null, so no event is
        	// logged.
        	productId = args.getInt("product_id");
        	productTypeCode = args.getString("product_type_code");        	
        }
        CommonDialog.showChargesDialog(this, dialogHandler);
	
	}
	
	
	/**
	 * Logs the user's choice, passes it to the download helper and closes.
	 */
    public final Handler dialogHandler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			// what 1 must carry a Boolean in obj; unboxing a null would throw.
    			Boolean proceed = (Boolean) msg.obj;
    	    	if (proceed) {
    	    		if (productTypeCode != null) {
    	    			eventLogger.insertEvent(productId, productTypeCode, "charge_dialog_display_y");
    	    		}
    	    	} else {
    	    		if (productTypeCode != null) {
    	    			eventLogger.insertEvent(productId, productTypeCode, "charge_dialog_display_n");
    	    		}
    	    	}
    			break;
    		default:
    			break;
    		}
    	   
    		// Runs for every what value, not only 1, after the logging switch.
    		if (downloadManager != null) {    		
    			downloadManager.pauseDownload(msg.what);
    		}
	    	ShowChargeDialog.this.finish();
    	}
    };
    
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
	protected void onStop() {
	
		super.onStop();
	}
}
