package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MHEditText extends EditText {
	public MHEditText(Context context) {
		super(context);
	}

	public MHEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Drops focus when the back key is released while the keyboard is shown
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
			clearFocus();
			// Returning false lets the back key still reach the input method, so the keyboard
			// closes as well.
			return false;
		}else{
			return super.onKeyPreIme(keyCode, event);
		}
	}

}
