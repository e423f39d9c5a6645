package unnamed

import com.m57.hermescontrol.ui.chat.ChatMessage

/**
 * The chat's edit of a prompt (SessionMessagesViewModel.8.kt resets it after an interrupt): the
 * prompt being edited ([messageForModification]) and its text while [isEditing].
 */
data class MessageEditState(
    val messageForModification: ChatMessage? = null,
    val restoredMessage: ChatMessage? = null,
    val isEditing: Boolean = false,
    val editText: String = "",
    val isSelectionMode: Boolean = false,
)
