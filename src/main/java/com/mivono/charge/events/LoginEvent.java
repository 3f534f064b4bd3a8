/*
 * An immutable event that carries one flag, set in the constructor and read through isLoginnow.
 */
package com.mivono.charge.events;

/**
 * Posted after a login or a change of the user's data (loginnow true) and after a logout (false).
 */
public class LoginEvent {
    private boolean loginnow;

    public LoginEvent(boolean loginnow) {
        this.loginnow = loginnow;
    }

    public boolean isLoginnow() {
        return loginnow;
    }
}
