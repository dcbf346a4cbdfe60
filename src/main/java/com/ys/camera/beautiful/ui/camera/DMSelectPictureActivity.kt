/*
 * Shows the device's JPG, PNG, JPEG and BMP images from the media store in a three-column grid,
 * lets the user pick one, and passes its path to DMPictureHcActivity together with the incoming
 * type. When storage access is already granted, checkPermissions calls loadImages, which refills
 * picBeans, the list the adapter shares. Otherwise a tip dialog leads to a runtime request whose
 * result may reload the grid, ask again or open the settings. The selection lives in selectedMap
 * and selectedPaths, which hold at most one entry, and it drives the count label and the confirm
 * button style. A photo taken in the camera screen comes back through onActivityResult and is sent
 * to the media scanner, and a second later the grid reloads with the selection reset.
 */
package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.adapter.DMChoosePicAdapter
import com.ys.camera.beautiful.bean.DMChoosePicBean
import com.ys.camera.beautiful.model.DMHsAiViewModel
import com.ys.camera.beautiful.ui.base.BaseDMVMActivity

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.di.module.viewmodel.loadNativeLuck
import app.lib.permission.rx.storagePermissions
import com.ys.camera.beautiful.ui.huoshan.camera.DMTakeCamBaseActivity as DMTakeCamActivity
import com.ys.camera.beautiful.ui.huoshan.page.DMHzpActivity as DMPictureHcActivity
import pelnovia.app.ui.popup.dialog.PermissionTipDialog as ChooseDialog
import app.ui.common.view.dialog.PermissionTipDialog
import com.appkit.core.base.util.ClickHelper
import com.appkit.core.base.util.PermissionSettingUtils
import com.appkit.core.base.util.SystemBarHelper
import com.appkit.core.base.util.ToastHelper

class DMSelectPictureActivity : BaseDMVMActivity<DMHsAiViewModel>() {

    /**
     * Created in initActivity before checkPermissions runs, so loadImages can already notify it;
     * the !! uses below rely on that order.
     */
    var picAdapter: DMChoosePicAdapter? = null
    private var chooseDialog: ChooseDialog? = null
    /**
     * Read from the launching intent; when true, both opening the camera and confirming a picture
     * post "111" on the default EventBus.
     */
    var isCameraToGallery: Boolean = false
    private var permissionDialog: PermissionTipDialog? = null
    /**
     * Compared in onActivityResult to recognise the result coming back from the camera screen.
     */
    val requestCode = 1
    /**
     * Defaults to 1 when the intent has no "type"; handed to the adapter, forwarded unchanged on
     * confirm and mapped before opening the camera.
     */
    var type = 1
    /**
     * The same list instance is given to the adapter, so loadImages edits it in place and only has
     * to notify.
     */
    private val picBeans: MutableList<DMChoosePicBean> = mutableListOf()
    /**
     * Keyed by adapter position and holding at most one entry; its size decides the label text and
     * the confirm button state.
     */
    var selectedMap = mutableMapOf<Int, Boolean>()
    val imagePaths = mutableListOf<String>()
    /**
     * Kept in step with selectedMap and holds the url of the selected bean; the confirm click
     * reads only index 0.
     */
    val selectedPaths: MutableList<String> = mutableListOf()
    
    /**
     * Storage permissions are spread first, then CAMERA; requestEach reports them in this order.
     */
    val permissions = arrayOf(
        *storagePermissions,
        Manifest.permission.CAMERA
    )

    override fun getLayoutId(): Int {
        return R.layout.dm_activity_hs_choose_pic
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        SystemBarHelper.fitLayout(this, findViewById<RelativeLayout>(R.id.rl))
        SystemBarHelper.applyStyle(this)
        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        
        // Three columns, which is why the full-row view type below asks for a span of 3.
        findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this, 3).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // Without an item animator, the notify calls redraw the cells without the default change
        // animation.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        picAdapter = DMChoosePicAdapter(this, picBeans, type)
        findViewById<RecyclerView>(R.id.rv).adapter = picAdapter

        // Runs after the adapter is attached, so a load with permission already granted appears at
        // once.
        checkPermissions()

