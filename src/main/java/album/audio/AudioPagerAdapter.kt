/*
 * Supplies three audio pages (all audios, albums, artists) to a view pager, with tab titles taken
 * from tabTitleIds at the same index.
 */
package album.audio

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class AudioPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    /**
     * Each call builds a new fragment; any position outside 0..2 falls back to the all-audios
     * page.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AllAudiosFragment()
            1 -> AlbumAudiosFragment()
            2 -> ArtistAudiosFragment()
            else -> AllAudiosFragment()
        }
    }

    /**
     * Must not exceed the size of tabTitleIds, because getPageTitle indexes that array directly.
     */
    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Example: position 2 resolves R.string.artist_txt.
        return context.resources.getString(tabTitleIds[position])
    }
}
