package gov.quaradex.digitalarchives.hida.core.model.record;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.TypedQuery;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class Retention Info.
 */
@Entity
@Configurable
@Table(name = "RETENTION_INFO")
public class RetentionInfo implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 5638283712589808490L;

    /** The id. */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "RETENTION_INFO_ID")
    private Long primaryId;

    /** The version. */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /** The record schedule */
    @Column(name = "RECORD_SCHEDULE")
    private String recordSchedule;

    /** The retention number */
    @Column(name = "RETENTION_NUMBER")
    private String retentionNumber;

    /** The series name */
    @Column(name = "SERIES_NAME")
    private String seriesName;

    /** The entity manager. */
    @PersistenceContext
    transient EntityManager entityManager;

    /** The log. */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Create a RetentionInfo object.
     */
    public RetentionInfo() {
        // JPA needs a no-arg constructor, and the static helpers use it to obtain injected fields.
        super();
    }

    /**
     * Create a RetentionInfo object.
     * 
     * @param recordSchedule the recordSchedule
     * @param retentionNumber the retentionNumber
     * @param seriesName the seriesName
     */
    public RetentionInfo(final String recordSchedule, final String retentionNumber,
            final String seriesName) {
        super();

        // All three values are required. They are checked in parameter order, so the message names
        // the first null one.
        if (recordSchedule == null) {
            throw new IllegalArgumentException("recordSchedule cannot be null");
        } else if (retentionNumber == null) {
            throw new IllegalArgumentException("retentionNumber cannot be null");
        } else if (seriesName == null) {
            throw new IllegalArgumentException("seriesName cannot be null");
        }
        this.recordSchedule = recordSchedule;
        this.retentionNumber = retentionNumber;
        this.seriesName = seriesName;
    }

    /**
     * Get the recordSchedule.
     * 
     * @return the recordSchedule
     */
    public String getRecordSchedule() {
        log.debug("Entering getRecordSchedule()");
        log.debug("Exiting getRecordSchedule(): {}", this.recordSchedule);
        return recordSchedule;
    }

    /**
     * Get the retentionNumber.
     * 
     * @return the retentionNumber
     */
    public String getRetentionNumber() {
        log.debug("Entering getRetentionNumber()");
        log.debug("Exiting getRetentionNumber(): {}", this.retentionNumber);
        return retentionNumber;
    }

    /**
     * Get the seriesName.
     * 
     * @return the seriesName
     */
    public String getSeriesName() {
        log.debug("Entering getSeriesName()");
        log.debug("Exiting getSeriesName(): {}", this.seriesName);
        return seriesName;
    }

    /**
     * Static method that returns the entity manager injected into the static aspect implementation.
     * 
     * @return the entity manager
     */
    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");
        // The @Configurable aspect injects the persistence context when an instance is
        // constructed, so a throwaway instance is the only way a static method can reach the
        // entity manager. If the aspect is not woven the field stays null and every static finder
        // fails here with IllegalStateException.
        final EntityManager em = new RetentionInfo().entityManager;
        if (em == null) {
            final String errorMessage = "Entity manager has not been injected (is the Spring Aspects JAR configured as "
                    + "an AJC/AJDT aspects library?'";
            staticMethodLogger().error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }

    /**
     * Static method that returns the Logger injected into the static method.
     * 
     * @return the log
     */
    private static final Logger staticMethodLogger() {
        // Same trick as entityManager(): each call builds a new instance just to read its injected
        // logger, so every static method pays for an extra construction per log call.
        final Logger log = new RetentionInfo().log;
        if (log == null) {
            throw new IllegalStateException("Logger has not been injected!");
        }
        return log;
    }

    /**
     * Count all RetentionInfoes.
     * 
     * @return the total number of RetentionInfoes
     */
    public static long countRetentionInfoes() {
        staticMethodLogger().debug("Entering countRetentionInfoes()");
        final TypedQuery<Long> q =
                entityManager().createQuery("SELECT COUNT(o) FROM RetentionInfo o", Long.class);
        // COUNT yields a Long, which is unboxed here, so the result is never null.
        final long count = q.getSingleResult();
        staticMethodLogger().debug("Exiting countRetentionInfoes(): {}", count);
        return count;
    }

    /**
     * Find all RetentionInfoes.
     * 
     * @return a list of RetentionInfoes
     */
    public static List<RetentionInfo> findAllRetentionInfoes() {
        staticMethodLogger().debug("Entering findAllRetentionInfoes()");
        final TypedQuery<RetentionInfo> q =
                entityManager().createQuery("SELECT o FROM RetentionInfo o", RetentionInfo.class);
        final List<RetentionInfo> retentionInfoes = q.getResultList();
        staticMethodLogger().debug("Exiting findAllRetentionInfoes(): {}", retentionInfoes);
        return retentionInfoes;
    }

    /**
     * Find the retentionInfo for a given <code>primaryId</code>.
     * 
     * @param primaryId the primary id of the retentionInfo
     * @return the retentionInfo
     */
    public static RetentionInfo findRetentionInfo(final Long primaryId) {
        staticMethodLogger().debug("Entering findRetentionInfo(primaryId = {})", primaryId);
        // EntityManager.find rejects a null primary key, so a null id short-circuits to a null
        // result without touching the database.
        if (primaryId == null) {
            staticMethodLogger().debug("Exiting findRetentionInfo(): null)");
            return null;
        }
        final RetentionInfo retentionInfo = entityManager().find(RetentionInfo.class, primaryId);
        staticMethodLogger().debug("Exiting findRetentionInfo(): {})", retentionInfo);
        return retentionInfo;
    }

    /**
     * Find <code>RetentionInfo</code> entries starting with the given index position, returning at most
     * <code>maxResults</code> entries.
     * 
     * @param firstResult the starting index
     * @param maxResults the maximum number of entries
     * @return the list of filled retentionInfo entries
     */
    public static List<RetentionInfo> findRetentionInfoEntries(final int firstResult, final int maxResults) {
        staticMethodLogger().debug("Entering findRetentionInfoEntries(firstResult = {}, maxResults = {})", firstResult,
                maxResults);
        final TypedQuery<RetentionInfo> q =
                entityManager().createQuery("SELECT o FROM RetentionInfo o", RetentionInfo.class);
        // Positions are zero-based. For example, firstResult 20 with maxResults 10 returns at most
        // the 21st to 30th rows. The query has no ORDER BY, so which rows land on a page follows
        // the database's row order.
        q.setFirstResult(firstResult);
        q.setMaxResults(maxResults);
        final List<RetentionInfo> retentionInfoes = q.getResultList();
        staticMethodLogger().debug("Exiting findRetentionInfoEntries(): {}", retentionInfoes);
        return retentionInfoes;
    }

    /**
     * Persist a retentionInfo.
     */
    @Transactional
    public void persist() {
        log.debug("Entering persist()");
        // The entity manager field is transient and injected only at construction, so it is null
        // after deserialization or when the aspect missed this instance. It is filled from the
        // static lookup before use.
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        this.entityManager.persist(this);
        log.debug("Exiting persist()");
    }

    /**
     * Remove a retentionInfo.
     */
    @Transactional
    public void remove() {
        log.debug("Entering remove()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        if (this.entityManager.contains(this)) {
            this.entityManager.remove(this);
        } else {
            // EntityManager.remove accepts only a managed instance, so a detached copy is swapped
            // for the one loaded by primaryId. The loaded copy is removed, not this object.
            final RetentionInfo attached = findRetentionInfo(this.primaryId);
            this.entityManager.remove(attached);
        }
        log.debug("Exiting remove()");
    }

    /**
     * Flush the persistence context.
     */
    @Transactional
    public void flush() {
        log.debug("Entering flush()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        this.entityManager.flush();
        log.debug("Exiting flush()");
    }

    /**
     * Clear the persistence context.
     */
    @Transactional
    public void clear() {
        log.debug("Entering clear()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        this.entityManager.clear();
        log.debug("Exiting clear()");
    }

    /**
     * Merge a retentionInfo.
     * 
     * @return the merged retentionInfo
     */
    @Transactional
    public RetentionInfo merge() {
        log.debug("Entering merge()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        final RetentionInfo merged = this.entityManager.merge(this);
        // Flushing right after merge makes version conflicts and constraint errors surface in this
        // call rather than at commit. Callers must keep using the returned managed copy; this
        // instance stays detached.
        this.entityManager.flush();
        log.debug("Exiting merge(): {}", merged);
        return merged;
    }

    /**
     * Get the <code>primaryId</code> of the retentionInfo.
     * 
     * @return the id
     */
    public Long getPrimaryId() {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", this.primaryId);
        return this.primaryId;
    }

    /**
     * Get the version of the retentionInfo.
     * 
     * @return the version
     */
    public Integer getVersion() {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", this.version);
        return this.version;
    }

    /**
     * Set the <code>version</code> of the retentionInfo.
     * 
     * @param version the version to set
     */
    public void setVersion(final Integer version) {
        log.debug("Entering setVersion(version = {})", version);
        // This is the optimistic-lock column. A value that differs from the stored row makes the
        // next merge or flush fail with a version conflict.
        this.version = version;
        log.debug("Exiting setVersion()");
    }

    /**
     * Return a string representation of the retentionInfo.
     * 
     * @return the string representation of retentionInfo
     */
    @Override
    public String toString() {
        log.debug("Entering toString()");
        // Reflection skips transient and static fields, so the entity manager and logger never
        // appear. The output has the form RetentionInfo[primaryId=...,version=...,...].
        final String retentionInfoStr = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", retentionInfoStr);
        return retentionInfoStr;
    }
}
