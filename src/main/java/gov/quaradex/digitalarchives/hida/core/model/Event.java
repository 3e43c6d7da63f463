package gov.quaradex.digitalarchives.hida.core.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Represents the set of all events that might occur in a preservation environment.
 */
@JsonAutoDetect(getterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE, fieldVisibility=Visibility.ANY, isGetterVisibility=Visibility.NONE)
@Configurable
@Entity
@Table(name = "EVENT")
public class Event implements Serializable, Comparable<Event> {

    /**
     * The Serialization id.
     */
    private static final long serialVersionUID = 3405732893916936443L;

    /**
     * The default EntityManager.
     * 
     * <p>This variable is set so that it conforms to the ActiveRecord paradigm.  It is annotated as 
     * transient so that its value will not be conveyed through Serialization.</p>
     */
    @PersistenceContext
    transient EntityManager entityManager;

    /**
     * Gets the injected entity manager instance.
     *
     * @return the default entity manager
     */
    public static final EntityManager entityManager() {
        // Throws IllegalStateException when the entity manager was not injected.
        return entityManagerBody();
    }

    /**
     * Retrieves the count of the persistent entities.
     * @return The number of {@link Event Events} contained within the data source.
     */
    public static long countEvents() {
        return countEventsBody();
    }

    /**
     * Retrieves all of the persistent entities.
     * @return The list of all of the {@link Event Events} contained within the data source.
     */
    public static List<Event> findAllEvents() {
        return findAllEventsBody();
    }

    /**
     * Retrieves a single instance of this class with the specified primaryId.
     * @param primaryId The primary identifier for one of the data source's {@link Event Events}.
     * @return Any {@link Event} contained within the data source which contains the <code>primaryId</code>.
     */
    public static Event findEvent(String primaryId) {
        return findEventBody(primaryId);
    }

    /**
     * Retrieves a collection of all of the persistent entities, beginning at the specified offset, and
     * returning up to the specified maximum number of entries.
     * @param firstResult The offset of the first result to return.
     * @param maxResults The maximum number of results to return.
     * @return The collection of results.
     */
    public static List<Event> findEventEntries(int firstResult, int maxResults) {
        return findEventEntriesBody(firstResult, maxResults);
    }

    /**
     * The default logger.
     */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Clears the persistence context.
     */
    @Transactional
    public void clear() {
        clearBody();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object rhs) {
        log.debug("Entering equals(rhs = {})", rhs);

        if (rhs == null) {
            log.debug("Exiting equals(): false");
            return false;
        }

        if (!(rhs instanceof Event)) {
            log.debug("Exiting equals(): false");
            return false;
        }

        if (rhs == this) {
            log.debug("Exiting equals(): true");
            return true;
        }

        Event rhsEvent = (Event) rhs;
        // Equality covers identifier, type, date and detail, matching hashCode; the enum is
        // compared by identity and the dates by millisecond value through the copies returned by
        // the getters.
        boolean result =
                getPrimaryId().toString().equals(rhsEvent.getPrimaryId().toString()) && getType() == rhsEvent.getType()
                        && getEventDate().equals(rhsEvent.getEventDate())
                        && getEventDetail().equals(rhsEvent.getEventDetail());
        log.debug("Exiting equals(): {}", result);
        return result;
    }

    /**
     * Synchronizes the persistence context to the underlying database.
     */
    @Transactional
    public void flush() {
        flushBody();
    }

    /**
     * Determines if an agent played the role of a "party" for this event.
     * 
     * <p>Parties are entities who were involved in a respective event. They may be conscious entities, 
     * such as a curator or a bailee, or unconscious entities,   
     * such as a data backup script. Parties are represented by Agents.</p>
     * 
     * <p>Not yet implemented.</p>
     * 
     * @return Always <code>false</code>.
     */
    public boolean isAParty() {
        return false;
    }

