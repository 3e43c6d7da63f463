/*
 * Each test runs in a transaction that the Spring test runner rolls back at the end, so saved
 * events do not outlive the test. The tests cover three things: an event's save, find, merge and
 * remove cycle; which fields take part in equality, with ordering going by the id alone; and how
 * the finders treat a null id and a negative offset.
 */
package gov.quaradex.digitalarchives.hida.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.quaradex.digitalarchives.hida.core.model.Event.EventType;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/spring/applicationContext.xml")
@Transactional
public class EventTest {

    /**
     * This fixed instant lets equal events be built from separate Date objects.
     */
    private static final Date DATE = new Date(1300000000000L);

    @Test
    public void eventIsSavedFoundMergedAndRemoved() {
        long before = Event.countEvents();
        Event event = new Event("event-1", EventType.FIXITY_CHECK, DATE, "checked");
        event.persist();
        // Flushing and clearing here make the lookup below read the row again rather than return
        // the instance held in memory.
        event.flush();
        event.clear();

        Event found = Event.findEvent("event-1");
        assertEquals(event, found);
        assertEquals(event.hashCode(), found.hashCode());
        assertEquals(before + 1, Event.countEvents());
        assertTrue(Event.findAllEvents().contains(found));
        // The page starts at the old count and takes up to 10 events. With before = 3, for
        // example, it starts at index 3, and only the new event is expected there.
        assertEquals(1, Event.findEventEntries((int) before, 10).size());

        Event changed = new Event("event-1", EventType.FIXITY_CHECK, DATE, "checked again");
        // The new instance gets the stored version, so merging it passes the optimistic version
        // check.
        changed.setVersion(found.getVersion());
        found.clear();
        changed.merge();
        changed.clear();
        assertEquals("checked again", Event.findEvent("event-1").getEventDetail());

        Event.findEvent("event-1").remove();
        assertNull(Event.findEvent("event-1"));
        assertEquals(before, Event.countEvents());
    }

    @Test
    public void equalityCoversTypeDateAndDetailWhileOrderFollowsTheId() {
        Event event = new Event("b", EventType.CAPTURE, DATE, "detail");
        assertEquals(event, new Event("b", EventType.CAPTURE, new Date(DATE.getTime()), "detail"));
        assertFalse(event.equals(new Event("b", EventType.MIGRATION, DATE, "detail")));
        assertFalse(event.equals(new Event("b", EventType.CAPTURE, new Date(0), "detail")));
        assertFalse(event.equals(new Event("b", EventType.CAPTURE, DATE, "other")));
        // An id of "a" sorts before "b" even though every other field differs.
        assertTrue(new Event("a", EventType.MIGRATION, DATE, "z").compareTo(event) < 0);
    }

    @Test(expected = InvalidDataAccessApiUsageException.class)
    public void nullIdFindsNothingAndNegativeOffsetIsRefused() {
        // The test passes only if a call throws InvalidDataAccessApiUsageException, which is
        // expected from the -1 offset on the next line.
        assertNull(Event.findEvent(null));
        Event.findEventEntries(-1, 10);
    }
}
