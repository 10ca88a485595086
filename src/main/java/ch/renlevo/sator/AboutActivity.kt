/*
 * Shows the about screen. It reveals a free-version banner when hasFullVersion is false and prints
 * the installed version name with the build type. It also offers back, purchase and license
 * actions as view click handlers.
 */
package ch.renlevo.sator

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        if (!hasFullVersion(this))
            findViewById<ConstraintLayout>(R.id.freeVersionBanner).visibility = View.VISIBLE

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.versionString).text = "${packageInfo.versionName} (${BuildConfig.BUILD_TYPE})"

    }

    fun goBack(view: View) {
        onBackPressed()
    }

    fun showPurchase(view: View) {
        // The callback recreates the activity, so onCreate runs again and re-checks whether the
        // banner should show.
        showPurchaseDialog(this, {recreate()})
    }

    fun showLicense(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urlCCLicense))))
    }

}
