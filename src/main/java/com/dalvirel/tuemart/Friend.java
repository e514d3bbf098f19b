/*
 * Extends User with two public string fields, id and idRoom.
 */
package com.dalvirel.tuemart;

public class Friend extends User {
    public String id;
    public String idRoom;
}
