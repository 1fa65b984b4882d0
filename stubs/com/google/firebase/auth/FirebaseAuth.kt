// Stand-in for Firebase Auth: in-memory email/password and Google accounts for this process.
package com.google.firebase.auth

import android.util.Patterns

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser)

open class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

class FirebaseAuth private constructor() {

    private class Account(val password: String?, val user: FirebaseUser = FirebaseUser(UUID.randomUUID().toString()))

    private val accounts = mutableMapOf<String, Account>()
    private val googleAccounts = mutableMapOf<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = when {
        !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> failure("The email address is badly formatted.")
        password.length < 6 -> failure("The password must be at least 6 characters long.")
        email in accounts -> failure("The email address is already in use by another account.")
        else -> signIn(accounts.getOrPut(email) { Account(password) })
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email] ?: return failure("There is no account with this email address.")
        return if (account.password == password) signIn(account) else failure("The password is wrong.")
    }

    /**
     * Any token is accepted, with one account per token; Firebase verifies the Google ID token
     * first.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken ?: return failure("The Google credential has no ID token.")
        return signIn(googleAccounts.getOrPut(token) { Account(null) })
    }

    fun signOut() {
        currentUser = null
    }

    /**
     * Returns an already completed task and sets currentUser at once; Firebase's tasks finish only
     * after the server answers.
     */
    private fun signIn(account: Account): Task<AuthResult> {
        currentUser = account.user
        return Tasks.forResult(AuthResult(account.user))
    }

    private fun failure(message: String): Task<AuthResult> = Tasks.forException(Exception(message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
