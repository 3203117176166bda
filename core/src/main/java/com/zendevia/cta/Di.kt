package com.zendevia.cta

import com.zendevia.di.module.DiModule

/**
 * The call-to-action feature: binds how CTA links are opened.
 */
val ctaFeatureModule: DiModule.() -> Unit = {
    singleProvide<CtaLinkOpener> { CtaLinkOpener.Default }
}
