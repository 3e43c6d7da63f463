package gov.quaradex.digitalarchives.hida.core.model.accession;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.util.Date;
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
import javax.persistence.TypedQuery;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Represents a single archive file/asset to be ingested.
 *
 * ManifestFiles have a many to one relationship with ManifestDirectories which an optional parent-child relationship.
 *
 */
@Configurable
@Entity
@Table(name = "MANIFEST_FILE")
@JsonIdentityInfo(generator=ObjectIdGenerators.IntSequenceGenerator.class, property="@id")
public class ManifestFile implements Serializable, ConfigurableObject
{
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2404414197615484454L;

    /**
     * Null until the entity is persisted and the id is generated.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "MANIFEST_FILE_ID")
    private Long primaryId;

    /**
     * Optimistic-lock counter that JPA manages. Changing it through setVersion changes which
     * concurrent update is detected as stale.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * The name of the ManifestFile.
     *
     * Must not be null.
     * Must not be empty.
     */
    @Column(name = "NAME")
    private String name;

    /**
     * The created date of the ManifestFile.
     *
     * Must not be null.
     */
    @Column(name = "CREATED_DATE")
    private Date createdDate;

    /**
     * The amount of bytes the file takes.
     * Must be 0 or greater.
     */
    @Column(name = "SIZE")
    private long size;

    /**
     * The directory the file is located in.
     * A ManifestFile *must* below to a parent ManifestDirectory.  All ManifestFiles live inside a ManifestDirectory.
     * Since this is a Many to One relationship with ManifestDirectory we need a ManyToOne JPA associate and specify
     * the JoinColumn name so JPA can create the relationship for us.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "MANIFEST_DIRECTORY_ID")
    private ManifestDirectory directory;

    /**
     * Transient, so it is not serialized. Every instance method, the getters included, calls it,
     * so it must be injected before any of them are called.
     */
    private transient Logger log;

    private final static int ZERO = 0;

    @PersistenceContext
    transient EntityManager entityManager;

    /**
     * This method should not be used for creating ManifestFiles.
     * It is used only by JPA during construction and mapping.  Implementation developers should never use
     * this method as the name, and other fields, will be null.
     * For various reasons JPA needs this to be present and public.  Other than JPA, this method should
     * never be used.
     *
     * See ManifestFile(String name, Date createdDate, long size, ManifestDirectory directory) for building new
     * ManifestFile instances.
     */
    public ManifestFile()
    {
    }

    /**
     * Constructs the ManifestFile.
     *
     * @param name the name of the file.
     * @param createdDate the created date of the file.
     * @param size the size of the file as represented as a long value.
     * @param directory the directory the file is located at.
     */
    public ManifestFile(String name, Date createdDate, long size, ManifestDirectory directory)
    {
        Assert.notNull(name, "name cannot be null");
        // hasLength rejects "" but accepts whitespace-only names such as " ".
        Assert.hasLength(name, "name cannot be empty");

        Assert.notNull(createdDate, "created date cannot be null");

        Assert.notNull(directory, "directory cannot be null");

        // A size of 0 is accepted, so empty files are valid.
        if (size < ZERO) 
        {
            throw new IllegalArgumentException("size cannot less than 0, size is: '" + size + "'");
        }

        this.name = name;
        this.createdDate = createdDate;
        this.size = size;
        this.directory = directory;
    }

    /**
     * Gets the full name of the ManifestFile.
     *
     * @return the full name of the file.
     */
    public String getName()
    {
        log.debug("Entering getName()");

        log.debug("Exiting getName(): {}", this.name);

        return this.name;
    }

    /**
     * Gets the created date of the ManifestFile.
     *
     * @return the created date of the file, which can be null.
     */
    public Date getCreatedDate()
    {
        log.debug("Entering getCreatedDate()");

        Date rtn = null;
        if (createdDate != null) 
        {
            // Returns a copy so callers cannot change the stored date through the returned object.
            // The result is null on an instance built by the no-argument constructor and never
            // loaded.
            rtn = new Date(createdDate.getTime());
        }

        log.debug("Exiting getCreatedDate(): {}", rtn);

        return rtn;
    }

    /**
     * Gets the size of the ManifestFile.
     *
     * @return a long value representing the size of the file.
     */
    public long getSize()
    {
        log.debug("Entering getSize()");

        log.debug("Exiting getSize(): {}", this.size);

        return this.size;
    }

    /**
     * Gets the containing directory.
     *
     * @return the containing directory.
     */
    public ManifestDirectory getDirectory()
    {
        log.debug("Entering getDirectory()");

        log.debug("Exiting getDirectory(): {}", this.directory);

        return this.directory;
    }

    public Long getPrimaryId()
    {
        log.debug("Entering getPrimaryId()");

        log.debug("Exiting getPrimaryId(): {}", this.primaryId);

        return this.primaryId;
    }

    public Integer getVersion()
    {
        log.debug("Entering getVersion()");

        log.debug("Exiting getVersion(): {}", this.version);

        return this.version;
    }

    public void setVersion(Integer version)
    {
        log.debug("Entering setVersion(version = {})", version);

        this.version = version;

        log.debug("Exiting setVersion()");
    }

    /**
     * Returns the injected EntityManager of a fresh instance.
     *
     * @return the entity manager.
     * @throws IllegalStateException if no entity manager has been injected.
     */
    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");
        // Relies on @Configurable weaving to inject the entity manager into any new instance, even
        // one made here; a null result means the aspect never ran, so every static query method
        // fails with this exception.
        EntityManager em = new ManifestFile().entityManager;
        if (em == null)
        {
            String errorMessage = "Throwing IllegalStateException in entityManager(): 'Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
            staticMethodLogger().error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }

