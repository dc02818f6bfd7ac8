/*
 * Only getName must be implemented; the title and the id both default to it.
 */
package io.belnetia.pojo.item;

public interface ItemModel {
    String getName();

    default String getTitle() {
        return getName();
    }

    default String getId() {
        return getName();
    }
}
