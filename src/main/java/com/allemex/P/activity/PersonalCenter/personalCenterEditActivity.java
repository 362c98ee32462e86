/*
 * Lets the signed-in user view and edit their profile (avatar, name, sex, city, industry,
 * organisation, branch and a short note) and shows their qualification certificates with expiry
 * status. onCreate binds the views into the inner holder and then calls InitData, which reads the
 * cached login user into mUser and fills every label. In onClick, a field is either edited in a
 * dialog and the whole user is sent with UpdatePlanner, or a picker is launched with a request
 * code. onActivityResult applies each picked value to the cached user, uploads it and calls
 * InitData again to redraw. The avatar flow passes through several activities and shares the
 * picCapture file: chooser (1100), camera (1) or gallery (2), crop (1200), then compress and
 * upload.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.BranchCache;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.FundCompanyCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MBranch;
import com.allemex.P.Model.MCity;
import com.allemex.P.Model.MFundCompany;
import com.allemex.P.Model.MOrg;
import com.allemex.P.Model.MQualification;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;
import com.allemex.P.SelectFundCompanyActivity;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.activity.Register.BankWDSelect;
import com.allemex.P.activity.Register.HangyeSelect;
import com.allemex.P.activity.Register.OrgSelect;
import com.allemex.P.activity.qualification.QualificationActivity;
import com.allemex.P.activity.qualification.QualificationSuccessActivity;
import com.allemex.P.chat.UI.SelectPhotoPopupWindow;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.KeyboardHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class personalCenterEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * View holder filled by LoadUiView; every InitData write goes through it, so LoadUiView must
	 * run first.
	 */
	public PersonalCenterEditUIP personalCenterEditUIC = new PersonalCenterEditUIP();

	/**
	 * Request codes for the picker activities; each has its own branch in onActivityResult. The
	 * literal codes 1, 2, 1001, 1100 and 1200 used for the photo and qualification flows share the
	 * same number space, so new codes must not reuse any of these values.
	 */
	private static final int ReqCode_City = 1954;
	private static final int ReqCode_Bank = 2954;
	private static final int ReqCode_Hangye = 2955;
	private static final int ReqCode_Insurance = 2956;
	private static final int ReqCode_ZQ = 2957;
	private static final int ReqCode_DSF = 2958;
	private static final int ReqCode_Fund = 2959;
	private static final int ReqCode_Branch = 3954;
	/**
	 * Set by InitData to the object held in LoginUserCache.getInstance().userInfo. Assigning its
	 * fields therefore changes the cached user, which is why later uploads of userInfo carry edits
	 * made through mUser.
	 */
	private MUser mUser;
	/**
	 * Image file shared by the camera, gallery, crop and upload steps. createPicFileName points it
	 * at a new name. The crop writes its output here, and getImageToView reads, compresses and
	 * uploads whatever this file holds.
	 */
	private File picCapture = null;// 拍照后的图片
	/**
	 * Posts the delayed keyboard opening for the note dialog.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before LoadUiView looks up views, and LoadUiView must finish
		// before InitData writes to them.
		setContentView(R.layout.personalcentereditp);
		LoadUiView();
		InitData();
	}

	/**
	 * A choice's index is also the sex code sent to the server: picking index 0 sends "0" and
	 * index 1 sends "1". InitData shows the female label only when the cached Sex equals "1".
	 */
	private String[] sexArry = new String[] { "男", "女" };

	@Override
	public void onClick(View v) {
		// A new EditText is built on every click, even for rows that never show it. The name and
		// note dialogs capture it in their listeners.
		EditText textfield = new EditText(this);
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_head:
			Intent photointent = new Intent(personalCenterEditActivity.this,
					SelectPhotoPopupWindow.class);
			// SelectPhotoPopupWindow answers request 1100 with result code 5 for the camera or 6
			// for the gallery, and onActivityResult handles each of these.
			startActivityForResult(photointent, 1100);
			break;
		case R.id.rl_name:
			// The name is locked once QualficationStr holds anything, meaning the user is
			// certified; an empty or null string leaves it editable.
			if (mUser.QualficationStr != null
					&& !mUser.QualficationStr.isEmpty()) {

				new AlertDialog.Builder(
						personalCenterEditActivity.this).setTitle("提示")
						.setMessage("您已成功认证，不能修改姓名啦！")
						.setNegativeButton("确定", null).show();

			} else {
				textfield.setText(personalCenterEditUIC.tv_nameInfo.getText()
						.toString());
				// Names longer than 10 characters cannot be typed into the field.
				textfield.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						10) });
				new AlertDialog.Builder(
						personalCenterEditActivity.this)
						.setTitle("请输入姓名")
						.setView(textfield)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Only non-blank text is accepted. For example, "   "
										// trims to empty and shows the empty-name toast, and
										// nothing is saved.
										if (textfield.getText().toString() != null
												&& !textfield.getText()
														.toString().trim()
														.isEmpty()
												&& !textfield.getText()
														.toString().equals("")) {

											personalCenterEditUIC.tv_nameInfo
													.setText(textfield
															.getText()
															.toString());
											// The label and the cached user are changed before the
											// server call. The callback ignores its result, so the
											// screen keeps the new name whatever the server
											// returns.
											mUser.UserName = textfield
													.getText().toString();
											// Each call gets a fresh random UUID string as its
											// request id; the same pattern is used for every
											// server call in this class.
											BusinessHelper
													.getInstance()
													.UpdatePlanner(
															personalCenterEditActivity.this,
															UUID.randomUUID()
																	.toString(),
															mUser,
															new CallBackFunction() {
																@Override
																public void OnBusinessReturn(
																		Object result) {
																}
															});
										} else {
											Toast.makeText(
													personalCenterEditActivity.this,
													"昵称不能为空", Toast.LENGTH_SHORT)
													.show();
										}
									}
								}).setNegativeButton("取消", null).show();
			}
			break;
		case R.id.rl_sex:
			showSexChooseDialog();
			break;
		case R.id.rl_city:
			intent = new Intent(personalCenterEditActivity.this,
					SelectCityBankActivity.class);
			// The current city code is passed so the picker opens with it selected, together with
			// single-selection mode and a hot-city limit of 12.
			intent.putExtra("SelectCode", LoginUserCache.getInstance().userInfo.CityCode);
			intent.putExtra("isSelectCity", true);
			intent.putExtra("isSingle", true);
			intent.putExtra("hotMaxValue", 12);
			startActivityForResult(intent, ReqCode_City);
			break;
			case R.id.rl_hangye:
				intent = new Intent(personalCenterEditActivity.this, HangyeSelect.class);
				// The current industry alias is passed as the only preselected entry, and only
				// when it is non-empty.
				String hangye = mUser.getHangyeAlias();
				if(!hangye.isEmpty()){
					ArrayList<String> selectedArr = new ArrayList<String>();
					selectedArr.add(hangye);
					intent.putStringArrayListExtra("selected", selectedArr);
				}
				startActivityForResult(intent, ReqCode_Hangye);
				break;
		case R.id.rl_bank:
			// The organisation picker depends on the industry code. Code 1 opens the bank list in
			// SelectCityBankActivity, 4 opens the single-select fund company list, and 2, 3 and 50
			// open OrgSelect with separate request codes. Any other value launches nothing.
			if (mUser.hangye == 1) {
				intent = new Intent(personalCenterEditActivity.this,
						SelectCityBankActivity.class);
				intent.putExtra("SelectCode", LoginUserCache.getInstance().userInfo.BankCode);
				intent.putExtra("isSelectCity", false);
				intent.putExtra("isSingle", true);
				startActivityForResult(intent, ReqCode_Bank);
			} else if (mUser.hangye == 4){
				intent = new Intent(personalCenterEditActivity.this,
						SelectFundCompanyActivity.class);

				intent.putExtra("singleSel", true);
				ArrayList<String> selectArray = new ArrayList<String>();
				// For industry 4, the fund company code is kept in BankCode, so the currently
				// saved company is preselected.
				selectArray.add(mUser.BankCode);// 单选保存公司Code
				intent.putExtra("selected", selectArray);
				startActivityForResult(intent, ReqCode_Fund);
			}else if (mUser.hangye == 2) {
				intent = new Intent(personalCenterEditActivity.this, OrgSelect.class);
				intent.putExtra("hangyeType", mUser.hangye);
				intent.putExtra("selectCode", mUser.BankCode);
				startActivityForResult(intent, ReqCode_Insurance);
			} else if (mUser.hangye == 3) {
				intent = new Intent(personalCenterEditActivity.this, OrgSelect.class);
				intent.putExtra("hangyeType", mUser.hangye);
				intent.putExtra("selectCode", mUser.BankCode);
				startActivityForResult(intent, ReqCode_ZQ);
			}else if ( mUser.hangye == 50){
				intent = new Intent(personalCenterEditActivity.this, OrgSelect.class);
				intent.putExtra("hangyeType", mUser.hangye);
				intent.putExtra("selectCode", mUser.BankCode);
				startActivityForResult(intent, ReqCode_DSF);
			}
			break;
		case R.id.rl_branch:
			// Opened with no extras; the chosen branch code comes back under "code" and is handled
			// in the ReqCode_Branch branch.
			intent = new Intent(personalCenterEditActivity.this, BankWDSelect.class);
			startActivityForResult(intent, ReqCode_Branch);
			break;
		case R.id.rl_num:
			String numInfo = personalCenterEditUIC.tv_numInfo
					.getText().toString();
			// InitData shows a placeholder hint when JobNumber is empty. Removing it here means
			// the field starts empty instead of containing the hint text.
			numInfo = numInfo.replace("可填写营销号、职位等信息", "");
			textfield.setText(numInfo);
			// The note is capped at 15 characters. Unlike the name dialog, confirming saves
			// whatever is typed, including an empty string.
			textfield.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			new AlertDialog.Builder(this).setTitle("编辑备注")
					.setView(textfield)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											personalCenterEditUIC.tv_numInfo
													.setText(textfield
															.getText()
															.toString());
											mUser.JobNumber = textfield
													.getText().toString();
											BusinessHelper
													.getInstance()
													.UpdatePlanner(
															personalCenterEditActivity.this,
															UUID.randomUUID()
																	.toString(),
															mUser,
															new CallBackFunction() {
																@Override
																public void OnBusinessReturn(
																		Object result) {
																}
															});
										}
									}).setNegativeButton("取消", null)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling with back or an outside touch closes the keyboard that
							// was opened below.
							KeyboardHelper.closeKeyboard(textfield);
						}
					}).show();
			// Same stripped length as numInfo; it puts the cursor after the existing text. When
			// the note is empty the default position is kept.
			int length = personalCenterEditUIC.tv_numInfo
					.getText().toString().replace("可填写营销号、职位等信息", "").length();
			if (length > 0) {
				textfield.setSelection(length);
			}

			// The keyboard is requested 200 ms after show() returns, once the dialog with its
			// EditText is on screen.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					KeyboardHelper.openKeyboard(personalCenterEditActivity.this);
				}
			}, 200);
			break;
		case R.id.rl_afp:
			intent = new Intent(personalCenterEditActivity.this,
					QualificationIntroduceActivity.class);
			// The "value" extra tells the introduction screen which qualification to describe: 1
			// for the AFP row, 2 for CFP, 3 for EFP and 4 for CPB.
			intent.putExtra("value", 1);
			startActivity(intent);
			break;
		case R.id.rl_certificate:
			GotoQualification();
			break;

		case R.id.rl_cfp:
			intent = new Intent(personalCenterEditActivity.this,
					QualificationIntroduceActivity.class);
			intent.putExtra("value", 2);
			startActivity(intent);
			break;
		case R.id.rl_efp:
			intent = new Intent(personalCenterEditActivity.this,
					QualificationIntroduceActivity.class);
			intent.putExtra("value", 3);
			startActivity(intent);
			break;
		case R.id.rl_cpb:
			intent = new Intent(personalCenterEditActivity.this,
					QualificationIntroduceActivity.class);
			intent.putExtra("value", 4);
			startActivity(intent);
			break;
		case R.id.rl_qrcode:
			// Certified users, whose QualficationStr is non-empty, open their QR card. Everyone
			// else gets the no-certification card screen.
			if (mUser.QualficationStr != null && mUser.QualficationStr != ""
					&& !mUser.QualficationStr.isEmpty()) {
				intent = new Intent(personalCenterEditActivity.this,
						PersonalQrcodeActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(personalCenterEditActivity.this,
						PersonalCardNoAuthActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * A single-choice dialog whose checked item always starts at index 0, whatever the current sex
	 * is. The label updates at once. A request is sent only when the cached Sex is null or differs
	 * from the chosen index: with cached "1", picking index 1 sends nothing and picking index 0
	 * sends "0". The cached Sex field is not changed here.
	 */
	private void showSexChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				personalCenterEditActivity.this);
		builder.setSingleChoiceItems(sexArry, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						personalCenterEditUIC.tv_sexInfo
								.setText(sexArry[which]);

						if (LoginUserCache.getInstance().userInfo.Sex == null
								|| !LoginUserCache.getInstance().userInfo.Sex
										.toString().equals(
												String.valueOf(which))) {
							BusinessHelper.getInstance().SetUserSex(
									activity,
									UUID.randomUUID().toString(),
									String.valueOf(which),
									new CallBackFunction() {
										@Override
										public void OnBusinessReturn(
												Object result) {
											Toast.makeText(
													personalCenterEditActivity.this,
													"设置性别成功！", Toast.LENGTH_SHORT)
													.show();
										}
									});
						}

						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Certified users are asked whether to re-certify, using the stored name, card type and card
	 * number. Result "1" opens the success screen marked as re-authorisation, "0" shows a
	 * not-found toast, "2" shows a dialog saying the card is already certified by someone else,
	 * and any other value does nothing. Uncertified users go to QualificationActivity. Both
	 * screens use request 1001. That code has no own branch, but a non-cancelled result with data
	 * still reaches the InitData call at the end of onActivityResult.
	 */
	public void GotoQualification() {
		if (mUser.QualficationStr != null && !mUser.QualficationStr.isEmpty()) {

			new AlertDialog.Builder(
					personalCenterEditActivity.this).setTitle("提示")
					.setMessage("是否重新认证？").setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Shown before the request; the callback closes it before it looks at
							// the result.
							showProgress("认证中");
							BusinessHelper.getInstance().plannerAuthentication(
									personalCenterEditActivity.this,
									UUID.randomUUID().toString(),
									mUser.UserName, mUser.CardType,
									mUser.CardNo, new CallBackFunction() {
										@Override
										public void OnBusinessReturn(
												Object result) {
											progress.dismiss();
											String resultStr = (String) result;
											if (resultStr.equals("1")) {

												Intent intent = new Intent(
														personalCenterEditActivity.this,
														QualificationSuccessActivity.class);
												intent.putExtra("isReAutho", "1");
												startActivityForResult(intent,
														1001);
												return;
											}
											if (resultStr.equals("0")) {
												Toast.makeText(
														personalCenterEditActivity.this,
														"未找到认证证书！",
														Toast.LENGTH_SHORT).show();
												return;
											}
											if (resultStr.equals("2")) {
												new AlertDialog.Builder(
														personalCenterEditActivity.this)
														.setTitle("提示")
														.setMessage(
																"该证件已被他人认证，若有疑问请拨打400-000-0000。")
														.setPositiveButton(
																"确定", null)
														.show();
											}
										}
									});
						}
					}).setPositiveButton(
					"取消",null
					).show();
		}else
		{
			Intent intent = new Intent(personalCenterEditActivity.this,
					QualificationActivity.class);
			startActivityForResult(intent, 1001);
		}
	}

	/**
	 * Requests are checked in this order: 1100, 1, 2, 1200, and then the picker codes. The picker
	 * codes are handled only when data is non-null and the result is not RESULT_CANCELED, and that
	 * block always ends with InitData, so the screen redraws from the cache.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1100) {
			if (resultCode == 5) {// 相机
				Intent it = new Intent();
				it.setAction("android.media.action.IMAGE_CAPTURE");
				// The camera writes its full-size image straight into picCapture through
				// EXTRA_OUTPUT. If external storage is not mounted no file name is made, and only
				// a toast is shown.
				if (createPicFileName()) {
					it.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(picCapture));
					startActivityForResult(it, 1);
				} else {
					Toast.makeText(personalCenterEditActivity.this, "SD卡不可用",
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == 6) {// 相册
				Intent intent = new Intent();

				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, 2);
			}
		} else if (requestCode == 1) {
			// Camera result: the rotation is read from the saved file, the image is decoded within
			// 1440x1440, rotated upright and saved as a new PNG named with a millisecond
			// timestamp. picCapture then points at that copy before cropping.
			if (picCapture != null && resultCode == RESULT_OK) {
				String srcPath = picCapture.getAbsolutePath();
				int degree = BitmapHelper.readPictureDegree(srcPath);
				Bitmap tempBitmap = BitmapHelper.getCompressionImage2(srcPath,
						1440, 1440);
				Bitmap bitmap = BitmapHelper.rotaingImageView(degree,
						tempBitmap);
				if (bitmap != null) {
					String savePath = FileUtils.SaveBitmapImg(
							DateFormatUtils.ConverToString(new Date(),
									"yyyyMMddHHmmssSSSS") + ".png", bitmap);
					// If the rotated bitmap is null, picCapture still points at the raw camera
					// file, and that file is cropped instead.
					picCapture = new File(savePath);
				}
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
				}
				if (bitmap != null && !bitmap.isRecycled()) {
				}
				if (picCapture.exists())
					startPhotoZoom(Uri.fromFile(picCapture));
			}
		} else if (requestCode == 2) {
			// Gallery result: the picked image is decoded and scaled with a 640 bound, then saved
			// under a fixed file name, so each gallery pick overwrites the previous copy.
			if (data != null) {
				Uri uri = data.getData();
				int[] sizeArray = BitmapHelper.getImageSizeArray(
						getApplicationContext(), uri);
				Bitmap srcBmp = BitmapHelper.readBitmap(
						personalCenterEditActivity.this, uri);
				if (srcBmp != null) {
					Bitmap scaleBmp = BitmapHelper.getScaleRectBiggerImage(
							srcBmp, 640);

					// Gives picCapture a new name here; startPhotoZoom sets it again before
					// cropping, so the crop output never overwrites the gallery copy.
					createPicFileName();
					String filePath = FileUtils.SaveBitmapImg(
							"personalCenterEditActivity_Gallery.png",
							scaleBmp);
					if (srcBmp != null && !srcBmp.isRecycled()) {
					}

					if (scaleBmp != null && !scaleBmp.isRecycled()) {
					}

					// The saved copy is cropped only when the size lookup returned a width and a
					// height; otherwise the crop gets the original gallery Uri.
					if (sizeArray != null && sizeArray.length == 2) {
						startPhotoZoom(Uri.fromFile(new File(filePath)));
					} else {
						startPhotoZoom(data.getData());
					}
				} else {
					Toast.makeText(this, "抱歉，未获取到图片!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (requestCode == 1200) {
			// The crop has written its output to picCapture, which getImageToView compresses and
			// uploads.
			if (resultCode == RESULT_OK)
				getImageToView(data);
		} else if (data != null && resultCode != RESULT_CANCELED) {
			if (requestCode == ReqCode_City) {
				MCity city = (MCity) data.getSerializableExtra("selectedCity");
				if (city != null) {
					// Changing city resets the branch to the "other" branch for the new city and
					// the current bank. The key is "-" followed by city code and bank code, so
					// city C with bank B gives "-CB". Picking the same city keeps the branch.
					if(!city.Code.equals( LoginUserCache.getInstance().userInfo.CityCode)){
						MBranch branch = BranchCache.GetOtherBranch("-"+city.Code+LoginUserCache.getInstance().userInfo.BankCode);
						LoginUserCache.getInstance().userInfo.Branch = branch;
						LoginUserCache.getInstance().userInfo.BranchCode = branch.BranchCode;
					}
					if (city != null) {
						LoginUserCache.getInstance().UpdateCity(city);
					}
				}

				// The user is uploaded even when no city came back.
				BusinessHelper.getInstance().UpdatePlanner(this,
						UUID.randomUUID().toString(),
						LoginUserCache.getInstance().userInfo, null);
			} else if (requestCode == ReqCode_Bank) {
				ArrayList<MOrg> banks = data
						.getParcelableArrayListExtra("selectedBanks");
				if (banks != null && banks.size() != 0) {
					// Only the first selected bank is used. A new bank resets the branch in the
					// same way, keyed with the current city code and the new bank code.
					MOrg bank = banks.get(0);

					if(!bank.orgCode.equals( LoginUserCache.getInstance().userInfo.BankCode)){
						MBranch branch = BranchCache.GetOtherBranch("-"+LoginUserCache.getInstance().userInfo.CityCode+bank.orgCode);
						LoginUserCache.getInstance().userInfo.Branch = branch;
						LoginUserCache.getInstance().userInfo.BranchCode = branch.BranchCode;
					}

					if (bank != null) {
						LoginUserCache.getInstance().UpdateBank(bank);
					}
					BusinessHelper.getInstance().UpdatePlanner(this,
							UUID.randomUUID().toString(),
							LoginUserCache.getInstance().userInfo, null);
				}

			}else if (requestCode == ReqCode_Branch) {
				String codeString = data.getStringExtra("code");
				// If the returned code is not in BranchCache, the "other" branch for the current
				// city and bank is used, so Branch and BranchCode are always set.
				MBranch branch = BranchCache.getInstance().GetById(codeString);
				if(branch == null){
					branch = BranchCache.GetOtherBranch("-"+LoginUserCache.getInstance().userInfo.CityCode+LoginUserCache.getInstance().userInfo.BankCode);
				}
				LoginUserCache.getInstance().userInfo.Branch = branch;
				LoginUserCache.getInstance().userInfo.BranchCode = branch.BranchCode;
				BusinessHelper.getInstance().UpdatePlanner(this,
						UUID.randomUUID().toString(),
						LoginUserCache.getInstance().userInfo, null);
			}else if (requestCode == ReqCode_Hangye) {
				ArrayList<String> hangyeArr = data
						.getStringArrayListExtra("result");

				if(hangyeArr!=null&&hangyeArr.size()>0)
				{
					int hangye = MUser.getHangye(hangyeArr.get(0));
					// When the industry changes, BankCode and BranchCode are cleared, because they
					// point into the old industry's organisation list. Picking the same industry
					// leaves them unchanged.
					if(mUser.hangye!=hangye){
						mUser.BankCode="";
						mUser.BranchCode="";
						mUser.hangye= MUser.getHangye(hangyeArr.get(0));
					}
				}

				// userInfo is the same object as mUser, so the industry change made above is what
				// gets uploaded.
				BusinessHelper.getInstance().UpdatePlanner(this,
						UUID.randomUUID().toString(),
						LoginUserCache.getInstance().userInfo, null);
			} else if (requestCode == ReqCode_DSF || requestCode == ReqCode_Insurance || requestCode == ReqCode_ZQ) {
				// For industries 2, 3 and 50 the chosen organisation code is stored in BankCode,
				// just as a bank code is for industry 1.
				MOrg org = (MOrg) data.getParcelableExtra("result");
				if (org != null) {
					mUser.BankCode = org.orgCode;
					BusinessHelper.getInstance().UpdatePlanner(this,
							UUID.randomUUID().toString(),
							LoginUserCache.getInstance().userInfo, null);
				}
				BusinessHelper.getInstance().UpdatePlanner(this,
						UUID.randomUUID().toString(),
						LoginUserCache.getInstance().userInfo, null);
			}else if (requestCode == ReqCode_Fund) {
				ArrayList<String> selFundCompany = data
						.getStringArrayListExtra("selectedFundCompanyCodes");
				// Only the first returned code is used. An empty or missing list clears BankCode,
				// while a code missing from FundCompanyCache leaves BankCode unchanged.
				if (selFundCompany != null && selFundCompany.size() > 0) {
					MFundCompany company = FundCompanyCache.getInstance()
							.getByCode(selFundCompany.get(0));
					if (company != null) {
						mUser.BankCode = company.code;
					}
				}else {
					mUser.BankCode = "";
				}
				BusinessHelper.getInstance().UpdatePlanner(this,
						UUID.randomUUID().toString(),
						LoginUserCache.getInstance().userInfo, null);
			}
			InitData();
		}

	}

	/**
	 * Makes the cropped file square at 640 and small enough, then uploads it. The returned
	 * Drawable is always null; the result is shown through the upload callback. Any exception
	 * during the preparation steps prints its stack trace and shows the upload-failed toast.
	 */
	private Drawable getImageToView(Intent data) {
		Drawable drawable = null;
		try {
			Bundle extras = data != null ? data.getExtras() : null;
			if (picCapture != null && picCapture.exists()) {

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A bounds-only decode returns no bitmap but fills outWidth and outHeight. This
				// lets the size check run without loading the image into memory.
				opts.inJustDecodeBounds = true;
				Bitmap bp = BitmapFactory.decodeFile(picCapture
						.getAbsolutePath(), opts);

				// Any size other than exactly 640x640 is reloaded, scaled with a 640 bound and
				// written back over the same file at quality 80.
				if (opts.outWidth != 640 || opts.outHeight != 640) {
					bp = BitmapHelper.ReadBitmap(picCapture);
					bp = com.allemex.P.utils.BitmapHelper
							.getScaleRectBiggerImage(bp, 640);
					BitmapHelper.compressBmpToFile(bp, picCapture, 80);
				}

				if (bp != null && !bp.isRecycled()) {
				}

				// File size in whole kilobytes, truncated: for example, 95,000 bytes is 92.77,
				// which becomes 92. Above 80 the image is decoded again within 640x640 and
				// recompressed at quality 80.
				int imageSize = (int) (picCapture.length() / 1024f);
				FoundationalTools.LogE("头像大小", "压缩前:" + imageSize + "k");
				if (imageSize > 80) {// 大于80k
					Bitmap tmp = com.allemex.P.utils.BitmapHelper
							.getCompressionImage2(
									picCapture.getAbsolutePath(), 640, 640);
					FoundationalTools.LogE("头像大小",
							tmp.getWidth() + "," + tmp.getHeight());
					BitmapHelper.compressBmpToFile(tmp, picCapture, 80);
					if (tmp != null && !tmp.isRecycled()) {
					}
					FoundationalTools.LogE("头像大小", "压缩后:"
							+ picCapture.length() / 1024 + "k");
				}

				showProgress("正在上传头像...");
				BusinessHelper.getInstance().uploadImage(this,
						UUID.randomUUID().toString(),
						picCapture.getAbsolutePath(), true,
						new CallBackFunction() {
							@Override
							public void OnBusinessReturn(Object result) {
								hideProgress();
								Boolean bresult = (Boolean) result;
								// Only a Boolean true counts as success. On success the head image
								// is replaced by a 200x200 decode of the uploaded file, without
								// waiting for the server URL to be reloaded.
								if (bresult != null && bresult) {

									Bitmap bp = FileUtils.GetBitmapCache2(
											picCapture.getAbsolutePath(), 200,
											200);
									personalCenterEditUIC.iv_head
											.setImageBitmap(bp);
									if (bp != null && !bp.isRecycled()) {
									}

									Toast.makeText(
											getApplicationContext(),
											"头像上传成功!",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											"头像上传失败!",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			} else {
				Toast.makeText(this, "抱歉，未获取到图片!", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getApplicationContext(), "头像上传失败!",
					Toast.LENGTH_SHORT).show();
		}
		return drawable;
	}

	/**
	 * Works only when external storage is mounted. It makes sure the public Pictures directory
	 * exists, then points picCapture at "tmp_msg_" plus a date string plus ".png" under
	 * FileUtils.getSDPath(). The file itself is not created here. When this returns false,
	 * picCapture keeps its previous value.
	 */
	private boolean createPicFileName() {
		boolean created = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File picPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!picPath.exists()) {
				if (picPath.mkdirs()) {
					System.out.println("create picture save directory success.");
				} else {
					System.out.println("create picture save directory failed.");
				}
			}
			String tmpFile = "tmp_msg_" + DateFormatUtils.makeDateString()
					+ ".png";
			picCapture = new File(FileUtils.getSDPath() + tmpFile);
			created = true;
		}
		return created;
	}

	/**
	 * Starts the system crop action for a square 1:1 PNG at 640x640. The cropped image is written
	 * to a freshly named picCapture instead of being returned in the Intent, and the result
	 * arrives as request 1200. On API 19 and later the Uri is first turned into a file path. If
	 * that path is null, new File throws and the catch block prints the error, so no crop starts.
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			if (Build.VERSION.SDK_INT >= 19) {
				String url = FileUtils.getPath(this, uri);
				File tempFile = new File(url);
				intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
			} else {
				intent.setDataAndType(uri, "image/*");
			}
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.PNG.toString());
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);
			intent.putExtra("return-data", false);
			createPicFileName();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picCapture));
			startActivityForResult(intent, 1200);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void LoadUiView() {
		// The title bar is kept so the back icon can be found inside it below.
		personalCenterEditUIC.titleBar = findViewById(R.id.titleBar);
		// 获取标题栏控件
		personalCenterEditUIC.tv_title = (TextView) findViewById(R.id.tv_title);
		personalCenterEditUIC.rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		personalCenterEditUIC.rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		personalCenterEditUIC.rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		personalCenterEditUIC.rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		personalCenterEditUIC.rl_bank = (RelativeLayout) findViewById(R.id.rl_bank);
		personalCenterEditUIC.rl_branch = (RelativeLayout) findViewById(R.id.rl_branch);
		personalCenterEditUIC.rl_num = (RelativeLayout) findViewById(R.id.rl_num);
		personalCenterEditUIC.iv_head = (ImageView) findViewById(R.id.iv_head);
		personalCenterEditUIC.tv_nameInfo = (TextView) findViewById(R.id.tv_nameInfo);
		personalCenterEditUIC.tv_sexInfo = (TextView) findViewById(R.id.tv_sexInfo);
		personalCenterEditUIC.tv_accountInfo = (TextView) findViewById(R.id.tv_accountInfo);
		personalCenterEditUIC.tv_cityInfo = (TextView) findViewById(R.id.tv_cityInfo);
		personalCenterEditUIC.tv_bankInfo = (TextView) findViewById(R.id.tv_bankInfo);
		personalCenterEditUIC.tv_branchInfo = (TextView) findViewById(R.id.tv_branchInfo);
		personalCenterEditUIC.tv_numInfo = (TextView) findViewById(R.id.tv_numInfo);

		personalCenterEditUIC.titleBar.findViewById(R.id.iv_left)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaving with the back icon always reports RESULT_CANCELED, even after
						// edits were saved.
						setResult(RESULT_CANCELED);
						finish();
					}
				});

		personalCenterEditUIC.tv_afp_info = (TextView) findViewById(R.id.tv_afp_info);
		personalCenterEditUIC.tv_cfp_info = (TextView) findViewById(R.id.tv_cfp_info);
		personalCenterEditUIC.tv_cpb_info = (TextView) findViewById(R.id.tv_cpb_info);
		personalCenterEditUIC.tv_efp_info = (TextView) findViewById(R.id.tv_efp_info);
		personalCenterEditUIC.rl_afp = (RelativeLayout) findViewById(R.id.rl_afp);
		personalCenterEditUIC.rl_cfp = (RelativeLayout) findViewById(R.id.rl_cfp);
		personalCenterEditUIC.rl_cpb = (RelativeLayout) findViewById(R.id.rl_cpb);
		personalCenterEditUIC.rl_efp = (RelativeLayout) findViewById(R.id.rl_efp);
		personalCenterEditUIC.rl_certificate = (RelativeLayout) findViewById(R.id.rl_certificate);
		personalCenterEditUIC.rl_qrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);
		personalCenterEditUIC.rl_hangye = (RelativeLayout) findViewById(R.id.rl_hangye);
		personalCenterEditUIC.tv_hangye = (TextView) findViewById(R.id.tv_hangye);

		// tv_accountInfo gets no listener, so the account is display-only on this screen.
		personalCenterEditUIC.rl_qrcode.setOnClickListener(this);
		personalCenterEditUIC.rl_head.setOnClickListener(this);
		personalCenterEditUIC.rl_name.setOnClickListener(this);
		personalCenterEditUIC.rl_sex.setOnClickListener(this);
		personalCenterEditUIC.rl_city.setOnClickListener(this);
		personalCenterEditUIC.rl_bank.setOnClickListener(this);
		personalCenterEditUIC.rl_branch.setOnClickListener(this);
		personalCenterEditUIC.rl_num.setOnClickListener(this);
		personalCenterEditUIC.rl_hangye.setOnClickListener(this);
		personalCenterEditUIC.rl_afp.setOnClickListener(this);
		personalCenterEditUIC.rl_cfp.setOnClickListener(this);
		personalCenterEditUIC.rl_cpb.setOnClickListener(this);
		personalCenterEditUIC.rl_efp.setOnClickListener(this);
		personalCenterEditUIC.rl_certificate.setOnClickListener(this);
	}

	private void InitData() {
		// Re-read on every call, so mUser follows whatever object the cache holds after UpdateCity
		// or UpdateBank.
		mUser = LoginUserCache.getInstance().userInfo;
		personalCenterEditUIC.tv_title.setText("修改信息");
		personalCenterEditUIC.iv_head.setImageResource(R.drawable.headmale1);
		int sex = R.drawable.headmale1;
		// The placeholder avatar depends on sex: the female drawable only for Sex "1", otherwise
		// the male one. The image loader shows it until ImageUrl loads or if it fails.
		if(LoginUserCache.getInstance().userInfo.Sex != null && LoginUserCache.getInstance().userInfo.Sex.toString().equals("1"))
		{
			sex = R.drawable.female;
			personalCenterEditUIC.tv_sexInfo.setText("女");
		}else
		{
			personalCenterEditUIC.tv_sexInfo.setText("男");
		}
		ImageManager.from(this).displayImage(personalCenterEditUIC.iv_head, LoginUserCache.getInstance().userInfo.ImageUrl, sex);
		personalCenterEditUIC.tv_nameInfo.setText(mUser.UserName);
		personalCenterEditUIC.tv_accountInfo.setText(mUser.Account);
		personalCenterEditUIC.tv_cityInfo
				.setText(mUser.CityCode == null ? "" : CityCache.getInstance()
						.GetById(mUser.CityCode).CityName.toString());

		// The industry name is shown by default and replaced by the organisation name when
		// BankCode resolves to an organisation.
		personalCenterEditUIC.tv_bankInfo.setText(MOrg.getIndustryNameWithCode(mUser.hangye));
		if (mUser.BankCode != null && !mUser.BankCode.isEmpty()) {
			MOrg org = mUser.getOrg();
			if (org != null) {
				personalCenterEditUIC.tv_bankInfo.setText(org.orgName);
			}
		}
		// The branch label defaults to "其他" and is looked up only for industry 1, the only
		// industry whose branch row is made visible below.
		personalCenterEditUIC.tv_branchInfo.setText("其他");
		if( mUser.hangye == 1 && mUser.BranchCode != null && !mUser.BranchCode.isEmpty())
		{
			MBranch branch = BranchCache
					.getInstance().GetById(mUser.BranchCode);
			if (branch != null) {
				personalCenterEditUIC.tv_branchInfo.setText(branch.BankName);
			}
		}
		personalCenterEditUIC.tv_hangye.setText(mUser.getHangyeAlias());
		personalCenterEditUIC.rl_branch.setVisibility(View.GONE);
		if(mUser.hangye==1){
			personalCenterEditUIC.rl_branch.setVisibility(View.VISIBLE);
		}

		personalCenterEditUIC.rl_bank.setVisibility(View.VISIBLE);
		// Industry 99 hides the organisation row entirely.
		if(mUser.hangye==99){
			personalCenterEditUIC.rl_bank.setVisibility(View.GONE);
		}

		if (mUser.JobNumber != null && !mUser.JobNumber.isEmpty()) {
			personalCenterEditUIC.tv_numInfo.setText(mUser.JobNumber);
		} else {
			personalCenterEditUIC.tv_numInfo.setText("可填写营销号、职位等信息");
		}
		ArrayList<MQualification> quaList = mUser
				.GetQulfication(mUser.QualficationStr);
		// All four certificate rows start hidden and are shown only for certificates found in
		// QualficationStr.
		personalCenterEditUIC.rl_afp.setVisibility(View.GONE);
		personalCenterEditUIC.rl_cfp.setVisibility(View.GONE);
		personalCenterEditUIC.rl_efp.setVisibility(View.GONE);
		personalCenterEditUIC.rl_cpb.setVisibility(View.GONE);

		ArrayList<String> disArray = new ArrayList<String>();

		// 计算剩余天数
		long nowDate = new Date().getTime();
		int color = Color.parseColor("#A5A5A5");
		if (quaList != null && quaList.size() > 0) {
			for (MQualification mQualification : quaList) {
				long outDate = DateFormatUtils.ConverToDate("yyyy-MM-dd",
						mQualification.OutOfDate).getTime();
				// Whole days left, truncated toward zero. For example, 29.6 days left gives 29 and
				// the grey label "还有29天过期" (29 days left). Anything from -0.99 to 0.99 days gives
				// 0, which takes the red expired branch. 45 days left shows the expiry date
				// instead.
				long outDay = (outDate - nowDate) / (60 * 60 * 24 * 1000);
				String outString = "";
				int outColor = color;
				if (outDay > 0 && outDay < 30) {
					outString = "还有" + outDay + "天过期";
					disArray.add(mQualification.TypeName);
				} else if (outDay <= 0) {
					outString = "已过期";
					outColor = Color.RED;
					disArray.add(mQualification.TypeName + outString);
				} else {
					Date date = DateFormatUtils.ConverToDate("yyyy-MM-dd",
							mQualification.OutOfDate);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String startTime = sdf.format(date);
					outString = "到期日  " + startTime;
					disArray.add(mQualification.TypeName);
				}
				// These checks are separate ifs, not else-ifs, so a TypeName containing more than
				// one tag fills each matching row. A later certificate with the same tag
				// overwrites an earlier one's text.
				if (mQualification.TypeName.contains("AFP")) {
					personalCenterEditUIC.rl_afp.setVisibility(View.VISIBLE);
					personalCenterEditUIC.tv_afp_info.setText(outString);
					personalCenterEditUIC.tv_afp_info.setTextColor(outColor);
				}
				if (mQualification.TypeName.contains("CFP")) {
					personalCenterEditUIC.rl_cfp.setVisibility(View.VISIBLE);
					personalCenterEditUIC.tv_cfp_info.setText(outString);
					personalCenterEditUIC.tv_cfp_info.setTextColor(outColor);
				}
				if (mQualification.TypeName.contains("EFP")) {
					personalCenterEditUIC.rl_efp.setVisibility(View.VISIBLE);
					personalCenterEditUIC.tv_efp_info.setText(outString);
					personalCenterEditUIC.tv_efp_info.setTextColor(outColor);
				}
				if (mQualification.TypeName.contains("CPB")) {
					personalCenterEditUIC.rl_cpb.setVisibility(View.VISIBLE);
					personalCenterEditUIC.tv_cpb_info.setText(outString);
					personalCenterEditUIC.tv_cpb_info.setTextColor(outColor);
				}
			}
		}
	}

	@Override
	protected void onActivityCreate() {
	}

	/**
	 * 实例化控件
	 *
	 */
	public class PersonalCenterEditUIP {
		/**
		 * Views of the edit screen, assigned in LoadUiView and read by InitData, onClick and the
		 * upload callback.
		 */
		public View titleBar;
		public TextView tv_title;
		public RelativeLayout rl_head;// 头像界面
		public RelativeLayout rl_name;// 修改姓名
		public RelativeLayout rl_sex;// 修改性别
		public RelativeLayout rl_city;// 修改城市
		public RelativeLayout rl_bank;// 修改银行
		public RelativeLayout rl_branch;// 修改支行
		public RelativeLayout rl_num;// 修改营销号

		public TextView tv_afp_info;// AFP信息
		public TextView tv_cfp_info;// CFP信息
		public TextView tv_cpb_info;// CPB信息
		public TextView tv_efp_info;// EFP信息
		public RelativeLayout rl_afp;// AFP
		public RelativeLayout rl_cfp;// CFP
		public RelativeLayout rl_cpb;// CPB
		public RelativeLayout rl_efp;// EFP
		public RelativeLayout rl_certificate;//认证
		public RelativeLayout rl_qrcode;//名片二维码

		public ImageView iv_head;// 显示头像
		public TextView tv_nameInfo;// 显示姓名
		public TextView tv_sexInfo;// 显示性别
		public TextView tv_accountInfo;// 显示账号
		public TextView tv_cityInfo;// 显示城市
		public TextView tv_bankInfo;// 显示银行
		public TextView tv_branchInfo;// 显示支行
		public TextView tv_numInfo;// 显示营销号
		public RelativeLayout rl_hangye;//修改行业
		public TextView tv_hangye;//显示行业
	}

	/**
	 * At most one dialog is tracked at a time. showProgress replaces it, and the upload callback
	 * clears it through hideProgress.
	 */
	ProgressDialog progress;

	public void showProgress(String msg) {
		// Closes any dialog already showing before a new one is created, so two progress dialogs
		// never stack.
		hideProgress();
		progress = ProgressDialog.show(this, null, msg);
		// Back can dismiss the dialog, but a touch outside it cannot.
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}

	public void hideProgress() {
		// The field is reset to null only when the dialog was showing; an already-dismissed dialog
		// stays referenced.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}
}
