package web

import androidx.activity.OnBackPressedCallback
import com.pelleren.www.MainActivity
import databinding.ActivityMainBinding

/** Back goes back in the page's history while it can, else it leaves the app. */
class BackCallback(private val binding: ActivityMainBinding, private val activity: MainActivity) :
    OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (binding.webView.canGoBack()) binding.webView.goBack()
        else activity.finish()
    }
}
