// Stand-in for the Scoreloop core SDK (its score server can't be reached): see model.Server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.User;

/** Sends a message about a target user, such as an abuse report to the system. */
public class MessageController extends RequestController {
    public static final int TYPE_ABUSE_REPORT = 1;
    public static final Object RECEIVER_SYSTEM = "system";

    private User mTarget;
    private Integer mType;
    private String mText;
    private Object mReceiver;

    public MessageController(RequestControllerObserver observer) {
        super(observer);
    }

    public void setTarget(User target) {
        mTarget = target;
    }

    public void setMessageType(int type) {
        mType = type;
    }

    public void setText(String text) {
        mText = text;
    }

    public void addReceiverWithUsers(Object receiver, User... users) {
        mReceiver = receiver;
    }

    public boolean isSubmitAllowed() {
        return mTarget != null && mType != null && mText != null && mReceiver != null;
    }

    public void submitMessage() {
        Server.messages.add(mReceiver + " " + mType + " " + mTarget.getDisplayName() + ": " + mText);
        answer(null);
    }
}
