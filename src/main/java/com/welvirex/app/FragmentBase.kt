package com.welvirex.app

import androidx.fragment.app.Fragment

/**
 * Common base of the app's fragments.
 */
open class FragmentBase : Fragment()
