/*
 * Builds and shows AlertDialogs for an Activity: a plain message, a one- or two-button
 * confirmation, and a single-line text input whose result returns through
 * CallBackFunction.OnBusinessReturn. Every method that shows a dialog goes through show, which
 * skips the dialog while the activity is finishing. createDialog alone returns the builder
 * unshown. A button press runs its listener and the dialog then closes.
 */
package com.allemex.P.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.allemex.P.Worker.CallBackFunction;

/**
 * 对话框帮助类
 */
public class DialogHelper {

	/**
	 * Title and message only; the caller adds the buttons and shows it.
	 */
	public static AlertDialog.Builder createDialog(Activity activity, String title, String msg) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg);
	}

	/**
	 * A message with one button; a null listener just closes the dialog.
	 */
	public static void Alert(Activity activity, String title, String msg, String btnText,
			DialogInterface.OnClickListener listener) {
		show(activity, new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(btnText, listener));
	}

	/**
	 * One button that must be pressed: the dialog cannot be cancelled (the forced update).
	 */
	public static void Confirm(Activity activity, CharSequence title, CharSequence msg,
			CharSequence okText, DialogInterface.OnClickListener okListener) {
		// setCancelable(false) stops the back key and outside touches from closing the dialog, so
		// okListener's button is the only way out.
		show(activity, new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, okListener).setCancelable(false));
	}

	/**
	 * Two buttons; a null listener just closes the dialog.
	 */
	public static void Confirm(Activity activity, CharSequence title, CharSequence msg,
			CharSequence okText, DialogInterface.OnClickListener okListener,
			CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
		show(activity, new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener));
	}

	/**
	 * Same as the CharSequence form, with string resource ids.
	 */
	public static void Confirm(Activity activity, int titleId, int msgId, int okTextId,
			DialogInterface.OnClickListener okListener, int cancelTextId,
			DialogInterface.OnClickListener cancelListener) {
		// getText keeps any styling in the string resources, and the CharSequence form passes it
		// on.
		Confirm(activity, activity.getText(titleId), activity.getText(msgId), activity.getText(okTextId),
				okListener, activity.getText(cancelTextId), cancelListener);
	}

	/**
	 * A one-line input of at most maxLength characters. callBack gets the trimmed text on 确定, or
	 * null on 取消, on cancel and when the text is blank.
	 */
	public static void ShowInputDialog(Activity activity, String title, String hint, String text,
			final CallBackFunction callBack, int maxLength) {
		final EditText editText = new EditText(activity);
		editText.setSingleLine(true);
		editText.setHint(hint);
		// The filter is set before setText, so a prefilled text longer than maxLength is also cut.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		editText.setText(text);
		// Moves the cursor to the end of the prefilled text. With null there is no text to place
		// it after.
		if (text != null) {
			editText.setSelection(editText.getText().length());
		}
		show(activity, new AlertDialog.Builder(activity).setTitle(title).setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Blank input and 取消 both give null, so the callback cannot tell them
						// apart.
						String value = editText.getText().toString().trim();
						callBack.OnBusinessReturn(value.length() > 0 ? value : null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.OnBusinessReturn(null);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callBack.OnBusinessReturn(null);
					}
				}));
	}

	// A finishing activity has no window to attach the dialog to.
	private static void show(Activity activity, AlertDialog.Builder builder) {
		// When the dialog is skipped, none of its listeners run, so ShowInputDialog's callBack is
		// not called either.
		if (!activity.isFinishing()) {
			builder.create().show();
		}
	}
}
