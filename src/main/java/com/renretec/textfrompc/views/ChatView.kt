/*
 * Each callback does nothing unless overridden, so a ChatPresenter result sent to one the screen
 * leaves alone is lost.
 */
package com.renretec.textfrompc.views

import com.renretec.textfrompc.models.ChatSupport
import com.renretec.textfrompc.models.User

/**
 * Callbacks from ChatPresenter; the support chat screen overrides them.
 */
open class ChatView {
    open fun currentUser(user: User) {}

    open fun chatSupport(chatSupport: ChatSupport) {}

    open fun createChatSupportRoom(success: Boolean) {}
}
