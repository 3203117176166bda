package com.zendevia.common.locale

import java.util.Locale

/**
 * The locale the player formats numbers, dates and layout direction with. Callers read it either
 * as [locale] or as [getLocale].
 */
abstract class LocaleProvider {

    abstract fun getLocale(): Locale

    val locale: Locale
        @JvmName("currentLocale")
        get() = getLocale()
}

/**
 * The device's current default locale.
 */
class DefaultLocaleProvider : LocaleProvider() {
    override fun getLocale(): Locale = Locale.getDefault()
}
