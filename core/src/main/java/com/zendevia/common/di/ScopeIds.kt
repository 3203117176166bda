package com.zendevia.common.di

import com.zendevia.di.scope.ScopeComponent

/**
 * The DI scope id of one feed element inside one embedded player; the same inputs always give
 * the same id.
 */
fun generateFeedElementScopeId(embedInstanceId: String, feedElementId: String): String =
    "$embedInstanceId:feedElement:$feedElementId"

/**
 * True when the component's scope has no parent, i.e. it was recreated (e.g. after process death)
 * without the host scope it needs; setup and teardown are then skipped.
 */
val ScopeComponent.initializationSkipped: Boolean
    get() = scope.parentScope == null
