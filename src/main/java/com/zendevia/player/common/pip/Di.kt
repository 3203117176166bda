/*
 * Registers the picture-in-picture objects for dependency injection. AndroidPipUtils is built from
 * the Context, PipHelper is built on it, and requests for PipController, PipCommander or
 * PipObservable are all answered with the registered PipHelper.
 */
package com.zendevia.player.common.pip

import android.content.Context
import com.zendevia.di.module.module
import com.zendevia.player.common.internal.pip.AndroidPipUtils
import com.zendevia.player.common.internal.pip.PipController
import com.zendevia.player.common.internal.pip.PipHelper

internal val pipFeatureModule = module {
    singleProvide(AndroidPipUtils::class.java, "") { _ ->
        AndroidPipUtils(get<Context>())
    }
    singleProvide(PipHelper::class.java, "") { _ ->
        PipHelper(get<AndroidPipUtils>())
    }

    // These three entries create nothing new and return the result of looking up PipHelper.
    singleProvide(PipController::class.java, "") { _ ->
        get<PipHelper>()
    }

    singleProvide(PipCommander::class.java, "") { _ ->
        get<PipHelper>()
    }

    singleProvide(PipObservable::class.java, "") { _ ->
        get<PipHelper>()
    }
}
