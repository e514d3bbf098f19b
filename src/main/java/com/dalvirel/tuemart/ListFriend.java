/*
 * Empty class: no fields, constructors or methods beyond those it gets from Object.
 */
package com.dalvirel.tuemart;

public class ListFriend {
}
