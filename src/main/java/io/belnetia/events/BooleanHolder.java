/*
 * Immutable carrier of one boolean value set at construction.
 */
package io.belnetia.events;

public class BooleanHolder {
    public final boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