        // View type 2 spans the whole row, every other type takes one cell
        picAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return when (viewType) {
                    1 -> 1
                    2 -> 3
                    else -> 1
                }
            }
        })
        
        // Single selection: tapping the selected picture clears it, tapping another one replaces it
        picAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position] as DMChoosePicBean
            if (view.id == R.id.iv_choice) {
                if (selectedMap.containsKey(position)) {
                    selectedMap.clear()
                    picAdapter!!.clearSelection()
                    selectedPaths.clear()
                    // Deselecting redraws only this row, but a new selection redraws every row so
                    // that the previously ticked cell also loses its mark.
                    adapter.notifyItemChanged(position)
                } else {
                    selectedMap.clear()
                    picAdapter!!.clearSelection()
                    selectedPaths.clear()
                    selectedMap[position] = true
                    selectedPaths.add(data.url)
                    picAdapter!!.setSelected(position, true)
                    adapter.notifyDataSetChanged()
                }

                // After either branch the map holds 0 or 1 entries, so the label shows either the
                // none-selected text or a count of 1.
                if (selectedMap.size == 0) {
                    findViewById<TextView>(R.id.tv_choose_number).text = "未选择照片"
                    updateSureButton(false)
                } else {
                    updateSureButton(true)
                    findViewById<TextView>(R.id.tv_choose_number).text = "已选择${selectedMap.size}项"
                }
            }
        }

        loadNativeLuck(findViewById<FrameLayout>(R.id.fl_container))
    }

    override fun createViewModel(): DMHsAiViewModel {
        return getViewModel<DMHsAiViewModel>()
    }

    override fun initData() {}

    override fun setListeners() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        
        ClickHelper.setClickListener(findViewById<ImageView>(R.id.iv_take_photo), object : ClickHelper.OnClickListener {
            override fun onClick() {
                if (isCameraToGallery) {
                    EventBus.getDefault().post("111")
                }
                startActivityForResult(Intent(this@DMSelectPictureActivity, DMTakeCamActivity::class.java).apply {
                    // Type 5 becomes -1 for the camera screen, and any other type, such as the
                    // default 1, becomes 0.
                    putExtra("type", if (this@DMSelectPictureActivity.type == 5) -1 else 0)
                    putExtra("isTake", false)
                }, requestCode)
            }
        })
        
        ClickHelper.setClickListener(findViewById<TextView>(R.id.tv_sure), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // The button style is only a cue; this size check is what stops a confirm with
                // nothing selected and shows a toast instead.
                if (selectedPaths.size > 0) {
                    val intent = Intent(this@DMSelectPictureActivity, DMPictureHcActivity::class.java).apply {
                        putExtra("type", this@DMSelectPictureActivity.type)
                        putExtra("imageUri", selectedPaths[0])
                    }
                    startActivity(intent)
                    // This screen finishes right after starting the next one, so going back from
                    // there does not return to the picker.
                    finish()
                    if (isCameraToGallery) {
                        EventBus.getDefault().post("111")
                    }
                } else {
                    ToastHelper.show("未选择照片")
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    fun checkPermissions() {
        // Only the storage permissions gate loading. CAMERA is requested together with them
        // but does not block the gallery.
        if (storagePermissions.all { RxPermissions(this).isGranted(it) }) {
            loadImages(this)
        } else {
            // The tip dialog is built once and reused, and its listener is set again on every
            // call.
            if (permissionDialog == null) {
                permissionDialog = PermissionTipDialog(this, 1)
            }
            permissionDialog!!.setListener(object : PermissionTipDialog.ConfirmCallback {
                override fun onConfirm() {
                    // requestEach emits once per permission in the array. loadImages can therefore
                    // run once per granted storage permission (a granted CAMERA loads nothing), and a
                    // dialog can appear for each denied permission.
                    // Clearing picBeans at the start of loadImages keeps repeated runs from
                    // duplicating entries.
                    RxPermissions(this@DMSelectPictureActivity).requestEach(*permissions).subscribe { permission ->
                        when {
                            permission.granted -> if (permission.name in storagePermissions) loadImages(this@DMSelectPictureActivity)
                            // A denial that still allows a rationale passes 1, so cancelling asks
                            // again; any other denial passes 2, which leads to the settings
                            // screen.
                            permission.shouldShowRequestPermissionRationale -> showPermissionDialog(1)
                            else -> showPermissionDialog(2)
                        }
                    }
                }
            })
            permissionDialog!!.show()
        }
    }

    /**
     * Rebuilds picBeans on every call and returns the matching paths in cursor order, or null when
     * the query returns no cursor or no rows.
     */
    fun loadImages(context: Context): MutableList<String>? {
        picBeans.clear()
        val paths: MutableList<String> = ArrayList()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val cursor = resolver.query(uri, null, null, null, null)
        // With a null or empty cursor picBeans stays cleared and the adapter is not notified.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot, e.g. "/DCIM/a.JPG" gives "JPG", which
                // lowercases to "jpg" and passes; a path with no dot yields the whole path, which
                // never matches.
                val type = path.substring(path.lastIndexOf(".") + 1, path.length)
                if ((type.lowercase().equals("jpg")) || (type.lowercase().equals("png")) || (type.lowercase()
                        .equals("jpeg")) || (type.lowercase().equals("bmp"))
                ) {
                    val file = File(path)
                    // Rows whose file is no longer on disk are skipped.
                    if (file.exists()) {
                        paths.add(path)
                    }
                }
            }
            // Newest pictures first
            for (i in paths.reversed()) {
                val bean = DMChoosePicBean(i, 1)
                picBeans.add(bean)
            }
            cursor.close()
            picAdapter?.notifyDataSetChanged()
            // The returned list keeps cursor order; only picBeans is built reversed.
            return paths
        }
        cursor?.close()
        return null
    }

    /**
     * Changes only the background and text colour; the button stays clickable in both states.
     */
    fun updateSureButton(canUse: Boolean) {
        if (canUse) {
            findViewById<TextView>(R.id.tv_sure).setBackgroundResource(R.drawable.bg_run)
            findViewById<TextView>(R.id.tv_sure).setTextColor(resources.getColor(R.color.white))
        } else {
            findViewById<TextView>(R.id.tv_sure).setBackgroundResource(R.drawable.bg_run_normal)
            findViewById<TextView>(R.id.tv_sure).setTextColor(resources.getColor(R.color.color_999999))
        }
    }

    /**
     * i is 1 when the system would still show a rationale and 2 otherwise; cancelling the dialog
     * then either runs checkPermissions again or opens the app's permission settings.
     */
    fun showPermissionDialog(i: Int) {
        if (chooseDialog == null) {
            // Built once and reused; the listener is replaced on each call, so the latest i
            // decides what cancel does.
            chooseDialog = ChooseDialog(this, 2)
        }
        chooseDialog!!.setListener(object : ChooseDialog.CancelCallback {
            override fun onCancel() {
                if (i == 1) {
                    checkPermissions()
                } else {
                    PermissionSettingUtils.open(this@DMSelectPictureActivity)
                }
            }
        })
        chooseDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests, cancelled captures or a missing intent are ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            data.getStringExtra("imageUri")?.let { url ->
                // The taken photo is not inserted into the media store on OPPO and Xiaomi devices from Android 10 on
                if (!(Build.MANUFACTURER.toUpperCase().equals("OPPO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                    !(Build.MANUFACTURER.toUpperCase().equals("XIAOMI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    val values = ContentValues()
                    // The media store row is built from the file path in imageUri with a fixed
                    // JPEG MIME type.
                    values.put(MediaStore.Images.Media.DATA, url)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    val insert = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    )
                }
                // The scan broadcast goes out on every device, including those that skip the
                // insert above.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + url)
                    )
                )

                // Reload the gallery once the media scanner had time to pick up the new file
                Handler().postDelayed({ checkPermissions() }, 1000)
                
                // Positions may shift after the reload, so the selection is dropped instead of
                // left pointing at a different picture.
                picAdapter!!.clearSelection()
                selectedMap.clear()
                imagePaths.clear()
                selectedPaths.clear()
                findViewById<TextView>(R.id.tv_choose_number).text = "未选择照片"
                updateSureButton(false)
            }
        }
    }
}
