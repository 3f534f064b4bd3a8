package com.mivono.charge.mode;

/**
 * A product of the "you may also like" row of CarDetailActivity. The screen only declares its list;
 * the rows themselves are CarStoreMode.
 */
public class CarLiskeModel extends Mode {
}
