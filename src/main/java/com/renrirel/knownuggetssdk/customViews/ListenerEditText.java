/*
 * Reports each key event to an optional listener before the input method sees it, without
 * consuming the event.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class ListenerEditText extends AppCompatEditText {
    private KeyImeListener keyImeListener;

    public ListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false whatever the listener does, so the event still reaches the input method and
     * normal dispatch.
     */
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeListener != null) {
            keyImeListener.onKeyIme(keyCode, event);
        }
        return false;
    }

    public interface KeyImeListener {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    public void setKeyImeChangeListener(KeyImeListener listener) {
        keyImeListener = listener;
    }
}
