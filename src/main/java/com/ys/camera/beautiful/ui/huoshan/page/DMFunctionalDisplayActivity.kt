package com.ys.camera.beautiful.ui.huoshan.page

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMActivity
import com.ys.camera.beautiful.ui.camera.DMSelectPictureActivity

/**
 * A home function's page (opened with the function's "type"): its name, and a button that goes on
 * to the picture picker for that function.
 */
class DMFunctionalDisplayActivity : BaseDMActivity() {
    override fun getLayoutId(): Int = R.layout.dm_activity_functional_display

    override fun initView() {
        val type = intent.getIntExtra("type", 1)
        findViewById<TextView>(R.id.functional_title).text = when (type) {
            1 -> "rxmh"
            20 -> "fgzh"
            8 -> "bbfx"
            9 -> "xqkk"
            3 -> "yjmy"
            else -> "tjtz"
        }
        findViewById<View>(R.id.functional_next).setOnClickListener {
            startActivity(Intent(this, DMSelectPictureActivity::class.java)
                .putExtra("type", type).putExtra("isCameraToGallery", false))
        }
    }
}
