/*
 * Callback contract that passes one int position to its implementer.
 */
package com.mivono.charge.adpters;

public interface CallBack {
    public abstract void doSomeThing(int position);
}
