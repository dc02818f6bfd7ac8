/*
 * Field-less marker type whose instances carry no data beyond their class.
 */
package io.belnetia.events;

public class EmptyMarker {
    public EmptyMarker() {
    }
}
