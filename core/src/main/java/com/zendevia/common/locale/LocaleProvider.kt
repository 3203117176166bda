package com.zendevia.common.locale

import java.util.Locale

/**
 * The locale the player formats numbers, dates and subtitle names with.
 */
interface LocaleProvider {
    val locale: Locale
}

/**
 * Follows the device's default locale, read anew on every access.
 */
class DefaultLocaleProvider : LocaleProvider {
    override val locale: Locale
        get() = Locale.getDefault()
}
