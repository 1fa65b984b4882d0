/*
 * Shows chat messages in a RecyclerView, giving each row one of two layouts by comparing the
 * message's sender uid with the signed-in user's uid. setData swaps in a new list and refreshes
 * every row. RecyclerView then asks getItemViewType for each row's type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder passes the message to that holder's bind. The
 * user's uid is read only once, when the adapter is built.
 */
package com.renretec.textfrompc.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.renretec.textfrompc.R
import com.renretec.textfrompc.helpers.BaseViewHolder
import com.renretec.textfrompc.models.ChatMessage

class ChatSupportAdapter(private val context: Context) :
    RecyclerView.Adapter<BaseViewHolder<*>>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val PRIMARY_CHAT = 0
        private const val SECONDARY_CHAT = 1
    }

    private var messageList: List<ChatMessage> = emptyList()

    private val auth = FirebaseAuth.getInstance()
    /**
     * Must follow auth, since getUserId reads it during construction.
     */
    private var userId: String = getUserId() // This is the user's id

    fun setData(messageList: List<ChatMessage>) {
        this.messageList = messageList
        notifyDataSetChanged()
    }

    /**
     * Both holders bind the same way, and only the inflated layout differs. Items that aren't
     * ChatMessage leave the row unchanged.
     */
    inner class PrimaryChatViewHolder(itemView: View) : BaseViewHolder<View>(itemView) {
        override fun bind(item: Any) {
            if (item is ChatMessage) {
                itemView.apply {
                    val tvMessage = findViewById<TextView>(R.id.tvMessage)
                    tvMessage.text = item.message
                }
            }
        }
    }

    inner class SecondaryChatViewHolder(itemView: View) : BaseViewHolder<View>(itemView) {
        override fun bind(item: Any) {
            if (item is ChatMessage) {
                itemView.apply {
                    val tvMessage = findViewById<TextView>(R.id.tvMessage)
                    tvMessage.text = item.message
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            PRIMARY_CHAT -> {
                val itemView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_primary_chat_item, parent, false)
                PrimaryChatViewHolder(itemView)
            }
            SECONDARY_CHAT -> {
                val itemView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_secondary_chat_item, parent, false)
                SecondaryChatViewHolder(itemView)
            }
            else -> {
                // Unreachable for types from getItemViewType, which returns only the two codes
                // above.
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        holder.bind(messageList[position])
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A message whose uid equals userId is primary (0), and any other uid gives secondary (1).
        return if (messageList[position].uid == userId) {
            PRIMARY_CHAT
        } else {
            SECONDARY_CHAT
        }
    }

    private fun getUserId(): String {
        return auth.currentUser?.uid ?: ""
    }

}
