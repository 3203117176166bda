package com.zendevia.di.android

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zendevia.di.scope.ScopeComponent

/**
 * A fragment whose scope is bound, from `onCreate` to `onDestroy`, under the scope whose id its
 * arguments carry under [DI_PARENT_SCOPE_ID_ARG].
 */
abstract class ScopeAwareFragment : Fragment(), ScopeComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        bindDi(arguments?.getString(DI_PARENT_SCOPE_ID_ARG))
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindDi()
    }
}
