/*
 * Collects user feedback (a free-text idea, an 11-digit mobile number and a type picked from a
 * radio group), builds a DMFeedback request and passes it to the view model supplied by Koin.
 * initView wires every listener, and the radio listener keeps selectedType and the button colours
 * in step. submitFeedback reads selectedType when it builds the request. The view model's
 * submitResult LiveData ends the flow: its message is toasted and the screen closes. A contact
 * dialog is created lazily, reused on later taps and offers a tap-to-copy number.
 */
package com.ys.camera.beautiful.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorretec.utilcode.CoreMmkvUtils
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.bean.DMFeedback
import com.ys.camera.beautiful.model.DMFeedbackViewModel
import com.ys.camera.beautiful.ui.base.BaseDMVMActivity

import java.util.regex.Pattern

import support.ui.view.BackgroundImageHelper
import org.koin.androidx.viewmodel.ext.android.getViewModel

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.StringUtils
import toolkit.common.android.core.util.ToastUtils
import app.module.common.base.util.StatusBarUtil

class DMFeedbackActivity : BaseDMVMActivity<DMFeedbackViewModel>() {
    
    /**
     * Holds 1, 2, 3 or 99 as set in onFeedbackTypeChanged; the default of 1 matches the first
     * branch, so submitting without touching the radio group sends type 1.
     */
    @JvmField
    var selectedType = 1
    /**
     * Stays null until showDialog first runs, then the same instance is reused for later showings.
     */
    @JvmField
    var dialog: Dialog? = null

    override fun createViewModel(): DMFeedbackViewModel {
        return getViewModel<DMFeedbackViewModel>()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Writes true under this key every time the screen is opened.
        CoreMmkvUtils.set("isFirst1", true)

        StatusBarUtil.setMargin(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }

        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field rather than s, and fires on every text change while the text
                // holds 200 or more characters, so each further edit at that length toasts again.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(group, checkedId)
        }

        // A view keeps only one click listener, so this replaces the one set on iv_back above;
        // both paths call finish.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onCloseClick(it) }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener { submitFeedback(it) }

        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { onContactClick(it) }
    }

    override fun initData() {
        // No-op
    }

    override fun observeViewModel() {
        // The observer is bound to this activity's lifecycle, so LiveData stops delivering results
        // once the activity is destroyed.
        viewModel.submitResult.observe(this) { result ->
            onSubmitResult(result)
        }
    }

    override fun getLayoutId(): Int {
        return 2131427361
    }

    private fun submitFeedback(view: View) {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        // isValidPhone also requires a leading 1, then a digit from 3 to 9, then nine more digits:
        // "13812345678" passes, while "12812345678" fails on its second digit.
        if (phone.length != 11 || !isValidPhone(phone)) {
            ToastUtils.showShort("请输入正确的手机号码")
            return
        }
        val content = findViewById<EditText>(R.id.et_idea).text.toString().trim()
        // The phone conditions repeat checks that already passed above, so a value reaching here
        // fails only when the idea text is empty after trimming, for example "   ".
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim()) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            ToastUtils.showShort("反馈内容或者联系人不能为空")
            return
        }
        // The idea and contact fields are read again and trimmed here. appSource is a fixed string
        // and the device fields come from the library utilities.
        val request = DMFeedback().apply {
            appSource = "dmxjC"
            appVersion = AppUtils.getAppVersionName()
            deviceId = DeviceUtils.getAndroidID()
            this.content = findViewById<EditText>(R.id.et_idea).text.toString().trim()
            contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            feedbackType = selectedType
        }
        // No value is returned; the outcome arrives later through submitResult and is handled in
        // onSubmitResult.
        viewModel.submit(request)
    }

    private fun onFeedbackTypeChanged(group: RadioGroup?, checkedId: Int) {
        // Each branch stores a type code and gives the chosen button one colour and the other
        // three a second colour. An id that matches no branch changes nothing.
        when (checkedId) {
            R.id.rb_jy -> {
                selectedType = 1
                BackgroundImageHelper.setColor(findViewById(R.id.rb_jy), resources.getColor(2131034219))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_ts), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_gz), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_qt), resources.getColor(2131034224))
            }
            R.id.rb_ts -> {
                selectedType = 2
                BackgroundImageHelper.setColor(findViewById(R.id.rb_jy), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_ts), resources.getColor(2131034219))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_gz), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_qt), resources.getColor(2131034224))
            }
            R.id.rb_gz -> {
                selectedType = 3
                BackgroundImageHelper.setColor(findViewById(R.id.rb_jy), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_ts), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_gz), resources.getColor(2131034219))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_qt), resources.getColor(2131034224))
            }
            R.id.rb_qt -> {
                selectedType = 99
                BackgroundImageHelper.setColor(findViewById(R.id.rb_jy), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_ts), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_gz), resources.getColor(2131034224))
                BackgroundImageHelper.setColor(findViewById(R.id.rb_qt), resources.getColor(2131034219))
            }
        }
    }

    fun showDialog() {
        if (dialog == null) {
            // Created only once, with a theme resource passed as the second argument.
            dialog = Dialog(this, 2131755255)
        }
        // This runs on every call, so each showing sets the layout again and binds new listeners
        // to the views it contains.
        dialog?.setContentView(2131427522)
        // dialog is non-null here because the block above assigns it on the first call.
        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener { dismissDialog(it) }
        dialog!!.findViewById<View>(R.id.tv_qq_num).setOnClickListener { copyQqNumber(it) }
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun dismissDialog(view: View) {
        dialog?.dismiss()
    }

    /**
     * Puts a fixed number string on the clipboard as plain text with the label "Label", then
     * confirms with a toast built from the application context.
     */
    private fun copyQqNumber(view: View) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Passes result, which may be null, straight to the toast helper. The activity then finishes
     * whatever the message says.
     */
    private fun onSubmitResult(result: String?) {
        ToastUtils.showShort(result)
        finish()
    }

    private fun onContactClick(view: View) {
        showDialog()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Returns false for any string that is not a whole-string match. A null phone makes the !!
     * throw, and the catch turns that into false as well.
     */
    fun isValidPhone(phone: String?): Boolean {
        return try {
            val continuation = "^1[3-9]\\d{9}$"
            val matcher = Pattern.compile(continuation).matcher(phone!!)
            matcher.matches()
        } catch (_: Exception) {
            false
        }
    }
}
