/*
 * Declares an empty public User class with no fields or methods.
 */
package com.dalvirel.tuemart;

public class User {
}
