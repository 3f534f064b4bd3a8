package com.mivono.charge.mode;

/**
 * Reply type of the Retrofit calls in ChargeInterface. No field of it is read.
 */
public class Result extends Mode {
}
