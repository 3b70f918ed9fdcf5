package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test only: MicroEmulator's Connector looks up "sms:" here. It fails like the emulator unless
 * the system property note.test.sms is "sent" (NoteJobsTest sets it to see what a paid purchase
 * grants), and then takes the message without sending anything.
 */
public class Connection implements ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!"sent".equals(System.getProperty("note.test.sms"))) {
            throw new IOException("no sms in the emulator");
        }
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new TextMessage() {
                    public void setAddress(String address) {
                    }

                    public void setPayloadText(String text) {
                    }
                };
            }

            public void send(Message message) {
            }

            public void close() {
            }
        };
    }
}
