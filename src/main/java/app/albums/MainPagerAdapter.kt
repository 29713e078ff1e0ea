/*
 * Supplies two tabs to a FragmentPagerAdapter: position 0 is AllPhotosFragment and position 1 is
 * AlbumsFragment.
 */
package app.albums

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(
    fm
) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AllPhotosFragment()
            1 -> AlbumsFragment()
            else -> AllPhotosFragment()
        }
    }

    override fun getCount(): Int {
        // Two pages, so getItem's fallback branch is not reached by normal paging.
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Looks up a string resource id from TAB_TITLES by position and reads it through the
        // constructor's context.
        return context.resources.getString(TAB_TITLES[position])
    }
}
