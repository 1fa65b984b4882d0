/*
 * Describes one support conversation with its sender details, timestamps, read flags for both
 * sides and message list. Only docId is mutable.
 */
package com.renretec.textfrompc.models

data class ChatSupport(
    var docId: String = "",
    val senderUid: String = "",
    val senderName: String = "",
    val senderImageUrl: String = "",
    val createdAt: Any? = null,
    val updatedAt: Any? = null,
    val readBySender: Boolean = false,
    val readBySupport: Boolean = false,
    val messages: List<ChatMessage> = emptyList(),
)
