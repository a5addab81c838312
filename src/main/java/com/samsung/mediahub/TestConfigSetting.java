/*
 * Screen for viewing and editing device identity and carrier settings: device UID, MCC, MNC,
 * carrier code, device ID and user agent. onCreate runs setupViews to find views and attach
 * listeners, then loadDefaults to fill them, and presets a cancelled result. When the spinner's
 * selection changes, MCC and MNC are copied from carrierCodes, the device UID and ID are
 * rederived, and the UID is stored. The OK button saves UID, carrier name, MCC, MNC and device ID
 * through MediaHubUtils.updateSetting, sets AppState.stagingServer, and returns the values as
 * extras with RESULT_OK.
 */
package com.samsung.mediahub;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.customview.MHBaseActivity;

import java.util.ArrayList;

public class TestConfigSetting extends MHBaseActivity
{
    private Spinner cscSpinner;
    private EditText mccInput;
    private EditText mncInput;
    private EditText userAgentInput;
    private EditText deviceUidInput;
    private EditText deviceIdInput;
    private CheckBox stagingServerCheck;
    /**
     * Selectors for the switch in getConfigValue; each picks one setting and its fallback chain.
     */
    private final int ID_DEVICE_UID = 0;
    private final int ID_MCC = 1;
    private final int ID_MNC = 2;
    private final int ID_CSC = 3;
    private final int ID_DEVICE_ID = 4;
    private final int ID_USER_AGENT = 5;
    private final int idxZero = 0;
    private final int idxOne = 1;
    private final String carrierPrompt = "Select Carrier";
    /**
     * Filled from carrierNames in setupViews and shown by the spinner, so spinner positions equal
     * Carrier ordinals.
     */
    private ArrayList carrierList = new ArrayList();

    /**
     * The order is shared with carrierNames and carrierCodes: one spinner position indexes all
     * three, and name() is what gets saved as the csc setting. KNOWN must stay last because
     * loadDefaults falls back to the final entry.
     */
    private static enum Carrier 
    {
        VZW, ATT, TMB, SPR, USC, CSO, KNOWN
    }

    private final String[] carrierNames = {"Verizon", "AT&T", "T-Mobile", "Sprint",
            "US Cellular", "Cell South", "Known or WiFi"};

    // MCC, MNC.
    private final String[][] carrierCodes = 
    {
            {"310", "004"},
            {"310", "150"},
            {"310", "026"},
            {"310", "120"},
            {"200", "006"},
            {"000", "000"},
            {"000", "000"}
    };

    /**
     * Returns the value for one ID_ selector, preferring a stored setting over a device value or a
     * fixed default; an ID outside the switch returns the empty string.
     */
    private String getConfigValue(int idxConfig)
    {
        String value = "";
        WifiInfo wifiInfo = null;
        String macid = null;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        switch(idxConfig)
        {
            case ID_DEVICE_UID:
                value = MediaHubUtils.getStoredValue(this, "deviceUid");

                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                wifiInfo = wifiManager.getConnectionInfo();
                macid = wifiInfo.getMacAddress();

                if (value == null)
                {
                    // Reading the telephony device ID can be refused for lack of permission; that
                    // is treated like having no ID.
                    try {
                    	value = tm.getDeviceId();
                    }catch(SecurityException e) {
                    	value = null;
                    }
                }

                // A null ID or any of these fixed placeholder strings is treated as unusable and
                // replaced with the CPU serial.
                if(value == null
					|| (value != null && value.equals("0"))
					|| (value != null && value.equals("12345678"))
					|| (value != null && value.equals("004999010640000"))
					|| (value != null && value.equals("B0000000"))
					|| (value != null && value.equals("00000000000000"))
					|| (value != null && value.equals("000000000000000"))
					|| (value != null && value.equals("0000000000000000"))) {

                    value = MediaHubUtils.getCpuSerial();

                    // A CPU serial of sixteen zeros falls back to the device serial. A device
                    // serial of "unknown" falls back to the Wi-Fi MAC with colons stripped, so
                    // aa:bb:cc:00:11:22 becomes aabbcc001122, or to "1002" when there is no MAC.
                    if(value != null && value.equals("0000000000000000")) {
                        value = MediaHubUtils.getDeviceSerial(this);
                        if(value.equals("unknown")) {
                            if(macid == null) {
                                value = "1002";
                            }
                            else { 
                                value = macid;
                                value = value.replaceAll(":", "");
                            }
                        } 
                    }

                }

                // Reached when the CPU serial came back null; the Android ID is the last resort.
                if (value == null)
                {
                    value = android.provider.Settings.Secure.getString(getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID); 
                }
            break;

            case ID_MCC:
                value = MediaHubUtils.getStoredValue(this, "mcc");

                if (value == null)
                    value = "310";
            break;

            case ID_MNC:
                value = MediaHubUtils.getStoredValue(this, "mnc");

                if (value == null)
                    value = "004";
            break;

            case ID_CSC:
                value = MediaHubUtils.getStoredValue(this, "csc");
            
                if (value == null)
                    value = "ATT";
            break;

            case ID_DEVICE_ID:
                // Uses the model name directly; the "deviceid" setting saved by the OK button is
                // not read here.
                value = Build.MODEL;

                if (value == null)
                    value = "tDevice01";
            break;

            case ID_USER_AGENT:
                // Read from a JVM system property, not from stored settings.
                value = System.getProperty("HTTPCLIENTPOOL_UA");

                if (value == null)
                    value = "stamhub 122/SCH-I800";
            break;
        }

        return value;
    }

