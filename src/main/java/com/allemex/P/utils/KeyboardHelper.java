/*
 * Shows or hides the soft keyboard through the system InputMethodManager. Opening needs only a
 * Context, while closing needs a view whose window token names the window to hide the keyboard
 * from. The View overload lets any view be used, not just an EditText.
 */
package com.allemex.P.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelper {

    /**
     * 打开键盘
     *
     * @param context
     */
    @SuppressWarnings("ResourceType")
    public static void openKeyboard(Context context) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than forces: if the keyboard is already up, this call hides it unless it
        // was shown with SHOW_FORCED.
        keyboard.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 收起键盘
     *
     * @param editText
     */
    @SuppressWarnings("ResourceType")
    public static void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method reports an active view; the view's window token picks
        // the window whose keyboard is hidden.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void closeKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
