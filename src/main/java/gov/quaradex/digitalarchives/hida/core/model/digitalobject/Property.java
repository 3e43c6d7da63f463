/*
 * Maps a name and value string pair, linked to a DigitalObject, onto the PROPERTY table, and gives
 * it static finders plus instance save, merge and remove operations that go through JPA. Static
 * methods have no injected fields of their own, so they build a throwaway instance and read the
 * EntityManager and Logger that Spring injected into it; if either is missing they throw
 * IllegalStateException. Instance methods fill a missing entityManager from that static lookup and
 * then hand off to it. Each method logs entry and exit at debug level and rethrows runtime
 * exceptions unchanged.
 */
package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

/**
 * This lets Spring inject into instances created with plain new, which entityManager() and
 * staticMethodLogger() rely on.
 */
@Configurable
@Entity
@Table(name = "PROPERTY")
public class Property implements Serializable {

    private static final long serialVersionUID = 4466017627252455727L;

    /**
     * Being transient, this is null after deserialization, so each persistence method below
     * refills it through entityManager() before use.
     */
    @PersistenceContext
    transient EntityManager entityManager;

    /**
     * Getters, setters and toString call this with no null check, so they need an instance whose
     * logger was injected.
     */
    @AutowiredLogger    
    private transient Logger log;

