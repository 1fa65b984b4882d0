package com.renretec.textfrompc.models

import com.google.firebase.Timestamp

/**
 * The secondary constructor gives a no-argument form for object mapping; timestamp stays mutable
 * so it can be set afterwards.
 */
data class Message(
    val type: String?,
    val name: String?,
    val phoneNumber: String?,
    val messageBody: String?,
    var timestamp: Timestamp?,
    val messageKey: String?,
    val isRead: Boolean = false
) {
    // Empty message with every field null and not read
    constructor() : this(null, null, null, null, null, null)
}
