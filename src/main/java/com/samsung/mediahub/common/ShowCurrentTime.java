/*
 * Shows a single dialog with the GMT offset, server time and device time passed in the gmt,
 * server_time and my_time extras, unless Main already has server data, in which case it closes at
 * once. Both OK and Back cancel a running download, close this screen and bring up Main, or
 * MyMedia (landscape variant for layout class 1) when no Main instance exists, using clear-top and
 * single-top flags. Only OK adds the showDateSettings extra.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.land.MyMediaLand;

/**
 * Tells the user that the device time differs from the server time.
 */

public class ShowCurrentTime extends Activity {

	private String gmtOffset;
	private String serverTime; 
	private String deviceTime;
	private DownloadHelper downloadManager;
	/**
	 * Set only when the dialog is shown and cleared in onDestroy, so getInstance returns null at
	 * other times.
	 */
	private static ShowCurrentTime instance = null;
	
	public static ShowCurrentTime getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
									
        if (Main.isServerDataLoaded()) {
       	 finish();
        } else { 
			
			instance = this;
			downloadManager = DownloadHelper.getInstance();
	        Bundle savedData = ScreenNavigator.getIntentExtras(this);
	        // The extras must be present; a null bundle would fail on the first getString.
	        gmtOffset = savedData.getString("gmt");
	        serverTime = savedData.getString("server_time");
	        deviceTime = savedData.getString("my_time");
	    	// Id 24 is the only id onCreateDialog fills in.
	    	showDialog(24);        
        }
	}
	
	@Override
    protected Dialog onCreateDialog(int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 24:
			builder.setTitle(getText(R.string.incorrect_time_title));
			builder.setIcon(0);
			// The body text is followed by a blank line, the offset, then one line each for the
			// server and device time, each written as "- ", the label, ": " and the time.
			builder.setMessage(getText(R.string.incorrect_time_body)		
					
					+ "\n\n"
					+ gmtOffset
					
					+ "\n- "
					+ getText(R.string.server) + ": " + serverTime 
					+ "\n- "
					+ getText(R.string.device) + ": " + deviceTime);			
			   					
			builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	  	
			    	// cancel a running download
			    	if (downloadManager != null) {
			    		// Downloads are cancelled only while one is running.
			    		if (downloadManager.isDownloading()) {
			    			downloadManager.cancelAll();
			    		}
			    	}	
			    	
			    	Intent intent = null;
	 		        // With no Main instance the user goes to MyMedia instead.
	 		        if(Main.getInstance() == null) {
	 		        	    if (NetworkHelper.getScreenLayoutClass(ShowCurrentTime.this) == 1) {
	 		        	    	intent = new Intent(ShowCurrentTime.this, MyMediaLand.class);
	 		        	    } else {
	 		        	    	intent = new Intent(ShowCurrentTime.this, MyMedia.class);
	 		        	    }
	 		        } else {	 		        	
	 		        	 intent = new Intent(ShowCurrentTime.this, Main.class);				  	
	 		        };
	 		       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	 		       intent.putExtra("app_destory", 1);
	 		       intent.putExtra("showDateSettings", true);
	 		       startActivity(intent);
			    	ShowCurrentTime.this.finish();
			    }
			});				  
			
		// Case 24 has no break and falls into default, which only breaks; the key listener below
		// is set for every id.
		default:
			break;
		}

		//Set the handling of a key event
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean consumed = false;
				
				// Only the release of Back is handled, so one press does not fire this twice;
				// other keys return false and the dialog handles them as usual.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			    	if (downloadManager != null) {
			    		if (downloadManager.isDownloading()) {
			    			downloadManager.cancelAll();
			    		}
			    	}							
					dialog.dismiss();
					// The activity is finished before the next screen starts; unlike OK, no
					// showDateSettings extra is added.
					ShowCurrentTime.this.finish();
					
					Intent intent = null;
		 		        if(Main.getInstance() == null) {
		 		        	    if (NetworkHelper.getScreenLayoutClass(ShowCurrentTime.this) == 1) {
		 		        	    	intent = new Intent(ShowCurrentTime.this, MyMediaLand.class);
		 		        	    } else {
		 		        	    	intent = new Intent(ShowCurrentTime.this, MyMedia.class);
		 		        	    }
		 		        } else {	 		        	
		 		        	 intent = new Intent(ShowCurrentTime.this, Main.class);				  	
		 		        };
		 		       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 		       intent.putExtra("app_destory", 1);
		 		       startActivity(intent);
										
					consumed = true;
				}
				
				return consumed;
			}
		});

		
		return builder.create();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy, so getInstance still returns this activity while the base
		// teardown runs.
		instance = null;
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
