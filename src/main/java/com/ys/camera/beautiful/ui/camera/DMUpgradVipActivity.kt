/*
 * Shows one centred TextView with the page's title as its whole content, built in code with no
 * layout resource.
 */
package com.ys.camera.beautiful.ui.camera

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The VIP page: its title only. */
class DMUpgradVipActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "升级会员"
            gravity = Gravity.CENTER
        })
    }
}
