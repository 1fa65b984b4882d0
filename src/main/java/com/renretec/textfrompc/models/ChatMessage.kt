package com.renretec.textfrompc.models

/**
 * Defaults on every field give the no-argument constructor needed when mapping a stored document.
 */
data class ChatMessage(
    val message: String = "",
    val uid: String = "", // The uid of the message sender
    val timestamp: Any? = null,
)
