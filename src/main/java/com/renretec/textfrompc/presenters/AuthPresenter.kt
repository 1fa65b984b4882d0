/*
 * Turns FirebaseAuth and Firestore task results into calls on the AuthView it was built with; each
 * listener is tied to the activity, so a result arriving after that activity stops is not
 * delivered.
 */
package com.renretec.textfrompc.presenters

import android.app.Activity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renretec.textfrompc.models.AppResponse
import com.renretec.textfrompc.models.User
import com.renretec.textfrompc.views.AuthView

/**
 * Signs users in and up, and keeps their records in the users collection under their uid.
 */
class AuthPresenter(private val activity: Activity, private val view: AuthView) {

    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()

    fun checkUserLoginState() {
        view.isUserSignedIn(auth.currentUser != null)
    }

    fun login(email: String, password: String) {
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(activity) {
            // With no exception the message is empty, so loginResponse always gets non-null text.
            view.loginResponse(it.isSuccessful, it.exception?.message ?: "")
        }
    }

    /**
     * A created account is signed in, so success answers loginResponse; a refusal goes to hasError.
     */
    fun register(email: String, password: String) {
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(activity) {
            if (it.isSuccessful) view.loginResponse(true, "") else view.hasError(it.exception?.message)
        }
    }

    fun saveUserDetails(user: User, onComplete: (AppResponse) -> Unit) {
        // Needs a signed-in user or the !! throws; the uid doubles as the document id, so a later
        // save for the same user replaces the record.
        user.uid = auth.currentUser!!.uid
        db.collection("users").document(user.uid!!).set(user).addOnCompleteListener(activity) {
            onComplete(AppResponse(it.isSuccessful, it.exception?.message ?: ""))
        }
    }
}