    /**
     * Persists the pair and hands back the same value, so a caller can store and reuse it in one
     * expression.
     */
    private String saveSetting(final String key, final String value )
    {
        MediaHubUtils.updateSetting(this, key, value );

        return value;
    }

    /**
     * The spinner listener reads mccInput, mncInput and deviceIdInput, which are only assigned
     * further down, so no selection event may arrive before this method finishes.
     */
    private void setupViews()
    { 
        // setup view
        LinearLayout ll =  (LinearLayout) findViewById(R.id.ll_main);
        // Layout class 1 (extra-large, or large at 160 or 213 dpi) gets a fixed 400-pixel width;
        // other screens get a dialog frame background instead.
        if (NetworkHelper.getScreenLayoutClass(TestConfigSetting.this) == 1)
        {
            ViewGroup.LayoutParams lp = ll.getLayoutParams();
            lp.width = 400;
            ll.setLayoutParams(lp);
        }
        else
        {
            ll.setBackgroundResource(android.R.drawable.dialog_frame);
        }

        stagingServerCheck = (CheckBox) findViewById(R.id.cb_staging_server);

        // ok
        final Button okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The staging flag lives only in the static AppState field, not in stored
                // settings, so it lasts only as long as the process.
                AppState.stagingServer = stagingServerCheck.isChecked();

                String deviceUid = saveSetting("deviceUid", deviceUidInput.getText().toString());

                int idxCSC = cscSpinner.getSelectedItemPosition();
                // The position maps back through Carrier ordinals, so position 2 saves "TMB".
                String carrierName = Carrier.values()[idxCSC].name();
                String csc = saveSetting("csc", carrierName);

                String mcc = saveSetting("mcc", mccInput.getText().toString());
                String mnc = saveSetting("mnc", mncInput.getText().toString());

                String deviceid = saveSetting("deviceid", deviceIdInput.getText().toString());
                // The returned user agent is the system property; text typed in the user agent
                // field is neither saved nor returned.
                String useragent = System.getProperty("HTTPCLIENTPOOL_UA");

                // return config setting results
                Intent returnIntent = new Intent();
                returnIntent.putExtra("deviceUid", deviceUid);
                returnIntent.putExtra("mcc", mcc);
                returnIntent.putExtra("mnc", mnc);
                returnIntent.putExtra("csc", csc);
                returnIntent.putExtra("deviceid", deviceid);
                returnIntent.putExtra("useragent", useragent);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        deviceUidInput = (EditText) findViewById(R.id.et_device_uid);

        // create carrier spinner
        cscSpinner = (Spinner) findViewById(R.id.sp_csc);
        cscSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id)
            {
                int idxCSC = cscSpinner.getSelectedItemPosition();

	            // Position 0 writes 310 and 004; positions 5 and 6 both write 000 and 000.
	            mccInput.setText(carrierCodes[idxCSC][0]);
	            mncInput.setText(carrierCodes[idxCSC][1]);

	            deviceUidInput.setText(getConfigValue(TestConfigSetting.this.ID_DEVICE_UID));
	            // A non-empty sales code is appended to the model name with an underscore, giving
	            // the model followed by "_TMB", for example.
	            String sales_code = SystemProperties.get("ro.csc.sales_code");
	            if ((sales_code == null) || (sales_code.equals("")))
		    	    deviceIdInput.setText(getConfigValue(TestConfigSetting.this.ID_DEVICE_ID));
                else
		            deviceIdInput.setText(getConfigValue(TestConfigSetting.this.ID_DEVICE_ID) + "_" + sales_code);


			    // The UID is stored on every selection, so it is persisted even if the screen is
			    // later cancelled.
			    String deviceUid = saveSetting("deviceUid", deviceUidInput.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView arg0)
            {
                // do nothing
            }
        });

        for ( String name : carrierNames)	 {
            carrierList.add(name);
        }
        
		ArrayAdapter adapter = new ArrayAdapter( this,  android.R.layout.simple_spinner_item, carrierList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	
        cscSpinner.setPrompt(carrierPrompt);
        cscSpinner.setAdapter(adapter);
        // The spinner is disabled, so the carrier is set only by loadDefaults from the sales code.
        cscSpinner.setEnabled(false);


        mccInput = (EditText) findViewById(R.id.et_mcc);
        mncInput = (EditText) findViewById(R.id.et_mnc);
        
        deviceIdInput = (EditText) findViewById(R.id.et_device_id);
        userAgentInput = (EditText) findViewById(R.id.et_user_agent);

        deviceUidInput.setFocusable(false);
        deviceUidInput.setEnabled(false);
    }

    /**
     * Fills every field from getConfigValue, places each cursor at the end of its text (the user
     * agent's at the start), and picks the carrier from the ro.csc.sales_code property.
     */
    private void loadDefaults()
    {
	    deviceUidInput.setText(getConfigValue(ID_DEVICE_UID));
	    deviceUidInput.setSelection(deviceUidInput.getText().toString().length());
        mccInput.setText(getConfigValue(ID_MCC));
        mccInput.setSelection(mccInput.getText().toString().length());
        mncInput.setText(getConfigValue(ID_MNC));
        mncInput.setSelection(mncInput.getText().toString().length());

        boolean found = false;
        int topNameIndex = 0;

        String sales_code = SystemProperties.get("ro.csc.sales_code");
        // "TMK" selects TMB; any other code must match a Carrier name exactly, so "SPR" selects
        // position 3. No match, an empty code or a null property selects the last entry, KNOWN at
        // position 6.
        if (sales_code != null )
        {
            if (sales_code.equals("TMK")) // tricky because same as T-Mobile
            {
                found = true;
                topNameIndex = Carrier.TMB.ordinal();
            }
            else // all others same
            {
                for (int i = 0; i < Carrier.values().length; i++) {
                    String carrierLabel = Carrier.values()[i].name();
                    if (carrierLabel.equals(sales_code))
                    {
                        found = true;
                        topNameIndex = i;
                        break;
                    }
                }
            }
        }

        if (!found)
            topNameIndex = Carrier.values().length - 1; // Known as last entry

        // Written twice when a sales code exists: first the bare model, then the model plus "_"
        // plus the code.
        deviceIdInput.setText(getConfigValue(ID_DEVICE_ID));
	    if ((sales_code != null) && !sales_code.equals(""))
	        deviceIdInput.setText(getConfigValue(TestConfigSetting.this.ID_DEVICE_ID) + "_" + sales_code); 
        // select the matching carrier
        cscSpinner.setSelection(topNameIndex);
        deviceIdInput.setSelection(deviceIdInput.getText().toString().length());


        userAgentInput.setText(getConfigValue(ID_USER_AGENT));
        userAgentInput.setSelection(idxZero);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_config);

        setupViews();
        loadDefaults();

        // A cancelled result is the default, so leaving without pressing OK returns no settings;
        // OK replaces it with RESULT_OK and the extras.
        setResult(RESULT_CANCELED);
    }
}
