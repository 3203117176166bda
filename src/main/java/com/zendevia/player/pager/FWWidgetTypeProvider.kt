/*
 * Provider that ignores its parameters and always reports the detail widget type for tracking.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.common.tracking.FWWidgetType

internal object FWWidgetTypeProvider : (ParametersHolder) -> FWWidgetType {
    override operator fun invoke(params: ParametersHolder): FWWidgetType = FWWidgetType.DETAIL
}
