/*
 * search returns a Single that emits the list of SuggestItem matches for a query.
 */
package io.belnetia.suggest2;

import io.reactivex.Single;

import java.util.List;

public interface Suggester {
    Single<List<SuggestItem>> search(String query);
}
