package com.talmelio.basecal

import com.canhub.cropper.CropImageView
import o1.h_2
import app.resources.DrawableIds

/**
 * Passed as the configuration function for each crop request; one shared instance serves all
 * launches.
 */
class CropOptions : (h_2) -> Unit {
    companion object {
        public val options: CropOptions = CropOptions()
    }

    public override fun invoke(builder: h_2) {
        this.configureOptions(builder)
    }

    fun configureOptions(builder: h_2) {
        builder.f(DrawableIds.crop_menu_icon)
        builder.g(CropImageView.d_2.ON)
        builder.e(4, 3)
        builder.c(false)
        builder.d(false)
    }
}
