/*
 * Signs a user in with email and password or with a Google account, and opens MainActivity when
 * sign-in succeeds. onCreate builds the Google client and FirebaseAuth, attaches the click
 * handlers, then creates AuthPresenter, whose AuthView overrides handle the signed-in state, login
 * results and errors. onStart asks the presenter whether a user is already signed in. The Google
 * path runs signInGoogle, then onActivityResult, then firebaseAuthWithGoogle, then
 * saveUserDetailsToCloudDb. A progress dialog kept in mProgressDialog is shown when an attempt
 * starts and dismissed by that attempt's result handlers. Errors appear in an error bar after a
 * half-second delay.
 */
package com.renretec.textfrompc.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.renretec.textfrompc.R
import com.renretec.textfrompc.models.User
import com.renretec.textfrompc.presenters.AuthPresenter
import com.renretec.textfrompc.utils.hideKeyboard
import com.renretec.textfrompc.utils.showProgressDialog
import com.renretec.textfrompc.views.AuthView

class LoginActivity : AppCompatActivity() {

    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Each sign-in attempt assigns a new dialog here before its asynchronous work starts, and the
     * result handlers dismiss whichever dialog this field holds at that time.
     */
    private lateinit var mProgressDialog: Dialog
    private lateinit var mPresenter: AuthPresenter
    private val TAG: String = "LoginActivity"
    /**
     * onActivityResult checks for this request code to pick out the Google sign-in result.
     */
    private val RC_SIGN_IN = 111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        init()
        initEventHandlers()
        initPresenters()
    }

    override fun onStart() {
        super.onStart()

        // initPresenters ran in onCreate, so mPresenter is already set here. A signed-in user is
        // sent straight to MainActivity by isUserSignedIn.
        mPresenter.checkUserLoginState()
    }

    private fun init() {
        // Configure Google Sign In
        val gso: GoogleSignInOptions = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.oauth_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        auth = FirebaseAuth.getInstance()
    }

    private fun initEventHandlers() {

        findViewById<Button>(R.id.btn_sign_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Hide keyboard immediately
                this@LoginActivity.hideKeyboard()

                // Hide any existing error message
                if (findViewById<View>(R.id.snack_bar_error).visibility == View.VISIBLE) {
                    findViewById<View>(R.id.snack_bar_error).visibility = View.INVISIBLE
                }

                val emailAddress = findViewById<EditText>(R.id.et_email_address).text.toString()
                val password = findViewById<EditText>(R.id.et_password).text.toString()

                // On invalid input the validator has already shown its error, so no dialog is
                // opened and no login request is made.
                if (areLoginInputsValid(emailAddress, password)) {
                    mProgressDialog = showProgressDialog(
                        this@LoginActivity,
                        "Authenticating..."
                    )
                    mPresenter.login(emailAddress, password)
                }
            }
        })

        findViewById<Button>(R.id.btn_sign_in_google).setOnClickListener {
            signInGoogle()
        }

        findViewById<TextView>(R.id.tv_create_account).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private fun initPresenters() {
        mPresenter = AuthPresenter(this, object : AuthView() {
            override fun hasError(error: String?) {
                super.hasError(error)
                showError(error!!)
            }

            override fun isUserSignedIn(isSignedIn: Boolean) {
                super.isUserSignedIn(isSignedIn)
                // When false, nothing happens and the login screen stays open.
                if (isSignedIn) {
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finish()
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                }
            }

            override fun loginResponse(isLoginSuccess: Boolean, message: String) {
                super.loginResponse(isLoginSuccess, message)
                mProgressDialog.dismiss()
                if (isLoginSuccess) {
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finish()
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                } else {
                    showError(message)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)!!

                firebaseAuthWithGoogle(account)
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                mProgressDialog.dismiss()
                Toast.makeText(
                    this, "Google sign in failed. Please try again.",
                    Toast.LENGTH_SHORT
                ).show()
                Log.w(TAG, "Google sign in failed", e)
            }
        }
    }

    private fun signInGoogle() {
        mProgressDialog = showProgressDialog(this, "Signing in...")
        val signInIntent = googleSignInClient.signInIntent
        // The outcome returns through onActivityResult with RC_SIGN_IN. The dialog opened above
        // stays up until a later step dismisses it.
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. For
     * example, a valid email with password "abc12" (5 characters) gets invalid_password, while
     * "abc123" passes. The empty-email check comes first so that it gets its own message instead
     * of the generic invalid_email.
     */
    private fun areLoginInputsValid(email: String, password: String): Boolean {
        if (email == "") {
            showError(getString(R.string.empty_email))
            return false
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(getString(R.string.invalid_email))
            return false
        }

        if (password == "") {
            showError(getString(R.string.empty_password))
            return false
        }

        if (password.length < 6) {
            showError(getString(R.string.invalid_password))
            return false
        }
        return true
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        // Only the Google ID token is used, so the access token argument is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // On success the dialog stays open until the user details have been saved.
                    saveUserDetailsToCloudDb(account)
                } else {
                    // If sign in fails, display a message to the user.
                    mProgressDialog.dismiss()
                    Toast.makeText(
                        this, "Authentication Failed.",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.w(TAG, "signInWithCredential:failure", task.exception)
                }
            }
    }

    private fun saveUserDetailsToCloudDb(account: GoogleSignInAccount) {
        // Missing name, email or photo URL values become empty strings.
        val user = User(
            "",
            account.givenName ?: "",
            account.email ?: "",
            account.photoUrl?.toString() ?: "",
        )
        // Firebase sign-in has already succeeded at this point, so a save failure keeps the user
        // on this screen with only a toast and no error bar.
        mPresenter.saveUserDetails(user) {
            mProgressDialog.dismiss()
            if (it.success) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            } else {
                Toast.makeText(this, "Failed to save user details", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showError(error: String) {
        // Each call posts its own update, so with several calls the one posted last is the one
        // that stays visible.
        Handler().postDelayed({
            findViewById<View>(R.id.snack_bar_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error_message).text = error
        }, 500)
    }

}
