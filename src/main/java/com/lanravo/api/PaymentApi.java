package com.lanravo.api;

/**
 * Retrofit interface of the payment server; no calls are made through it yet.
 */
public interface PaymentApi {
}
