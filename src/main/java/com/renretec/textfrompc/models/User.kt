package com.renretec.textfrompc.models

/**
 * The empty constructor makes every field null, not the empty-string defaults.
 */
data class User(
    var uid: String?,
    var displayName: String? = "",
    var email: String? = "",
    var photoUrl: String? = ""
) {
    // Empty user with every field null
    constructor() : this(null, null, null, null)
}
