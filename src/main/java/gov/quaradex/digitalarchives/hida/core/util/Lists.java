package gov.quaradex.digitalarchives.hida.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods for lists, so callers need not repeat the element type.
 */
public final class Lists {

    /**
     * No instances: every member is static.
     */
    private Lists() {
    }

    /**
     * Creates a new, empty, mutable list.
     *
     * @param <E> the element type
     * @return a new empty {@link ArrayList}
     */
    public static <E> List<E> newArrayList() {
        return new ArrayList<E>();
    }
}
