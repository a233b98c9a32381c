/*
 * Hosts the system photo picker behind an otherwise empty screen, turns the picked images into
 * bitmaps and posts them on the default EventBus before closing itself. onCreate reads the
 * "imageMaxSize" extra, gets a single- or multi-select launcher from MediaPickerLauncher and
 * launches it at once with an images-only request. When the picker returns, one image goes through
 * launchImageAnnotation, several through uploadImageUris, and a cancelled pick just finishes. Both
 * image paths also try to take persistable read permission on each URI, which keeps read access
 * after this activity ends.
 */
package com.renrirel.knownuggetssdk.mediaPicker

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.bus.events.MediaPickerEvent
import com.renrirel.knownuggetssdk.utils.BitmapHelper
import org.greenrobot.eventbus.EventBus

class MediaPickEmptyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_pick_empty)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, windowInsets ->
            val systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            windowInsets
        }

        var mediaPickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

        // A missing key yields 1 (single select), but when the intent carries no extras at all the
        // value is null, and then no picker is registered or launched.
        val maxImageSize = intent.extras?.getLong("imageMaxSize", 1L)

        if (maxImageSize != null) {
            // Registration happens inside onCreate because registerForActivityResult must be
            // called before the activity is started.
            mediaPickerLauncher = MediaPickerLauncher.createImageLauncher(this,
                maxImageSize,
                object : MediaPickerLauncher.MediaPickerResultInterface {
                    override fun launchImageAnnotation(uri: Uri) {
                        val bitmaps = ArrayList<Bitmap>()
                        val uris = ArrayList<Uri>()
                        try {
                            // If decoding throws, neither list gets an entry and the event below
                            // still goes out with both lists empty.
                            bitmaps.add(
                                BitmapHelper.getBitmapFromUri(
                                    baseContext,
                                    uri
                                )
                            )
                            uris.add(uri)

                            try {
                                // Caught on its own so a URI whose grant cannot be persisted (a
                                // SecurityException) stays in the lists that were already filled.
                                this@MediaPickEmptyActivity.contentResolver.takePersistableUriPermission(
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Unlike the multi-image path, this event passes true as its third
                        // argument.
                        EventBus.getDefault()
                            .post(MediaPickerEvent(uris, bitmaps, true))
                        finish()

                    }

                    override fun noImageSelected() {
                        finish()
                    }

                    override fun uploadImageUris(uris: ArrayList<Uri>) {
                        val bitmaps = ArrayList<Bitmap>()
                        val urisArray = ArrayList<Uri>()

                        for (it in uris) {
                            try {
                                val bitmap = BitmapHelper.getBitmapFromUri(baseContext, it)
                                // A null bitmap is skipped while its URI is still kept, so bitmaps
                                // can be shorter than urisArray and their indexes may not line up.
                                if (bitmap != null) bitmaps.add(bitmap)
                                urisArray.add(it)

                                Log.d("URRIIII", "PICKER: ${it}")

                                try {
                                    this@MediaPickEmptyActivity.contentResolver.takePersistableUriPermission(
                                        it,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }

                            } catch (_: Exception) {
                            }
                        }

                        // Sent even when every URI failed, in which case both lists are empty.
                        EventBus.getDefault()
                            .post(MediaPickerEvent(urisArray, bitmaps))
                        finish()
                    }

                })
        }

        // Launching straight from onCreate means the picker opens as soon as this screen appears.
        if (mediaPickerLauncher != null)
            mediaPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

}
