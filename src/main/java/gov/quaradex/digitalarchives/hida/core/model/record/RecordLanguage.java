package gov.quaradex.digitalarchives.hida.core.model.record;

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
import org.springframework.util.Assert;

/**
 * A JPA entity class that represents a record language.
 *
 */
@Configurable
@Entity
@Table(name = "RECORD_LANGUAGE")
public class RecordLanguage implements Serializable {

    /** Automatically generated to enable serialization. */
    private static final long serialVersionUID = 8422038494713854419L;

    /** The primary key id for this record. */
    @Id 
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "RECORD_LANGUAGE_ID")
    private Long primaryId;

    /** The version number for this record. */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /** The language. */
    @Column(name = "LANGUAGE")
    private String language;

    /** The digital record to which the language is associated. */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "DIGITAL_RECORD_ID")
    private DigitalRecord digitalRecord;

    // The entity manager.
    @PersistenceContext
    transient EntityManager entityManager;

    /** The slf4j log instance. */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Default constructor.
     */
    public RecordLanguage() {
    }

    /**
     * Constructor.
     *
     * @param language The language.
     * @param digitalRecord The digital record.
     */
    public RecordLanguage(final String language, final DigitalRecord digitalRecord) {
        // Spring's Assert throws IllegalArgumentException with this message when the value is
        // null.
        Assert.notNull(language, "language cannot be null.");
        Assert.notNull(digitalRecord, "digital record cannot be null.");

        this.language = language;
        this.digitalRecord = digitalRecord;
    }

    /**
     * Get the language.
     *
     * @return The language.
     */
    public String getLanguage() {
        log.debug("Entering getLanguage()");
        log.debug("Exiting getLanguage(): {}", this.language);

        return this.language;
    }

    /**
     * Get the digital record.
     *
     * @return The digital record.
     */
    public DigitalRecord getDigitalRecord() {
        log.debug("Entering getDigitalRecord()");
        log.debug("Exiting getDigitalRecord(): {}", this.digitalRecord);

        return this.digitalRecord;
    }

    /**
     * Get the entity manager.
     *
     * @return The entity manager.
     */
    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");

        // Retrieve the entity manager by creating a new, injected instance of this class.
        final EntityManager em = new RecordLanguage().entityManager;
        if (em == null) {
            final String errorMessage =
                "Entity manager has not been injected (is the Spring Aspects "
                    + "JAR configured as an AJC/AJDT aspects library?'";
            staticMethodLogger().error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }

        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }

    /**
     * Get the slf4j logger instance.
     *
     * @return The slf4j logger instance.
     */
    private static final Logger staticMethodLogger() {
        // Retrieve the log instance by creating a new, injected instance of this class.
        final Logger log = new RecordLanguage().log;
        if (log == null) {
            throw new IllegalStateException("Logger has not been injected!");
        }

        return log;
    }

    /**
     * Count the number of record language records.
     *
     * @return The number of record language records
     */
    public static long countRecordLanguages() {
        staticMethodLogger().debug("Entering countRecordLanguages()");

        // COUNT always yields exactly one row, so getSingleResult returns 0 for an empty table and
        // does not throw.
        final long count = entityManager().createQuery("SELECT COUNT(o) FROM RecordLanguage o", Long.class).getSingleResult();

        staticMethodLogger().debug("Exiting countRecordLanguages(): {}", count);
        return count;
    }

    /**
     * Find all record language records.
     *
     * @return All record language records.
     */
    public static List<RecordLanguage> findAllRecordLanguages() {
        staticMethodLogger().debug("Entering findAllRecordLanguages()");

        final List<RecordLanguage> recordLanguages = entityManager().createQuery("SELECT o FROM RecordLanguage o", RecordLanguage.class).getResultList();

        staticMethodLogger().debug("Exiting findAllRecordLanguages(): {}", recordLanguages);
        return recordLanguages;
    }

    /**
     * Find the record language for the given id.
     *
     * @param primaryId The id.
     * @return The record language.
     */
    public static RecordLanguage findRecordLanguage(final Long primaryId) {
        staticMethodLogger().debug("Entering findRecordLanguage(primaryId = {})", primaryId);

        // EntityManager.find rejects a null key with IllegalArgumentException, so a null id
        // returns null here instead.
        if (primaryId == null) {
            staticMethodLogger().debug("Exiting findRecordLanguage(): null)");
            return null;
        }

        final RecordLanguage recordLanguage = entityManager().find(RecordLanguage.class, primaryId);

        staticMethodLogger().debug("Exiting findRecordLanguage(): {})", recordLanguage);
        return recordLanguage;
    }

    /**
     * Find all record language records for the given first result and max results.
     *
     * @param firstResult The first result.
     * @param maxResults The max results.
     * @return The record language records.
     */
    public static List<RecordLanguage> findRecordLanguageEntries(final int firstResult, final int maxResults) {
        staticMethodLogger().debug("Entering findRecordLanguageEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);

        // The query has no ORDER BY, so pages are not guaranteed stable across calls. For example,
        // firstResult 20 with maxResults 10 returns at most the 21st to 30th rows of whatever
        // order the database picks.
        final List<RecordLanguage> entries = entityManager().createQuery("SELECT o FROM RecordLanguage o", RecordLanguage.class).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();

        staticMethodLogger().debug("Exiting findRecordLanguageEntries(): {}", entries);
        return entries;
    }

    /**
     * Persist the record language.
     */
    @Transactional
    public void persist() {
        log.debug("Entering persist()");

        // The field is transient, so it is null after deserialization or if injection did not
        // happen, and the shared manager is fetched instead.
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        // The ManyToOne cascades PERSIST, so persisting this also persists its DigitalRecord
        // if that record is new.
        this.entityManager.persist(this);

        log.debug("Exiting persist()");
    }

    /**
     * Remove the record language.
     */
    @Transactional
    public void remove() {
        log.debug("Entering remove()");

        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        // A detached instance cannot be removed directly, so the managed copy is looked up by id.
        if (this.entityManager.contains(this)) {
            this.entityManager.remove(this);
        } else {
            final RecordLanguage attached = RecordLanguage.findRecordLanguage(this.primaryId);
            this.entityManager.remove(attached);
        }

        log.debug("Exiting remove()");
    }

    /**
     * Flush the entity manager.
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
     * Clear the entity manager.
     */
    @Transactional
    public void clear() {
        log.debug("Entering clear()");

        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        // Clearing detaches every entity in the persistence context, not only this one, and
        // unflushed changes are lost.
        this.entityManager.clear();

        log.debug("Exiting clear()");
    }

    /**
     * Merge the record language.
     *
     * @return The merged record language.
     */
    @Transactional
    public RecordLanguage merge() {
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        // merge returns a separate managed copy and leaves this instance detached. Callers must
        // keep using the returned object.
        final RecordLanguage merged = this.entityManager.merge(this);

        // The immediate flush makes version conflicts and constraint errors surface inside this
        // call rather than at commit.
        this.entityManager.flush();

        log.debug("Exiting merge(): {}", merged);
        return merged;
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");

        // ReflectionToStringBuilder skips transient fields by default, so the entity manager and
        // logger are left out, while the linked DigitalRecord's own toString is included.
        final String returnString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);

        log.debug("Exiting toString(): {}", returnString);
        return returnString;
    }

    /**
     * Get the primary key id for this record.
     *
     * @return The primary key id for this record.
     */
    public Long getPrimaryId() {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", this.primaryId);

        return this.primaryId;
    }

    /**
     * Get the optimistic lock tracking.
     *
     * @return The optimistic lock tracking number.
     */
    public Integer getVersion() {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", this.version);

        return this.version;
    }

    /**
     * Set the optimistic lock tracking.
     *
     * @param version The optimistic lock tracking.
     */
    public void setVersion(final Integer version) {
        // The version field drives optimistic locking, so a value that differs from the stored one
        // makes a later merge or flush fail.
        log.debug("Entering setVersion(version = {})", version);

        this.version = version;

        log.debug("Exiting setVersion()");
    }
}
