/*
 * Callbacks a confirmation dialog invokes to add or remove the chosen item.
 */
package com.allemex.P.activity.collects;

public interface AddCollectionDelegate {
    void doAddToCollection(Object object);
    void doRemoveFromCollection(Object object);
}
