package com.mivono.charge.events;

/**
 * Posted when the location gives a new city; subscribers read the city from ChargeApp.
 */
public class LocEvent {
}
