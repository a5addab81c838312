package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SearchView;

/**
 * A SearchView that tells a listener about a key the IME would otherwise take first, so a screen
 * knows when the back key closes the keyboard.
 */
public class CustomSearchView extends SearchView {

    public interface onKeyPreIme {
        void onKey(int keyCode);
    }

    private onKeyPreIme keyListener;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyPreIme(onKeyPreIme listener) {
        keyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyListener.onKey(keyCode);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
