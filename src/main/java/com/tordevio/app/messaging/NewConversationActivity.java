/*
 * Screen for starting a conversation. Injection supplies it the conversation manager and the event
 * bus.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class NewConversationActivity extends InjectingActionBarMotionActivity {
    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected EventBus mEventBus;
}
