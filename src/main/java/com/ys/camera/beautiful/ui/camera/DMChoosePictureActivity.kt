/*
 * Lets the user pick two to six device images for a puzzle screen. checkPermissions runs
 * queryImages once storage permissions are granted; queryImages refills pictureBeans from
 * MediaStore and hands it to the grid adapter. Tapping a grid cell toggles its path in
 * selectedPaths, which drives the horizontal checked strip and the count label. Deleting from the
 * strip undoes the same state. The start button sends selectedPaths to DMPuzzleActivity for a
 * result, and an OK result with the matching code closes this screen.
 */
package com.ys.camera.beautiful.ui.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorretec.utilcode.CoreMmkvUtils
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.adapter.DMCheckedPicAdapter
import com.ys.camera.beautiful.adapter.DMChoosePicAdapter2
import com.ys.camera.beautiful.bean.DMChoosePicBean
import com.ys.camera.beautiful.ui.base.BaseDMActivity

import io.reactivex.functions.Consumer

import java.io.File

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.Permission
import app.lib.permission.rx.storagePermissions
import app.ui.common.view.dialog.PermissionTipDialog
import pelnovia.app.ui.popup.dialog.PermissionTipDialog as PermissionDialog
import app.di.module.viewmodel.loadNativeLuck
import app.di.module.viewmodel.proceedWithCallback
import app.module.common.base.util.ClickUtils
import app.module.common.base.util.showToast
import app.module.common.base.util.StatusBarUtil
import app.module.common.base.util.openAppSettings

/**
 * pictureBeans and selectedPaths are the shared state: the grid shows pictureBeans, and each
 * bean's isChecked flag mirrors whether its url is in selectedPaths.
 */
class DMChoosePictureActivity : BaseDMActivity() {
    var pictureAdapter: DMChoosePicAdapter2? = null
    var checkedPicAdapter: DMCheckedPicAdapter = DMCheckedPicAdapter()

