// Stand-in for Google Sign-In: the sign-in intent goes to nobody here; whoever plays the user hands the
// chosen account back in the result Intent's extras EXTRA_ID_TOKEN, EXTRA_EMAIL, EXTRA_GIVEN_NAME and
// EXTRA_PHOTO_URL.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInAccount internal constructor(
    val idToken: String?,
    val email: String?,
    val givenName: String?,
    val photoUrl: Uri?,
)

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
}

object GoogleSignIn {
    const val EXTRA_ID_TOKEN = "idToken"
    const val EXTRA_EMAIL = "email"
    const val EXTRA_GIVEN_NAME = "givenName"
    const val EXTRA_PHOTO_URL = "photoUrl"

    /**
     * The activity and options are ignored, unlike Google Sign-In, where the options decide what
     * the returned account holds; here it holds whatever the result Intent's extras carry.
     */
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_EMAIL)
            ?: return Tasks.forException(ApiException(Status.RESULT_CANCELED))
        return Tasks.forResult(
            GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID_TOKEN),
                email,
                data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_PHOTO_URL)?.let(Uri::parse),
            )
        )
    }
}
