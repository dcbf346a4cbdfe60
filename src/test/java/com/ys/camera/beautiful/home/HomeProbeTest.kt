package com.ys.camera.beautiful.home

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.host.HostCameras
import com.ys.camera.beautiful.ui.camera.DMHomeCameraActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeProbeTest {
    @After fun tearDown() = HostCameras.shutdown()

    @Test fun probe() {
        val app = RuntimeEnvironment.getApplication()
        HostCameras.register()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val c = Robolectric.buildActivity(DMHomeCameraActivity::class.java, Intent(app, DMHomeCameraActivity::class.java)).setup()
        val a = c.get()
        val f = DMHomeCameraActivity::class.java.getDeclaredField("imageCapture").apply { isAccessible = true }
        println("bound=" + HostCameras.idleUntil { f.get(a) != null })
        HostCameras.idleUntil(3) { false }
        a.findViewById<ImageView>(R.id.home_camera_image_take_picture).performClick()
        val ok = HostCameras.idleUntil(15) { a.mode == 1 }
        println("captured=$ok mode=${a.mode} uri=${a.getPhotoUri()}")
    }
}
