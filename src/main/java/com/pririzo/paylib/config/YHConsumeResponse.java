package com.pririzo.paylib.config;

/**
 * The answer to a consume request; only its result code is read.
 */
public class YHConsumeResponse {
}
