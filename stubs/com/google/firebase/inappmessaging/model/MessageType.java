// Stand-in for Firebase In-App Messaging: the kinds of message.
package com.google.firebase.inappmessaging.model;

public enum MessageType {
    CARD,
    BANNER,
    MODAL,
    IMAGE_ONLY,
    UNSUPPORTED
}
