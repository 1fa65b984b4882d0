/*
 * Covers LoginActivity and the hop to RegisterActivity under Robolectric, and holds the looper,
 * typing and click helpers that the chat tests share. Every test signs out first and uses a
 * nanoTime email, because the in-memory FirebaseAuth keeps accounts and the signed-in user for the
 * whole process. Google sign-in has no activity to answer it, so tests hand back a result Intent
 * whose extras carry the chosen account.
 */
package com.renretec.textfrompc.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renretec.textfrompc.R
import com.renretec.textfrompc.models.User

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

/** Runs what the main looper holds, past the banner's 500 ms delay. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/**
 * Each call takes one started intent off the queue, so a second call sees the next one, or null.
 */
fun Activity.nextStarted(): String? = shadowOf(this).nextStartedActivity?.component?.className

fun Activity.type(vararg idsAndTexts: Pair<Int, String>) =
    idsAndTexts.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

/**
 * Without the idle, Task listeners posted to the main looper would not yet have run when the test
 * asserts.
 */
fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val auth = FirebaseAuth.getInstance()
    private val email = "user${System.nanoTime()}@example.com"

    @Before
    fun signOut() = auth.signOut()

    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.signIn(email: String, password: String) {
        type(R.id.et_email_address to email, R.id.et_password to password)
        click(R.id.btn_sign_in)
    }

    /**
     * Reads the record of whoever is signed in now; with no record toObject gives null, which the
     * equality check catches.
     */
    private fun savedUser() = FirebaseFirestore.getInstance().collection("users")
        .document(auth.currentUser!!.uid).get().result.toObject(User::class.java)

    @Test
    fun startShowsTheFormWithTheBannerHidden() {
        val activity = start()
        listOf(R.id.et_email_address, R.id.et_password, R.id.btn_sign_in, R.id.btn_sign_in_google, R.id.tv_create_account)
            .forEach { assertTrue(activity.findViewById<View>(it).isShown) }
        assertFalse(activity.findViewById<View>(R.id.snack_bar_error).isShown)
        assertNull(activity.nextStarted())
    }

    @Test
    fun emailSignInOpensMain() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        // Creating the account signs it in, so it is signed out again, or the login screen would
        // skip itself.
        auth.signOut()
        val activity = start()
        activity.signIn(email, "secret1")
        assertEquals(MainActivity::class.java.name, activity.nextStarted())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun badInputAndWrongPasswordShowTheirBanner() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        auth.signOut()
        val activity = start()
        // One activity serves every case, so each banner text must replace the last. The first
        // four messages are string resources, so the screen checks those inputs itself; only the
        // last is the auth error's text.
        listOf(
            Triple("", "secret1", activity.getString(R.string.empty_email)),
            Triple("a@b", "secret1", activity.getString(R.string.invalid_email)),
            Triple(email, "", activity.getString(R.string.empty_password)),
            Triple(email, "12345", activity.getString(R.string.invalid_password)),
            Triple(email, "wrong12", "The password is wrong."),
        ).forEach { (email, password, message) ->
            activity.signIn(email, password)
            assertTrue(activity.findViewById<View>(R.id.snack_bar_error).isShown)
            assertEquals(message, activity.findViewById<TextView>(R.id.tv_error_message).text.toString())
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(activity.nextStarted())
    }

    @Test
    fun signedInUserSkipsTheScreen() {
        auth.createUserWithEmailAndPassword(email, "secret1")
        val activity = start()
        // No form is needed: a signed-in user sends the screen straight to MainActivity at
        // creation.
        assertEquals(MainActivity::class.java.name, activity.nextStarted())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun createAccountOpensMainWithItsRecordOrShowsTheRefusal() {
        val login = start()
        login.findViewById<View>(R.id.tv_create_account).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component?.className)

        val register = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        register.type(R.id.et_name to "Ann", R.id.et_email_address to email, R.id.et_password to "secret1")
        register.click(R.id.btn_register)
        assertEquals(MainActivity::class.java.name, register.nextStarted())
        // The saved uid matches the auth uid and the name comes from the form, so the record was
        // written after sign-up.
        assertEquals(User(auth.currentUser!!.uid, "Ann", email, ""), savedUser())

        // Same email, new password: the duplicate is refused, and its text must reach the error
        // label without navigation.
        val again = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        again.type(R.id.et_name to "Bob", R.id.et_email_address to email, R.id.et_password to "secret2")
        again.click(R.id.btn_register)
        assertEquals(
            "The email address is already in use by another account.",
            again.findViewById<TextView>(R.id.tv_error_message).text.toString()
        )
        assertNull(again.nextStarted())
    }

    private fun LoginActivity.signInGoogle(resultCode: Int, account: Intent?) {
        click(R.id.btn_sign_in_google)
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(111, request.requestCode)
        shadowOf(this).receiveResult(request.intent, resultCode, account)
        idle()
    }

    @Test
    fun googleSignInOpensMainWithItsRecord() {
        val activity = start()
        // The ID token is made per email because the in-memory auth keys Google accounts by token,
        // giving each test a fresh one.
        activity.signInGoogle(
            Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-$email")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Ann")
        )
        assertEquals(MainActivity::class.java.name, activity.nextStarted())
        assertEquals(User(auth.currentUser!!.uid, "Ann", email, ""), savedUser())
    }

    @Test
    fun failedGoogleSignInDismissesTheDialogAndShowsItsToast() {
        val activity = start()
        // A cancelled result with no data makes the Google step fail; the dialog must close and
        // the Google failure toast must appear.
        activity.signInGoogle(Activity.RESULT_CANCELED, null)
        assertEquals("Google sign in failed. Please try again.", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // With an email but no ID token, the Google step succeeds, then signInWithCredential
        // refuses the credential, giving the second toast.
        activity.signInGoogle(Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email))
        assertEquals("Authentication Failed.", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(activity.nextStarted())
    }
}
