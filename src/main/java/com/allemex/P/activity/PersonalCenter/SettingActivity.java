/*
 * Shows and edits the logged-in user's profile: avatar, name, sex, city, hangye, organisation,
 * branch and message alerts, with entries for about, password change, the agreement page and
 * logout. mUser and LoginUserCache.userInfo refer to the same object, so a value written through
 * either one is what UpdatePlanner sends and what InitData redraws. Each row click starts a picker
 * under its own request code, and onActivityResult dispatches the returned data on that code. The
 * avatar path chains activities: the source popup (1100), then camera (1) or gallery (2), then
 * crop (1200), then compression and upload. picCapture carries the working file between those
 * steps.
 */
package com.allemex.P.activity.PersonalCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.allemex.P.chat.UI.SelectPhotoPopupWindow;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.DialogHelper;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.ImageManager;
import com.allemex.P.utils.URLMacro;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holder for the view references that LoadUiView fills. Every field stays null until that
	 * method runs.
	 */
	public class PersonalCenterEditUIP {
		public View titleBar;
		public TextView tv_title;
		public RelativeLayout rl_head, rl_name, rl_sex, rl_city, rl_bank,
				rl_branch,rl_hangye,rl_msg;
		public ImageView iv_head;
		public TextView tv_nameInfo, tv_accountInfo, tv_cityInfo, tv_bankInfo,
				tv_branchInfo, tv_sexInfo,tv_hangye,tv_msg;
	}

	/**
	 * Single holder instance for this screen. InitData and the click handlers read views from it,
	 * so it must be filled before they run.
	 */
	public PersonalCenterEditUIP personalCenterEditUIC = new PersonalCenterEditUIP();
	/**
	 * Request codes for startActivityForResult. onActivityResult tells results apart by value
	 * alone, so each code must differ from the others and from the literals 1, 2, 1100 and 1200
	 * used by the avatar flow.
	 */
	private static final int ReqCode_City = 1954;
	private static final int ReqCode_MSG = 2960;
	private MUser mUser;
	/**
	 * The array index is the sex code sent to the server. Choosing index 1 sends "1", which
	 * InitData maps to the female default head.
	 */
	private String[] sexArry = new String[] { "男", "女" };

	/**
	 * Working image file shared by the avatar steps. createPicFileName reassigns it, and the
	 * camera branch of onActivityResult repoints it to the saved copy. getImageToView reads
	 * whatever it points to once cropping ends.
	 */
	private File picCapture = null;
	private static final int ReqCode_Bank = 2954;
	private static final int ReqCode_Hangye = 2955;
	private static final int ReqCode_Insurance = 2956;
	private static final int ReqCode_ZQ = 2957;
	private static final int ReqCode_DSF = 2958;
	private static final int ReqCode_Fund = 2959;
	private static final int ReqCode_Branch = 3954;
	/**
	 * The progress dialog currently referenced, or null. showProgress replaces it and hideProgress
	 * clears it.
	 */
	ProgressDialog progress;
	Handler mHandler = new Handler();

	/**
	 * Dismisses any dialog still showing first, so only one dialog is referenced at a time. The
	 * back key can cancel it, but touches outside it cannot.
	 */
	public void showProgress(String msg) {
		hideProgress();
		progress = ProgressDialog.show(this, null, msg);
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
	}

	/**
	 * Clears the field only when the dialog is showing. A dialog already cancelled with the back
	 * key keeps its reference until the next showProgress replaces it.
	 */
	public void hideProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LoadUiView must run before InitData, because InitData writes into the views that
		// LoadUiView looks up.
		setContentView(R.layout.setting);
		LoadUiView();
		InitData();
		this.findViewById(R.id.iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingActivity.this.finish();
					}
				});
		((TextView) this.findViewById(R.id.tv_title)).setText("设置");
		this.findViewById(R.id.tv_about).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingActivity.this,
								AboutActivity.class);
						SettingActivity.this.startActivity(intent);

					}
				});
		this.findViewById(R.id.tv_changepass).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingActivity.this,
								ChangePasswordActivity.class);
						SettingActivity.this.startActivity(intent);

					}
				});
		this.findViewById(R.id.tv_feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the agreement page in the in-app web module. The number 9 is
						// passed to GlobalUIHelper unchanged.
						String url1 = URLMacro.HOMEURL
								+ "/VIPHome/Agreement.aspx";
						GlobalUIHelper.gotoWebModule(SettingActivity.this,
								url1, 9);
					}
				});

		this.findViewById(R.id.tv_quit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.Confirm(SettingActivity.this, "提示",
								"是否退出当前账号？", "确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// The progress dialog stays up until reLoding calls back.
										// LoginOut runs only inside that callback, so logout
										// always follows reLoding.
										showProgress("退出中......");
										BusinessHelper
												.getInstance()
												.reLoding(
														SettingActivity.this,
														new CallBackFunction() {
															@Override
															public void OnBusinessReturn(
																	Object result) {
																BusinessHelper
																		.getInstance()
																		.LoginOut(
																				SettingActivity.this);
																hideProgress();
															}
														});

									}
								}, "取消", null);

					}
				});

	}

	@Override
	protected void onActivityCreate() {

	}

	/**
	 * Looks up every row and label once and registers this activity as the click listener for the
	 * eight editable rows. The title bar and title view are stored but get no listener.
	 */
	private void LoadUiView() {

		personalCenterEditUIC.titleBar = this.findViewById(R.id.titleBar);
		personalCenterEditUIC.tv_title = (TextView) this
				.findViewById(R.id.tv_title);

		personalCenterEditUIC.rl_head = (RelativeLayout) this
				.findViewById(R.id.rl_head);
		personalCenterEditUIC.rl_name = (RelativeLayout) this
				.findViewById(R.id.rl_name);
		personalCenterEditUIC.rl_sex = (RelativeLayout) this
				.findViewById(R.id.rl_sex);
		personalCenterEditUIC.rl_city = (RelativeLayout) this
				.findViewById(R.id.rl_city);
		personalCenterEditUIC.rl_bank = (RelativeLayout) this
				.findViewById(R.id.rl_bank);
		personalCenterEditUIC.rl_branch = (RelativeLayout) this
				.findViewById(R.id.rl_branch);
		personalCenterEditUIC.rl_msg = (RelativeLayout) this
				.findViewById(R.id.rl_message);
		personalCenterEditUIC.iv_head = (ImageView) this
				.findViewById(R.id.iv_head);
		personalCenterEditUIC.tv_nameInfo = (TextView) this
				.findViewById(R.id.tv_nameInfo);
		personalCenterEditUIC.tv_accountInfo = (TextView) this
				.findViewById(R.id.tv_accountInfo);
		personalCenterEditUIC.tv_cityInfo = (TextView) this
				.findViewById(R.id.tv_cityInfo);
		personalCenterEditUIC.tv_bankInfo = (TextView) this
				.findViewById(R.id.tv_bankInfo);
		personalCenterEditUIC.tv_branchInfo = (TextView) this
				.findViewById(R.id.tv_branchInfo);
		personalCenterEditUIC.tv_sexInfo = (TextView) this
				.findViewById(R.id.tv_sexInfo);
		personalCenterEditUIC.tv_msg = (TextView) this
				.findViewById(R.id.tv_messageinfo);
		personalCenterEditUIC.rl_hangye = (RelativeLayout) this
				.findViewById(R.id.rl_hangye);
		personalCenterEditUIC.tv_hangye = (TextView) this
				.findViewById(R.id.tv_hangye);

		// RegisterListener
		personalCenterEditUIC.rl_head.setOnClickListener(this);
		personalCenterEditUIC.rl_name.setOnClickListener(this);
		personalCenterEditUIC.rl_city.setOnClickListener(this);
		personalCenterEditUIC.rl_bank.setOnClickListener(this);
		personalCenterEditUIC.rl_branch.setOnClickListener(this);
		personalCenterEditUIC.rl_hangye.setOnClickListener(this);
		personalCenterEditUIC.rl_sex.setOnClickListener(this);
		personalCenterEditUIC.rl_msg.setOnClickListener(this);
	}

	/**
	 * Redraws every row from the cached user. onCreate calls it once, and onActivityResult calls
	 * it again after each non-photo result so the labels follow the edited object.
	 */
	private void InitData() {
		// Copies the reference only, so later writes to mUser fields also change the cached user.
		mUser = LoginUserCache.getInstance().userInfo;

		personalCenterEditUIC.tv_title.setText("修改信息");
		personalCenterEditUIC.iv_head.setImageResource(R.drawable.headmale1);
		int defaultHead = R.drawable.headmale1;
		// Sex is compared as text. Only "1" chooses the female default head; null or any other
		// value keeps the male one. The default shows until ImageManager loads ImageUrl, or stays
		// if that fails.
		if (LoginUserCache.getInstance().userInfo.Sex != null
				&& LoginUserCache.getInstance().userInfo.Sex.toString().equals(
						"1")) {
			defaultHead = R.drawable.female;
		} else {
			defaultHead = R.drawable.headmale1;
		}
		ImageManager.from(this).displayImage(personalCenterEditUIC.iv_head,
				LoginUserCache.getInstance().userInfo.ImageUrl, defaultHead);
		personalCenterEditUIC.tv_nameInfo.setText(mUser.UserName);

		personalCenterEditUIC.tv_accountInfo.setText(mUser.Account);

		// A null city code shows an empty label. Otherwise the name is looked up in CityCache by
		// that code.
		personalCenterEditUIC.tv_cityInfo
				.setText(mUser.CityCode == null ? "" : CityCache.getInstance()
						.GetById(mUser.CityCode).CityName.toString());
		// The bank row first shows the industry name for hangye. It is then replaced by the
		// organisation name when a BankCode is set and getOrg finds that organisation.
		personalCenterEditUIC.tv_bankInfo.setText(MOrg.getIndustryNameWithCode(mUser.hangye));
		if (mUser.BankCode!=null && !mUser.BankCode.isEmpty()){
			MOrg org = mUser.getOrg();
			if (org!=null)
				personalCenterEditUIC.tv_bankInfo.setText(org.orgName);
			
		}
		// Shows the "其他" label unless hangye is 1 and the stored BranchCode is found in
		// BranchCache, in which case the branch's BankName is shown.
		personalCenterEditUIC.tv_branchInfo.setText("其他");
		if (mUser.hangye==1 && mUser.BranchCode!=null && !mUser.BranchCode.isEmpty()){
			MBranch branch = BranchCache.getInstance().GetById(mUser.BranchCode);
			if (branch!=null){
				personalCenterEditUIC.tv_branchInfo.setText(branch.BankName);
			}
		}
		personalCenterEditUIC.tv_hangye.setText(mUser.getHangyeAlias());
        

        // The branch row is visible only for hangye 1. The bank row is hidden only for hangye 99.
        personalCenterEditUIC.rl_branch.setVisibility(View.GONE);
        if (mUser.hangye==1){
        	personalCenterEditUIC.rl_branch.setVisibility(View.VISIBLE);
        }
        personalCenterEditUIC.rl_bank.setVisibility(View.VISIBLE);
        if (mUser.hangye==99){
        	personalCenterEditUIC.rl_bank.setVisibility(View.GONE);
        }
        
        // Builds the alert label from two flags. Both set gives "声音 震动"; only vibration gives "
        // 震动" with a leading space; neither gives an empty label.
        String msgStr = "";
        if (mUser.IsSound){
        	msgStr = "声音";
        }
        if (mUser.IsVibration){
        	msgStr += " 震动";
        }
        personalCenterEditUIC.tv_msg.setText(msgStr);
	}

	@Override
	public void onClick(View v) {
		// Created on every click but used only by the name dialog, whose listener reads it as an
		// effectively final local.
		EditText textfield = new EditText(this);
		switch (v.getId()) {
		case R.id.rl_head:
			Intent photointent = new Intent(SettingActivity.this,
					SelectPhotoPopupWindow.class);
			startActivityForResult(photointent, 1100);
			break;
		case R.id.rl_name:
			// The name can be edited only while QualficationStr is null or empty. Otherwise a
			// notice dialog is shown instead.
			if (mUser.QualficationStr==null || mUser.QualficationStr.isEmpty()){
				textfield.setText(personalCenterEditUIC.tv_nameInfo.getText()
						.toString());
				// Caps typed input at 10 characters. Text pre-filled from the label is not cut by
				// the filter.
				textfield
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								10) });
				new AlertDialog.Builder(this)
						.setTitle("请输入姓名")
						.setView(textfield)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Whitespace-only input fails the trim check and shows the
										// toast, so a blank name is never stored.
										if (textfield.getText()
														.toString() != null
												&& !textfield.getText()
														.toString().trim()
														.isEmpty()
												&& !textfield.getText()
														.toString()
														.equals("")) {
											// The label and mUser change before the server
											// replies, and the callback ignores the result. The
											// screen therefore shows the new name even if
											// UpdatePlanner does not succeed.
											personalCenterEditUIC.tv_nameInfo
													.setText(textfield
															.getText()
															.toString());
											mUser.UserName = textfield.getText()
													.toString();
											BusinessHelper
													.getInstance()
													.UpdatePlanner(
															SettingActivity.this,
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
													SettingActivity.this,
													"昵称不能为空", 0).show();
										}
									}
								}).setNegativeButton("取消", null).show();
			}else{
				new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您已成功认证，不能修改姓名啦！").setNegativeButton("确定",null).show();
			}
			break;
		case R.id.rl_sex:
			showSexChooseDialog();
			break;
		case R.id.rl_city:

			// Reuses the city/bank picker in city mode, with single selection and the current city
			// code preselected. The result comes back under ReqCode_City as the serializable extra
			// "selectedCity".
			Intent intent = new Intent(this, SelectCityBankActivity.class);
			intent.putExtra("SelectCode",
					LoginUserCache.getInstance().userInfo.CityCode);
			intent.putExtra("isSelectCity", true);
			intent.putExtra("isSingle", true);
			intent.putExtra("hotMaxValue", 12);
			this.startActivityForResult(intent, ReqCode_City);
			break;
			
		case R.id.rl_hangye: {
            //select hangye
            Intent hysel = new Intent(SettingActivity.this, HangyeSelect.class);
            // Preselects the current hangye alias only when it is non-empty. An empty alias starts
            // HangyeSelect with no "selected" extra.
            ArrayList<String> selectedArr = new ArrayList<String>();
            String hangye = mUser.getHangyeAlias();
            if (!hangye.isEmpty()){
                selectedArr.add(hangye);
                hysel.putStringArrayListExtra("selected", selectedArr);
            }
            this.startActivityForResult(hysel, ReqCode_Hangye);
        }
        break;
		case R.id.rl_bank:
            // The picker depends on hangye: 1 opens the bank picker, 4 the fund company picker,
            // and 2, 3 and 50 open OrgSelect, each under its own request code. Any other hangye,
            // such as 99 whose row InitData hides, does nothing.
            if (mUser.hangye == 1) {
                Intent intentbank = new Intent(this, SelectCityBankActivity.class);
                intentbank.putExtra("SelectCode", LoginUserCache.getInstance().userInfo.BankCode);
                intentbank.putExtra("isSelectCity", false);
                intentbank.putExtra("isSingle", true);
                this.startActivityForResult(intentbank, ReqCode_Bank);
            }else if (mUser.hangye == 4){
                Intent intentfund = new Intent(this, SelectFundCompanyActivity.class);
                intentfund.putExtra("singleSel", true);
                ArrayList<String> selectArray = new ArrayList<String>();
                selectArray.add(mUser.BankCode);
                intentfund.putExtra("selected", selectArray);
                this.startActivityForResult(intentfund, ReqCode_Fund);
			} else if (mUser.hangye == 2) {
				Intent xintent = new Intent(this, OrgSelect.class);
				xintent.putExtra("hangyeType", mUser.hangye);
				xintent.putExtra("selectCode", mUser.BankCode);
				this.startActivityForResult(xintent, ReqCode_Insurance);
				
			} else if (mUser.hangye == 3) {
				Intent xintent = new Intent(this, OrgSelect.class);
				xintent.putExtra("hangyeType", mUser.hangye);
				xintent.putExtra("selectCode", mUser.BankCode);
				this.startActivityForResult(xintent, ReqCode_ZQ);
				
			} else if (mUser.hangye == 50) {
				Intent xintent = new Intent(this, OrgSelect.class);
				xintent.putExtra("hangyeType", mUser.hangye);
				xintent.putExtra("selectCode", mUser.BankCode);
				this.startActivityForResult(xintent, ReqCode_DSF);
				
			}
			break;
		case R.id.rl_branch:
            // Starts the branch picker with no extras. Its result is read from the "code" string
            // extra under ReqCode_Branch.
            Intent xintent = new Intent(SettingActivity.this,BankWDSelect.class);
            startActivityForResult(xintent,ReqCode_Branch);
			break;
		case R.id.rl_message:
            // ReqCode_MSG has no branch of its own in onActivityResult. If this screen returns
            // data and is not cancelled, the chain still falls through to InitData, which
            // refreshes the sound/vibration label.
            Intent msgintent = new Intent(this, SettingActivity2.class);
            this.startActivityForResult(msgintent, ReqCode_MSG);
		}

	}

	/**
	 * Single-choice dialog over sexArry. The index the user taps is both the label shown and the
	 * code sent.
	 */
	private void showSexChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(sexArry, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						personalCenterEditUIC.tv_sexInfo
								.setText(sexArry[which]);
						// Calls the server only when the chosen code differs from the cached Sex,
						// or when none is cached. Picking the current value just updates the
						// label.
						if (LoginUserCache.getInstance().userInfo.Sex == null
								|| !LoginUserCache.getInstance().userInfo.Sex
										.toString().equals(
												String.valueOf(which))) {

							BusinessHelper.getInstance().SetUserSex(activity,
									UUID.randomUUID().toString(),
									String.valueOf(which),
									new CallBackFunction() {

										@Override
										public void OnBusinessReturn(
												Object result) {
											Toast.makeText(SettingActivity.this,
													"设置性别成功！", 0).show();
										}
									});
						}
						// Dismisses after any tap, whether or not a request was sent.
						dialog.dismiss();
					}
				});
		builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择图片的来源
		if (requestCode == 1100) {
			// 拍一张
			if (resultCode == 5) {
				// The camera writes its full-size image to picCapture through EXTRA_OUTPUT, so the
				// file name must exist before the camera starts. The result returns as request 1.
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				if (createPicFileName()) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(picCapture));
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(this, "SD卡不可用", 0).show();
				}
			}
			// 相册里面选取
			else if (resultCode == 6) {
				// The gallery pick returns a content Uri in data, which is handled under request
				// 2.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 2);

			}
		}
		// 拍一张照片返回的结果
		else if (requestCode == 1) {
			// Proceeds only on RESULT_OK with a file name set. A cancelled capture leaves the flow
			// here.
			if (picCapture != null && resultCode == RESULT_OK) {
				String srcPath = picCapture.getAbsolutePath();
				// Reads the photo's rotation, decodes it bounded by 1440 x 1440, and rotates the
				// bitmap upright before it is saved again.
				int degree = BitmapHelper.readPictureDegree(srcPath);
				Bitmap bitmap_temp = BitmapHelper.getCompressionImage2(srcPath, 1440,
						1440);
				Bitmap bitmap = BitmapHelper.rotaingImageView(degree,
						bitmap_temp);
				if (bitmap != null) {
					// Saves under a timestamp name in the form yyyyMMddHHmmssSSSS plus ".png", so
					// each capture gets its own file.
					String savePath = FileUtils.SaveBitmapImg(
							DateFormatUtils.ConverToString(new Date(),
									"yyyyMMddHHmmssSSSS") + ".png", bitmap);
					// Repoints picCapture to the upright copy, which is the file handed to the
					// cropper.
					picCapture = new File(savePath);
				}
				if (bitmap_temp != null && !bitmap_temp.isRecycled()) {
				}

				if (bitmap != null && !bitmap.isRecycled()) {
				}
				if (picCapture.exists()) {
					startPhotoZoom(Uri.fromFile(picCapture));
				}
			}
		}
		// 相册选取照片
		else if (requestCode == 2) {
			// A null data means the gallery returned nothing, and nothing happens.
			if (data != null) {
				Uri uri = data.getData();
				int[] sizeArray = BitmapHelper.getImageSizeArray(
						getApplicationContext(), uri);
				Bitmap srcBmp = BitmapHelper.readBitmap(this, uri);
				if (srcBmp != null) {
					Bitmap scaleBmp = BitmapHelper.getScaleRectBiggerImage(srcBmp,
							640);
					createPicFileName();
					// Always saves under the same name, so each gallery pick overwrites the
					// previous scaled copy.
					String filePath = FileUtils.SaveBitmapImg(
							"personalCenterEditActivity_Gallery.png", scaleBmp);
					if (srcBmp != null && !srcBmp.isRecycled()) {
					}
					if (scaleBmp != null && !scaleBmp.isRecycled()) {
					}
					// A two-element size array means the image could be measured, and the scaled
					// local copy is cropped. Otherwise the original Uri goes to the cropper.
					if (sizeArray != null && sizeArray.length == 2) {
						startPhotoZoom(Uri.fromFile(new File(filePath)));
					} else {
						startPhotoZoom(data.getData());
					}
				} else {
					Toast.makeText(this, "抱歉，未获取到图片!", 0).show();
				}
			}
		}
		// 上传照片
		else if (requestCode == 1200) {
			// Crop result. The cropped file is at picCapture because startPhotoZoom set it as the
			// output, so only RESULT_OK starts the upload.
			if (resultCode == Activity.RESULT_OK) {
				getImageToView(data);
			}

		} else if (data != null && resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == ReqCode_City) {
				MCity city = (MCity) data.getSerializableExtra("selectedCity");
				if (city != null) {
					// When the city changes, the branch is reset to the "other" branch keyed by
					// "-" + city code + bank code. For example, city C and bank B give the key
					// "-CB".
					if (!city.Code.equals(LoginUserCache.getInstance().userInfo.CityCode)){
						MBranch branch = BranchCache.GetOtherBranch("-" + city.Code + LoginUserCache.getInstance().userInfo.BankCode);
						LoginUserCache.getInstance().userInfo.Branch = branch;
		                LoginUserCache.getInstance().userInfo.BranchCode = branch.BranchCode;
					}	
					if (city != null) {
						LoginUserCache.getInstance().UpdateCity(city);
					}
				}
				// Runs even when no city came back, resending the unchanged user.
				BusinessHelper.getInstance().UpdatePlanner(this,UUID.randomUUID().toString(), LoginUserCache.getInstance().userInfo,null);
			} else if (requestCode == ReqCode_Bank) {
				ArrayList<MOrg> banks =	data.getParcelableArrayListExtra("selectedBanks");
				if (banks != null && banks.size() != 0) {
					MOrg bank = banks.get(0);
					// The branch is reset the same way when the bank changes, using the current
					// city code with the new org code.
					if (!bank.orgCode.equals(LoginUserCache.getInstance().userInfo.BankCode)){
						MBranch branch = BranchCache.GetOtherBranch("-" + LoginUserCache.getInstance().userInfo.CityCode + bank.orgCode);
						LoginUserCache.getInstance().userInfo.Branch = branch;
		                LoginUserCache.getInstance().userInfo.BranchCode = branch.BranchCode;
					}	
					if (bank != null) {
						LoginUserCache.getInstance().UpdateBank(bank);
					}
					BusinessHelper.getInstance().UpdatePlanner(this,UUID.randomUUID().toString(), LoginUserCache.getInstance().userInfo,null);		
				}
			} else if (requestCode == ReqCode_Branch){
                String codeString = data.getStringExtra("code");
                // A code missing from BranchCache falls back to the "other" branch for the current
                // city and bank.
                MBranch branch = BranchCache.getInstance().GetById(codeString);
                if (branch == null){
                    branch = BranchCache.GetOtherBranch("-" + LoginUserCache.getInstance().userInfo.CityCode + LoginUserCache.getInstance().userInfo.BankCode);
                }
				LoginUserCache.getInstance().userInfo.Branch = branch;
                LoginUserCache.getInstance().userInfo.BranchCode = branch.BranchCode;
				BusinessHelper.getInstance().UpdatePlanner(this,UUID.randomUUID().toString(), LoginUserCache.getInstance().userInfo,null);
			}  else if (requestCode == ReqCode_Hangye) {
                ArrayList<String> hangyeArr = data.getStringArrayListExtra("result");
                if (hangyeArr != null && hangyeArr.size()>0) {
                	// Changing hangye clears BankCode and BranchCode, because they were chosen
                	// under the previous hangye's picker. Re-selecting the same hangye keeps them.
                	int hangye = MUser.getHangye(hangyeArr.get(0));
                	if (mUser.hangye != hangye){
		                mUser.BankCode = "";
                        mUser.BranchCode = "";
		                mUser.hangye = MUser.getHangye(hangyeArr.get(0));			
                	}
				}
                BusinessHelper.getInstance().UpdatePlanner(this,UUID.randomUUID().toString(), LoginUserCache.getInstance().userInfo,null);
            }else if (requestCode == ReqCode_DSF || requestCode == ReqCode_Insurance || requestCode == ReqCode_ZQ) {
				// The three OrgSelect request codes share one handler that stores the chosen org
				// code as BankCode.
				MOrg org = (MOrg) data.getParcelableExtra("result");
				if (org != null) {
					mUser.BankCode = org.orgCode;
					BusinessHelper.getInstance().UpdatePlanner(this,UUID.randomUUID().toString(), LoginUserCache.getInstance().userInfo,null);
				}
				BusinessHelper.getInstance().UpdatePlanner(this,UUID.randomUUID().toString(), LoginUserCache.getInstance().userInfo,null);
			}  else if (requestCode == ReqCode_Fund) {
                ArrayList<String> selFundCompany = data
                        .getStringArrayListExtra("selectedFundCompanyCodes");
                // Takes the first selected code and stores it only if FundCompanyCache knows it.
                // An empty selection clears BankCode.
                if (selFundCompany != null && selFundCompany.size() > 0) {
                    MFundCompany company = FundCompanyCache.getInstance()
                            .getByCode(selFundCompany.get(0));
                    if (company != null) {
                        mUser.BankCode = company.code;
                    }
                } else {
                    mUser.BankCode = "";
                }
                BusinessHelper.getInstance().UpdatePlanner(SettingActivity.this,
                        UUID.randomUUID().toString(), LoginUserCache.getInstance().userInfo,
                        null);
            }
			// Redraws every row after any handled result, so labels and row visibility follow the
			// updated user.
			InitData();
		}
	}

	@SuppressWarnings("static-access")
	private Drawable getImageToView(Intent data) {
		try {
			Bundle extras = data != null ? data.getExtras() : null;
			Bitmap bp = null;
			if (picCapture != null) {

				if (picCapture.exists()) {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
					// and returns no bitmap.
					opts.inJustDecodeBounds = true;
					bp = BitmapFactory.decodeFile(picCapture.getAbsolutePath(),
							opts);

					// Any size other than exactly 640 x 640 is rescaled with target 640 and
					// rewritten at quality 80.
					if (opts.outWidth != 640 || opts.outHeight != 640) {
						bp = BitmapHelper.getScaleRectBiggerImage(
								BitmapHelper.ReadBitmap(picCapture), 640);
						BitmapHelper.compressBmpToFile(bp, picCapture, 80);
					}
					if (bp != null && !bp.isRecycled()) {
					}

					// The size is truncated to whole KB. For example, 95,000 bytes gives 92, which
					// is above 80, so the file is decoded again bounded by 640 x 640 and
					// recompressed at quality 80.
					int imageSize = (int) (picCapture.length() / 1024.0F);
					FoundationalTools.LogE("头像大小", "压缩前:" + imageSize + "k");
					if (imageSize > 80) {
						Bitmap tmp = BitmapHelper.getCompressionImage2(
								picCapture.getAbsolutePath(), 640, 640);
						FoundationalTools.LogE("头像大小",
								tmp.getWidth() + "," + tmp.getHeight());

						BitmapHelper.compressBmpToFile(tmp, picCapture, 80);
						if (tmp != null && !tmp.isRecycled()) {
						}

						FoundationalTools.LogE("头像大小",
								"压缩后:" + (picCapture.length() / 1024L) + "k");
					}

					// The dialog closes in the callback. A true Boolean result shows the new head;
					// null or false shows the failure toast.
					showProgress("正在上传头像...");
					BusinessHelper.getInstance().uploadImage(this,
							UUID.randomUUID().toString(),
							picCapture.getAbsolutePath(), true,
							new CallBackFunction() {
								@Override
								public void OnBusinessReturn(Object result) {
									hideProgress();
									Boolean bresult = (Boolean) result;
									if (bresult != null && bresult == true) {
										// Reloads the uploaded file bounded by 200 x 200 for the
										// head view, rather than keeping a bitmap from earlier
										// steps.
										Bitmap bp = FileUtils.GetBitmapCache2(
												picCapture.getAbsolutePath(), 200,
												200);
										personalCenterEditUIC.iv_head
												.setImageBitmap(bp);
										if (bp != null && !bp.isRecycled()) {
										}

										Toast.makeText(
												SettingActivity.this
														.getApplicationContext(),
												"头像上传成功!", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(
												SettingActivity.this
														.getApplicationContext(),
												"头像上传失败!", Toast.LENGTH_SHORT)
												.show();
									}
								}

							});
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false when external storage is not mounted, leaving picCapture unchanged. Otherwise
	 * it points picCapture at a new timestamped name; the file itself is not created here.
	 */
	private boolean createPicFileName() {
		boolean bSdcardIsAvailable = true;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) // 判断sd卡是否存在
		{
			File picPath = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// A failed mkdirs is only logged, and the method still returns true.
			if (!picPath.exists()) {
				if (picPath.mkdirs()) {
					System.out.println("create picture save directory success.");
				} else {
					System.out.println("create picture save directory failed.");
				}
			}
			String tmpFile = ("tmp_msg_" + DateFormatUtils.makeDateString())
					+ ".png";
			// The name is built from FileUtils.getSDPath(), "tmp_msg_" and the date string, then
			// ".png".
			picCapture = new File(FileUtils.getSDPath() + tmpFile);
			bSdcardIsAvailable = true;
		} else {
			bSdcardIsAvailable = false;
		}
		return bSdcardIsAvailable;
	}

	/**
	 * Launches the system crop activity for a square 640 x 640 PNG, written to a fresh picCapture
	 * file. The result returns as request 1200, and failures to start it are printed and ignored.
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			// From SDK 19 the Uri is turned into a file path through FileUtils.getPath and wrapped
			// again as a file Uri before it is given to the cropper.
			if (Build.VERSION.SDK_INT >= 19) { // android 4.4
				String url = FileUtils.getPath(this, uri);
				intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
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
			// With return-data false, the cropped image is written to the "output" Uri and not
			// returned in the result Intent, which is why getImageToView reads picCapture.
			intent.putExtra("return-data", false);

			// Must run after the input Uri is set and before "output" is added. It gives the crop
			// its own output file, so the input file is not overwritten.
			createPicFileName();

			intent.putExtra("output", Uri.fromFile(picCapture));
			startActivityForResult(intent, 1200);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