    /**
     * Request code for DMPuzzleActivity; onActivityResult finishes this screen only when that code
     * comes back with RESULT_OK.
     */
    val requestCode = 2
    private var pictureType = 1
    private val pictureBeans: MutableList<DMChoosePicBean> = ArrayList()
    /**
     * Keeps paths in the order they were picked, so index i here is item i of the checked strip.
     */
    val selectedPaths: ArrayList<String> = arrayListOf()
    val permissions = storagePermissions
    var permissionDialog: PermissionTipDialog? = null
    private var tipDialog: PermissionDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            finish()
        }
    }

    /**
     * Runs the permission check again each time the screen comes back, for example from app
     * settings, so a grant made there loads the images and the gallery is rescanned.
     */
    override fun onRestart() {
        super.onRestart()
        checkPermissions()
    }

    override fun getLayoutId(): Int {
        return 2131427358
    }

    override fun initV(savedInstanceState: Bundle?) {
        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("isFirst1", true)
        val choosePictureRl = findViewById<RelativeLayout>(R.id.choose_picture_rl)
        StatusBarUtil.setMargin(this, choosePictureRl)

        StatusBarUtil.darkMode(this)

        // Passed to DMChoosePicAdapter2 in initView; defaults to 1 when the extra is absent.
        pictureType = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))
        // Three-column vertical grid; initView's span lookup widens view type 2 items to all three
        // columns.
        val layoutManager = GridLayoutManager(this, 3).apply { orientation = LinearLayoutManager.VERTICAL }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = layoutManager
        // With no item animator, the notifyItemChanged on a toggle redraws the cell without the
        // default change animation.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null

        val checkedPicLayoutMgr = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = checkedPicLayoutMgr
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = checkedPicAdapter


        checkPermissions()
        findViewById<ImageView>(R.id.choose_picture_close).apply {
            ClickUtils.doOnClick(this, object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    finish()
                }
            })
        }
        findViewById<TextView>(R.id.choose_picture_start_puzzle).apply {
            ClickUtils.doOnClick(this, object : ClickUtils.OnEventClickListener {
                override fun onEventClick() {
                    // Only counts from 2 to 6 open the puzzle; for example, 1 or 7 selections only
                    // show a toast.
                    proceedWithCallback(this@DMChoosePictureActivity) {
                        when {
                            selectedPaths.size < 2 -> showToast("请选择至少2张图片")
                            selectedPaths.size > 6 -> showToast("图片不能超过6张")
                            else -> {
                                showLoading(2131690073)
                                // The loading overlay stays for a fixed 1200 ms before the puzzle
                                // opens; lifecycleScope cancels the launch if the activity is
                                // destroyed first.
                                lifecycleScope.launch {
                                    delay(1200)
                                    dismissLoading()
                                    val intent = Intent(this@DMChoosePictureActivity, DMPuzzleActivity::class.java)
                                    // The extra carries the file paths from selectedPaths under
                                    // the key imageUriList.
                                    intent.putStringArrayListExtra("imageUriList", selectedPaths)
                                    this@DMChoosePictureActivity.startActivityForResult(intent, requestCode)
                                }
                            }
                        }
                    }
                }
            })
        }
        // pos indexes selectedPaths because the strip lists it in the same order. The matching
        // bean is unchecked before removeAt, since the lookup still needs selectedPaths[pos].
        checkedPicAdapter.setOnDeleteListener(object : DMCheckedPicAdapter.OnDeleteListener {
            override fun delete(pos: Int) {
                pictureBeans.firstOrNull {
                    it.url.equals(selectedPaths[pos])
                }!!.isChecked = false
                pictureAdapter!!.notifyDataSetChanged()
                selectedPaths.removeAt(pos)
                checkedPicAdapter.setList(selectedPaths)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedPaths.size.toString()

            }
        })
    }

    private fun setCameraToGallery(isCameraToGallery: Boolean) {

    }

    /**
     * Type 1 means the system may still ask again, so dismissing re-runs checkPermissions. Type 2
     * opens app settings, and onRestart re-checks on return. One dialog is reused, and its
     * listener is replaced on each call.
     */
    private fun showTipDialog(type: Int) {
        if (tipDialog == null) {
            tipDialog = PermissionDialog(this, 2)
        }
        tipDialog!!.setListener(object : PermissionDialog.CancelCallback {
            override fun onCancel() {
                if (type == 1) {
                    checkPermissions()
                } else {
                    openAppSettings(this@DMChoosePictureActivity)
                }
            }
        })
        tipDialog!!.show()
    }

    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        // Images are loaded only when all storage permissions are granted.
        if (permissions.all { RxPermissions(this).isGranted(it) }) {
            queryImages(this)
            pictureAdapter?.apply {
                setList(pictureBeans)
            }
        } else {
            // Created once and reused; the confirm listener is set again on every check.
            if (permissionDialog == null) {
                permissionDialog = PermissionTipDialog(this, 1)
            }
            permissionDialog!!.setListener(object : PermissionTipDialog.ConfirmCallback {
                override fun onConfirm() {
                    // requestEachCombined emits one combined Permission. It is granted only if
                    // every requested permission is, and shouldShowRequestPermissionRationale
                    // picks the retry dialog over the settings dialog.
                    RxPermissions(this@DMChoosePictureActivity).requestEachCombined(*permissions).subscribe(Consumer<Permission> {
                        if (it.granted) {
                            queryImages(this@DMChoosePictureActivity)
                            pictureAdapter?.apply {
                                setList(pictureBeans)
                            }

                        } else {
                            if (it.shouldShowRequestPermissionRationale) {
                                showTipDialog(1)
                            } else {
                                showTipDialog(2)
                            }
                        }
                    })
                }
            })
            permissionDialog!!.show()
        }
    }

    @SuppressLint("Recycle")
    private fun queryImages(context: Context): MutableList<String>? {
        // Every call rebuilds the list from scratch; a bean starts checked only while its path is
        // still among selectedPaths.
        pictureBeans.clear()
        val imgPathList = arrayListOf<String>()
        val resolver = context.contentResolver
        // A null projection returns all columns. A null cursor returns null and leaves
        // pictureBeans empty after the clear above.
        val cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null) ?: return null
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot, lowercased; "a/photo.JPG" gives "jpg". A path
                // with no dot yields the whole path, which matches no case.
                val suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length).toLowerCase()
                when (suffix) {
                    "bmp", "jpg", "png", "jpeg" -> {
                        // Rows whose file no longer exists on disk are skipped.
                        if (File(imgPath).exists()) {
                            imgPathList.add(imgPath)
                        }
                    }

                    else -> {

                    }
                }
            }
            cursor.close()
            // Beans are added in reverse cursor order. The returned imgPathList keeps cursor
            // order.
            imgPathList.reversed().forEach {
                val choosePicBean = DMChoosePicBean(it, 1)
                choosePicBean.isChecked = it in selectedPaths
                pictureBeans.add(choosePicBean)
            }
            // Returns the paths in cursor order, or null when the cursor is missing or empty; the
            // callers here do not use the result.
            return imgPathList
        }
        cursor.close()
        return null
    }

    override fun initView() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_container)

        loadNativeLuck(adContainer)
        // The adapter is given pictureBeans itself, so the clear and refill in queryImages change
        // the list it shows.
        pictureAdapter = DMChoosePicAdapter2(pictureBeans, pictureType)
        // items of view type 2 take the whole row of three columns
        pictureAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            when (viewType) {
                // View type 1 fills one of the three columns.
                1 -> 1
                2 -> {
                    3
                }

                else -> 1
            }
        }

        // Each tap decodes the whole file first. An unreadable file or one taller than 3000 px
        // only shows a toast, and these checks run before any toggle.
        pictureAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            run {
                val item = adapter.data[position] as DMChoosePicBean
                val bitmap: Bitmap? = BitmapFactory.decodeFile(item.url)
                if (bitmap == null) {
                    showToast("该图片显示错误，请选择其他图片")
                } else {
                    if (bitmap.height > 3000) {
                        showToast("该图片过大，请选择其他图片")
                        return@run
                    }
                    // Only taps on the cell background toggle selection; other child views stop
                    // after the decode checks.
                    if (view.id == R.id.item_picture_bg) {
                        item.isChecked = !item.isChecked
                        when {
                            item.isChecked -> {
                                selectedPaths.add(item.url)
                            }

                            else -> {
                                selectedPaths.remove(item.url)
                            }
                        }
                        // Refreshes just this cell, then resets the strip from selectedPaths so
                        // both lists agree.
                        pictureAdapter!!.notifyItemChanged(position)
                        checkedPicAdapter.setList(selectedPaths)
                        if (selectedPaths.size > 0) {
                            // Scrolls the strip to the latest pick, which is always last in
                            // selectedPaths.
                            findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(selectedPaths.size - 1)
                        }
                        findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedPaths.size.toString()
                    }
                }
            }
        }
        // The grid gets its adapter here, after the span lookup and click listener are set.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = pictureAdapter
    }
}
