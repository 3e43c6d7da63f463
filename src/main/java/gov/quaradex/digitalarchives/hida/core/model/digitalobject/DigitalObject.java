package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import gov.quaradex.digitalarchives.hida.core.model.Event;
import gov.quaradex.digitalarchives.hida.core.model.Eventful;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.PersistenceContext;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@Configurable
public abstract class DigitalObject implements Serializable, Eventful{
	
	private static final long serialVersionUID = 838442720320617382L;
	
	@SuppressWarnings("unused")
    @PersistenceContext
	transient EntityManager entityManager;
	
	@SuppressWarnings("unused")
	@AutowiredLogger
	protected transient Logger log;
	
	@Id
    @NotNull
    @Column(name = "DIGITAL_OBJECT_ID", unique = true)
	private String primaryId;

    /**
     * JPA manages this value for optimistic locking. Setting it by hand to a stale value makes a
     * later merge or flush fail.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;
    
    /**
     * Cascading ALL means persist, merge and remove on this object also apply to its events.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private Set<Event> events;
    
    /**
     * Construct a DigitalObject
     */
    public DigitalObject() {
    	// A TreeSet with no comparator keeps events in their natural ordering, so Event must be
    	// Comparable. An event that compares equal to one already held is not added.
    	events = new TreeSet<Event>();
    }
    
    /**
     * Count the number of persisted digital objects.
     * 
     * @return the total number of digital objects in the database.
     */
	public static long countDigitalObjects() {
        staticMethodLogger().debug("Entering countDigitalObjects()");
        long count = entityManager().createQuery("SELECT COUNT(o) FROM DigitalObject o", Long.class).getSingleResult();
        staticMethodLogger().debug("Exiting countDigitalObjects(): {}", count);
        return count;
    }
	
	/**
	 * Get a list of all the DigitalObjects in the database.
	 * 
	 * @return a list of all the DigitalObjects.
	 */
	@SuppressWarnings("unchecked")
	public static List<DigitalObject> findAllDigitalObjects() {
		staticMethodLogger().debug("Entering findAllDigitalObjects()");
        List<DigitalObject> digitalObjects = entityManager().createQuery("SELECT o FROM DigitalObject o", DigitalObject.class).getResultList();
        staticMethodLogger().debug("Exiting findAllDigitalObjects(): {}", digitalObjects);
        return digitalObjects;
    }

	/**
	 * Get a persisted DigitalObject by a specific primary id.
	 * 
	 * @param primaryId the primary id of the digital object to be returned.
	 * @return the DigitalObject whose primary id matches the passed in primary id.
	 */
	public static DigitalObject findDigitalObject(String primaryId) {
		staticMethodLogger().debug("Entering findDigitalObject(primaryId = {})", primaryId);
        
        // A null or empty id returns null without touching the database. An id with no row also
        // yields null from find.
        if (primaryId != null && primaryId.length() > 0) {
        	DigitalObject digitalObject = entityManager().find(DigitalObject.class, primaryId);
        	staticMethodLogger().debug("Exiting findDigitalObject(): {})", digitalObject);
        	return digitalObject;
        }

        staticMethodLogger().debug("Exiting findDigitalObject(): null");
        return null;
    }
	
