/*
 * Groups image helpers in a companion object: one launches the ImagePicker library's gallery flow
 * with an oval crop, compression to about 1024 KB and a 1080x1080 cap, and another decodes a
 * content Uri into a Bitmap. The private askForPermissions and verifyPermission call each other.
 * verifyPermission checks WRITE_EXTERNAL_STORAGE against the Facebook SDK's application context,
 * then either asks again or opens the gallery. getImage opens the gallery directly and does not go
 * through that permission path.
 */
package com.welvirex.app.community

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import com.facebook.FacebookSdk
import com.github.drjacky.imagepicker.ImagePicker
import com.welvirex.app.R
import com.welvirex.app.utils.PermissionUtils
import java.io.File
import java.io.IOException

class ImageHelperUtils {
    companion object {
            /**
             * Decodes the full image at uri through the context's content resolver. An IOException
             * is printed and null is returned, so callers must handle a null Bitmap.
             */
            fun onImageCropped(
                uri: Uri,
                imageFile: File?,
                context: Context
            ): Bitmap? {

                var bitmap: Bitmap? = null
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return bitmap

            }

        /**
         * Asks with request code 1 and a rationale string built from the app name.
         * verifyPermission runs again only when check_permission returns true.
         */
        private fun askForPermissions(permissionUtils: PermissionUtils, activity: Activity) {
            val permissions: ArrayList<String> = ArrayList()
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionUtils.check_permission(
                    permissions,
                    activity
                        .getString(
                            R.string.app_permission_Image_storage,
                            activity.getString(R.string.app_name)
                        ), 1
                )
            )
                verifyPermission(permissionUtils, activity)
        }

            fun getImage(activity: Activity) {
                getImageFromGallery(activity)
            }

        private fun verifyPermission(permissionUtils: PermissionUtils, activity: Activity) {
            val permissionWriteExternal = ActivityCompat.checkSelfPermission(
                FacebookSdk.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            if (permissionWriteExternal != PackageManager.PERMISSION_GRANTED) {
                askForPermissions(permissionUtils, activity)
            } else {
                getImageFromGallery(activity)
            }
        }


            fun getImageFromGallery(activity: Activity) {
                ImagePicker.with(activity)
                    .crop()	    			//Crop image
                    .cropOval()
                    .compress(1024)			//Final image size will be less than 1 MB
                    .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080
                    .start()
            }
    }


}
