/*
 * Plain holder of an id, a nullable score and a reported-at string.
 */
package com.lanravo.model;

public class Heartbeat {
    public String id;
    public Double score;
    public String reportedAt;
}
