package com.zendevia.viewoptions

/**
 * A value a feature binds under its own qualifier for immersive (edge-to-edge) layouts.
 */
open class ImmersiveParam
