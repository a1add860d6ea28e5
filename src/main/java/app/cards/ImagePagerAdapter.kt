/*
 * Feeds a ViewPager2 with one ImageFragment per image entry, passing the image name in the
 * fragment's "object" argument. Names starting with "local:" lose that marker and make a local
 * fragment; every other name gets the prefix put in front.
 */
package app.cards

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talmelio.azr.model.ImageEntry

class ImagePagerAdapter(private val imagePrefix: String, private val images: List<ImageEntry>, mgr: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(mgr, lifecycle) {

    override fun getItemCount(): Int {
        return images.size
    }

    override fun createFragment(position: Int): Fragment {
        val fragment: ImageFragment
        val args = Bundle()
        var imageFileName: String

        if(images[position].name.startsWith("local:")) {
            // replace removes every "local:", so for example "local:logo" becomes "logo".
            imageFileName = images[position].name.replace("local:", "")
            fragment = ImageFragment(imageFileName, true)
        }
        else {
            imageFileName = imagePrefix + images[position].name
            fragment = ImageFragment(imageFileName)
        }

        args.putString("object", imageFileName)
        fragment.arguments = args
        return fragment
    }

    companion object {
    }
}
