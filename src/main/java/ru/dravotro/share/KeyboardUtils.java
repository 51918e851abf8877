/*
 * Shows and hides the soft keyboard. openKeyboard does not target the field itself; it sets the
 * window's soft input mode to visible and resize. closeKeyboard clears the field's focus first,
 * then asks InputMethodManager to hide the keyboard attached to that field's window.
 */
package ru.dravotro.share;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    public static void openKeyboard(AppCompatActivity context, EditText tText) {
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void closeKeyboard(AppCompatActivity context, EditText tText) {
        tText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tText.getWindowToken(), 0);
    }
}
