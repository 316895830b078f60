/*
 * Hosts a single WebView app screen and sends push and link intents into it. onCreate binds the
 * layout by hand and sets up edge-to-edge insets on newer APIs. It then registers a device
 * listener, starts a startup coroutine, and configures cookies, JavaScript bridges, clients and
 * settings. Next it loads the home page and handles the launching intent. onNewIntent repeats the
 * intent handling for later deliveries. fileCallback is the state shared with the file chooser: it
 * holds a pending chooser callback until fileChooserLauncher delivers a result and clears it.
 */
package com.pelleren.www;

import databinding.ActivityMainBinding;

import web.AndroidBridge;
import web.AnalyticsWebInterface;
import web.BackCallback;
import web.DeviceListener;
import web.MainWebChromeClient;
import web.MainWebViewClient;
import web.PushCheckListener;
import web.ScriptLogMessage;
import web.ScriptRunnable;
import web.SettingsLogMessage;
import web.StartupJob;
import web.WebViewHelper;

import logging.Logger;

import widget.LoadingDrawable;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewbinding.ViewBindings;

import com.belnovex.android.BelnoVexManager;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivity extends AppCompatActivity {
	public static final int DEFAULT_CODE = 0;

	public ActivityMainBinding binding;

	/**
	 * Pending WebView file-chooser callback. It is answered at most once, then nulled so a later
	 * result cannot reach a stale callback.
	 */
	public ValueCallback fileCallback;
	public final ActivityResultLauncher<String> permissionLauncher;
	public final ActivityResultLauncher<Intent> fileChooserLauncher;

	public MainActivity() {
		super();
		// Both launchers are registered in the constructor so they exist before the activity is
		// created. Permission results are ignored.
		this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> { });
		this.fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (fileCallback != null) {
				// parseResult turns the activity result code and data into the value handed to the
				// page's chooser.
				fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
				fileCallback = null;
			}
		});
	}

	/**
	 * Asks the shared manager to check a push message. Only an empty message_id or message_mode
	 * aborts; an absent one reaches checkPush as null.
	 */
	public final void handlePushIntent(Intent intent) {
		if (intent == null) return;
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		String messageId = intent.getStringExtra("message_id");
		String messageMode = intent.getStringExtra("message_mode");
		String labelCode = intent.getStringExtra("label_code");
		if (messageId != null && messageId.length() == 0) {
			return;
		}
		if (messageMode != null && messageMode.length() == 0) {
			return;
		}

		BelnoVexManager manager = BelnoVexManager.getInstance(this);
		manager.checkPush(messageId, messageMode, labelCode, new PushCheckListener());
	}

	public final void handleWebLink(Intent intent) {
		if (intent == null) return;
		String webLink = intent.getStringExtra("web_link");
		// Only links under the same host root that onCreate loads, over http or https, are opened.
		// Any other link is ignored.
		if (webLink != null && (webLink.startsWith("http://www.pelleren.com/") || webLink.startsWith("https://www.pelleren.com/"))) {
			this.binding.webView.loadUrl(webLink);
		}
	}

	public final void evaluateScript(final WebView webView, final String script, final Function1<String, ?> callback) {
		// The script is logged before it is posted. runOnUiThread runs it at once when already on
		// the UI thread, and queues it otherwise, since WebView calls belong on that thread.
		Logger.debug(webView, null, new ScriptLogMessage(script), Log.DEBUG);
		this.runOnUiThread(new ScriptRunnable(webView, script, callback));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = this.getLayoutInflater().inflate(R.layout.activity_main, null, false);
		// missingId is advanced before each lookup, so the exception at the end names the first
		// view not found. For example, a missing group leaves it at R.id.group.
		int missingId = R.id.progressBar;
		ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
		if (progressBar != null) {
			missingId = R.id.group;
			Group group = ViewBindings.findChildViewById(rootView, R.id.group);
			if (group != null) {
				missingId = R.id.splashBackground;
				// The splash views are only checked for presence; they are not kept in the
				// binding.
				if (ViewBindings.findChildViewById(rootView, R.id.splashBackground) != null) {
					missingId = R.id.splashLogo;
					if (ViewBindings.findChildViewById(rootView, R.id.splashLogo) != null) {
						missingId = R.id.webView;
						WebView foundWebView = ViewBindings.findChildViewById(rootView, R.id.webView);
						if (foundWebView != null) {
							ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
							ActivityMainBinding localBinding = new ActivityMainBinding(constraintLayout, progressBar, group, foundWebView);
							binding = localBinding;
							progressBar.setIndeterminateDrawable(new LoadingDrawable(this));

							// On API 35 and above the window draws edge to edge. Status bar icons
							// are dark unless night mode is on. The root is padded by the system
							// bar insets so content stays clear of the bars.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
								int nightModeFlags = this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
								boolean nightMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

								Window window = this.getWindow();
								View decorView = this.getWindow().getDecorView();
								new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(!nightMode);

								WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);

								ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, (v, insets) -> {
									Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
									v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
									return insets;
								});
							}
							this.setContentView(constraintLayout);

							// The device listener is registered before the startup coroutine is
							// launched.
							BelnoVexManager manager = BelnoVexManager.getInstance(this);
							DeviceListener deviceListener = new DeviceListener();
							manager.setDevice(deviceListener);

							// Reuse the lifecycle's coroutine scope, or create and publish a new one
							LifecycleCoroutineScope coroutineScope = LifecycleOwnerKt.getLifecycleScope(this);
							BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupJob(this));

							// Remote WebView debugging is turned on only when the app is built
							// debuggable.
							boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
							if (isDebuggable) {
								WebView.setWebContentsDebuggingEnabled(true);
							}

							CookieManager cookieManager = CookieManager.getInstance();
							cookieManager.setAcceptCookie(true);
							WebView webView = localBinding.webView;
							cookieManager.setAcceptThirdPartyCookies(webView, true);

							WebViewHelper webViewHelper = new WebViewHelper(this, webView);
							AndroidBridge androidBridge = new AndroidBridge(this, webViewHelper);
							// Both bridges are added before the first loadUrl, so the first page
							// already sees window.android and window.AnalyticsWebInterface.
							webView.addJavascriptInterface(androidBridge, "android");

							AnalyticsWebInterface analyticsInterface = new AnalyticsWebInterface(this);
							webView.addJavascriptInterface(analyticsInterface, "AnalyticsWebInterface");

							webView.setWebViewClient(new MainWebViewClient(this));
							webView.setWebChromeClient(new MainWebChromeClient(this));

							WebSettings settings = webView.getSettings();
							String ua = settings.getUserAgentString();
							// Falls back to "Unknown" when the package lookup fails or versionName
							// is null. For example, version 1.2.0 gives "<default agent>
							// SK_ANDROID v1.2.0".
							String version = "Unknown";
							try {
								PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
								String temp = pInfo.versionName;
								if (temp != null) {
									version = temp;
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							settings.setUserAgentString(String.format("%s SK_ANDROID v%s", ua, version));

							SettingsLogMessage settingsMessage = new SettingsLogMessage(settings);
							// Logged before the changes below, so the log shows the settings as
							// they stood beforehand.
							Logger.debug(settings, null, settingsMessage, Log.DEBUG);
							settings.setJavaScriptEnabled(true);
							settings.setDomStorageEnabled(true);
							settings.setJavaScriptCanOpenWindowsAutomatically(true);
							settings.setSupportMultipleWindows(true);
							settings.setUseWideViewPort(true); // 로드된 페이지가 webview에 맞게 적용
							settings.setBuiltInZoomControls(true); // 줌 아이콘 지원 처리
							settings.setDisplayZoomControls(false); // 줌 display 처리
							settings.setLoadWithOverviewMode(true); // 페이지 로드를 화면에 맞춰서 실행
							settings.setSupportZoom(true); // 줌 지원에 대해 설정됨.
							settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

							// The home page loads first. A valid web_link in the launching intent
							// then replaces it.
							webView.loadUrl("https://www.pelleren.com/");
							this.handlePushIntent(this.getIntent());
							this.handleWebLink(this.getIntent());

							// The back callback is tied to this activity's lifecycle and is
							// removed when the activity is destroyed.
							getOnBackPressedDispatcher().addCallback(this, new BackCallback(localBinding, this));
							return;
						}
					}
				}
			}
		}
		// Reached only when one of the five required views is absent from the inflated layout.
		String message = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId));
		throw new NullPointerException(message);
	}

	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newer intent rather than the launching one.
		this.setIntent(intent);
		this.handlePushIntent(intent);
		this.handleWebLink(intent);
	}
}
