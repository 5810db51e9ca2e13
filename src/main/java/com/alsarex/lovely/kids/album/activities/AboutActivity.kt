/*
 * Shows the app's about screen with a toolbar, a back arrow and a version label. onCreate sets the
 * window up, binds views and fills the label. The back arrow and the back key both end the
 * activity through finish.
 */
package com.alsarex.lovely.kids.album.activities

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.alsarex.common.SystemHelper
import com.alsarex.lovely.kids.album.R

class AboutActivity : AppCompatActivity() {

    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.version)
    lateinit var mVersionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_about)
        // Binding fills the lateinit views, so nothing may touch mToolbar or mVersionTextView
        // before this call.
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With a translucent status bar the layout draws beneath it, so the toolbar is pushed
            // down by the status bar height to stay visible.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            mToolbar.setPadding(0, SystemHelper.getStatusBarHeight(this), 0, 0)
        }
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.setTitle(R.string.action_about)

        // The version number is written here as a literal and appended to the localized label.
        mVersionTextView.text = getString(R.string.version_name) + " 1.0.1"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is routed to onBackPressed, which finishes the activity.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish()
    }
}
