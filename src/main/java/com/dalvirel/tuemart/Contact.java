/*
 * Gson model for one getcontacts.php entry. The @SerializedName annotations, not the field names,
 * set the JSON keys, so Id and PinCode read "id" and "pincode", and renaming a field leaves
 * parsing unchanged.
 */
package com.dalvirel.tuemart;

import com.google.gson.annotations.SerializedName;

public class Contact {

    @SerializedName("id")
    private int Id;
    @SerializedName("name")
    private String Name;
    @SerializedName("email")
    private String Email;
    @SerializedName("key")
    private String key;
    @SerializedName("pincode")
    private String PinCode;
    @SerializedName("gb")
    private String gb;



    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getEmail() {
        return Email;
    }

    public String getKey() {
        return key;
    }


    public String getPinCode() {
        return PinCode;
    }
    public void setId(int id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPinCode(String pinCode) {
        PinCode = pinCode;
    }

    public String getGb() {
        return gb;
    }

    public void setGb(String gb) {
        this.gb = gb;
    }
}
