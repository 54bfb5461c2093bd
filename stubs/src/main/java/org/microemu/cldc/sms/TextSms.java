/*
 * Stand-in for a phone's WMA (JSR-120) text message: what MessageConnection.newMessage(TEXT_MESSAGE)
 * gives and receive() returns in MicroEmulator, which has no SMS.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

public final class TextSms implements TextMessage {
    private String text;

    public TextSms(String text) {
        this.text = text;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
