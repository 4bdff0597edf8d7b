package com.pririzo.paylib.config;

/**
 * The channel config of the HD payments; they read none of it yet.
 */
public class HDPaymentConfig {
}