    /**
     * Retrieves the {@link Date} which represents when an event occurred.
     * 
     * @return A copy of the date and time of the event
     */
    public Date getEventDate() {
        log.debug("Exiting getEventDate(): {}", eventDate);
        // Date is mutable, so a copy is returned and callers cannot change the stored event date.
        return new Date(eventDate.getTime());
    }

    /**
     * Retrieves the event details.
     * 
     * @return Additional details related to the event.
     */
    public String getEventDetail() {
        log.debug("Exiting getEventDetail(): {}", eventDetail);
        return eventDetail;
    }

    /**
     * Retrieves the primary identifier for this event.
     * @return The primary identifier for this event.
     */
    public String getPrimaryId() {
        log.debug("Entering getPrimaryId()");

        log.debug("Exiting getPrimaryId(): {}", primaryId);
        return primaryId;
    }

    /**
     * <strong>NOT CURRENTLY DEVELOPED</strong>.
     * 
     * Retrieves a map of related Agents.
     * @return NULL.
     */
    public HashMap<String, String> getRelatedAgents() {
        log.debug("Exiting getRelatedAgents(): null");
        return null;
    }

    /**
     * <strong>NOT CURRENTLY DEVELOPED</strong>.
     * 
     * Retrieves a map of related Objects.
     * @return NULL.
     */
    public HashMap<String, String> getRelatedObjects() {
        log.debug("Exiting getRelatedObjects(): null");
        return null;
    }

    /**
     * Retrieves the type of the event.
     * 
     * @return The {@link EventType type} of the event
     */
    public EventType getType() {
        log.debug("Exiting getType(): {}", type);
        return type;
    }

    /**
     * Retrieves the version.
     * 
     * @return The version
     */
    public Integer getVersion() {
        log.debug("Exiting getVersion(): {}", version);
        return version;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        log.debug("Entering hashCode()");

        int result = 17;
        // Standard 31-multiplier combination: result = ((17*31 + id)*31 + type)*31 + date, then
        // *31 + detail, with int overflow wrapping. The enum hash is identity-based, so values
        // differ between JVM runs.
        result = 31 * result + getPrimaryId().toString().hashCode();
        result = 31 * result + getType().hashCode();
        result = 31 * result + getEventDate().hashCode();
        result = 31 * result + getEventDetail().hashCode();

        log.debug("Exiting hashCode(): {}", result);
        return result;
    }

    /**
     * Merges the state of this instance into the persistence context.
     */
    @Transactional
    public Event merge() {
        return mergeBody();
    }

    /**
     * Inserts this entity into a data store.
     */
    @Transactional
    public void persist() {
        persistBody();
    }

    /**
     * Removes this instance of this class from the underlying data store.
     */
    @Transactional
    public void remove() {
        removeBody();
    }

    /**
     * Sets the version.
     * 
     * @param version The new version to set
     */
    public void setVersion(Integer version) {
        log.debug("Entering setVersion(version = {})", version);
        // The persistence provider uses this value for the optimistic-lock check, so setting it by
        // hand changes which database version a later merge is checked against.
        this.version = version;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        log.debug("Entering toString()");

        // The reflection builder skips static and transient fields by default, so the entity
        // manager and logger do not show up in the output.
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }

    /**
     * {@inheritDoc}
     * 
     * Orders events by their primary identifier.
     */
    @Override
    public int compareTo(Event other) {
        // Ordering uses only the identifier, so two events with the same identifier and different
        // details compare as 0 although equals returns false.
        return primaryId.compareTo(other.primaryId);
    }

    /**
     * Identifies the default persistence context configured for the event.
     */
    private static final EntityManager entityManagerBody() {
        staticMethodLogger().debug("Entering entityManager()");

        // The throwaway instance exists only so the configurable-object weaving can inject its
        // entity manager, which is then read and returned; a null here means no injection
        // happened, so every static finder fails with IllegalStateException instead of a
        // NullPointerException.
        EntityManager em = new Event().entityManager;

        if (em == null) {
            staticMethodLogger()
                    .error(
                            "Throwing IllegalStateException in entityManager(): "
                                    + "'Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'");

            throw new IllegalStateException(
                    "Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?)");
        }

        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }

