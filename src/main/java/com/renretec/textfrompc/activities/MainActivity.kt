/*
 * Inflates the activity_main layout and, when its chat-support button is tapped, starts
 * ChatSupportActivity on top; this screen is not finished, so Back returns to it.
 */
package com.renretec.textfrompc.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.renretec.textfrompc.R

/**
 * The signed-in home; it opens the support chat.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btn_chat_support).setOnClickListener {
            startActivity(Intent(this, ChatSupportActivity::class.java))
        }
    }
}
