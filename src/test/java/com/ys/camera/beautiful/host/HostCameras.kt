/*
 * Registers a back and a front camera with Robolectric's camera service and lets tests wait on
 * CameraX, whose futures complete only as the main looper's clock moves. register() must run
 * before a page binds CameraX, so that both ids are listed. idleUntil() advances the looper in 50
 * ms steps, with short real sleeps between them. shutdown() uses it to wait for the provider and
 * then gives the shutdown time to settle.
 */
package com.ys.camera.beautiful.host

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.time.Duration

/** The host's part: the device's back ("0") and front ("1") cameras, registered with Robolectric. */
object HostCameras {
    fun register() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        // Id "0" faces back and "1" faces front, and both get the same characteristics apart from
        // facing.
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            val shadow = shadowOf(characteristics)
            shadow.set(CameraCharacteristics.LENS_FACING, facing)
            shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            shadow.set(
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
            )
            val streams = StreamConfigurationMapBuilder.newBuilder()
            // Three formats × three sizes gives nine outputs per camera: one 16:9 size (1920×1080)
            // and two 4:3 sizes (1440×1080, 640×480).
            for (format in intArrayOf(0x21, 0x22, 0x23)) {
                for (size in listOf(Size(1920, 1080), Size(1440, 1080), Size(640, 480))) streams.addOutputSize(format, size)
            }
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build())
            shadowOf(manager).addCamera(id, characteristics)
        }
    }

    /** Advances the main looper's clock until [done] holds (CameraX completes its futures only then). */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        // Runs seconds × 20 slices of 50 ms; the default of 10 gives 200 slices, that is 10 s of
        // looper time and about 1 s of real sleep.
        repeat((seconds * 20).toInt()) {
            if (done()) return true
            looper.idleFor(Duration.ofMillis(50))
            // The real pause gives threads other than the main one time to run and post their
            // results before the next slice.
            Thread.sleep(5)
        }
        // One last check after the final slice; returns false if done never held, without
        // throwing.
        return done()
    }

    /** The camera provider is a process singleton: shut it down between tests. */
    fun shutdown() {
        val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
        // Shuts down only if the provider future completed within 10 s of looper time. The future
        // from shutdownAsync is not awaited; instead the next line idles a fixed 2 s (done never
        // holds, so all 40 slices run).
        if (idleUntil { future.isDone }) future.get().shutdownAsync()
        idleUntil(2) { false }
    }
}
