// Shop server stand-in (see ShopServer): an answer that is one page of a list; the envelope's hasmore tells whether
// more pages follow.
package shopserver;

import java.util.ArrayList;
import java.util.List;

public class Paged {
    final Object data;
    final boolean hasmore;

    Paged(Object data, boolean hasmore) {
        this.data = data;
        this.hasmore = hasmore;
    }

    /** The page cur_page (from 1) of per_page items. */
    static Paged of(List<?> all, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        List<Object> items = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + perPage; i++) {
            items.add(all.get(i));
        }
        return new Paged(items, from + perPage < all.size());
    }
}
