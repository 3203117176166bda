/*
 * Ties the dialog's scope to its life: bound in onCreate under the parent id in its arguments (as
 * a root without one), unbound in onDestroy.
 */
package com.zendevia.di.android

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zendevia.di.scope.ScopeComponent

/**
 * A dialog fragment bound like [ScopeAwareFragment].
 */
abstract class ScopeAwareDialogFragment : DialogFragment(), ScopeComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Binds before super.onCreate, so lookups during creation already resolve.
        bindDi(arguments?.getString(DI_PARENT_SCOPE_ID_ARG))
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindDi()
    }
}
