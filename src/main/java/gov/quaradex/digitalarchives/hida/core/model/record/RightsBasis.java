/*
 * Stores a rights basis (a start date, an end date and a note) as a JPA entity in the RIGHTS_BASIS
 * table, with any subclasses sharing that one table. The static count and find methods get an
 * EntityManager by building a throwaway instance and reading its entityManager field, which
 * Spring's @Configurable support is expected to inject; if it is missing they throw
 * IllegalStateException. The logger used by static methods is fetched the same way. Instance
 * methods that persist, remove, flush, clear or merge fill their own entityManager field from that
 * static source when it is null. Dates are copied on the way in and on the way out, so callers
 * cannot change the stored values.
 */
package gov.quaradex.digitalarchives.hida.core.model.record;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Entity
@Table(name = "RIGHTS_BASIS")
@Configurable
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class RightsBasis implements Serializable
{
    /** The serialVersionUID */
    private static final long serialVersionUID = 1193979011044819989L;

    // Entity primary key
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "RIGHTS_BASIS_ID")
    private Long primaryId;

    /**
     * Optimistic-locking counter: the provider raises it on each flushed update and rejects an
     * update that comes from a copy holding an older value.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    @Column(name = "START_DATE")
    Date startDate;

    @Column(name = "END_DATE")
    Date endDate;

    @Column(name = "NOTE")
    String note;

    /**
     * Transient, so it is not serialized; after deserialization it is null, which is why each
     * instance method refills it before use.
     */
    @PersistenceContext
    transient EntityManager entityManager;

    public static final EntityManager entityManager()
    {
        staticMethodLogger().debug("Entering entityManager()");
        // Each call constructs a new instance only to read its injected field, so this works only
        // where injection applies to objects created with new.
        EntityManager em = new RightsBasis().entityManager;
        if (em == null)
        {
            String errorMessage =
                    "Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
            staticMethodLogger().error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }

    public static long countRightsBasis()
    {
        staticMethodLogger().debug("Entering countRightsBasis()");
        // The query is polymorphic, so under single-table inheritance subclass rows are counted
        // too; the Long result is unboxed on return.
        long count = entityManager().createQuery("SELECT COUNT(o) FROM RightsBasis o", Long.class).getSingleResult();
        staticMethodLogger().debug("Exiting countRightsBasis(): {}", count);
        return count;
    }

    public static List<RightsBasis> findAllRightsBasis()
    {
        staticMethodLogger().debug("Entering findAllRightsBasis()");
        List<RightsBasis> rightsBasis =
                entityManager().createQuery("SELECT o FROM RightsBasis o", RightsBasis.class).getResultList();
        staticMethodLogger().debug("Exiting findAllRightsBasis(): {}", rightsBasis);
        return rightsBasis;
    }

    public static RightsBasis findRightsBasis(Long primaryId)
    {
        staticMethodLogger().debug("Entering findRightsBasis(primaryId = {})", primaryId);
        // A null key is answered here, because EntityManager.find rejects a null primary key with
        // IllegalArgumentException.
        if (primaryId == null)
        {
            staticMethodLogger().debug("Exiting findRightsBasis(): null)");
            return null;
        }

        RightsBasis rightsBasis = entityManager().find(RightsBasis.class, primaryId);
        staticMethodLogger().debug("Exiting findRightsBasis(): {})", rightsBasis);
        return rightsBasis;
    }

    public static List<RightsBasis> findRightsBasisEntries(int firstResult, int maxResults)
    {
        staticMethodLogger().debug("Entering findRightsBasisEntries(firstResult = {}, maxResults = {})", firstResult,
                maxResults);
        // Paging is zero-based: firstResult 20 with maxResults 10 asks for rows 20 through 29, and
        // fewer come back near the end.
        List<RightsBasis> rightsBasis =
                entityManager().createQuery("SELECT o FROM RightsBasis o", RightsBasis.class)
                        .setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
        staticMethodLogger().debug("Exiting findRightsBasisEntries(): {}", rightsBasis);
        return rightsBasis;
    }

    @Transactional
    public void persist()
    {
        log.debug("Entering persist()");
        if (entityManager == null)
        {
            entityManager = entityManager();
        }
        entityManager.persist(this);
        log.debug("Exiting persist()");
    }

    @Transactional
    public void remove()
    {
        log.debug("Entering remove()");
        if (entityManager == null)
        {
            entityManager = entityManager();
        }
        // contains is true only for an instance managed by this persistence context; a detached
        // copy, for example a deserialized one, takes the else branch and is looked up again by
        // primaryId.
        if (entityManager.contains(this))
        {
            entityManager.remove(this);
        }
        else
        {
            // Not managed by this entity manager: remove the attached instance instead
            RightsBasis attached = RightsBasis.findRightsBasis(this.primaryId);
            this.entityManager.remove(attached);
        }
        log.debug("Exiting remove()");
    }

    @Transactional
    public void flush()
    {
        log.debug("Entering flush()");
        if (entityManager == null)
        {
            this.entityManager = entityManager();
        }
        this.entityManager.flush();
        log.debug("Exiting flush()");
    }

    @Transactional
    public void clear()
    {
        log.debug("Entering clear()");
        if (entityManager == null)
        {
            this.entityManager = entityManager();
        }
        this.entityManager.clear();
        log.debug("Exiting clear()");
    }

    @Transactional
    public RightsBasis merge()
    {
        if (this.entityManager == null)
        {
            this.entityManager = entityManager();
        }
        // merge copies this object's state onto a managed instance and returns that instance,
        // while this object stays detached; callers should keep the returned object. The flush
        // sends the SQL now, so a version conflict appears inside this call rather than at commit.
        RightsBasis merged = this.entityManager.merge(this);
        this.entityManager.flush();
        log.debug("Exiting merge(): {}", merged);
        return merged;
    }

    /**
     * Returns the primary ID of this RightsBasis.
     * 
     * @return the primary ID of this RightsBasis
     */
    public Long getPrimaryId()
    {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", this.primaryId);
        return primaryId;
    }

    /**
     * @return the version
     */
    public Integer getVersion()
    {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", this.version);
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(Integer version)
    {
        // Setting the version by hand changes which stored version the next update is checked
        // against.
        log.debug("Entering setVersion(version = {})", version);
        this.version = version;
        log.debug("Exiting setVersion()");
    }

    /**
     * Default no-arg constructor.
     */
    public RightsBasis()
    {
        // JPA and the static helpers need this constructor; it leaves every field null, so the
        // getters must handle null.
        super();
    }

    /**
     * Constructor. Creates a new RightsBasis object with data provided.
     * 
     * @param startDate the date that the rights begin
     * @param endDate the date that the rights end
     * @param note the additional information about terms of use
     */
    public RightsBasis(Date startDate, Date endDate, String note)
    {
        super();
        Assert.notNull(startDate, "startDate cannot be null.");
        Assert.notNull(endDate, "endDate cannot be null.");
        // Equal dates are accepted: start and end both at 1000 ms pass, while end 999 with start
        // 1000 fails. Spring's Assert throws IllegalArgumentException.
        Assert.isTrue(endDate.getTime() >= startDate.getTime(), "endDate must be after startDate.");
        Assert.notNull(note, "note cannot be null.");
        // Defensive copies, so later changes to the caller's Date objects do not reach the entity.
        this.startDate = new Date(startDate.getTime());
        this.endDate = new Date(endDate.getTime());
        this.note = note;
    }

    /**
     * Returns the start date for the rights
     * 
     * @return the start date for the rights
     */
    public Date getStartDate()
    {
        log.debug("Entering getStartDate()");
        // Null is possible only for instances built with the no-arg constructor; this path returns
        // before the exit log line.
        if (this.startDate == null)
        {
            return null;
        }
        // A fresh copy is returned, so a caller who changes it leaves the stored date untouched.
        Date startDate = new Date(this.startDate.getTime());
        log.debug("Exiting getStartDate(): {}", startDate);
        return startDate;
    }

    /**
     * Returns the end date for the rights
     * 
     * @return the end date for the rights
     */
    public Date getEndDate()
    {
        log.debug("Entering getEndDate()");
        if (this.endDate == null)
        {
            return null;
        }
        Date endDate = new Date(this.endDate.getTime());
        log.debug("Exiting getEndDate(): {}", endDate);
        return endDate;
    }

    /**
     * Returns the note about the rights
     * 
     * @return the note about the rights
     */
    public String getNote()
    {
        log.debug("Entering getNote()");
        log.debug("Exiting getNote(): {}", this.note);
        return note;
    }

    public String toString()
    {
        log.debug("Entering toString()");
        // By default ReflectionToStringBuilder skips transient and static fields, so
        // entityManager, log and serialVersionUID do not appear in the output.
        String string = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", string);
        return string;
    }

    /**
     * The logger instance
     */
    @AutowiredLogger
    transient private Logger log;

    /**
     * Returns the logger for this class. Useful for static methods.
     */
    protected static final Logger staticMethodLogger()
    {
        // A new instance is built on each call to reach the injected logger; without injection
        // every static method fails here before doing any work.
        Logger log = new RightsBasis().log;
        if (log == null)
        {
            throw new IllegalStateException("Logger has not been injected!");
        }
        return log;
    }
}
