/*
 * A callback that a screen does not override does nothing, so results sent to it are silently
 * dropped.
 */
package com.renretec.textfrompc.views

/**
 * Callbacks from AuthPresenter; each screen overrides the ones it needs.
 */
open class AuthView {
    open fun hasError(error: String?) {}

    open fun isUserSignedIn(isSignedIn: Boolean) {}

    open fun loginResponse(isLoginSuccess: Boolean, message: String) {}
}
