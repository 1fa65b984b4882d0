/*
 * Drives ChatSupportActivity under Robolectric, checking both the chatSupport store and the
 * messages its RecyclerView shows. Each test first creates a fresh nanoTime account. The in-memory
 * Auth and Firestore last for the whole process, so rooms are found by that account's uid instead
 * of being cleared between tests.
 */
package com.renretec.textfrompc.activities

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.renretec.textfrompc.R
import com.renretec.textfrompc.adapters.ChatSupportAdapter
import com.renretec.textfrompc.models.ChatMessage
import com.renretec.textfrompc.models.ChatSupport
import com.renretec.textfrompc.models.User

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatSupportActivityTest {

    private val rooms = FirebaseFirestore.getInstance().collection("chatSupport")
    private lateinit var uid: String

    @Before
    fun signIn() {
        val email = "chat${System.nanoTime()}@example.com"
        // Creating the account also signs it in; result is read at once because the task is
        // already complete.
        uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").result.user.uid
        FirebaseFirestore.getInstance().collection("users").document(uid).set(User(uid, "Ann", email, ""))
    }

    /**
     * setup runs create, start and resume; idle then lets the loads posted to the main looper
     * finish before the test looks.
     */
    private fun openChat() = Robolectric.buildActivity(ChatSupportActivity::class.java).setup().get().also { idle() }

    private fun ChatSupportActivity.send(message: String) {
        type(R.id.etMessage to message)
        click(R.id.btnSend)
    }

    /** Each shown message with whether it has the user's own (primary) layout. */
    private fun ChatSupportActivity.shown(): List<Pair<String, Boolean>> {
        val list = findViewById<RecyclerView>(R.id.rvChatSupport)
        return (0 until list.adapter!!.itemCount).map {
            // Only rows that have been laid out have holders, so every message must fit on screen
            // or the !! fails.
            val holder = list.findViewHolderForAdapterPosition(it)!!
            holder.itemView.findViewById<TextView>(R.id.tvMessage).text.toString() to
                (holder is ChatSupportAdapter.PrimaryChatViewHolder)
        }
    }

    private fun roomDocuments() = rooms.whereEqualTo("senderUid", uid).get().result.documents

    /**
     * single fails the test if the account has no room or more than one.
     */
    private fun room() = roomDocuments().single().toObject(ChatSupport::class.java)!!

    @Test
    fun homeOpensTheSupportChat() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.click(R.id.btn_chat_support)
        assertEquals(ChatSupportActivity::class.java.name, home.nextStarted())
    }

    @Test
    fun firstSendCreatesTheRoomAndLaterSendsAppendToIt() {
        val chat = openChat()
        chat.send("Hello")
        assertTrue(room().createdAt is Timestamp && room().updatedAt is Timestamp)
        assertEquals(listOf("Hello" to true), chat.shown())

        chat.send("Anyone there?")
        assertEquals(listOf("Hello", "Anyone there?"), room().messages.map { it.message })
        assertEquals(listOf("Hello" to true, "Anyone there?" to true), chat.shown())
    }

    @Test
    fun secondSendBeforeTheNewRoomIsBackKeepsOneRoomAndTheMessage() {
        val chat = openChat()
        chat.type(R.id.etMessage to "Hello")
        // There is no idle after this click, so the new room has not come back when the second
        // send runs; that text must stay in the box and no second room may appear.
        chat.findViewById<View>(R.id.btnSend).performClick()
        chat.send("Anyone there?")
        assertEquals(listOf("Hello"), room().messages.map { it.message })
        assertEquals("Anyone there?", chat.findViewById<EditText>(R.id.etMessage).text.toString())
    }

    @Test
    fun supportTeamMessagesUseTheSecondaryLayout() {
        openChat().send("Hello")
        // Appended straight to the store, bypassing the screen; a second openChat loads the room
        // afresh, so the reply shows with the non-primary layout.
        rooms.document(roomDocuments().single().id)
            .update("messages", FieldValue.arrayUnion(ChatMessage("How can we help?", "support")))
        assertEquals(listOf("Hello" to true, "How can we help?" to false), openChat().shown())
    }

    @Test
    fun blankMessageIsNotSent() {
        openChat().send("   ")
        // A whitespace-only message must not even create a room.
        assertTrue(roomDocuments().isEmpty())
    }

    @Test
    fun backArrowClosesTheScreen() {
        val chat = openChat()
        chat.click(R.id.ivBack)
        assertTrue(chat.isFinishing)
    }
}
