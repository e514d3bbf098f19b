/*
 * Public, mutable holder pairing a list of member strings with a string-to-string map of group
 * information.
 */
package com.dalvirel.tuemart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Room
{
    public ArrayList<String> member = new ArrayList<String>();
    public Map<String, String> groupInfo = new HashMap<String, String>();
}
