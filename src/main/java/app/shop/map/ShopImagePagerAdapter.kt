/*
 * Inflates one page view per image URL and fills its GlideImageView. The view itself is returned
 * as the page key, which isViewFromObject compares by identity and destroyItem casts back to
 * remove it.
 */
package app.shop.map

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView

/**
 * The shop's images on ShopDetailFragment, one page per URL. An empty URL shows the no-image
 * picture.
 */
class ShopImagePagerAdapter(private val imageUrls: List<String>) : PagerAdapter() {

    override fun getCount(): Int = imageUrls.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false because the view is added to the container explicitly below.
        val view = LayoutInflater.from(container.context).inflate(R.layout.shop_image_page, container, false)
        view.findViewById<GlideImageView>(R.id.shopImagePage)?.let { imageView ->
            val url = imageUrls[position]
            // Only the exact empty string takes the local picture. For any other URL the same
            // picture serves as both the placeholder and the error image.
            if (url == "") {
                imageView.setGlideImageLocal(R.mipmap.item_no_image)
            } else {
                imageView.loadUrl(url, R.mipmap.item_no_image, R.mipmap.item_no_image)
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        // The page's image is cleared before its view leaves the container; a page without the
        // image view is still removed.
        view.findViewById<GlideImageView>(R.id.shopImagePage)?.clearImage()
        container.removeView(view)
    }
}
