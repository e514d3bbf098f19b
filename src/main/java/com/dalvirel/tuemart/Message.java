/*
 * Plain data holder for one message: its text, a timestamp, and the sender and receiver ids.
 */
package com.dalvirel.tuemart;

public class Message {
    public String text;
    public long timestamp;
    public String idSender;
    public String idReceiver;
}
