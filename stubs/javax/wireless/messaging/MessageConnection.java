// Stands in for the phone's SMS API (javax.wireless.messaging), which no registry serves.
// Only the members the game calls. The emulator has no "sms:" connection, so Connector.open
// fails and no send ever succeeds: every purchase stays unpaid.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
