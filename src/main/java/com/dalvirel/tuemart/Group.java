/*
 * Extends Room with a string id and a ListFriend that each instance creates for itself.
 */
package com.dalvirel.tuemart;

public class Group extends Room {
    public String id;
    public ListFriend listFriend = new ListFriend();
}
