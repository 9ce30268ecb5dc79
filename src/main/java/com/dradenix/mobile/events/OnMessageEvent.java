/*
 * Carries a string message from a native view to JavaScript as a React Native event. The
 * constructor stores the text against the view id, and dispatch wraps it in a map under the key
 * "data" and sends it through the emitter with the view tag and the onMessageEvent name.
 */
package com.dradenix.mobile.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnMessageEvent extends Event<OnMessageEvent> {
    public static final String EVENT_NAME = "onMessageEvent";
    private String mData;

    public OnMessageEvent(int viewId, String data) {
        super(viewId);
        mData = data;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap event = Arguments.createMap();
        event.putString("data", mData);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }

    /**
     * @return {@code false}: every message is delivered on its own.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
