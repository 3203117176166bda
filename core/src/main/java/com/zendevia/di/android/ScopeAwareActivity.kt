package com.zendevia.di.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zendevia.di.scope.ScopeComponent

/**
 * An activity whose scope is bound, from `onCreate` to `onDestroy`, under the scope whose id its
 * Intent carries in the extra [DI_PARENT_SCOPE_ID_ARG], or as a root without it.
 */
abstract class ScopeAwareActivity : FragmentActivity(), ScopeComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        bindDi(intent?.getStringExtra(DI_PARENT_SCOPE_ID_ARG))
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindDi()
    }
}
