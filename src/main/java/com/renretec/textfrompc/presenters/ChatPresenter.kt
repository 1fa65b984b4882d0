/*
 * Reads and writes the signed-in user's support room in the chatSupport collection. Rooms reach
 * the view only through showChatSupport, which copies the document id into the object so that
 * addMessage can address the room later. createChatSupportRoom reports only success, so a new
 * room's id arrives through a later getConversations.
 */
package com.renretec.textfrompc.presenters

import android.app.Activity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.renretec.textfrompc.models.ChatMessage
import com.renretec.textfrompc.models.ChatSupport
import com.renretec.textfrompc.models.User
import com.renretec.textfrompc.views.ChatView

/**
 * Loads the signed-in user and their support room, and writes the room and its messages.
 */
class ChatPresenter(private val activity: Activity, private val view: ChatView) {

    private val db = FirebaseFirestore.getInstance()
    private val chatSupportRooms = db.collection("chatSupport")

    val currentUserId: String?
        get() = FirebaseAuth.getInstance().currentUser?.uid

    fun getCurrentUser() {
        val uid = currentUserId ?: return
        db.collection("users").document(uid).get().addOnSuccessListener(activity) { document ->
            document.toObject(User::class.java)?.let { view.currentUser(it) }
        }
    }

    fun getConversations(uid: String) {
        chatSupportRooms.whereEqualTo("senderUid", uid).get().addOnSuccessListener(activity) {
            // Only the first matching room is shown; with none, the view hears nothing.
            it.documents.firstOrNull()?.let(::showChatSupport)
        }
    }

    fun createChatSupportRoom(chatSupport: ChatSupport) {
        chatSupportRooms.add(chatSupport).addOnCompleteListener(activity) {
            view.createChatSupportRoom(it.isSuccessful)
        }
    }

    fun addMessage(docId: String, chatMessage: ChatMessage) {
        val room = chatSupportRooms.document(docId)
        // Appends the message unless an equal one is already stored, stamps updatedAt, then reads
        // the room back so the view gets the full list; if the update fails, nothing reaches the
        // view.
        room.update("messages", FieldValue.arrayUnion(chatMessage), "updatedAt", FieldValue.serverTimestamp())
            .onSuccessTask { room.get() }
            .addOnSuccessListener(activity, ::showChatSupport)
    }

    private fun showChatSupport(document: DocumentSnapshot) {
        document.toObject(ChatSupport::class.java)?.let {
            it.docId = document.id
            view.chatSupport(it)
        }
    }
}
