/*
 * Receives the adapter position of a tapped row from ChongzhingAdapter.
 */
package com.mivono.charge.adpters;

public interface ChongPositionListener {
    void getposition(int position);
}
