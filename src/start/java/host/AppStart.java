package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.ab180.airbridge.Airbridge;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelleren.www.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import standin.PushServer;

/**
 * Starts the app with Robolectric as its host: the real Application from the manifest, then MainActivity with
 * the extras given as start.extra.NAME properties, against the stand-in servers; prints what the screen holds
 * and what the stand-ins received. Run by ./start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        PushServer server = Host.server();
        try {
            // Optional: start.version names a file whose bytes become the server's versionData;
            // without the property, versionData is left as it is.
            String versionFile = System.getProperty("start.version");
            if (versionFile != null) server.versionData = new String(Files.readAllBytes(Paths.get(versionFile)));
            Intent intent = new Intent(Intent.ACTION_MAIN);
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("start.extra.")) intent.putExtra(name.substring(12), System.getProperty(name));
            }
            // setup() takes the activity through create, start and resume, so settle then waits on
            // whatever work those callbacks started.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            Host.settle(activity, server);

            WebView webView = activity.binding.webView;
            ShadowWebView page = shadowOf(webView);
            // Robolectric's WebView loads nothing: play the device WebView's part for the URL the app loaded.
            WebViewClient client = page.getWebViewClient();
            // Skipped when the activity set no client or loaded nothing. Idling the main looper
            // runs whatever the two callbacks posted before the state is read.
            if (client != null && page.getLastLoadedUrl() != null) {
                client.onPageStarted(webView, page.getLastLoadedUrl(), null);
                client.onPageFinished(webView, page.getLastLoadedUrl());
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== Main screen");
            System.out.println("loaded URL:      " + page.getLastLoadedUrl());
            System.out.println("user agent:      " + webView.getSettings().getUserAgentString());
            for (String name : new String[]{"android", "AnalyticsWebInterface"}) {
                Object bridge = page.getJavascriptInterface(name);
                System.out.println("JS interface:    " + name + " -> " + (bridge == null ? "none" : bridge.getClass().getName()));
            }
            System.out.println("progress shown:  " + (activity.binding.progressBar.getVisibility() == View.VISIBLE));
            System.out.println("splash shown:    " + (activity.binding.group.getVisibility() == View.VISIBLE));
            // The latest dialog may already be dismissed, so only a dialog that is still showing
            // is printed.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog title:    " + shadowOf(dialog).getTitle());
                System.out.println("dialog message:  " + shadowOf(dialog).getMessage());
            } else {
                System.out.println("dialog:          none");
            }
            System.out.println("== Stand-ins");
            // Read after the run: the option handed over at start-up, the analytics events logged,
            // and the request names, devices, installs and opened messages the push server kept.
            System.out.println("Airbridge option: " + Airbridge.getOption());
            System.out.println("analytics events: " + FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents());
            System.out.println("push server requests: " + server.requests);
            for (Map.Entry<String, ?> device : server.devices.entrySet()) {
                System.out.println("push server device: " + device.getValue());
            }
            for (Object install : server.installs) System.out.println("push server install: " + install);
            for (Object message : server.openedMessages) System.out.println("push server opened message: " + message);
        } finally {
            server.stop();
        }
    }
}
