/*
 * Checks for a newer app version, downloads the APK to the download directory and hands it to the
 * system package installer. checkUpdate and downloadPackage do their work on background threads
 * and write shared fields (the URL, the version text, progress). They post a message code to
 * updateHandler, which reads those fields and calls the UpdateCallback built by CheckUpdate. That
 * callback shows the update, retry and progress dialogs and starts the next step. Initdata must
 * run before any check or download, because it sets the Activity, the callback and the cancel flag
 * that those later steps dereference.
 */
package com.allemex.P.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.allemex.P.Model.InstallUpdate;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	/**
	 * Set only by Initdata; updateHandler calls it for every message, so no message may be posted
	 * before Initdata runs.
	 */
	private UpdateCallback callback;

	// 保存APK的文件名
	public static final String UPDATE_SAVENAME = "financial_Update_P.apk";

    /**
     * Every method is invoked from updateHandler, never directly from the download or check
     * threads.
     */
    public static interface UpdateCallback{
        public void downloadProgressChanged(int progress);
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg);
        /**
         * updateInfo is the new version string and MustUp says whether the user may skip the
         * update.
         */
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo,CharSequence VersionDescribe,boolean MustUp);
        public void downloadCanceled();
    }

	// 下载进度
	private int progress;
	/**
	 * Stays null until the user presses an update button; the progress and completion callbacks
	 * check for null before touching it.
	 */
	private ProgressDialog updateProgressDialog;
	private Activity ctx;

	/**
	 * Created eagerly, so updateHandler is also built when the class is initialized.
	 */
	private static UpdateManager cacManager = new UpdateManager();
	/**
	 * Empty until a check returns data; downloadPackage does nothing while it is empty.
	 */
	private String UpdateServiceUrl = "";
	public String newVersion;
    public String VersionDescribe;
    public boolean isMustUp = false;
	/**
	 * Reset to false at the start of each check before the background result arrives, so the later
	 * unboxing in checkUpdateCompleted never sees null.
	 */
	private Boolean hasNewVersion;
	
	/**
	 * Boxed and unboxed in the download loop, so Initdata must have set it first; once
	 * cancelDownload sets it, only Initdata clears it again.
	 */
	private Boolean canceled;
	/**
	 * Cleared when the user picks the skip button of an optional update.
	 */
	public boolean isUpdate = true;
	/**
	 * Message codes carried in Message.what and switched on in updateHandler.
	 */
	private final static int UPDATE_CHECKCOMPLETED = 1;
	private final static int UPDATE_DOWNLOADING = 2;
	private final static int UPDATE_DOWNLOAD_ERROR = 3;
	private final static int UPDATE_DOWNLOAD_COMPLETED = 4;
	private final static int UPDATE_DOWNLOAD_CANCELED = 5;

	

	
	public static synchronized UpdateManager getInstance() {
		return cacManager;
	}

	/**
	 * Binds the manager to one Activity, used later for the installer intent and the dialogs, and
	 * clears any earlier cancellation.
	 */
	public void Initdata(Activity ctx) {
		this.ctx = ctx;
		callback = CheckUpdate(ctx);
		canceled = false;
	}

	/**
	 * Runs the version request off the calling thread; the result comes back through the
	 * CallBackFunction, which fills the shared fields and posts UPDATE_CHECKCOMPLETED.
	 */
	public void checkUpdate() {
		hasNewVersion = false;
		Thread thread = new Thread() {
			public void run() {
				try {
					BusinessHelper.getInstance().CheckProgramVersion(ctx,
							java.util.UUID.randomUUID().toString(),
					        new CallBackFunction() {
								@Override
								public void OnBusinessReturn(Object result) {
									// A null result means no update: every field is cleared so a
									// stale URL from an earlier check can't be downloaded.
									InstallUpdate data = (InstallUpdate) result;
									if (data != null) {
										UpdateServiceUrl = data.DownAddress;
										newVersion = data.Version;
                                        VersionDescribe = data.VersionDescribe;
										hasNewVersion = true;
                                        // Any non-zero MustUp counts as mandatory, e.g. 1 → true,
                                        // 0 → false.
                                        isMustUp = (data.MustUp == 0)?false:true;
									} else {
										UpdateServiceUrl = "";
										newVersion = "";
                                        VersionDescribe = "";
										hasNewVersion = false;
                                        isMustUp = false;
									}
									// The fields are written before the message is posted, so the
									// handler reads the values from this result.
									updateHandler
											.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
								}
							});
				} catch (Exception e) {
					// Failures are only logged and no completion message is sent, so the callback
					// never hears about this check.
					FoundationalTools.LogE("update", e.getMessage());
				}
			}
		};
		thread.start();
	}

	/**
	 * Opens the downloaded APK with an ACTION_VIEW intent using the package-archive MIME type,
	 * then ends the process.
	 */
	public void updateInstall() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds the same path that downloadPackage writes to.
		File ApkFile = FileUtils.creatSDDir(FileUtils.getDownLoadPath() + UPDATE_SAVENAME);
		intent.setDataAndType(Uri.fromFile(ApkFile),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
		// The process ends right after the installer activity is requested, so no code after this
		// call runs.
		System.exit(0);
	}

	// 下载apk
	public void downloadPackage() {

		// Streams the APK at UpdateServiceUrl into the download file, posting progress,
		// completion, cancellation or error messages to updateHandler.
		new Thread() {
			public void run() {
				try {
					if (UpdateServiceUrl != "") {
						URL url = new URL(UpdateServiceUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						// HttpURLConnection reports -1 here when the server sends no length.
						int length = conn.getContentLength();
						InputStream ins = conn.getInputStream();
						File ApkFile = FileUtils.creatSDDir(FileUtils.getDownLoadPath()
								+ UPDATE_SAVENAME);
						// Removes a previous download so the new bytes start from an empty file.
						if (ApkFile.exists())
							ApkFile.delete();
						FileOutputStream fos = new FileOutputStream(ApkFile);

						int count = 0;
						// Reads in 512-byte chunks, posting one progress message per chunk.
						byte buf[] = new byte[512];
						do {
							int numread = ins.read(buf);
							count += numread;
							// Percent of bytes received, e.g. 51200 of 102400 gives 0.5 × 100 =
							// 50.
							progress = (int) (((float) count / length) * 100);

							updateHandler
									.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));

							// read returns -1 at end of stream; completion is posted and the loop
							// ends before the file and stream are closed below.
							if (numread <= 0) {
								updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
								break;
							}
							fos.write(buf, 0, numread);
						} while (!canceled);

						if (canceled)
							updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
						fos.close();
						ins.close();
					}
				} catch (java.net.MalformedURLException ex) {
						FoundationalTools.markException(ex);
						updateHandler
									.sendMessage(updateHandler.obtainMessage(
											UPDATE_DOWNLOAD_ERROR,
												ex.getMessage()));
				} catch (IOException ex) {
						FoundationalTools.markException(ex);
						updateHandler
									.sendMessage(updateHandler.obtainMessage(
											UPDATE_DOWNLOAD_ERROR,
											ex.getMessage()));
				}
			}
		}.start();
	}

    /**
     * Turns the message codes into callback calls; the values are read from the shared fields when
     * the message is handled, not when it was sent.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DOWNLOADING:
                    callback.downloadProgressChanged(progress);
                    break;
                case UPDATE_CHECKCOMPLETED:
                    callback.checkUpdateCompleted(hasNewVersion, newVersion,VersionDescribe,isMustUp);
                    break;
                case UPDATE_DOWNLOAD_ERROR:
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than failing.
                    callback.downloadCompleted(false, String.valueOf(msg.obj));
                    break;
                case UPDATE_DOWNLOAD_COMPLETED:
                    callback.downloadCompleted(true,"");
                    break;
                case UPDATE_DOWNLOAD_CANCELED:
                    callback.downloadCanceled();
                    break;
            }
        }
    };

	public void cancelDownload() {
		canceled = true;
	}
	
	/**
	 * Builds the callback that drives the UI for the given Activity: update prompt, progress
	 * dialog, install on success and retry prompt on failure.
	 */
	public UpdateCallback CheckUpdate(final Activity activity)
	{
		return new UpdateCallback() {
			@Override
			public void downloadProgressChanged(int progress) {
				if (updateProgressDialog != null && updateProgressDialog.isShowing())
					updateProgressDialog.setProgress(progress);
			}
			
			@Override
			public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
				if (updateProgressDialog != null && updateProgressDialog.isShowing())
					updateProgressDialog.dismiss();
				// Success goes straight to installation, which ends the process.
				if (sucess)
					UpdateManager.getInstance().updateInstall();
				else {

                    // Failure offers a retry button that restarts the whole download; the other
                    // button has no listener and just closes the dialog.
                    DialogHelper.Confirm(activity, R.string.dialog_error_title,
                            R.string.dialog_downfailed_msg,R.string.dialog_downfailed_btndown,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UpdateManager.getInstance().downloadPackage();
                                }

                            }, R.string.dialog_downfailed_btnnext, null);
				}
			}
			@Override
			public void checkUpdateCompleted(Boolean hasUpdate,
					CharSequence updateInfo,CharSequence VersionDescribe,boolean MustUp) {
				// When no update is found, no dialog is shown.
				if (hasUpdate) {
					if (MustUp) {
                        // The title shows the version up to its last dot, e.g. "2.3.15" → "2.3"; a
                        // version with no dot gives lastIndexOf -1 and substring throws
                        // StringIndexOutOfBoundsException.
                        DialogHelper.Confirm(activity,activity.getText(R.string.dialog_update_title).toString()
                                        +updateInfo.toString().substring(0,updateInfo.toString().lastIndexOf('.')),
								VersionDescribe,
                                activity.getText(R.string.dialog_update_btnupdate),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // For a mandatory update the progress dialog can't be
                                        // dismissed by back or by an outside touch, so the user
                                        // waits for the download.
                                        updateProgressDialog = new ProgressDialog(activity);
                                        updateProgressDialog.setMessage(activity.getText(R.string.dialog_downloading_msg));
                                        updateProgressDialog.setIndeterminate(false);
                                        updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        updateProgressDialog.setMax(100);
                                        updateProgressDialog.setProgress(0);
                                        updateProgressDialog.setCancelable(false);
                                        updateProgressDialog.setCanceledOnTouchOutside(false);
                                        updateProgressDialog.show();

                                        // The download starts after the dialog is shown, so the
                                        // first progress messages find it showing.
                                        UpdateManager.getInstance().downloadPackage();

                                    }

                                });
					} else {
                        // An optional update offers a skip button first and an update button
                        // second.
                        DialogHelper.Confirm(activity,activity.getText(R.string.dialog_update_title).toString()
                                        +updateInfo.toString().substring(0,updateInfo.toString().lastIndexOf('.')),
								VersionDescribe,
                                activity.getText(R.string.dialog_update_btnnext),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										UpdateManager.getInstance().isUpdate = false;

									}
								}, activity.getText(R.string.dialog_update_btnupdate),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Same progress dialog as the mandatory path, except that
										// setCancelable is not called, so it keeps its default.
										updateProgressDialog = new ProgressDialog(
												activity);
										updateProgressDialog
												.setMessage(activity.getText(R.string.dialog_downloading_msg));
										updateProgressDialog
												.setIndeterminate(false);
										updateProgressDialog
												.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										updateProgressDialog.setMax(100);
										updateProgressDialog.setProgress(0);
										updateProgressDialog.show();
										UpdateManager.getInstance()
												.downloadPackage();
									}
								});
					}
				}

			}

			// No action is taken when a download is cancelled.
			@Override
			public void downloadCanceled() {
			}
		};
	}
}
