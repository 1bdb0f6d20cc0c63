package app.jaltevel.football.data.helper

import java.util.Locale

object LanguageHelper {

    /**
     * The device's language code, such as "en".
     */
    fun getLanguage(): String {
        return Locale.getDefault().language
    }
}
