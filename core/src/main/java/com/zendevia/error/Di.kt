package com.zendevia.error

import com.zendevia.di.module.DiModule

/**
 * Binds the process-wide [FwErrorReporter]; a new module is built each time a scope installs it.
 */
val errorReportingServiceScopedModule: DiModule.() -> Unit = {
    singleProvide<FwErrorReporter> { FwErrorReporter.shared }
}
