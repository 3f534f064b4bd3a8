/*
 * Declares a single no-argument tint operation for implementing classes.
 */
package com.mivono.charge.widgets;

public interface Tintable {
	public void tint();
}