    /**
     * Retrieves a class-specific static logger.
     * @return The instance of the SLF4J logger.
     */
    private static final Logger staticMethodLogger() {
        // Same pattern as the entity manager lookup: a fresh instance is built on every call only
        // to read its injected logger, so each static log statement creates a new Event.
        Logger log = new Event().log;

        if (log == null) {
            throw new IllegalStateException("AutowiredLogger has not been injected!");
        }

        return log;
    }

    /**
     * Logic for {@link #countEvents()}.
     */
    private static final long countEventsBody() {
        staticMethodLogger().debug("Entering countEvents()");

        // COUNT returns a Long, which is unboxed into the primitive result.
        long count =
                entityManager().createQuery("SELECT COUNT(o) FROM Event o", Long.class).getSingleResult();

        staticMethodLogger().debug("Exiting countEvents(): {}", count);
        return count;
    }

    /**
     * Logic for {@link #findAllEvents()}.
     */
    private static final List findAllEventsBody() {
        staticMethodLogger().debug("Entering findAllEvents()");

        // The raw List is returned and converted to List<Event> by findAllEvents without a check.
        List events = entityManager().createQuery("SELECT o FROM Event o", Event.class).getResultList();

        staticMethodLogger().debug("Exiting findAllEvents(): {}", events);
        return events;
    }

    /**
     * Logic for {@link #findEvent(String)}.
     */
    private static final Event findEventBody(String primaryId) {
        staticMethodLogger().debug("Entering findEvent(primaryId = {})", primaryId);

        // EntityManager.find rejects a null primary key with IllegalArgumentException, so a null
        // identifier returns null here instead.
        if (primaryId == null) {
            staticMethodLogger().debug("Exiting findEvent(): null)");
            return null;
        }
        Event event = entityManager().find(Event.class, primaryId);

        staticMethodLogger().debug("Exiting findEvent(): {})", event);
        return event;
    }

    /**
     * Logic for {@link #findEventEntries(int, int)}.
     */
    private static final List findEventEntriesBody(int firstResult, int maxResults) {
        staticMethodLogger().debug("Entering findEventEntries(firstResult = {}, maxResults = {})",
                firstResult, maxResults);

        // Negative arguments make setFirstResult or setMaxResults throw IllegalArgumentException;
        // with no ORDER BY, rows are split into pages in whatever order the database returns them.
        List entries =
                entityManager().createQuery("SELECT o FROM Event o", Event.class).setFirstResult(firstResult)
                        .setMaxResults(maxResults).getResultList();

        staticMethodLogger().debug("Exiting findEventEntries(): {}", entries);
        return entries;
    }

    /**
     * Clears the persistence context, detaching all managed entities.
     * 
     * <p>This method does not remove anything from the internal data store.</p>
     */
    final void clearBody() {
        log.debug("Entering clear()");

        if (entityManager == null) {
            // The field is transient, so it is null after deserialization or when injection did
            // not reach this instance; fall back to the static lookup and keep the result for
            // later calls.
            entityManager = entityManager();

        }

        entityManager.clear();

        log.debug("Exiting clear()");
    }

    /**
     * Synchronizes the persistence context with the data source.
     */
    final void flushBody() {
        log.debug("Entering flush()");

        if (entityManager == null) {
            entityManager = entityManager();

        }

        entityManager.flush();

        log.debug("Exiting flush()");
    }

    /**
     * Merges the current object with a matching object in the data source.
     * 
     * <p>The context is synchronized with the data source prior to returning.</p>
     * 
     * @return The instance of the class with which the currently existent entity was just merged.
     */
    final Event mergeBody() {
        log.debug("Entering merge()");

        if (entityManager == null) {
            entityManager = entityManager();

        }

        // JPA merge returns a managed copy while this instance stays detached, so callers must
        // continue with the returned object.
        Event merged = entityManager.merge(this);

        // Flushing here writes the merged state before returning, so version conflicts from the
        // @Version field and database constraint errors surface inside merge() rather than at
        // commit.
        entityManager.flush();

        log.debug("Exiting merge(): {}", merged);
        return merged;
    }

