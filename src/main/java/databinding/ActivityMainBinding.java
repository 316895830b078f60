/*
 * Holds the main screen's root layout and the three views other classes reach through it: the
 * progress bar and group that MainWebViewClient shows and hides, and the WebView used for loading
 * and back navigation.
 */
package databinding;

import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

/** The views of layout activity_main that the main screen works with. */
public final class ActivityMainBinding {
	public final ConstraintLayout root;
	public final ProgressBar progressBar;
	public final Group group;
	public final WebView webView;

	public ActivityMainBinding(ConstraintLayout root, ProgressBar progressBar, Group group, WebView webView) {
		this.root = root;
		this.progressBar = progressBar;
		this.group = group;
		this.webView = webView;
	}
}
