/*
 * Base activity that builds the shared screen around a web view. It binds the footer tab bars, a
 * loading overlay, an error page and a web page that are each inflated once from view stubs, and
 * about and feature dialogs that are built lazily; every footer click is routed to the subclass's
 * onViewClicked. onCreate binds the views, init creates the resources handle, handler and
 * MainPresenter and inflates the error page, and initClick then wires touch vibration and clicks.
 * It also handles web file uploads: the web client's callback is parked in a static field,
 * selectImage offers camera or gallery, and onActivityResult answers the callback and clears it.
 */
package com.dortabex.Main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dortabex.Dialog.SaveImageDialog;
import com.dortabex.EventBus.bridge.BroadcastEvent;
import com.dortabex.R;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.Constants;
import com.dortabex.Util.DebugUtil;
import com.dortabex.Util.PackageMgr;
import com.dortabex.Util.Utils;
import com.dortabex.Util.ViewUtil;
import com.dortabex.Util.ZProgressbar;
import com.dortabex.Util.activityManager.ActivityMgr;
import com.dortabex.api.response.UrlData;
import com.dortabex.webview.CustChromeClient;
import com.dortabex.webview.CustWebSetting;
import com.dortabex.webview.CustWebView;
import com.dortabex.webview.CustWebviewClient;
import com.mmga.metroloading.MetroLoadingView;
import com.tencent.smtt.sdk.ValueCallback;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class UIActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	/**
	 * These codes serve both as startActivityForResult request codes and as the item indices
	 * matched in selectImage, so item 0 of the string array launches the camera and item 1 the
	 * gallery; reordering the array changes which action runs.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int SELECT_FILE = 1;
	/**
	 * Static so the static selectImage and onActivityResult can reach it; each callback is set to
	 * null right after it is answered, so a later result is not delivered to it a second time.
	 */
	public static ValueCallback<Uri> uploadMessage;//<--5.0以下
	public static ValueCallback<Uri[]> uploadMessageAboveL;//<--5.0以上
	protected Handler mHandler;
	protected MainPresenter mainPresenter;

	/**
	 * Read by showFeatureDialog to set the switch each time the dialog is shown.
	 */
	protected boolean mIsAutoEvaluate = true;//是否自动预测

	TextView tvTabFoot1;
	TextView tvTabFoot2;
	TextView tvTabFoot3;
	TextView tvTab2Foot3;
	Vibrator vibrator;

	TextView tvTabBack;
	TextView tvTabVersion;
	TextView tvTabFeatures;

	RelativeLayout llFulllayout;
	LinearLayout llFootbtnlayout;
	LinearLayout llFootbtn2layout;
	TextView tvTab2Foot1;
	TextView tvTab2Foot2;
	TextView tvTab2Foot4;
	TextView tvTab2Version;
	TextView tvTab2Features;

	TextView tvLoadinglayoutMisstext;
	ZProgressbar zpWebloadingProgressBar;
	MetroLoadingView mlvLoadinglayoutMetroloading;
	LinearLayout llLoadinglayout;
	TextView tvLoadinglayoutAppversion;
	CoordinatorLayout clWeblayout;
	CustWebView wvWebview;
	ViewStub vsErrorPage;
	ViewStub vsWebviewPage;
	// errorlayout
	LinearLayout llErrorlayoutInfo;
	TextView tvErrorlayoutAppName;
	TextView tvErrorlayoutAppVersion;
	TextView tvErrorlayoutErrorCode;
	TextView tvErrorlayoutStatus;
	TextView tvErrorlayoutMobileVersion;
	TextView tvErrorlayoutPhoneModel;
	TextView tvErrorlayoutIP;
	ProgressBar pbErrorlayoutIpProgressbar;
	TextView tvErrorlayoutCurrentTime;
	TextView tvErrorlayoutFirstInstallTime;
	TextView tvErrorlayoutLastUpdateTime;
	Button tvErrorlayoutReflash;
	LinearLayout llErrorlayout;
	//aboutlayout
	TextView tvAboutlayoutAppname;
	TextView tvAboutlayoutAppVersion;
	TextView tvAboutlayoutMobileVersion;
	TextView tvAboutlayoutPhoneModel;
	TextView tvAboutlayoutIP;
	TextView tvAboutlayoutCurrentTime;
	TextView tvAboutlayoutFirstInstallTime;
	TextView tvAboutlayoutLastUpdateTime;
	TextView tvAboutlayoutTimeList;
	TextView tvAboutlayoutClose;
	ProgressBar pbAboutlayoutIpProgressbar;
	ImageView ivAboutlayoutAppicon;
	//featureLayout
	RecyclerView rvFeaturesRecyclerview;
	TextView tvFeaturesClear;
	TextView tvFeaturesClose;
	TextView tvFeaturesAppname;
	TextView tvFeaturesAppVersion;
	ImageView tvFeaturesAppicon;
	Switch swFeaturesAutoSwitch;


	/**
	 * Assigned in init; the countdown, error layout and dialogs read it, so init must run before
	 * any of them.
	 */
	protected Resources mRes;//获取的资源
	protected CustChromeClient mWvChromeClient;
	protected CustWebviewClient mWvClient;
	protected CustWebSetting setting;
	protected String mErrorStatusStage;//错误页的状态
	/**
	 * Both dialogs are built on first show and set back to null on dismiss, so the next show
	 * builds a fresh one through initAbout or initFeature.
	 */
	AlertDialog featureDialog;
	AlertDialog aboutDialog;

	protected AlertDialog changeDialog;
	protected AlertDialog UpgradeDialog;
	/**
	 * 5s更新错误页的计时器
	 */
	CountDownTimer reflaseCountDown = new CountDownTimer(BaseConstants.TimeSetting.ERRORREFALSH_LOCKTIME, 1000) {
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so a tick with 3999 ms left shows "(3)", passed through
			// the same format argument that init leaves blank.
			tvErrorlayoutReflash.setText(mRes.getString(R.string.btn_errorReflash, "(" + millisUntilFinished / 1000 + ")"));
		}

		public void onFinish() {
			// Restores the plain label, the selector background replaced in
			// setErrorReflashTimeTemp, and the enabled state.
			tvErrorlayoutReflash.setText(getResources().getString(R.string.btn_errorReflash, ""));
			tvErrorlayoutReflash.setBackground(mRes.getDrawable(R.drawable.errorlayout_btnbg_selector));
			tvErrorlayoutReflash.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call below, or every lookup returns
		// null.
		setContentView(R.layout.activity_x5webview);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		tvTabFoot1 = findViewById(R.id.tv_tab_foot1);
		tvTabBack = findViewById(R.id.tv_tab_back);
		tvTabFoot2 = findViewById(R.id.tv_tab_foot2);
		tvTabFoot3 = findViewById(R.id.tv_tab_foot3);
		tvTab2Foot3 = findViewById(R.id.tv_tab_foot3);
		tvTabVersion = findViewById(R.id.tv_tab_version);
		tvTabFeatures = findViewById(R.id.tv_tab_features);
		llFulllayout = findViewById(R.id.ll_fulllayout);
		llFootbtnlayout = findViewById(R.id.ll_footbtnlayout);
		llFootbtn2layout = findViewById(R.id.ll_footbtn2layout);
		tvTab2Foot1 = findViewById(R.id.tv_tab2_foot1);
		tvTab2Foot2 = findViewById(R.id.tv_tab2_foot2);
		tvTab2Foot3 = findViewById(R.id.tv_tab2_foot3);
		tvTab2Foot4 = findViewById(R.id.tv_tab2_foot4);
		tvTab2Version = findViewById(R.id.tv_tab2_version);
		tvTab2Features = findViewById(R.id.tv_tab2_features);
		tvLoadinglayoutMisstext = findViewById(R.id.tv_loadinglayout_misstext);
		vsErrorPage = findViewById(R.id.vs_errorpage);
		vsWebviewPage = findViewById(R.id.vs_webviewpage);
		zpWebloadingProgressBar = findViewById(R.id.zp_webloading_ProgressBar);
		mlvLoadinglayoutMetroloading = findViewById(R.id.mlv_loadinglayout_metroloading);
		llLoadinglayout = findViewById(R.id.ll_loadinglayout);
		tvLoadinglayoutAppversion = findViewById(R.id.tv_loadinglayout_appversion);

		// init must come after view binding because it drives the loading views and inflates
		// vsErrorPage; initClick only attaches listeners to the bound tabs.
		init();
		initClick();
	}


	private void init() {
		mRes = getResources();
		mHandler = new Handler();
		// The presenter is created with this activity; showAboutDialog later reads its
		// mainModel.list and initFeature uses its routesAdapter.
		mainPresenter = new MainPresenter(this);
		zpWebloadingProgressBar.setProgress(0);
		mlvLoadinglayoutMetroloading.start();
		llLoadinglayout.setVisibility(View.VISIBLE);
		tvLoadinglayoutAppversion.setText("V" + PackageMgr.getVersionName());
		// The main layout stays hidden behind the loading overlay until GoneLoadingLayout swaps
		// them.
		llFulllayout.setVisibility(View.GONE);
		llFulllayout.setOnLongClickListener(this);
		getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.white)));
		// The error page is inflated right away but kept GONE, so its views exist before
		// ShowErrorlayout or AboutInfoNotify write to them.
		initErrorLayout();
	}

	/**
	 * Not cancelable either by Back or by an outside touch, so the dialog can only be left through
	 * its button, which opens the URL and finishes this activity.
	 */
	public void showUpgradeDialog(String UpVersionUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(getLayoutInflater().inflate(R.layout.dialog_upversion, null));
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.dialog_updataVersion_ok,
				(dialog, which) -> {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UpVersionUrl));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					finish();
		});
		UpgradeDialog = builder.create();
		UpgradeDialog.setCanceledOnTouchOutside(false);
		UpgradeDialog.show();
	}

	/**
	 * 初始化错误信息的布局
	 */
	public void initErrorLayout() {
		// A ViewStub can be inflated only once, so the null check makes repeated calls a no-op
		// after the first.
		if (llErrorlayoutInfo == null) {
			llErrorlayoutInfo = (LinearLayout) vsErrorPage.inflate();
			tvErrorlayoutAppName = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_appName);
			tvErrorlayoutAppVersion = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_appVersion);
			tvErrorlayoutErrorCode = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_errorCode);
			tvErrorlayoutStatus = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_status);
			tvErrorlayoutMobileVersion = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_mobileVersion);
			tvErrorlayoutPhoneModel = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_phoneModel);
			tvErrorlayoutIP = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_IP);
			pbErrorlayoutIpProgressbar = llErrorlayoutInfo.findViewById(R.id.pb_errorlayout_IpProgressbar);
			tvErrorlayoutCurrentTime = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_currentTime);
			tvErrorlayoutFirstInstallTime = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_firstInstallTime);
			tvErrorlayoutLastUpdateTime = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_lastUpdateTime);
			tvErrorlayoutReflash = llErrorlayoutInfo.findViewById(R.id.tv_errorlayout_reflash);
			llErrorlayout = llErrorlayoutInfo.findViewById(R.id.ll_errorlayout);
			llErrorlayoutInfo.setOnLongClickListener(this);
			llErrorlayout.setOnLongClickListener(this);
			tvErrorlayoutReflash.setOnClickListener(onlick);
			llErrorlayout.setVisibility(View.GONE);
			// The app name string is placed both outside and inside the parentheses.
			tvErrorlayoutAppName.setText(mRes.getString(R.string.app_name) + "(" + mRes.getString(R.string.app_name) + ")");
			tvErrorlayoutAppVersion.setText(PackageMgr.getVersionName());
			tvErrorlayoutMobileVersion.setText(Build.VERSION.RELEASE);
			tvErrorlayoutPhoneModel.setText(Build.MODEL);
			tvErrorlayoutFirstInstallTime.setText(PackageMgr.getFirstInstallTime());
			tvErrorlayoutLastUpdateTime.setText(PackageMgr.getLastUpdateTime());
			// The countdown later fills the same format argument with the remaining seconds.
			tvErrorlayoutReflash.setText(mRes.getString(R.string.btn_errorReflash, ""));
		}
	}

	/**
	 * 5s间隔禁用"刷新"按钮
	 */
	public void setErrorReflashTimeTemp() {
		// Disabled and painted in the pressed colour until reflaseCountDown's onFinish re-enables
		// it and restores the selector.
		tvErrorlayoutReflash.setEnabled(false);
		tvErrorlayoutReflash.setBackgroundColor(mRes.getColor(R.color.errorLayout_BtnBGColor_pressed));
		reflaseCountDown.start();
	}


	/**
	 * 初始化关于信息的Dialog
	 *
	 *
	 * {@link #aboutDialog}
	 */
	public void initAbout(Activity activity) {
		// Builds the view once and keeps its widgets in fields so showAboutDialog and
		// AboutInfoNotify can update them later.
		if (aboutDialog == null) {
			View aboutView = LayoutInflater.from(activity).inflate(R.layout.dialog_about, null);
			ivAboutlayoutAppicon = aboutView.findViewById(R.id.iv_aboutlayout_appicon);
			tvAboutlayoutAppname = aboutView.findViewById(R.id.tv_aboutlayout_appname);
			tvAboutlayoutAppVersion = aboutView.findViewById(R.id.tv_aboutlayout_appVersion);
			tvAboutlayoutMobileVersion = aboutView.findViewById(R.id.tv_aboutlayout_mobileVersion);
			tvAboutlayoutPhoneModel = aboutView.findViewById(R.id.tv_aboutlayout_phoneModel);
			tvAboutlayoutIP = aboutView.findViewById(R.id.tv_aboutlayout_IP);
			pbAboutlayoutIpProgressbar = aboutView.findViewById(R.id.pb_aboutlayout_IpProgressbar);
			tvAboutlayoutCurrentTime = aboutView.findViewById(R.id.tv_aboutlayout_currentTime);
			tvAboutlayoutFirstInstallTime = aboutView.findViewById(R.id.tv_aboutlayout_firstInstallTime);
			tvAboutlayoutLastUpdateTime = aboutView.findViewById(R.id.tv_aboutlayout_lastUpdateTime);
			tvAboutlayoutTimeList = aboutView.findViewById(R.id.tv_aboutlayout_TimeList);
			tvAboutlayoutClose = aboutView.findViewById(R.id.tv_aboutlayout_close);

			tvAboutlayoutClose.setOnClickListener(onlick);

			DebugUtil.registerDebugEnableView(this, ivAboutlayoutAppicon, null);

			//更新按钮背景
			StateListDrawable states = new StateListDrawable();
			// The pressed state is added before the empty state set because StateListDrawable uses
			// the first match, and the empty set matches every state.
			states.addState(new int[]{android.R.attr.state_pressed},
					new ColorDrawable(mRes.getColor(R.color.dialog_close_background_Pressed)));
			states.addState(new int[]{},
					new ColorDrawable(mRes.getColor(R.color.dialog_close_background)));
			// setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				tvAboutlayoutClose.setBackground(states);
			} else {
				tvAboutlayoutClose.setBackgroundDrawable(states);
			}

			tvAboutlayoutAppname.setText(mRes.getString(R.string.app_name) + " (" + mRes.getString(R.string.app_name) + ")");
			tvAboutlayoutAppVersion.setText(PackageMgr.getVersionName());
			tvAboutlayoutMobileVersion.setText(Build.VERSION.RELEASE);
			tvAboutlayoutPhoneModel.setText(Build.MODEL);
			tvAboutlayoutFirstInstallTime.setText(PackageMgr.getFirstInstallTime());
			tvAboutlayoutLastUpdateTime.setText(PackageMgr.getLastUpdateTime());
			// Cleared here; showAboutDialog fills it on every show.
			tvAboutlayoutTimeList.setText("");
			aboutDialog = new AlertDialog.Builder(activity).create();
			// The owner is recorded so dismissAboutDialog can check whether that activity is
			// finishing.
			aboutDialog.setOwnerActivity(activity);
			aboutDialog.setView(aboutView, 0, 0, 0, 0);
		}
	}

	/**
	 * 显示关于信息的Dialog
	 *
	 * @param activity 显示对应的activity, 用于在最前显示
	 */
	public void showAboutDialog(Activity activity) {

		// The first call builds and shows the dialog; later calls show it only if it is hidden,
		// and the fields below are refreshed either way.
		if(aboutDialog == null) {
			initAbout(activity);
			aboutDialog.show();
		}else if(!aboutDialog.isShowing()) {
			aboutDialog.show();
		}

		String timeStList = "";
		// Joins the model list with ", " and skips the separator after the last index, so [a, b,
		// c] gives "a, b, c" and an empty list gives no text.
		for(int i = 0; i< mainPresenter.mainModel.list.size();i++) {
			timeStList += mainPresenter.mainModel.list.get(i);
			if(i != mainPresenter.mainModel.list.size()-1) timeStList += ", ";
		}
		tvAboutlayoutTimeList.setText(timeStList);
		// The spinner stays visible until AboutInfoNotify delivers the IP and hides it.
		pbAboutlayoutIpProgressbar.setVisibility(View.VISIBLE);
		tvAboutlayoutCurrentTime.setText(PackageMgr.getNowTime());
	}

	/**
	 * 关闭关于信息的Dialog
	 *
	 */
	public void dismissAboutDialog () {
		// Dismisses the dialog, its window with it, whether or not its owner is alive; the finally
		// block clears the field, so the next showAboutDialog rebuilds the dialog.
		try {
			if (aboutDialog == null) {
				return;
			}
			Activity ownerActivity = aboutDialog.getOwnerActivity();
			if (ownerActivity != null && !ownerActivity.isFinishing()) {
				aboutDialog.dismiss();
			} else {
				aboutDialog.dismiss();
			}
		} finally {
			aboutDialog = null;
		}
	}

	/**
	 * 初始化功能信息的Dialog
	 *
	 * @param activity 创建对应的activity, 用于在最前显示
	 */
	public void initFeature(Activity activity) {
		// Same one-time build as initAbout, with a routes list and an auto switch added.
		if(featureDialog == null) {
			View featureView = LayoutInflater.from(activity).inflate(R.layout.dialog_feature, null);
			rvFeaturesRecyclerview = featureView.findViewById(R.id.rv_features_recyclerview);
			tvFeaturesClear = featureView.findViewById(R.id.tv_features_clear);
			tvFeaturesAppname = featureView.findViewById(R.id.tv_features_appname);
			tvFeaturesAppVersion = featureView.findViewById(R.id.tv_features_appVersion);
			tvFeaturesAppicon = featureView.findViewById(R.id.tv_features_appicon);
			swFeaturesAutoSwitch = featureView.findViewById(R.id.sw_features_autoSwitch);
			tvFeaturesClose = featureView.findViewById(R.id.tv_features_close);

			tvFeaturesClose.setOnClickListener(onlick);
			swFeaturesAutoSwitch.setOnClickListener(onlick);
			tvFeaturesClear.setOnClickListener(onlick);

			tvFeaturesAppname.setText(mRes.getString(R.string.app_name) + " (" + mRes.getString(R.string.app_name) + ")");
			tvFeaturesAppVersion.setText(PackageMgr.getVersionName());
			// When debug mode is switched through the icon, the callback refreshes the routes
			// adapter so the list redraws.
			DebugUtil.registerDebugEnableView(this, tvFeaturesAppicon, () -> mainPresenter.routesAdapter.notifyDataSetChanged());

			//更新"清缓存"按钮背景
			StateListDrawable statesClear = new StateListDrawable();
			statesClear.addState(new int[]{android.R.attr.state_pressed},
					new ColorDrawable(mRes.getColor(R.color.features_clear_background_Pressed)));
			statesClear.addState(new int[]{},
					new ColorDrawable(mRes.getColor(R.color.features_clear_background)));
			if (Build.VERSION.SDK_INT >= 16) {
				tvFeaturesClear.setBackground(statesClear);
			} else {
				tvFeaturesClear.setBackgroundDrawable(statesClear);
			}
			//更新"Close"按钮背景
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_pressed},
					new ColorDrawable(mRes.getColor(R.color.dialog_close_background_Pressed)));
			states.addState(new int[]{},
					new ColorDrawable(mRes.getColor(R.color.dialog_close_background)));
			if (Build.VERSION.SDK_INT >= 16) {
				tvFeaturesClose.setBackground(states);
			} else {
				tvFeaturesClose.setBackgroundDrawable(states);
			}
			//更新线路的recyclerview
			LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
			layoutManager2.setOrientation(OrientationHelper.VERTICAL);
			// Turning off nested scrolling lets the list scroll smoothly inside the dialog's own
			// scrolling content.
			rvFeaturesRecyclerview.setNestedScrollingEnabled(false);//recycleview自动滚动高级设置
			rvFeaturesRecyclerview.setLayoutManager(layoutManager2);
			// The adapter belongs to the presenter, so route updates made there show up here
			// without rebuilding the dialog.
			rvFeaturesRecyclerview.setAdapter(mainPresenter.routesAdapter);

			featureDialog = new AlertDialog.Builder(activity).create();
			featureDialog.setOwnerActivity(activity);
			featureDialog.setView(featureView, 0, 0, 0, 0);
		}
	}

	/**
	 * 显示功能信息的Dialog
	 *
	 * @param activity 显示对应的activity, 用于在最前显示
	 */
	public void showFeatureDialog(Activity activity) {

		if (featureDialog == null) {
			initFeature(activity);
			featureDialog.show();
		} else if (!featureDialog.isShowing()) {
			featureDialog.show();
		}
		// Synced on every show because a rebuilt dialog starts from the layout's default switch
		// state.
		swFeaturesAutoSwitch.setChecked(mIsAutoEvaluate);
	}

	/**
	 * 关闭功能信息的Dialog
	 */
	public void dismissFeatureDialog() {
		// SafeDismissAlertDialog：
		// 安全的关闭Dialog
		try {
			// Mirrors dismissAboutDialog: dismiss, and always clear the field.
			if (featureDialog == null) {
				return;
			}
			Activity ownerActivity = featureDialog.getOwnerActivity();
			if (ownerActivity != null && !ownerActivity.isFinishing()) {
				featureDialog.dismiss();
			} else {
				featureDialog.dismiss();
			}
		} finally {
			featureDialog = null;
		}
	}

	/**
	 * 初始化底部按钮
	 *
	 * @param isUseNewFootLayout  是否使用新的布局
	 */
	public void initFootbtnLayout(boolean isUseNewFootLayout) {
		// The force-hide constant overrides the argument; otherwise true shows only the second bar
		// and false shows only the first.
		if(!Constants.IS_FORCE_HIDE_FOOT) {
			if (isUseNewFootLayout) {
				llFootbtnlayout.setVisibility(View.GONE);
				llFootbtn2layout.setVisibility(View.VISIBLE);
			} else {
				llFootbtnlayout.setVisibility(View.VISIBLE);
				llFootbtn2layout.setVisibility(View.GONE);
			}
		}else {
			llFootbtnlayout.setVisibility(View.GONE);
			llFootbtn2layout.setVisibility(View.GONE);
		}
	}

	public void initWebLayout() {
		// Inflates the web stub once, then builds the settings object that installs the web
		// clients.
		if (clWeblayout == null) {
			clWeblayout = (CoordinatorLayout) vsWebviewPage.inflate();
			wvWebview = clWeblayout.findViewById(R.id.wv_webview);
			clWeblayout.setVisibility(View.VISIBLE);
			wvWebview.setOnLongClickListener(this);
			CustChromeClient.CustSelectImageListener selectImageListener = new CustChromeClient.CustSelectImageListener() {
				@Override
				public void onSelectImage(ValueCallback<Uri> valueCallback) {
					UIActivity.uploadMessage = valueCallback;
					UIActivity.selectImage();
				}

				@Override
				public void onLLSelectImage(ValueCallback<Uri[]> filePathCallback) {
					UIActivity.uploadMessageAboveL = filePathCallback;
					UIActivity.selectImage();
				}
			};
			// CustWebSetting is given the progress bar and the image listener, so page progress
			// and upload requests flow back into this activity.
			setting = new CustWebSetting(wvWebview, zpWebloadingProgressBar, selectImageListener);
			// The clients are read back only after CustWebSetting is constructed, and the casts
			// assume the web view now holds those custom types.
			mWvClient = (CustWebviewClient) wvWebview.getWebViewClient();
			mWvChromeClient = (CustChromeClient) wvWebview.getWebChromeClient();
		}
	}

	public void setLoadingMisstext(String text) {
		// Posted through ViewUtil.sHandler instead of set directly, so the change runs on that
		// handler's thread whatever thread calls this.
		ViewUtil.sHandler.post(() -> tvLoadinglayoutMisstext.setText(text));
	}

	/**
	 * 更新底部菜单
	 *
	 * @param foot1Name 底部菜单1的名字
	 * @param foot2Name 底部菜单2的名字
	 * @param foot3Name 底部菜单3的名字
	 * @param foot4Name 底部菜单4的名字(新布局)
	 */
	protected void updateFootBtns(String foot1Name, String foot2Name, String foot3Name, String foot4Name) {
		// Null or empty names leave the current label; each name goes to the matching tab in both
		// bars, and the fourth exists only in the second bar.
		mHandler.post(() -> {
			if (foot1Name != null && !foot1Name.equals("")) {
				tvTabFoot1.setText(foot1Name);
				tvTab2Foot1.setText(foot1Name);
			}

			if (foot2Name != null && !foot2Name.equals("")) {
				tvTabFoot2.setText(foot2Name);
				tvTab2Foot2.setText(foot2Name);
			}

			if (foot3Name != null && !foot3Name.equals("")) {
				tvTabFoot3.setText(foot3Name);
				tvTab2Foot3.setText(foot3Name);
			}

			if (foot4Name != null && !foot4Name.equals("")) {
				tvTab2Foot4.setText(foot4Name);
			}

			// Element 3 supplies the tab text colour and element 4 the status bar colour, with
			// Color.BLACK passed to inspectColor as the fallback.
			if (BaseConstants.Keyword.btnColor.length > 4) {//内容齐全才执行
				int textcolor = Utils.inspectColor(BaseConstants.Keyword.btnColor[3], Color.BLACK);
				// Indexes the second bar with the first bar's child positions, so the second bar
				// must have at least as many children and all of them must be TextViews.
				for (int i = 0; i < llFootbtnlayout.getChildCount(); i++) {
					((TextView) llFootbtnlayout.getChildAt(i)).setTextColor(textcolor);
					((TextView) llFootbtnlayout.getChildAt(i)).setBackground(Utils.getGradientDrawable(BaseConstants.Keyword.btnColor));
					((TextView) llFootbtn2layout.getChildAt(i)).setTextColor(textcolor);
					((TextView) llFootbtn2layout.getChildAt(i)).setBackground(Utils.getGradientDrawable(BaseConstants.Keyword.btnColor));
				}
				// setStatusBarColor exists only from Lollipop, so older devices keep their default
				// status bar.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					getWindow().setStatusBarColor(Utils.inspectColor(BaseConstants.Keyword.btnColor[4], Color.BLACK));
					// set status bar color
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setStatusBarColor(Utils.inspectColor(BaseConstants.Keyword.btnColor[4], Color.BLACK));
					// set status bar color
				}
			}
		});
	}

	//移除调loadinglayout ,显示界面(延后执行)
	protected void GoneLoadingLayout() {
		// Acts only while the overlay is visible; after one second the overlay is swapped for the
		// main layout and the animation is stopped.
		if (llLoadinglayout.getVisibility() == View.VISIBLE) {
			mHandler.postDelayed(() -> {
				llLoadinglayout.setVisibility(View.GONE);
				llFulllayout.setVisibility(View.VISIBLE);
				if (mlvLoadinglayoutMetroloading.isAnimating()) mlvLoadinglayoutMetroloading.stop();
			}, BaseConstants.TimeSetting.LoadingDelay);
		}
	}

	protected void ShowErrorlayout(String ErrorCode, String statusStr) {
		// The web layout and both dialogs are built first because the IP callback below writes
		// into the about dialog's views through AboutInfoNotify.
		initWebLayout();
		initFeature(this);
		initAbout(this);
		llErrorlayout.setVisibility(View.VISIBLE);
		// The web layout is hidden so its touches do not pass through under the error page.
		clWeblayout.setVisibility(View.GONE);//隐藏webview避免重叠点击
		pbErrorlayoutIpProgressbar.setVisibility(View.VISIBLE);
		tvErrorlayoutErrorCode.setText("(" + ErrorCode + ")");
		
		tvErrorlayoutStatus.setText(statusStr);
		tvErrorlayoutCurrentTime.setText(PackageMgr.getNowTime());

		// mMjOrder is treated as one-based, so "2" selects element 1; a non-numeric value throws
		// NumberFormatException and an out-of-range one throws ArrayIndexOutOfBoundsException.
		int order = Integer.parseInt(BaseConstants.mMjOrder) - 1;
		String url = BaseConstants.API.MULTI_MJ_URLS[order];
		// The callback reads ipInfo and does not examine throwable.
		Utils.getIP(url, (ipInfo, throwable) -> {
			AboutInfoNotify(ipInfo.getIp());
		});
	}

	protected void showRoutesChangeDialog(UrlData nextUrlData) {
		// A new dialog is built only when none is showing, so repeated route failures do not stack
		// dialogs.
		if (changeDialog == null || !changeDialog.isShowing()) {
			// Built on the activity ActivityMgr reports, so the dialog appears over whichever
			// screen is in front.
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMgr.getTagActivity());
			builder.setTitle(R.string.errorCode442_misstext)
					.setNegativeButton(R.string.dialog_mes_check,
					(dialog, which) -> {
						// The next route is broadcast on the default EventBus under the event name
						// EVENT_ChangeRoutes; subscribers act on it.
						EventBus.getDefault().post(new BroadcastEvent<>("EVENT_ChangeRoutes",nextUrlData));
						dialog.dismiss();
					}).setCancelable(false);
			changeDialog = builder.create();
			changeDialog.setCanceledOnTouchOutside(false);
			changeDialog.show();
		}
	}

	/**
	 * 头部Ip显示通知
	 *
	 * @param Ip  ip
	 */
	public void AboutInfoNotify(String Ip) {
		// Writes the IP followed by the app open count in parentheses, as "ip(count)", into both
		// pages, so both layouts must already exist.
		tvAboutlayoutIP.setText(Ip + "(" + BaseConstants.AppInfo.AppOpenCount + ")");
		tvErrorlayoutIP.setText(Ip + "(" + BaseConstants.AppInfo.AppOpenCount + ")");
		pbAboutlayoutIpProgressbar.setVisibility(View.INVISIBLE);
		pbErrorlayoutIpProgressbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Image selection menu is displayed
	 */
	public static void selectImage() {
		// Static, and it uses ActivityMgr's activity as context, so the result reaches that
		// activity's onActivityResult.
		CharSequence[] str = ActivityMgr.getTagActivity().getResources().getStringArray(R.array.WebviewSelectImage);
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMgr.getTagActivity());
		builder.setTitle(R.string.WebviewSelect);
		builder.setItems(str, (dialog1, item) -> {
			switch (item) {
				case REQUEST_CAMERA: { //Take pictures
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					ActivityMgr.getTagActivity().startActivityForResult(intent, REQUEST_CAMERA);
					break;
				}
				case SELECT_FILE: { //选取照片
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					ActivityMgr.getTagActivity().startActivityForResult(Intent.createChooser(i, "Image Chooser"), SELECT_FILE);
					break;
				}
				// Any item past the two actions answers the pending callback right away and clears
				// it, so the web page does not wait on a choice that never comes.
				default://取消选取
					// The array callback is answered when set; otherwise the single-Uri callback
					// is answered.
					if (uploadMessageAboveL != null) {  //加载大于5.0手机
						Uri[] result = new Uri[]{Uri.parse("")};
						uploadMessageAboveL.onReceiveValue(result);
						uploadMessageAboveL = null;
					} else {
						uploadMessage.onReceiveValue(Uri.parse(""));
						uploadMessage = null;
					}
					break;
			}
		});

		builder.setOnCancelListener(dialogInterface -> {//注册dismiss事件,监听，当点击对话框外或者返回键时，如没有回调，会出现点击无反应
			if (uploadMessageAboveL != null) {  //加载大于5.0手机
				Uri[] result = new Uri[]{Uri.parse("")};
				uploadMessageAboveL.onReceiveValue(result);
				uploadMessageAboveL = null;
			} else {
				uploadMessage.onReceiveValue(Uri.parse(""));
				uploadMessage = null;
			}
		});
		builder.show();
	}

	protected abstract void onViewClicked(View view);

	public void initClick() {
		tvTabFoot1.setOnTouchListener(this);
		tvTabBack.setOnTouchListener(this);
		tvTabFoot2.setOnTouchListener(this);
		tvTabFoot3.setOnTouchListener(this);
		tvTabVersion.setOnTouchListener(this);
		tvTabFeatures.setOnTouchListener(this);
		tvTab2Foot1.setOnTouchListener(this);
		tvTab2Foot2.setOnTouchListener(this);
		tvTab2Foot3.setOnTouchListener(this);
		tvTab2Foot4.setOnTouchListener(this);
		tvTab2Version.setOnTouchListener(this);
		tvTab2Features.setOnTouchListener(this);

		tvTabFoot1.setOnClickListener(onlick);
		tvTabBack.setOnClickListener(onlick);
		tvTabFoot2.setOnClickListener(onlick);
		tvTabFoot3.setOnClickListener(onlick);
		tvTabVersion.setOnClickListener(onlick);
		tvTabFeatures.setOnClickListener(onlick);
		tvTab2Foot1.setOnClickListener(onlick);
		tvTab2Foot2.setOnClickListener(onlick);
		tvTab2Foot3.setOnClickListener(onlick);
		tvTab2Foot4.setOnClickListener(onlick);
		tvTab2Version.setOnClickListener(onlick);
		tvTab2Features.setOnClickListener(onlick);
	}

	View.OnClickListener onlick = v -> onViewClicked(v);

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				vibrator.vibrate(30);
				break;
			}
			default:
				break;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera branch: on cancel, both callbacks get null and are cleared.
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_CANCELED) {
				if (uploadMessageAboveL != null) {  //加载大于5.0手机
					uploadMessageAboveL.onReceiveValue(null);
					uploadMessageAboveL = null;
				}
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
			} else {
				Log.d("LogTag", "LogTag onActivityResult  REQUEST_CAMERA");
				// Reads the bitmap the camera returned in the "data" extra, encodes it as JPEG at
				// quality 90, and inserts it into MediaStore.
				Bitmap bp = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
				String path = MediaStore.Images.Media.insertImage(getContentResolver(), bp, "Title", null);
				// The file name comes from the current milliseconds, so each capture writes a new
				// file in external storage.
				File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
				String selectedImagePath = destination + "";
				Log.d("LogTag", "LogTag onActivityResult  selectedImagePath" + selectedImagePath);
				// Write failures are only printed, so the callback below is still answered.
				try {
					destination.createNewFile();
					try (FileOutputStream fo = new FileOutputStream(destination)) {
						fo.write(bytes.toByteArray());
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Uri result;
				// The array callback receives the MediaStore URI string (null when the insert
				// failed), while the single callback receives the file path written above.
				if (uploadMessageAboveL != null) {  //加载大于5.0手机
					result = path == null ? null : Uri.parse(path);
					Uri[] resultUri = result == null ? null : new Uri[]{result};
					Log.d("LogTag", "LogTag onActivityResult  result" + resultUri);
					uploadMessageAboveL.onReceiveValue(resultUri);
					uploadMessageAboveL = null;
				} else if (uploadMessage != null) {
					result = Uri.parse(selectedImagePath);
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				}
			}
		} else if (requestCode != SELECT_FILE) {
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
		}
		// Gallery branch: on cancel, both callbacks get null and are cleared, as in the camera
		// branch.
		if (requestCode == SELECT_FILE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				if (uploadMessageAboveL != null) {  //加载大于5.0手机
					uploadMessageAboveL.onReceiveValue(null);
					uploadMessageAboveL = null;
				}
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
			} else {
				Log.d("LogTag","LogTag onActivityResult  SELECT_FILE");
				// Returns early when nothing is waiting, which also skips the super call at the
				// end.
				if (uploadMessage == null && uploadMessageAboveL == null) {
					return;
				}
				Uri result;
				// The result stays null unless the picker returned RESULT_OK together with data.
				if (data == null || resultCode != RESULT_OK) {
					result = null;
				} else {
					result = data.getData();
				}
				Log.d("LogTag","LogTag result = " + result);
				if (uploadMessageAboveL != null) {  //加载大于5.0手机
					// The array callback is delegated because the picker may return several items
					// through ClipData.
					onActivityResultAboveL(requestCode, resultCode, data);
				} else if (uploadMessage != null) {
					uploadMessage.onReceiveValue(result);
					Log.d("LogTag","LogTag onActivityResult  result" + result);
					uploadMessage = null;
				}
			}
		}else {
			// After the camera branch the single callback is already null, so this acts only on
			// unknown request codes.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the Uri array for the array callback and always clears that callback after answering
	 * it.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		Log.d("LogTag","LogTag onActivityResultAboveL");
		if (uploadMessageAboveL != null) {
			Uri[] results = null;
			if (requestCode == SELECT_FILE) {
				if (resultCode == Activity.RESULT_OK && intent != null) {
					String dataString = intent.getDataString();
					Log.i("onActivityResultAboveL", "onActivityResultAboveL=" + dataString);
					ClipData clipData = intent.getClipData();
					// Each ClipData item adds one URI, which covers multi-selection.
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i1 = 0; i1 < clipData.getItemCount(); i1++) {
							ClipData.Item item = clipData.getItemAt(i1);
							results[i1] = item.getUri();
						}
					}
					// A non-null data string replaces the clip list with a single URI, so three
					// clip items plus a data string give a one-element array.
					if (dataString != null)
						results = new Uri[]{Uri.parse(dataString)};
				}
				// Receives null when the picker was cancelled or returned no data.
				uploadMessageAboveL.onReceiveValue(results);
				Log.d("LogTag","LogTag onActivityResult  result" + results);
				uploadMessageAboveL = null;
			}else {
				// For request codes other than SELECT_FILE, the array callback is answered with
				// null so it does not stay pending.
				if (uploadMessageAboveL != null) {
					uploadMessageAboveL.onReceiveValue(null);
					uploadMessageAboveL = null;
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		SaveImageDialog dialog = new SaveImageDialog(ActivityMgr.getTagActivity());
		dialog.show();
		return true;
	}

	/**
	 * onDestroy安卓主生命周期函数之一
	 */
	@Override
	protected void onDestroy() {//关闭程序之前
		// Closes any progress dialog, then releases the web settings and the web view before the
		// framework tears down the activity.
		ViewUtil.dismissProgressDialog();
		setting.release();
		wvWebview.release();
		super.onDestroy();
	}


}
