/*
 * Turns the stored language code, for example "fr", into a Locale and returns a context whose
 * resources resolve under it.
 */
package locale

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives a context whose resources resolve in the language kept by [LocaleStore]. */
class LocaleWrapper {
    companion object {
        fun wrap(context: Context): Context {
            val locale = Locale(LocaleStore.getInstance(context).languageCode)
            // setDefault changes the default Locale for the whole process, not just for the
            // returned context.
            Locale.setDefault(locale)
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        }
    }
}
