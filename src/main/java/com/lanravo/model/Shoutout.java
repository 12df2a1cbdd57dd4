package com.lanravo.model;

/**
 * Also a PATCH body: fields are references, so unset ones are not sent.
 */
public class Shoutout {
    public String id;
    public String text;
    public Integer zCost;
    public Boolean purchased;
}
