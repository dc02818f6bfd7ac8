/*
 * An empty marker interface with no members to implement.
 */
package io.belnetia.util;

public interface Marker {
}
