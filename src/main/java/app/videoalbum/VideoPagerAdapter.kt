/*
 * Supplies the video screen's two tabs. Position 0 is the all-videos list and position 1 is the
 * album view. Any other position also gets the all-videos list.
 */
package app.videoalbum

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class VideoPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AllVideosFragment()
            1 -> VideoAlbumFragment()
            else -> AllVideosFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The position indexes TabTitles.tabTitles directly, so titles follow the same tab order.
        return context.resources.getString(TabTitles.tabTitles[position])
    }

    override fun getCount(): Int {
        return 2
    }
}
