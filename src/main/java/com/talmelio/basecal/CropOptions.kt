/*
 * Sets up the image crop screen with guidelines on, a fixed 4:3 aspect ratio, flipping and
 * rotation off, and a custom crop icon; the shared instance is applied as a function through
 * CropImageOptions().also.
 */
package com.talmelio.basecal

import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import app.resources.DrawableIds

class CropOptions : (CropImageOptions) -> Unit {
    companion object {
        public val options: CropOptions = CropOptions()
    }

    public override fun invoke(builder: CropImageOptions) {
        this.configureOptions(builder)
    }

    fun configureOptions(builder: CropImageOptions) {
        builder.cropMenuCropButtonIcon = DrawableIds.crop_menu_icon
        builder.guidelines = CropImageView.Guidelines.ON
        builder.aspectRatioX = 4
        builder.aspectRatioY = 3
        builder.fixAspectRatio = true
        builder.allowFlipping = false
        builder.allowRotation = false
    }
}
