/*
 * Sends one text message on its own thread: it opens a message connection to the sms address, sets
 * the address and text, and sends. It records 1 on success and 0 on any exception. In finally it
 * always replies that result to the waiting script through NoteScreen.noteBridge and resumes it,
 * even when sending throws. Afterwards it clears all key flags.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable {


    /**
     * 1 after a completed send, 0 after any exception, including one from closing the connection.
     */
    private int result;

    private String url;

    private String text;

    public SmsSender(NoteScreen noteScreen, String url, String text) {
        this.url = url;
        this.text = text;
    }

    public final void run() {
        String url = this.url;
        String text = this.text;
        System.out.println("地址：" + url);
        MessageConnection connection = null;

        try {
            connection = (MessageConnection) Connector.open(url);
            TextMessage message = (TextMessage) connection.newMessage("text");
            if (connection.newMessage("text") == null || !(connection instanceof MessageConnection)) {
                this.result = 0;
            }

            message.setAddress(url);
            message.setPayloadText(text);
            connection.send(message);
            this.result = 1;
        } catch (IOException e) {
            this.result = 0;
        } catch (Throwable e) {
            this.result = 0;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    this.result = 0;
                }
            }

            // Placed in finally so the paused script always gets an answer.
            NoteScreen.noteBridge.replyInt(this.result);
            NoteScreen.noteBridge.setWaiting(true);
        }

        KeyConfig.flags = 0;
    }
}
