/*
 * Wraps a message list that starts empty; the getter returns the live list for callers to change.
 */
package com.dalvirel.tuemart;

import java.util.ArrayList;

public class Consersation {

    private ArrayList<Message> listMessageData =  new ArrayList<>();

    public ArrayList<Message> getListMessageData() {
        return listMessageData;
    }

}
