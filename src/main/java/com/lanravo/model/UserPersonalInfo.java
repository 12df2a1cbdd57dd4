package com.lanravo.model;

/**
 * Also a PATCH body: fields are references, so unset ones are not sent.
 */
public class UserPersonalInfo {
    public String firstName;
    public String lastName;
    public String address;
    public String city;
    public String state;
    public String zip;
    public String country;
}
