/*
 * Shows one user's support chat thread in a vertical list and sends the messages they type. Setup
 * runs in order: list and adapter first, then the presenter with its callback object, then the
 * click handlers. The user callback requests that user's conversations, and the conversation
 * callback fills the adapter and scrolls to the newest message. Sending either creates a room that
 * holds the first message or appends to the known room by its docId, and hasConversations and
 * myChatSupport decide which. After a room is created, conversations are fetched again so that
 * myChatSupport receives the stored room with its docId.
 */
package com.renretec.textfrompc.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.firestore.FieldValue
import com.renretec.textfrompc.R
import com.renretec.textfrompc.adapters.ChatSupportAdapter
import com.renretec.textfrompc.models.ChatMessage
import com.renretec.textfrompc.models.ChatSupport
import com.renretec.textfrompc.models.User
import com.renretec.textfrompc.presenters.ChatPresenter
import com.renretec.textfrompc.views.ChatView

import java.util.Calendar

class ChatSupportActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var chatSupportAdapter: ChatSupportAdapter
    private lateinit var mPresenter: ChatPresenter
    private var currentUser: User? = null
    /**
     * Set when a room is being created or comes back from chatSupport. While false, sending creates
     * a new room instead of adding a message.
     */
    private var hasConversations: Boolean = false
    /**
     * Last room passed to the chatSupport callback, and the source of the docId for addMessage. It
     * stays null until the first room is reported, even while hasConversations is already true.
     */
    private var myChatSupport: ChatSupport? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_support)

        // init must run before initPresenters because the chatSupport callback calls setData on
        // chatSupportAdapter, a lateinit field that throws if it is read before assignment.
        init()
        initPresenters()
        initEventHandlers()
    }

    private fun init() {
        chatSupportAdapter = ChatSupportAdapter(this)
        findViewById<RecyclerView>(R.id.rvChatSupport).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvChatSupport).adapter = chatSupportAdapter
    }

    private fun initEventHandlers() {
        findViewById<Button>(R.id.btnSend).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
    }

    private fun initPresenters() {
        mPresenter = ChatPresenter(this, object : ChatView() {
            override fun currentUser(user: User) {
                super.currentUser(user)
                currentUser = user
                mPresenter.currentUserId?.let { uid ->
                    mPresenter.getConversations(uid)
                }
            }

            override fun chatSupport(chatSupport: ChatSupport) {
                super.chatSupport(chatSupport)
                hasConversations = true
                myChatSupport = chatSupport
                chatSupportAdapter.setData(chatSupport.messages)
                // Scrolls to the last index, so with three messages the list shows position 2.
                findViewById<RecyclerView>(R.id.rvChatSupport).scrollToPosition(
                    chatSupport.messages.size - 1
                )
            }

            override fun createChatSupportRoom(success: Boolean) {
                super.createChatSupportRoom(success)
                // Refresh the conversations after creating chat support room
                if (success) {
                    mPresenter.currentUserId?.let { uid ->
                        mPresenter.getConversations(uid)
                    }
                } else hasConversations = false
            }
        })

        mPresenter.getCurrentUser()

        // Conversations will be loaded after currentUser() is called
        // This is handled in the currentUser callback above
    }

    private fun sendMessage() {
        val message = findViewById<EditText>(R.id.etMessage).text.toString()

        // Input made only of spaces is not sent.
        if (message.isNotBlank()) {
            val uid = mPresenter.currentUserId
            // Nothing is sent, and the input is kept, until the user is loaded and a room being
            // created has been fetched back.
            if (uid != null && currentUser!= null && (!hasConversations || myChatSupport != null)) {
                // The timestamp comes from the device clock when Send is pressed.
                val chatMessage = ChatMessage(message, uid, Calendar.getInstance().time)
                if (!hasConversations) {
                    // The flag is set before the request returns. A second tap in that gap finds
                    // hasConversations true and myChatSupport null, so the guard above drops it
                    // and the text stays in the box.
                    hasConversations = true
                    // The first message goes inside the new room's list.
                    // FieldValue.serverTimestamp() is a Firestore placeholder that the server
                    // replaces with its own time when it writes the document.
                    val chatSupport = ChatSupport(
                        "",
                        uid,
                        currentUser!!.displayName ?: "",
                        currentUser!!.photoUrl ?: "",
                        FieldValue.serverTimestamp(),
                        FieldValue.serverTimestamp(),
                        true,
                        false,
                        listOf(chatMessage)
                    )
                    mPresenter.createChatSupportRoom(chatSupport)
                } else {
                    // Only add message if we have valid chatSupport with docId
                    myChatSupport?.docId?.let { docId ->
                        mPresenter.addMessage(docId, chatMessage)
                    }
                }
                // The input is cleared only after one of the two send paths has run.
                findViewById<EditText>(R.id.etMessage).setText("")
            }
        }
    }


    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.btnSend)) sendMessage()
        if (v == findViewById<ImageView>(R.id.ivBack)) finish()
    }
}
