/*
 * Groups messages under a name and number, which must be set before reading.
 */
package com.renretec.textfrompc.models

class MessageList {
    lateinit var name: String
    lateinit var phoneNumber: String
    var userMessages = mutableListOf<Message>()
}
