package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * The "sms:" connection of the tests: MicroEmulator's Connector opens "scheme:..." through a class
 * org.microemu.cldc.(scheme).Connection. While network is off it is not found, as in the emulator
 * without it; with network on, each message takes a second to go out, as a phone's does
 * (SmsProgressTask counts a quicker send as failed), and is kept in sent.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    public static boolean network;
    public static final StringBuffer sent = new StringBuffer();
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!network) {
            throw new ConnectionNotFoundException(name);
        }
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            String text;

            public void setPayloadText(String t) {
                text = t;
            }

            public String toString() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        }
        sent.append(address).append(' ').append(message).append('\n');
    }

    public void close() {
    }
}
