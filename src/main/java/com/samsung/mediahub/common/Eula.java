/*
 * Shows a consent screen whose clause text comes from the launching intent's extras, and reports
 * the user's choice through the activity result: 1 when Accept is pressed, 2 when Decline is
 * pressed or Back is released. onCreate reads the text first and then calls initViews, so the text
 * view is filled as soon as the layout is built. The accept button starts disabled and then
 * follows the agree checkbox's checked state. On a configuration change it reapplies the device
 * layout metrics held by LayoutMetrics.
 */
package com.samsung.mediahub.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.config.LayoutMetrics;

/**
 * The Class Eula.
 *
 * The EULA popup.
 */
@SuppressWarnings ("javadoc") public class Eula extends Activity {
   private TextView clauseView;
   // Stays null when the intent has no extras or the extras lack the "eura_description" key.
   private String clauseText = null;
   private Button declineButton;
   private Button acceptButton;
   private CheckBox agreeCheckBox;



   /**
    * Inits the views.
    */
   private void initViews() {
      setContentView(R.layout.eula_consent);
      clauseView = (TextView) findViewById(R.id.tv_eula_clause);
      // clauseText must already be assigned at this point, which holds because onCreate reads the
      // extras before it calls initViews.
      clauseView.setText(clauseText);

      acceptButton = (Button) findViewById(R.id.btn_accept);
      acceptButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Result 1 is used only here; decline and Back both use 2, so a caller can tell
            // acceptance apart from every other way out.
            Eula.this.setResult(1);
            finish();

         }
      });
      declineButton = (Button) findViewById(R.id.btn_decline);
      declineButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            Eula.this.setResult(2);
            finish();

         }
      });
      // The checkbox listener below is the only thing that turns this back on, so acceptance needs
      // the box to be checked first.
      acceptButton.setEnabled(false);

      agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
      agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Guards against a checked-change callback arriving before the button field is set.
            if (acceptButton != null) {
               acceptButton.setEnabled(isChecked);

            }
         }
      });

      agreeCheckBox.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

         }
      });

   }


   /**
    * keyevent.
    *
    * @param event the event
    * @return true, if successful
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      boolean handled = true;

      // Back acts only on key-up, so one press sets the decline result and finishes once. Key-down
      // events and every other key go through the default dispatch.
      if (event.getAction() == KeyEvent.ACTION_UP) {
         switch (event.getKeyCode()) {
         case KeyEvent.KEYCODE_BACK:
            // Uses the same code as the decline button, so leaving with Back counts as declining.
            this.setResult(2);
            finish();
            break;

         default:
            handled = super.dispatchKeyEvent(event);
            break;
         }
      } else {
         handled = super.dispatchKeyEvent(event);
      }

      return handled;
   }

   /**
    * Refresh layout.
    */
   private void refreshLayout() {}


   /**
    * Reset activity layout.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {

      super.onConfigurationChanged(newConfig);

      // Recomputes the shared static layout values for the new screen state before the activity
      // refreshes.
      LayoutMetrics.applyLayoutForDevice(this);

      refreshLayout();
   }


   /**
    * Called when the activity is starting.
    *
    * Reads the EULA text from the intent extras and builds the views.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Extras may be null; in that case the text stays null and the views are still built.
      Bundle extras = ScreenNavigator.getIntentExtras(this);
      if (extras != null) {
         clauseText = extras.getString("eura_description");
      }
      initViews();

   }

}
