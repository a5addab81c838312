package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * The inline search box. As MHEditText does, it drops focus when the back key closes the
 * keyboard, and it tells a listener about that key.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public interface onKeyPreIme {
        void onKey(int keyCode);
    }

    private onKeyPreIme keyListener;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyPreIme(onKeyPreIme listener) {
        keyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyListener != null) {
                keyListener.onKey(keyCode);
            }
            clearFocus();
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
