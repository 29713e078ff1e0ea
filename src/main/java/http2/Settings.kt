/*
 * Stores HTTP/2 settings by numeric id in a fixed array, with a bitmask recording which ids have
 * been set. The getters fall back to defaults for unset ids, and merge copies only the set
 * entries, overwriting ours.
 */
package http2

public class Settings {
  // One bit per setting id whose value has been set.
  private var presentFlags = 0
  private val values = IntArray(COUNT)

  public fun getValue(id: Int): Int {
    // Returns the stored value without checking presence, so an unset id reads 0.
    return values[id]
  }

  public fun getHeaderTableSize(): Int {
    // An unset value falls back to -1 here, 65535 for the window size, Int.MAX_VALUE for
    // concurrent streams, and the caller's default for frame size.
    return if (presentFlags and (1 shl HEADER_TABLE_SIZE) != 0) values[HEADER_TABLE_SIZE] else -1
  }

  public fun getInitialWindowSize(): Int {
    return if (presentFlags and (1 shl INITIAL_WINDOW_SIZE) != 0) {
      values[INITIAL_WINDOW_SIZE]
    } else 65535
  }

  public fun getMaxConcurrentStreams(): Int {
    return if (presentFlags and (1 shl MAX_CONCURRENT_STREAMS) != 0) {
      values[MAX_CONCURRENT_STREAMS]
    } else Integer.MAX_VALUE
  }

  internal fun getMaxFrameSize(defaultValue: Int): Int {
    return if (presentFlags and (1 shl MAX_FRAME_SIZE) != 0) values[MAX_FRAME_SIZE] else defaultValue
  }

  internal fun isSet(id: Int): Boolean {
    return presentFlags and (1 shl id) != 0
  }

  internal fun merge(other: Settings) {
    for (i in 0 until COUNT) {
      if (!other.isSet(i)) continue
      set(i, other.getValue(i))
    }
  }

  public operator fun set(
    id: Int,
    value: Int,
  ): Settings {
    if (id < 0 || id >= values.size) {
      return this // Discard unknown settings.
    }
    presentFlags = presentFlags or (1 shl id)
    values[id] = value
    return this
  }

  public fun size(): Int {
    // Counts the set ids. After set(4, 100) and set(7, 65535), presentFlags is 144 (bits 4 and 7)
    // and size() is 2.
    return Integer.bitCount(presentFlags)
  }

  public companion object {
    public const val HEADER_TABLE_SIZE: Int = 1
    public const val MAX_CONCURRENT_STREAMS: Int = 4
    public const val MAX_FRAME_SIZE: Int = 5
    public const val INITIAL_WINDOW_SIZE: Int = 7
    public const val COUNT: Int = 10
  }
}
