/*
 * Robolectric tests for the feedback screen against the local ApiServer, which answers from a JSON
 * stub file and appends each received feedback to a temp .jsonl file. The server starts before
 * each test, and the server and Koin stop after it. The screen is built lazily, on first use after
 * the server is up. The tests cover a successful send, input checks that keep the file empty, and
 * a server refusal read through MMDataSource.
 */
package com.ys.camera.beautiful.settings

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.bean.DMCommonResultData
import com.ys.camera.beautiful.bean.DMFeedback
import com.ys.camera.beautiful.model.repository.datasource.MMDataSource
import com.ys.camera.beautiful.ui.mine.DMFeedbackActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    /**
     * Each test instance gets its own temp file, and it stays empty until the server receives a
     * feedback.
     */
    private val stored = File.createTempFile("feedback", ".jsonl")

    @Before
    fun startServer() = ApiServer.start(File("stubs/server/api-data.json"), stored)

    @After
    fun stop() {
        ApiServer.stop()
        stopKoin()
    }

    private val activity by lazy { Robolectric.buildActivity(DMFeedbackActivity::class.java).setup().get() }

    private fun submit(idea: String, phone: String) {
        activity.findViewById<EditText>(R.id.et_idea).setText(idea)
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun feedbackOfTheChosenTypeIsSentStoredAndAnswered() {
        val complaint = activity.findViewById<RadioButton>(R.id.rb_ts)
        complaint.performClick()
        assertEquals(activity.getColor(R.color.color_feedback_checked), complaint.currentTextColor)
        assertEquals(activity.getColor(R.color.color_feedback_normal), activity.findViewById<RadioButton>(R.id.rb_jy).currentTextColor)

        submit(" 连拍时保存太慢 ", "13812345678")
        // The answer arrives on an HTTP thread, so awaitMain drives the main looper until the page
        // finishes.
        awaitMain { activity.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val saved = stored.readText()
        // The stored JSON carries the content with its surrounding spaces trimmed, the phone
        // number, and feedbackType 2 for the rb_ts button.
        assertTrue(saved, saved.contains("\"content\":\"连拍时保存太慢\",\"contactInformation\":\"13812345678\",\"feedbackType\":2"))
    }

    @Test
    fun phoneAndContentAreCheckedAndTheContactNumberIsCopied() {
        val idea = activity.findViewById<EditText>(R.id.et_idea)
        // 201 characters shows the limit toast and keeps the first 200.
        idea.setText("字".repeat(201))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        assertEquals(200, idea.length())
        submit("好用", "12812345678")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content made only of spaces counts as empty after trimming, so nothing is sent and the
        // file stays empty.
        submit("   ", "13812345678")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals("", stored.readText())

        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        // The contact dialog's number row copies the number to the clipboard and shows a toast.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_qq_num).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusalFromTheServerBecomesAnError() = runBlocking {
        val result = MMDataSource().feedback(DMFeedback().apply {
            appSource = "dmxjC"
            contactInformation = "13812345678"
        })
        assertTrue((result as DMCommonResultData.Error).exception.message!!.endsWith("反馈内容不能为空"))
    }
}