    /**
     * With the TABLE strategy the id comes from a generator table, so a new instance may have a
     * null id until persist or flush.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "PROPERTY_ID")
    private Long primaryId;

    @Column(name = "NAME")
    private String name;

    @Column(name = "VALUE")
    private String value;

    /**
     * Persist and merge carry over to the DigitalObject. Remove does not, so removing a Property
     * leaves its DigitalObject in place.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "DIGITAL_OBJECT_ID")
    private DigitalObject digitalObject;

    /**
     * JPA increments this on each update; merging an instance with an outdated version fails with
     * an optimistic lock exception.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * Reads the EntityManager injected into a fresh instance; a null result means injection into
     * new objects is not working, so the method throws instead of returning null.
     */
    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");
        EntityManager em = new Property().entityManager;
        if (em == null) {
            staticMethodLogger().error("Throwing IllegalStateException in entityManager(): 'Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'");
            throw new IllegalStateException("Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?)");
        }
        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }
    
    // Static methods have no injected logger, so borrow the one injected into a fresh @Configurable instance.
    private static final Logger staticMethodLogger() {
        // The same injection check as entityManager(), applied to the logger field.
        Property property = new Property();
        if (property.log == null) {
            throw new IllegalStateException("AutowiredLogger has not been injected!");
        }
        return property.log;
    }

    public static long countProperties() {
        staticMethodLogger().debug("Entering countProperties()");
        try {
            // COUNT yields a Long that is unboxed here, so an empty table gives 0.
            long count = entityManager().createQuery("SELECT COUNT(o) FROM Property o", Long.class).getSingleResult();
            staticMethodLogger().debug("Exiting countProperties(): {}", count);
            return count;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public static List<Property> findAllProperties() {
        staticMethodLogger().debug("Entering findAllProperties()");
        try {
            // Loads every row in one list with no ORDER BY, so the order is whatever the database
            // returns.
            List<Property> properties = entityManager().createQuery("SELECT o FROM Property o", Property.class).getResultList();
            staticMethodLogger().debug("Exiting findAllProperties(): {}", properties);
            return properties;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public static Property findProperty(Long primaryId) {
        staticMethodLogger().debug("Entering findProperty(primaryId = {})", primaryId);
        // A null id returns null at once, before an EntityManager is looked up.
        if (primaryId == null) {
            staticMethodLogger().debug("Exiting findProperty(): null)");
            return null;
        }
        try {
            // find returns null when no row has this id, and that null is returned as is.
            Property property = entityManager().find(Property.class, primaryId);
            staticMethodLogger().debug("Exiting findProperty(): {})", property);
            return property;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public static List<Property> findPropertyEntries(int firstResult, int maxResults) {
        staticMethodLogger().debug("Entering findPropertyEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
        try {
            // There is no ORDER BY, so pages depend on database order: firstResult 20 and
            // maxResults 10 return at most the 21st to 30th rows of that order, and fewer near the
            // end.
            List<Property> properties = entityManager().createQuery("SELECT o FROM Property o", Property.class).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
            staticMethodLogger().debug("Exiting findPropertyEntries(): {}", properties);
            return properties;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public String getName() {
        log.debug("Entering getName()");
        log.debug("Exiting getName(): {}", name);
        return name;
    }

    public Long getPrimaryId() {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", primaryId);
        return primaryId;
    }

    public String getValue() {
        log.debug("Entering getValue()");
        log.debug("Exiting getValue(): {}", value);
        return value;
    }

    public Integer getVersion() {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", version);
        return version;
    }

    public void setName(String name) {
        log.debug("Entering setName(name = {}", name);
        this.name = name;
        log.debug("Exiting setName()");
    }

    public void setPrimaryId(Long primaryId) {
        log.debug("Entering setPrimaryId(name = {}", primaryId);
        this.primaryId = primaryId;
        log.debug("Exiting setPrimaryId()");
    }

    public void setValue(String value) {
        log.debug("Entering setValue(name = {}", value);
        this.value = value;
        log.debug("Exiting setValue()");
    }

    public void setDigitalObject(DigitalObject digitalObject) {
        log.debug("Entering setDigitalObject(digitalObject = {}", digitalObject);
        this.digitalObject = digitalObject;
        log.debug("Exiting setDigitalObject()");
    }

    public DigitalObject getDigitalObject() {
        log.debug("Entering getDigitalObject()");
        log.debug("Exiting getDigitalObject(): {}", digitalObject);
        return digitalObject;
    }

    public void setVersion(Integer version) {
        log.debug("Entering setVersion(version = {})", version);
        this.version = version;
        log.debug("Exiting setVersion()");
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        // The short prefix style prints the simple class name followed by the field values, and
        // transient fields are skipped by default, so entityManager and log are left out while
        // digitalObject is printed through its own toString.
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }

    @Transactional
    public void clear() {
        log.debug("Entering clear()");
        if (this.entityManager == null) this.entityManager = entityManager();
        try {
            // This detaches every entity in the persistence context, not only this one, so
            // unflushed changes to any of them are dropped.
            this.entityManager.clear();
            log.debug("Exiting clear()");
        } catch (RuntimeException e) {
            throw e;
        }
    }

    @Transactional
    public void flush() {
        log.debug("Entering flush()");
        if (this.entityManager == null) this.entityManager = entityManager();
        try {
            this.entityManager.flush();
            log.debug("Exiting flush()");
        } catch (RuntimeException e) {
            throw e;
        }
    }

    @Transactional
    public Property merge() {
        log.debug("Entering merge()");
        if (this.entityManager == null) this.entityManager = entityManager();
        try {
            // merge copies this state onto a managed instance and returns it, while this object
            // stays detached, so callers must keep using the return value.
            Property merged = this.entityManager.merge(this);
            // Flushing here makes version conflicts and constraint errors show up inside merge
            // rather than at commit.
            this.entityManager.flush();
            log.debug("Exiting merge(): {}", merged);
            return merged;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    @Transactional
    public void persist() {
        log.debug("Entering persist()");
        if (this.entityManager == null) this.entityManager = entityManager();
        try {
            // This makes the instance itself managed, unlike merge; its id may still be null until
            // the context is flushed.
            this.entityManager.persist(this);
            log.debug("Exiting persist()");
        } catch (RuntimeException e) {
            throw e;
        }
    }

    @Transactional
    public void remove() {
        log.debug("Entering remove()");
        if (this.entityManager == null) this.entityManager = entityManager();
        
        try {
            // remove accepts only a managed entity, so a detached copy is replaced by the row
            // loaded through primaryId.
            if (this.entityManager.contains(this)) {
                this.entityManager.remove(this);
            } else {
                // If no row matches primaryId, or primaryId is null, findProperty returns null and
                // that null is what gets passed to remove.
                Property attached = findProperty(this.primaryId);
                this.entityManager.remove(attached);
            }
            
            log.debug("Exiting remove()");
        } catch (RuntimeException e) {
            throw e;
        }
    }
}
