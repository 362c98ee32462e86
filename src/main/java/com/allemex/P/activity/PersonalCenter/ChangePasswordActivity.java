/*
 * Hosts the change-password screen: onCreate inflates the layout and creates a
 * ChangePasswordController bound to this activity. showProgress shows a loading dialog, and
 * pressing back on that dialog also removes the controller's pending work, found by its workId,
 * from BusinessWorkManager.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Controller.ChangePasswordController;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessWorkManager;

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Stays null until onCreate runs; the back-key handler checks for null before reading workId.
	 */
	private ChangePasswordController controller = null;

	public ProgressDialog progress;
	@Override
	protected void onActivityCreate() {
		
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        controller = new ChangePasswordController(this);
	}
	
	/**
	 * The dialog and its key listener are built only on the first call; later calls reuse the same
	 * dialog and just show it again.
	 */
	public void showProgress() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "正在加载...");
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnKeyListener(
					new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Reacts only to the first back-key event, ignoring repeats from a
							// held key; returning false lets the dialog process the key as usual
							// as well.
							if (keyCode== KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0 )
							{
								progress.dismiss();
								if(controller!=null&&!controller.workId.isEmpty())
								{
									BusinessWorkManager.getInstance().RemoveWorkWithWorkId(controller.workId);
								}
								
							}
							return false;
						}
					});
		}
		progress.show();
	}
}
