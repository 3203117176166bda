package com.zendevia.shopping

import com.zendevia.di.Module
import com.zendevia.di.module.DiModule

/**
 * The shopping feature of a page's scope. The overlay and the product cards resolve their helpers
 * (image loader, locale) from the page's scope and its parents, so the feature adds no bindings
 * of its own; both page versions share it.
 */
val shoppingFeatureScopedModule: DiModule.() -> Unit = {}

/**
 * The shopping feature of a page's scope for the first or second page version ([isV2]); both
 * versions use the same overlay and cards, so this is [shoppingFeatureScopedModule].
 */
@Suppress("UNUSED_PARAMETER")
fun shoppingFeatureScopedModule(isV2: Boolean): DiModule.() -> Unit = shoppingFeatureScopedModule

/**
 * The shopping bindings of one feed element of an embed for the main graph: none, as shopping
 * keeps no state per element outside its views.
 */
@Suppress("UNUSED_PARAMETER")
fun scopedShoppingFeatureModule(embedInstanceId: String, feedElementId: String): Module = Module(emptyMap())
