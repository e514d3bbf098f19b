/*
 * Three package-visible String fields, read and written directly without accessors.
 */
package com.dalvirel.tuemart;

public class FavData {

    String mname;
    String mtotal;
    String mid;
}
