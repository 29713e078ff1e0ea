/*
 * hostActivity casts the attached activity, throwing when the fragment is detached or its host is
 * another activity type.
 */
package app.base

import androidx.fragment.app.Fragment
import host.HostActivity

/** Base class of the app's fragments, which all run inside a [HostActivity]. */
open class BaseFragment : Fragment() {
    fun hostActivity(): HostActivity = requireActivity() as HostActivity
}
