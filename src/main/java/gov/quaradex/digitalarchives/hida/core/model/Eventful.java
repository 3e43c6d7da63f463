/*
 * Contract for objects that collect Event instances and return them as a set.
 */
package gov.quaradex.digitalarchives.hida.core.model;

import java.util.Set;

public interface Eventful {
    void addEvent(Event event);

    Set<Event> getEvents();
}
