/*
 * Maps one row of FORMAT_REGISTRY_ENTRY to an object holding an identifier, an assigning registry,
 * a format name and a format version, plus a version column used for optimistic locking. The
 * static query methods get their EntityManager and logger by building a throwaway instance and
 * reading fields that Spring fills through @Configurable injection. If that injection did not
 * happen, they throw IllegalStateException. The instance getters log through the same injected log
 * field. The four-argument constructor rejects null or empty values, while the no-argument one
 * leaves every field null for JPA and injection.
 */
package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.TypedQuery;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.util.Assert;

/**
 * 
 * FormatRegistryEntry.java Entity
 * 
 */
@Entity
@Table(name = "FORMAT_REGISTRY_ENTRY")
@Configurable
public class FormatRegistryEntry implements Serializable 
{
    private static final long serialVersionUID = 1100115405881190882L;
    
    /** The Format Registry Entry primaryId. */
    @Id
    @NotNull
    @Column(name = "FORMAT_REGISTRY_ENTRY_ID", unique = true)
    private String primaryId;
    
    /** The assigningRegistry */
   	@Column(name = "ASSIGNING_REGISTRY")
    private String assigningRegistry;

    /** The formatName */
   	@Column(name = "FORMAT_NAME")
    private String formatName;

    /** The formatVersion */
   	@Column(name = "FORMAT_VERSION")
    private String formatVersion;
    
    /** Version column */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /** Logger. */
    @AutowiredLogger
    private transient Logger log;
    
    /** Creates an empty FormatRegistryEntry; dependencies are injected via @Configurable. */
    public FormatRegistryEntry() 
    {	
    }

    /** Creates a FormatRegistryEntry.
     * @param primaryId The primary ID
     * @param assigningRegistry The assigning registry
     * @param formatName The format name
     * @param formatVersion The format version
     */
    public FormatRegistryEntry(String primaryId, String assigningRegistry, String formatName, String formatVersion) 
    {	
    	// Assert.hasLength also rejects null, so each notNull check only makes a null value fail
    	// with its own "cannot be null" message before the emptiness check runs.
    	Assert.notNull( primaryId, "primaryId cannot be null");
		Assert.hasLength( primaryId, "primaryId cannot be empty");
    	
        Assert.notNull( assigningRegistry, "assigningRegistry cannot be null");
		Assert.hasLength( assigningRegistry, "assigningRegistry cannot be empty");
		
        Assert.notNull( formatName, "formatName cannot be null");
		Assert.hasLength( formatName, "formatName cannot be empty");
		
        Assert.notNull( formatVersion, "formatVersion cannot be null");
		Assert.hasLength( formatVersion, "formatVersion cannot be empty");
		
        // Fields are assigned only after all eight checks pass; for example ("id", "", "PDF",
        // "1.4") fails the assigningRegistry length check with IllegalArgumentException.
        this.primaryId = primaryId;
        this.assigningRegistry = assigningRegistry;
        this.formatName = formatName;
        this.formatVersion = formatVersion;
    }
    
	/**
	 * Package-private and filled by Spring when any instance is constructed; the static
	 * entityManager() method reads it from a fresh instance.
	 */
	@PersistenceContext
    transient EntityManager entityManager;

    
    public static final EntityManager entityManager() 
    {
    	staticMethodLogger().debug( "Entering entityManager()");

    	// The new object exists only so that @Configurable injection runs and fills its
    	// entityManager field, and each call builds another one.
    	EntityManager em = new FormatRegistryEntry().entityManager;
    	String errorMessage = "Throwing IllegalStateException in entityManager(): 'Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
        // A null value here means injection did not run, so there is no usable persistence context
        // for any query method.
        if (em == null)
        {
        	staticMethodLogger().error(errorMessage);
        	throw new IllegalStateException(errorMessage);
        }

        staticMethodLogger().debug( "Exiting entityManager(): {}", em);

        return em;
    }


    /**
     * Uses the same throwaway-instance approach as entityManager(), and every static debug line
     * calls it again, so each log statement constructs a new FormatRegistryEntry.
     */
    private static final Logger staticMethodLogger()
    {
    	FormatRegistryEntry instance = new FormatRegistryEntry();
    	
        Logger log = instance.log;
        if (log == null) throw new IllegalStateException("AutowiredLogger has not been injected!");
        
        return log;
    }

    public static long countFormatRegistryEntries() 
    {
    	staticMethodLogger().debug( "Entering countFormatRegistryEntries()");
    	
        EntityManager em = entityManager();
        // JPQL COUNT yields a Long, which is unboxed into the primitive long returned.
        TypedQuery<Long> q = em.createQuery("SELECT COUNT(o) FROM FormatRegistryEntry o", Long.class);
        long retVal = q.getSingleResult();

        staticMethodLogger().debug( "Exiting countFormatRegistryEntries(): {}", retVal);

        return retVal;
    }

