package com.pelleren.www;

import databinding.ActivityMainBinding;

import C0.p_2;
import C0.u_2;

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

import O3.k;

import R.A_2;
import R.I_2;
import R.k0_2;
import R.l0_2;
import R.m0_2;
import R.n0_2;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.o_2;
import androidx.lifecycle.q_2;
import androidx.viewbinding.ViewBindings;

import com.belnovex.android.BelnoVexManager;

import e4.l;

import g.e_2;

import g0.L_2;

import g4.C_2;
import g4.h0_2;
import g4.w_2;

import j.g_2;
import j.h_2;

import java.util.Arrays;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import z2.b;

public final class MainActivity extends h_2 {
	public static final int DEFAULT_CODE;

	public ActivityMainBinding binding;

	public ValueCallback fileCallback;
	public final e_2 resultLauncher;
	public final e_2 secondResultLauncher;

	static {
		DEFAULT_CODE = 0;
	}

	public MainActivity() {
		super();
		// Saved-state provider and context listener of the appcompat activity
		((t0.e_2) this.s.c).c("androidx:appcompat", new j.f_2(this));
		d(new g_2(this));
		L_2 firstContract = new L_2(3);
		u_2 firstCallback = new u_2(29);
		String firstKey = "activity_rq#" + x.getAndIncrement();
		this.resultLauncher = y.c(firstKey, this, firstContract, firstCallback);
		L_2 secondContract = new L_2(1);
		p_2 secondCallback = new p_2(4, this);
		String secondKey = "activity_rq#" + x.getAndIncrement();
		this.secondResultLauncher = y.c(secondKey, this, secondContract, secondCallback);
	}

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
		if (webLink != null && (l.z(webLink, "http://") || l.z(webLink, "https://"))) {
			ActivityMainBinding localBinding = this.binding;
			((WebView) localBinding.webView).loadUrl(webLink);
		}
	}

	public final void evaluateScript(final WebView webView, final String script, final W3.l callback) {
		Logger.debug(webView, null, new ScriptLogMessage(script, 0), 3);
		this.runOnUiThread(new ScriptRunnable(webView, script, callback, 0));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = this.getLayoutInflater().inflate(2131427356, null, false);
		int missingId = 2131231092;
		ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131231092);
		if (progressBar != null) {
			missingId = 2131231145;
			Group group = (Group) ViewBindings.findChildViewById(rootView, 2131231145);
			if (group != null) {
				missingId = 2131231146;
				if ((ImageView) ViewBindings.findChildViewById(rootView, 2131231146) != null) {
					missingId = 2131231147;
					if ((ImageView) ViewBindings.findChildViewById(rootView, 2131231147) != null) {
						missingId = 2131231241;
						WebView foundWebView = (WebView) ViewBindings.findChildViewById(rootView, 2131231241);
						if (foundWebView != null) {
							ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
							ActivityMainBinding localBinding = new ActivityMainBinding(constraintLayout, progressBar, group, foundWebView);
							binding = localBinding;
							progressBar.setIndeterminateDrawable(new LoadingDrawable(this));

							if (Build.VERSION.SDK_INT >= 35) {
								int nightModeFlags = this.getResources().getConfiguration().uiMode & 48;
								boolean back = nightModeFlags == 32;

								Window window = this.getWindow();
								View view2 = this.getWindow().getDecorView();
								q2.e_2 controller = new q2.e_2(view2);
								int sdkInt = Build.VERSION.SDK_INT;
								(sdkInt >= 35 ? new n0_2(window, controller)
										: sdkInt >= 30 ? new m0_2(window, controller)
										: sdkInt >= 26 ? new l0_2(window, controller) : new k0_2(window, controller)).s(!back);

								b.j(this.getWindow(), false);

								u_2 insetsListener = new u_2(28);
								WeakHashMap viewMap = I_2.a;
								A_2.l(constraintLayout, insetsListener);
							}
							this.setContentView(constraintLayout);

							BelnoVexManager manager = BelnoVexManager.getInstance(this);
							DeviceListener deviceListener = new DeviceListener();
							manager.setDevice(deviceListener);

							// Reuse the lifecycle's coroutine scope, or create and publish a new one
							o_2 lifecycle = this.r;
							q_2 coroutineScope;
							findScope:
							while (true) {
								AtomicReference reference = lifecycle.a;
								coroutineScope = (q_2) reference.get();
								if (coroutineScope != null) {
									break;
								}
								h0_2 job = new h0_2();
								n4.d_2 defaultDispatcher = C_2.a;
								k context = b1.b.m(job, l4.o_2.a.s);
								coroutineScope = new q_2(lifecycle, context);
								do {
									if (reference.compareAndSet(null, coroutineScope)) {
										n4.d_2 dispatcher = C_2.a;
										w_2.h(coroutineScope, l4.o_2.a.s, new androidx.lifecycle.p_2(coroutineScope, null), 2);
										break findScope;
									}
								} while (reference.get() == null);
							}
							w_2.h(coroutineScope, null, new StartupJob(this, null), 3);

							boolean isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
							if (isDebuggable) {
								WebView.setWebContentsDebuggingEnabled(true);
							}

							CookieManager cookieManager = CookieManager.getInstance();
							cookieManager.setAcceptCookie(true);
							WebView webView = (WebView) localBinding.webView;
							cookieManager.setAcceptThirdPartyCookies(webView, true);

							WebViewHelper bezelBinder = new WebViewHelper(this, webView);
							AndroidBridge webInterface = new AndroidBridge(this, bezelBinder);
							webView.addJavascriptInterface(webInterface, "android");

							AnalyticsWebInterface webInterface2 = new AnalyticsWebInterface(this);
							webView.addJavascriptInterface(webInterface2, "AnalyticsWebInterface");

							webView.setWebViewClient(new MainWebViewClient(0, this));
							webView.setWebChromeClient(new MainWebChromeClient(this));

							WebSettings settings = webView.getSettings();
							String ua = settings.getUserAgentString();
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
							settings.setUserAgentString(String.format("%s SK_ANDROID v%s", Arrays.copyOf(new Object[]{ua, version}, 2)));

							SettingsLogMessage settingsMessage = new SettingsLogMessage(0, settings);
							Logger.debug(settings, null, settingsMessage, 3);
							settings.setJavaScriptEnabled(true);
							settings.setDomStorageEnabled(true);
							settings.setJavaScriptCanOpenWindowsAutomatically(true);
							settings.setSupportMultipleWindows(true);
							settings.setUseWideViewPort(true); // 로드된 페이지가 webview에 맞게 적용
							settings.setBuiltInZoomControls(true); // 줌 아이콘 지원 처리
							settings.setDisplayZoomControls(false); // 줌 display 처리
							settings.setLoadWithOverviewMode(true); // 페이지 로드를 화면에 맞춰서 실행
							settings.setSupportZoom(true); // 줌 지원에 대해 설정됨.
							settings.setMixedContentMode(0);

							webView.loadUrl("https://www.pelleren.com/");
							this.handlePushIntent(this.getIntent());
							this.handleWebLink(this.getIntent());

							e().a(this, new BackCallback(localBinding, this));
							return;
						}
					}
				}
			}
		}
		String message = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId));
		throw new NullPointerException(message);
	}

	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		this.handlePushIntent(intent);
		this.handleWebLink(intent);
	}
}
