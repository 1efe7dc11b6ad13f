/*
 * Screen for replying. Injection supplies it the conversation manager.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;

import javax.inject.Inject;

public class ReplyActivity extends InjectingActionBarMotionActivity {
    @Inject
    protected ConversationManager mConversationManager;
}