        staticMethodLogger().debug("Exiting entityManager(): {}", em);

        return em;
    }

    public static long countManifestFiles() {
        staticMethodLogger().debug("Entering countManifestFiles()");
        EntityManager em = ManifestFile.entityManager();
        TypedQuery<Long> q = em.createQuery("SELECT COUNT(o) FROM ManifestFile o", Long.class);
        long manifestFileCount = q.getSingleResult();

        staticMethodLogger().debug("Exiting countManifestFiles(): {}", manifestFileCount);

        return manifestFileCount;
    }

    public static List<ManifestFile> findAllManifestFiles() {
        staticMethodLogger().debug("Entering findAllManifestFiles()");
        EntityManager em = ManifestFile.entityManager();
        TypedQuery<ManifestFile> q = em.createQuery("SELECT o FROM ManifestFile o", ManifestFile.class);
        List<ManifestFile> manifestFiles = q.getResultList();

        staticMethodLogger().debug("Exiting findAllManifestFiles(): {}", manifestFiles);

        return manifestFiles;
    }

    public static ManifestFile findManifestFile(Long primaryId) {
        staticMethodLogger().debug("Entering findManifestFile(primaryId = {})", primaryId);
        // Returns early because EntityManager.find rejects a null id with
        // IllegalArgumentException.
        if (primaryId == null) 
        {
            staticMethodLogger().debug("Exiting findManifestFile(): null)");
            return null;
        }

        ManifestFile manifestFile;
        EntityManager em = ManifestFile.entityManager();
        // Null when no row has this id.
        manifestFile = em.find(ManifestFile.class, primaryId);

        staticMethodLogger().debug("Exiting findManifestFile(): {})", manifestFile);

        return manifestFile;
    }

    public static List<ManifestFile> findManifestFileEntries(int firstResult, int maxResults) {
        staticMethodLogger().debug("Entering findManifestFileEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
        EntityManager em = ManifestFile.entityManager();
        TypedQuery<ManifestFile> q = em.createQuery("SELECT o FROM ManifestFile o", ManifestFile.class);
        // The first result is zero-based: firstResult 20 with maxResults 10 returns the 21st to
        // 30th rows. The query has no ORDER BY, so which rows fall on a page is not fixed between
        // calls.
        q.setFirstResult(firstResult);
        q.setMaxResults(maxResults);
        List<ManifestFile> manifestFiles = q.getResultList();

        staticMethodLogger().debug("Exiting findManifestFileEntries(): {}", manifestFiles);

        return manifestFiles;
    }

    @Transactional
    public void persist() {
        log.debug("Entering persist()");

        // Falls back to the entity manager of a fresh instance when this one has none, such as an
        // instance that was deserialized, since the field is transient.
        if (this.entityManager == null)
        {
            this.entityManager = entityManager();
        }
        this.entityManager.persist(this);

        log.debug("Exiting persist()");
    }

    @Transactional
    public void remove() {
        log.debug("Entering remove()");
        if (this.entityManager == null)
        {
            this.entityManager = entityManager();
        }
        if (this.entityManager.contains(this)) 
        {
            this.entityManager.remove(this);
        }
        else 
        {
            // JPA cannot remove a detached instance, so the managed copy is loaded by primaryId
            // and that copy is removed instead.
            ManifestFile attached = ManifestFile.findManifestFile(this.primaryId);
            this.entityManager.remove(attached);
        }

        log.debug("Exiting remove()");
    }

    @Transactional
    public void flush() {
        log.debug("Entering flush()");

        if (this.entityManager == null)
        {
            this.entityManager = entityManager();
        }
        this.entityManager.flush();

        log.debug("Exiting flush()");
    }

    @Transactional
    public void clear() {
        log.debug("Entering clear()");

        if (this.entityManager == null)
        {
            this.entityManager = entityManager();
        }
        // Detaches every entity in the persistence context, not just this one, and pending
        // unflushed changes to them are dropped.
        this.entityManager.clear();

        log.debug("Exiting clear()");
    }

    @Transactional
    public ManifestFile merge() {
        log.debug("Entering merge()");

        if (this.entityManager == null)
        {
            this.entityManager = entityManager();
        }
        ManifestFile merged = this.entityManager.merge(this);
        // The flush makes the update reach the database now, so optimistic-lock conflicts on
        // VERSION and constraint errors surface here. Callers must use the returned managed copy;
        // this instance stays detached.
        this.entityManager.flush();

        log.debug("Exiting merge(): {}", merged);

        return merged;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        log.debug("Entering toString()");

        // Reflection skips transient fields by default, so the logger and entity manager are left
        // out of the output.
        String rtn = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);

        log.debug("Exiting toString(): {}", rtn);

        return rtn;
    }

    /**
     * Returns the logger to use for the static methods.
     *
     * @return the logger for the current class.
     */
    private static final Logger staticMethodLogger()
    {
        // We need a ManifestFile instance so we can access the AUTOWIRED logger.
        ManifestFile manifestFile = new ManifestFile();
        // A fresh instance is built on every call, so the static methods only log if weaving
        // injects the logger into new instances; otherwise they throw before doing any database
        // work.
        if (manifestFile.log == null) 
        {
            throw new IllegalStateException("AutowiredLogger has not been injected!");
        }

        return manifestFile.log;
    }

    /**
     * Inject the SpringByExample logger into this class as a private non-serialized field.
     */
    @AutowiredLogger
    public void setLog(Logger log)
    {
        this.log = log;
    }
}