	/**
	 * Get a page of the DigitalObjects in the system.
	 * 
	 * @param firstResult the row number where the return should start.
	 * @param maxResults  the maximum number of rows to return.
	 * @return the subset of all the DigitalObjects that result from this query.
	 */
	@SuppressWarnings("unchecked")
	public static List<DigitalObject> findDigitalObjectEntries(int firstResult, int maxResults) {
		staticMethodLogger().debug("Entering findDigitalObjectEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
        // The query has no ORDER BY, so which rows fall within a page follows the database's row
        // order.
        List<DigitalObject> digitalObjects = entityManager().createQuery("SELECT o FROM DigitalObject o", 
        			DigitalObject.class).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
        staticMethodLogger().debug("Exiting findDigitalObjectEntries(): {}", digitalObjects);
        return digitalObjects;
    }
     	
	/**
	 * Add an event for this digital object.
	 * 
	 * @param event the event to be added.
	 */
    public void addEvent(Event event) {
    	log.debug("Entering addEvent(event={})", event);
        // This changes the live collection. The new event is only saved when this object is
        // persisted or merged, through the cascade.
        events.add(event);
		log.debug("Exiting addEvent()");
    }
    
    /**
     * Clear the persistence context of the entity manager.
     */
    @Transactional
    public void clear() {
    	log.debug("Entering clear()");
    	if (entityManager == null) entityManager = entityManager();
        // This detaches every entity in the persistence context, not only this object.
        entityManager.clear();
        log.debug("Exiting clear()");
    }
       
    /**
     * Flush changes done to the persisted DigitalObject to the database.
     */
    @Transactional
    public void flush() {
        log.debug("Entering flush()");
    	if (entityManager == null) entityManager = entityManager();
        entityManager.flush();
        log.debug("Exiting flush()");
    }
    
    /**
     * Get all the events that the digital object has.
     * 
     * @return the set of events that this digital object contains.
     */
    public Set<Event> getEvents() {
        log.debug("Entering getEvent()");
        log.debug("Exiting getEvent(): {}", events);
        // This returns the live set, so changes made by callers alter this object's events.
        return events;
    }
    
    /**
     * Get the primary id of a persisted digital object.
     * 
     * @return a String that is the primary id for this digital object.
     */
	public String getPrimaryId() {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", primaryId);
        return primaryId;
    }
	

    public abstract String getRepresentationId();

    public abstract String getSourceObjectId();

    /**
     * Get the version of a persisted digital object.
     * 
     * @return the version of the persisted digital object.
     */
	public Integer getVersion() {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", version);
        return version;
    }

	/**
	 * Merge this digital object into the persistence context and flush.
	 * 
	 * @return the managed instance of the digital object.
	 */
    @Transactional
    public DigitalObject merge() {
    	log.debug("Entering merge()");
        if (entityManager == null) entityManager = entityManager();
        // merge returns a managed copy while this instance stays detached. Callers must keep using
        // the returned object.
        DigitalObject merged = entityManager.merge(this);
        // Flushing here makes version and constraint failures surface inside this call rather than
        // at commit.
        entityManager.flush();
        log.debug("Exiting merge(): {}", merged);
        return merged;
    }
    
    /**
     * Persist this digital object. 
     * The DigitalObject is saved and this instance becomes managed.
     */
    @Transactional
    public void persist() {
        log.debug("Entering persist()");
    	if (this.entityManager == null) this.entityManager = entityManager();
        // After this call this instance is managed, and the id must already be set because it is
        // not generated.
        this.entityManager.persist(this);
        log.debug("Exiting persist()");
    }
    
    /**
     * Remove this digital object from persistence. 
     * If this instance is not managed, the persisted instance with the same primary id is removed.
     */
    @Transactional
    public void remove() {
        log.debug("Entering remove()");
        if (this.entityManager == null) this.entityManager = entityManager();

        // A managed instance is removed directly. Otherwise the row is looked up by primaryId,
        // since JPA cannot remove a detached instance.
        if (this.entityManager.contains(this)) {
            this.entityManager.remove(this);
        }
        else {
        	// When no row has this id, the lookup returns null and that null is what gets passed
        	// to remove.
        	DigitalObject attached = DigitalObject.findDigitalObject(this.primaryId);
            this.entityManager.remove(attached);
        }
        log.debug("Exiting remove()");
    }

    /**
     * Set the primary id for this digital object.
     * 
     * @param primaryId the primary id for this digital object.
     */
	public void setPrimaryId(String primaryId) {
        log.debug("Entering setPrimaryId(primaryId = {})", primaryId);
    	this.primaryId = primaryId;  
        log.debug("Exiting setPrimaryId()");
    }
	

    public abstract void setRepresentationId(String representationId);

    public abstract void setSourceObjectId(String sourceObjectId);

    /**
     * Set the version for this digital object.
     * 
     * @param version the version for this digital object.
     */
	public void setVersion(Integer version) {
        log.debug("Entering setVersion(version = {})", version);
        this.version = version;
        log.debug("Exiting setVersion()");
    }
	
	/**
	 * Get a human readable (text) representation of the digital object which 
	 * includes all non-static, non-transient data member values.
	 * 
	 * @return A String of the values of the non-static and non-transient member variables.
	 */
    public String toString() {
    	 log.debug("Entering toString()");
    	 // Static and transient fields are left out, so the entity manager and logger are not
    	 // printed. The events are printed through their own toString.
    	 String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    	 log.debug("Exiting toString(): {}", toString);
    	 return toString;
    }
    
    /**
     * Get the EntityManager to use for this DigitalObject. 
     * 
     * @return the EntityManager associated with this class.
     */
    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");
        // A throwaway configured instance, used only to obtain the injected EntityManager
        EntityManager entityManager = new DigitalObject() {
            @Override
            public void addEvent(Event event) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Set<Event> getEvents() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getRepresentationId() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getSourceObjectId() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setRepresentationId(String representationId) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setSourceObjectId(String sourceObjectId) {
                throw new UnsupportedOperationException();
            }
        }.entityManager;
        // A null here means the Spring aspects did not run at construction, so no persistence call
        // can proceed.
        if (entityManager == null) {
        	final String errorMessage = "Throwing IllegalStateException in entityManager(): " +
        			"'Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
        	staticMethodLogger().error(errorMessage);
        	throw new IllegalStateException(errorMessage);
        }
        staticMethodLogger().debug("Exiting entityManager(): {}", entityManager);
        return entityManager;
    }
    
    /**
     * Get the injected Logger for use in static methods.
     * 
     * @return Logger static method logger
     */
    protected static final Logger staticMethodLogger() {
        // A throwaway configured instance, used only to obtain the injected Logger
        Logger log = new DigitalObject() {
            @Override
            public void addEvent(Event event) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Set<Event> getEvents() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getRepresentationId() {
                throw new UnsupportedOperationException();
            }

            @Override
            public String getSourceObjectId() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setRepresentationId(String representationId) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void setSourceObjectId(String sourceObjectId) {
                throw new UnsupportedOperationException();
            }
        }.log;
        if (log == null) {
            throw new IllegalStateException("AutowiredLogger has not been injected!");
        }
        return log;
    }
}
