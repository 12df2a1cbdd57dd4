/*
 * Mutable withdrawal record with a nullable amount, a state and a creation time.
 */
package com.lanravo.model;

public class WithdrawalRequest {
    public String id;
    public Double amount;
    public String state;
    public String createdAt;
}