    public static List<FormatRegistryEntry> findAllFormatRegistryEntries() 
    {
    	staticMethodLogger().debug( "Entering findAllFormatRegistryEntries()");
    	
        EntityManager em = entityManager();
        // The query has no ORDER BY, so the provider decides the order of the returned list.
        TypedQuery<FormatRegistryEntry> q = em.createQuery("SELECT o FROM FormatRegistryEntry o", FormatRegistryEntry.class);
        List<FormatRegistryEntry> retVal = q.getResultList();

        staticMethodLogger().debug( "Exiting findAllFormatRegistryEntries(): {}", retVal);

        return retVal;
    }

    public static FormatRegistryEntry findFormatRegistryEntry(String primaryId) 
    {
    	staticMethodLogger().debug( "Entering findFormatRegistryEntry(primaryId = {})", primaryId);

    	// A null or empty id returns null without querying, because EntityManager.find rejects a
    	// null primary key with IllegalArgumentException.
    	if (primaryId == null || primaryId.length() == 0)
    	{
    		staticMethodLogger().debug( "Exiting findFormatRegistryEntry(): null)");
    		return null;
    	}
        
    	EntityManager em = entityManager();
        // find returns null when no row has this primary id.
        FormatRegistryEntry retVal = em.find(FormatRegistryEntry.class, primaryId);
        
        staticMethodLogger().debug( "Exiting findFormatRegistryEntry(): {})", retVal);

        return retVal;
    }

    public static List<FormatRegistryEntry> findFormatRegistryEntryEntries(int firstResult, int maxResults) 
    {
    	staticMethodLogger().debug( "Entering findFormatRegistryEntryEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
    	
        EntityManager em = entityManager();
        TypedQuery<FormatRegistryEntry> q = em.createQuery("SELECT o FROM FormatRegistryEntry o", FormatRegistryEntry.class);
        // The paging values apply to an unordered query; for example firstResult 20 and maxResults
        // 10 returns at most ten rows starting at the 21st, but which rows those are can differ
        // between calls.
        q = q.setFirstResult(firstResult);
        q = q.setMaxResults(maxResults);
        List<FormatRegistryEntry> retVal = q.getResultList();

        staticMethodLogger().debug( "Exiting findFormatRegistryEntryEntries(): {}", retVal);

        return retVal;
    }
    
	public String getAssigningRegistry() 
    {
    	// Instance getters use the injected log field directly, so they work only on objects built
    	// after @Configurable injection has filled it.
    	log.debug( "Entering getAssigningRegistry()");

        log.debug( "Exiting getAssigningRegistry(): {}", this.assigningRegistry);

    	return assigningRegistry;
    }
	
	public String getFormatName() 
    {
    	log.debug( "Entering getFormatName()");

        log.debug( "Exiting getFormatName(): {}", this.formatName);

    	return formatName;
    }
	
	public String getFormatVersion() 
    {
    	log.debug( "Entering getFormatVersion()");

        log.debug( "Exiting getFormatVersion(): {}", this.formatVersion);

    	return formatVersion;
    }

	/** Gets the Format Registry Entry primary ID.
     * @return The Primary ID.
     */
    public String getPrimaryId() 
    {
    	log.debug( "Entering getPrimaryId()");

        log.debug( "Exiting getPrimaryId(): {}", this.primaryId);
        
    	return primaryId;
    }


    /** Gets the Format Registry Entry version
     * @return The version number
     */
    public Integer getVersion() 
    {
    	log.debug( "Entering getVersion()");
    	log.debug( "Exiting getVersion(): {}", version);

        return version;
    }


    /** Sets the Format Registry Entry version
     * @param version The version number
     */
    public void setVersion(Integer version) 
    {
    	log.debug( "Entering setVersion(version = {})", version);

    	// JPA compares and increments this @Version value when the entity is updated, so a changed
    	// value alters the optimistic-lock check on the next merge.
    	this.version = version;

    	log.debug( "Exiting setVersion()");
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() 
    {
    	log.debug( "Entering toString()");

    	// ReflectionToStringBuilder skips transient fields by default, so log and entityManager
    	// are left out and only the persisted fields and version appear.
    	final String retVal = ReflectionToStringBuilder.toString(this,
                                                                 ToStringStyle.SHORT_PREFIX_STYLE);

    	log.debug( "Exiting toString(): {}", retVal);

    	return retVal;
    }
}