    /**
     * Inserts the current entity into the data source.
     */
    final void persistBody() {
        log.debug("Entering persist()");

        if (entityManager == null) {
            entityManager = entityManager();

        }

        // persist makes this instance managed; the insert, and any duplicate-identifier error, may
        // only appear at flush or commit.
        entityManager.persist(this);

        log.debug("Exiting persist()");
    }

    /**
     * Removes the entity from the data source.
     */
    final void removeBody() {
        log.debug("Entering remove()");

        if (entityManager == null) {
            entityManager = entityManager();

        }

        // JPA only removes managed instances, so a detached event is first reloaded by its primary
        // identifier and that managed copy is removed.
        if (entityManager.contains(this)) {
            entityManager.remove(this);
        }

        else {
            Event attached = Event.findEvent(this.primaryId);
            entityManager.remove(attached);
        }
        log.debug("Exiting remove()");
    }

    /**
     * Creates a new instance of this class with an empty {@link #primaryId}.
     */
    public Event() {
    }

    /**
     * Creates a new instance of this class with the specified data.
     * @param primaryId The primary identifier of the created instance.
     * @param type The {@link EventType type} of event which occurred.
     * @param eventDate The date upon which the event occurred.
     * @param eventDetail Additional details about the event.
     */
    public Event(String primaryId, EventType type, Date eventDate, String eventDetail) {
        // Spring's Assert throws IllegalArgumentException with the given message when a value is
        // null.
        Assert.notNull(primaryId, "primaryId cannot be null.");
        Assert.notNull(type, "eventType cannot be null.");
        Assert.notNull(eventDate, "eventDate cannot be null.");
        Assert.notNull(eventDetail, "eventDetail cannot be null.");

        this.primaryId = primaryId;
        this.type = type;
        // The caller's Date is copied so later changes to it do not alter this event.
        this.eventDate = new Date(eventDate.getTime());
        this.eventDetail = eventDetail;
    }

    /**
     * The date upon which the event occurred.
     */
    @Column(name = "EVENT_DATE")
    private Date eventDate;

    /**
     * Additional details related to the event.
     */
    @Column(name = "EVENT_DETAIL")
    private String eventDetail;

    /**
     * The primary identifier for the event. The primary identifier is internally assigned and persists. 
     * It is synonymous with a primary database key. 
     */
    @Id
    @Column(name = "EVENT_ID", unique = true)
    @NotNull
    private String primaryId;

    /**
     * The type of event.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "EVENT_TYPE")
    private EventType type;

    /**
     * The version field used for optimistic locking.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * Represents the various types of events that can occur.
     */
    public enum EventType {
        /**
         * Constants are stored by name (EnumType.STRING), so renaming one leaves existing rows
         * unreadable; the text value is not what is stored.
         */
        CAPTURE("capture"),

        COMPRESSION("compression"),

        CREATION("creation"),

        DEACCESSION("deaccession"),

        DECOMPRESSION("decompression"),

        DECRYPTION("decryption"),

        DELETION("deletion"),

        DIGITAL_SIGNATURE_VALIDATION("digital signature validation"),

        DISSEMINATION("dissemination"),

        FIXITY_CHECK("fixity check"),

        INGESTION("ingestion"),

        MESSAGE_DIGEST_CALCULATION("message digest calculation"),

        MIGRATION("migration"),

        NORMALIZATION("normalization"),

        REPLICATION("replication"),

        VALIDATION("validation"),

        VIRUS_CHECK("virus check");

        /**
         * Display text kept separately from the constant name used for storage.
         */
        private String text;

        /**
         * Creates a new instance of this class with the specified raw value.
         * @param text The text value for the enum.
         */
        EventType(String text) {
            this.text = text;
        }

        /**
         * Retrieves the raw value for the enum.
         * @return The provided text.
         */
        public String getText() {
            return this.text;
        }
    }
}
