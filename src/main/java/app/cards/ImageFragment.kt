/*
 * Shows a single image page. Its view is an inflated image layout. Once the view exists, the image
 * named in the "object" argument is loaded with Picasso. A fragment built as local loads that name
 * as a drawable resource; any other fragment loads it as a URI string.
 */
package app.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.resources.LayoutIds
import app.resources.ViewIds
import com.squareup.picasso.Picasso

class ImageFragment(private val imageUri: String = "",
                    private val isLocal: Boolean = false
) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.imageItem, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun isLocal() : Boolean {
        return isLocal
    }

    /**
     * Does nothing without arguments or without an "object" key, so the ImageView keeps whatever
     * the layout gives it.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        val args = arguments
        if (args != null) {
            if(args.containsKey("object")) {
                val request = if (isLocal()) {
                    val resources = v.context.resources
                    // getIdentifier returns 0 when no drawable has that name: the ImageView is then
                    // left untouched.
                    val resourceId = resources.getIdentifier(args.getString("object").toString(), "drawable", v.context.packageName)
                    if (resourceId == 0) return
                    // The drawable that was found also serves as the placeholder while the load
                    // runs.
                    Picasso.get().load(resourceId).placeholder(resourceId)
                }
                else {
                    // A remote name goes to Picasso unchanged; ImagePagerAdapter builds it as the
                    // prefix plus the entry name.
                    Picasso.get().load(args.getString("object").toString())
                }
                request.into(v.findViewById<ImageView>(ViewIds.imageView))
            }
        }
    }


}
