/*
 * Registration runs in two steps: AuthPresenter creates the account, which also signs it in, and
 * only then does loginResponse build a User from the form and save it, moving to MainActivity once
 * the write succeeds. The anonymous AuthView is the presenter's only path back here, and both a
 * refused sign-up and a failed save end up as text in the error label.
 */
package com.renretec.textfrompc.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.renretec.textfrompc.R
import com.renretec.textfrompc.models.User
import com.renretec.textfrompc.presenters.AuthPresenter
import com.renretec.textfrompc.views.AuthView

/**
 * Creates an account, saves its user record and opens MainActivity; a refusal is shown on the screen.
 */
class RegisterActivity : AppCompatActivity() {

    private lateinit var mPresenter: AuthPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        mPresenter = AuthPresenter(this, object : AuthView() {
            override fun hasError(error: String?) {
                super.hasError(error)
                findViewById<TextView>(R.id.tv_error_message).text = error
            }

            override fun loginResponse(isLoginSuccess: Boolean, message: String) {
                super.loginResponse(isLoginSuccess, message)
                // The fields are read again at this point, so what is saved is what they hold when
                // the account comes back; saveUserDetails replaces the uid before writing.
                val user = User("", textOf(R.id.et_name), textOf(R.id.et_email_address), "")
                mPresenter.saveUserDetails(user) {
                    if (it.success) {
                        startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                        finish()
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                    } else {
                        hasError(it.message)
                    }
                }
            }
        })

        findViewById<Button>(R.id.btn_register).setOnClickListener {
            mPresenter.register(textOf(R.id.et_email_address), textOf(R.id.et_password))
        }
    }

    private fun textOf(id: Int) = findViewById<EditText>(id).text.toString()
}
