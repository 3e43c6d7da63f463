package gov.quaradex.digitalarchives.hida.core.model.record;

import gov.quaradex.digitalarchives.hida.core.util.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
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
import org.springframework.transaction.annotation.Transactional;

/**
 * The primary object for representing a resource in the digital archives.
 */
@Configurable
@Entity
@Table(name = "DIGITAL_RECORD")
public class DigitalRecord implements Serializable {

    /**
     * The Logger for this class
     */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Changing this value stops previously serialized records from deserializing.
     */
    private static final long serialVersionUID = 2905099069016030549L;

    /**
     * The unique identifier for this Object.
     */
    @Id
    @NotNull
    @Column(name = "DIGITAL_RECORD_ID", unique = true)
    private String primaryId;

    /**
     * JPA increments this on each update. Saving a stale copy whose version no longer matches the
     * row fails with an optimistic lock exception.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * Alphanumeric identifier for linking the agency's paper record (agency
     * file) of which this digital record is a manifestation. This ID is also
     * displayed on the digital logo image as the accession ID.
     */
    @Column(name = "ACCESSION_ID")
    private String accessionId;

    /**
     * The originator of a digital resource, either the person, organization, or
     * service primarily responsible for the intellectual content of the digital
     * archives.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "CREATOR_ID")
    private Agent creator;

    /**
     * The agent providing validation and certification of the identity and
     * integrity of the producer and the legal status of the publication on
     * behalf of Hawaii State Archives (HSA).
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "PRESERVER_ID")
    private Agent preserver;

    /**
     * The name given to the resource.
     */
    @Column(name = "TITLE")
    private String title;

    /**
     * Metadata about the pdf image, which describes the data that was produced
     * or created.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "PRODUCER_INFO_ID")
    private ProducerInfo producerInfo;

    /**
     * Numeric identifier code for linking the agency's paper record of which
     * this digital record is a manifestation.
     */
    @Column(name = "AGENCY_RECORD_ID")
    private String agencyRecordId;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "RETENTION_INFO_ID")
    private RetentionInfo retentionInfo;

    /**
     * The date that the digital record was created.
     */
    @Column(name = "CREATED_DATE")
    private Date createdDate;

    /**
     * mappedBy makes RecordLanguage.digitalRecord the owning side. Only that field decides the
     * stored link, so each added language must also point back to this record.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "digitalRecord")
    private List<RecordLanguage> languages;

    /**
     * RightsStatement.digitalRecord owns this link, as with languages. The list alone does not set
     * the foreign key.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "digitalRecord")
    private List<RightsStatement> rightsStatements;

    /**
     * CascadeType.ALL means persisting, merging or removing this record does the same to every
     * entry in the map.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private Map<String, MetadataEntry> metadataEntries;

    /**
     * Transient, so this is null after deserialization. The persistence methods refill it from
     * entityManager() on first use.
     */
    @PersistenceContext
    transient EntityManager entityManager;

    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");
        // The record built here is thrown away. Only the @Configurable weaving fills its
        // @PersistenceContext field, so a null here means that weaving is not active, and the call
        // fails fast instead of returning null.
        EntityManager em = new DigitalRecord().entityManager;
        if (em == null) {
            String errorMessage = "Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
            staticMethodLogger().error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }

    /**
     * Static methods use the logger injected into a freshly configured
     * instance.
     */
    private static final Logger staticMethodLogger() {
        // The same throwaway-instance trick as entityManager(). Static methods have no instance of
        // their own, so they borrow the @AutowiredLogger field from a freshly configured record.
        Logger log = new DigitalRecord().log;
        if (log == null) {
            throw new IllegalStateException("Logger has not been injected!");
        }
        return log;
    }

    /**
     * Default Constructor for DigitalRecord.
     */
    public DigitalRecord() {

        // The collections start empty rather than null so that the add methods and getters work on
        // a record that has never been loaded or persisted.
        languages = Lists.newArrayList();
        rightsStatements = Lists.newArrayList();
        // A LinkedHashMap keeps insertion order, so getMetadataEntries returns entries in the
        // order they were first added.
        metadataEntries = new LinkedHashMap<String, MetadataEntry>();
    }

    /**
     * Gets the unique identifier for this Object.
     * 
     * @return A String representing the unique identifier for this Object.
     */
    public String getPrimaryId() {

        // Every instance method logs through log, which is set only when Spring configures the
        // instance. On an instance that was not configured, this and the other accessors throw
        // NullPointerException.
        log.debug("Entering getPrimaryId()");

        log.debug("Exiting from getPrimaryId(): {}", primaryId);
        return primaryId;
    }

    /**
     * Sets the unique identifier for this Object.
     * 
     * @param primaryId
     *            A String representing the unique identifier for this Object.
     */
    public void setPrimaryId(String primaryId) {
        log.debug("Entering setPrimaryId(primaryId = {})", primaryId);

        this.primaryId = primaryId;

        log.debug("Exiting setPrimaryId()");
    }

    /**
     * Gets an alphanumeric identifier for linking the agency's paper record
     * (agency file) of which this digital record is a manifestation. This ID is
     * also displayed on the digital logo image as the accession ID.
     * 
     * @return A alphanumeric identifier for linking the agency's paper record.
     */
    public String getAccessionId() {

        log.debug("Entering getAccessionId()");

        log.debug("Exiting from getAccessionId(): {}", accessionId);
        return accessionId;
    }

    /**
     * Sets an alphanumeric identifier for linking the agency's paper record
     * (agency file) of which this digital record is a manifestation. This ID is
     * also displayed on the digital logo image as the accession ID.
     * 
     * @param accessionId
     *            A alphanumeric identifier for linking the agency's paper
     *            record.
     */
    public void setAccessionId(String accessionId) {
        log.debug("Entering setAccessionId(accessionId = {})", accessionId);

        this.accessionId = accessionId;

        log.debug("Exiting setAccessionId()");
    }

    /**
     * Gets the originator of a digital resource, either the person,
     * organization, or service primarily responsible for the intellectual
     * content of the digital archives.
     * 
     * @return A reference to an Agent which created this DigitalRecord.
     */
    public Agent getCreator() {
        log.debug("Entering getCreator()");

        log.debug("Exiting getCreator(): {}", creator);
        return creator;
    }

    /**
     * Sets the originator of a digital resource, either the person,
     * organization, or service primarily responsible for the intellectual
     * content of the digital archives.
     * 
     * @param creator
     *            A reference to an Agent which created this DigitalRecord.
     */
    public void setCreator(Agent creator) {
        log.debug("Entering setCreator(creator = {})", creator);

        this.creator = creator;

        log.debug("Entering getCreator()");
    }

    /**
     * The agent providing validation and certification of the identity and
     * integrity of the producer and the legal status of the publication on
     * behalf of Hawaii State Archives (HSA).
     * 
     * @return A reference to an Agent which preserved this DigitalRecord.
     */
    public Agent getPreserver() {

        log.debug("Entering getPreserver()");

        log.debug("Exiting getPreserver(): {}", preserver);
        return preserver;
    }

    /**
     * The agent providing validation and certification of the identity and
     * integrity of the producer and the legal status of the publication on
     * behalf of Hawaii State Archives (HSA).
     * 
     * @param preserver
     *            A reference to an Agent which preserved this DigitalRecord.
     */
    public void setPreserver(Agent preserver) {
        log.debug("Entering setPreserver(preserver = {})", preserver);

        this.preserver = preserver;

        log.debug("Exiting setPreserver()");
    }

    /**
     * Gets the metadata about the pdf image, which describes the data that was
     * produced or created.
     * 
     * @return A reference to a ProducerInfo which created the data of this
     *         DigitalRecord.
     */
    public ProducerInfo getProducerInfo() {
        log.debug("Entering getProducerInfo()");

        log.debug("Exiting from getProducerInfo(): {})", producerInfo);
        return producerInfo;
    }

    /**
     * Sets the metadata about the pdf image, which describes the data that was
     * produced or created.
     * 
     * @param producerInfo
     *            A reference to a ProducerInfo which created the data of this
     *            DigitalRecord.
     */
    public void setProducerInfo(ProducerInfo producerInfo) {
        log.debug("Entering setProducerInfo(producerInfo = {})", producerInfo);

        this.producerInfo = producerInfo;

        log.debug("Exiting setProducerInfo()");
    }

    /**
     * Gets the name given to the resource.
     * 
     * @return A String representing the name given to the resource.
     */
    public String getTitle() {
        log.debug("Entering getTitle()");

        log.debug("Exiting getTitle(): {}", title);
        return title;
    }

    /**
     * Sets the name given to the resource.
     * 
     * @param title
     *            A String representing the name given to the resource.
     */
    public void setTitle(String title) {
        log.debug("Entering setTitle(title = {})", title);

        this.title = title;

        log.debug("Exiting setTitle()");
    }

    /**
     * Gets the numeric identifier code for linking the agency's paper record of
     * which this digital record is a manifestation.
     * 
     * @return A alphanumeric identifier for linking the agency's paper record.
     */
    public String getAgencyRecordId() {
        log.debug("Entering getAgencyRecordId()");

        log.debug("Exiting getAngencyRecordId(): {}", agencyRecordId);
        return agencyRecordId;
    }

    /**
     * Sets the numeric identifier code for linking the agency's paper record of
     * which this digital record is a manifestation.
     * 
     * @param agencyRecordId
     *            A alphanumeric identifier for linking the agency's paper
     *            record.
     */
    public void setAgencyRecordId(String agencyRecordId) {
        log.debug("Entering setAgencyRecordId(agencyRecordId = {})", agencyRecordId);

        this.agencyRecordId = agencyRecordId;

        log.debug("Exiting setAgencyRecordId()");
    }

    /**
     * Gets the RetentionInfo associated with this DigitalRecord.
     * 
     * @return The RetentionInfo for this DigitalRecord.
     */
    public RetentionInfo getRetentionInfo() {
        log.debug("Entering getRetentionInfo()");

        log.debug("Exiting getRetentionInfo(): {}", retentionInfo);
        return retentionInfo;
    }

    /**
     * Sets the RetentionInfo for this DigitalRecord.
     * 
     * @param retentionInfo
     *            The RetentionInfo for this DigitalRecord.
     */
    public void setRetentionInfo(RetentionInfo retentionInfo) {
        log.debug("Entering setRetentionInfo(retentionInfo = {})", retentionInfo);

        this.retentionInfo = retentionInfo;

        log.debug("Exiting setRetentionInfo()");
    }

    /**
     * Gets the date this DigitalRecord was uploaded to the archives.
     * 
     * @return The date this DigitalRecord was uploaded.
     */
    public Date getCreatedDate() {
        Date result = null;

        log.debug("Entering getCreatedDate()");

        if (createdDate != null) {
            // Date is mutable, so a copy is returned to keep callers from altering the stored
            // value.
            result = new Date(createdDate.getTime());
            log.debug("Exiting getCreatedDate(): {}", result);
        }
        else {
            log.debug("Exiting getCreatedDate(): null");
        }
        return result;
    }

    /**
     * Sets the date this DigitalRecord was uploaded to the archives.
     * 
     * @param createdDate
     *            The date the DigitalRecord was uploaded.
     */
    public void setCreatedDate(Date createdDate) {
        log.debug("Entering setCreatedDate(createdDate = {})", createdDate);

        if (createdDate != null) {
            // The caller's Date is copied so that later changes to it do not alter this record.
            this.createdDate = new Date(createdDate.getTime());
        }
        else {
            // Passing null clears the date.
            this.createdDate = null;
        }

        log.debug("Exiting setCreatedDate()");
    }

    /**
     * Gets the list of languages associated with this DigitalRecord.
     * 
     * @return The list of languages associated with this digital record.
     */
    public List<RecordLanguage> getLanguages() {
        log.debug("Entering getLanguages()");

        // Create a defensive copy of this list.
        List<RecordLanguage> languages = new ArrayList<RecordLanguage>(this.languages);

        log.debug("Exiting getLanguages(): {}", languages);
        return languages;
    }

    /**
     * Adds a language to the list of languages.
     * 
     * @param language
     *            The language being added.
     */
    public void addLanguage(RecordLanguage language) {
        log.debug("Entering addLangauge(language = {})", language);

        languages.add(language);

        log.debug("Exiting addLanguage()");
    }

    /**
     * Gets the list of RightsStatements associated with this DigitalRecord.
     * 
     * @return The list of RightsStatements associated with this DigitalRecord.
     */
    public List<RightsStatement> getRightsStatements() {

        log.debug("Entering getRightsStatements()");

        // Create a defensive copy of this list.
        List<RightsStatement> rightsStatements = new ArrayList<RightsStatement>(this.rightsStatements);

        log.debug("Exiting getRightsStatements(): {}", rightsStatements);
        return rightsStatements;
    }

    /**
     * Adds a RightsStatements to the list of RightsStatements associated with
     * this DigitalRecord.
     * 
     * @param rightsStatement
     *            A RightsStatements to be added to the list.
     */
    public void addRightsStatement(RightsStatement rightsStatement) {
        log.debug("Entering setRightsStatements(rightsStatements = {})", rightsStatement);

        rightsStatements.add(rightsStatement);

        log.debug("Exiting addRightsStatement()");
    }

    public List<MetadataEntry> getMetadataEntries() {
        log.debug("Entering getMetadataEntries()");

        // Create a defensive copy of this list.
        List<MetadataEntry> metadataEntries = new ArrayList<MetadataEntry>(this.metadataEntries.values());

        log.debug("Exiting getMetadataEntries(): {}", metadataEntries);
        return metadataEntries;
    }

    /**
     * Adds a metadata entry to the list.
     * 
     * @param entry
     *            The metadata entry being added.
     */
    public void addMetadataEntry(MetadataEntry entry) {
        log.debug("Entering addMetadataEntry(entry = {})", entry);

        // Verify that the MetadataEntry is not null.
        if (entry == null) {
            log.error("'entry' cannot be null in addMetadataEntry(entry) = {}", entry);

            throw new IllegalArgumentException("entry cannot be null");
        }

        // Entries are keyed by name. Adding a second entry with an existing name replaces the
        // first one, and the LinkedHashMap keeps the original position for that key.
        metadataEntries.put(entry.getName(), entry);

        log.debug("Exiting addMetadataEntry()");
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        log.debug("Entering toString()");

        // ReflectionToStringBuilder skips transient and static fields by default, so log and
        // entityManager are not printed. The collections are printed.
        String result = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);

        log.debug("Exiting toString(): {}", result);
        return result;
    }

    public static long countDigitalRecords() {
        staticMethodLogger().debug("Entering countDigitalRecords()");
        EntityManager em = DigitalRecord.entityManager();
        TypedQuery<Long> q = em.createQuery("SELECT COUNT(o) FROM DigitalRecord o", Long.class);
        // JPQL COUNT yields a Long, which is unboxed here.
        long count = q.getSingleResult().longValue();
        staticMethodLogger().debug("Exiting countDigitalRecords(): {}", Long.valueOf(count));
        return count;
    }

    public static List<DigitalRecord> findAllDigitalRecords() {
        staticMethodLogger().debug("Entering findAllDigitalRecords()");
        EntityManager em = DigitalRecord.entityManager();
        TypedQuery<DigitalRecord> q = em.createQuery("SELECT o FROM DigitalRecord o", DigitalRecord.class);
        List<DigitalRecord> digitalRecords = q.getResultList();
        staticMethodLogger().debug("Exiting findAllDigitalRecords(): {}", digitalRecords);
        return digitalRecords;
    }

    public static DigitalRecord findDigitalRecord(String primaryId) {
        staticMethodLogger().debug("Entering findDigitalRecord(primaryId = {})", primaryId);
        // A null or empty id returns null without querying the database.
        if (primaryId == null || primaryId.length() == 0) {
            staticMethodLogger().debug("Exiting findDigitalRecord(): null)");
            return null;
        }
        EntityManager em = DigitalRecord.entityManager();
        // find returns null when no row has this id.
        DigitalRecord digitalRecord = em.find(DigitalRecord.class, primaryId);
        staticMethodLogger().debug("Exiting findDigitalRecord(): {})", digitalRecord);
        return digitalRecord;
    }

    public static List<DigitalRecord> findDigitalRecordEntries(int firstResult, int maxResults) {
        staticMethodLogger().debug("Entering findDigitalRecordEntries(firstResult = {}, maxResults = {})",
                Integer.valueOf(firstResult), Integer.valueOf(maxResults));
        EntityManager em = DigitalRecord.entityManager();
        TypedQuery<DigitalRecord> q = em.createQuery("SELECT o FROM DigitalRecord o", DigitalRecord.class);
        // firstResult is a zero-based offset. For example, firstResult 20 with maxResults 10
        // yields at most the 21st through 30th rows.
        List<DigitalRecord> digitalRecords = q.setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
        staticMethodLogger().debug("Exiting findDigitalRecordEntries(): {}", digitalRecords);
        return digitalRecords;
    }

    @Transactional
    public void persist() {
        log.debug("Entering persist()");
        // The field can be null on an instance that was deserialized or not configured, so it is
        // looked up on demand.
        if (this.entityManager == null) this.entityManager = entityManager();
        this.entityManager.persist(this);
        log.debug("Exiting persist()");
    }

    @Transactional
    public void remove() {
        log.debug("Entering remove()");
        if (this.entityManager == null) this.entityManager = entityManager();
        // EntityManager.remove accepts only a managed instance. A detached copy is replaced by the
        // instance loaded under the same primaryId.
        if (this.entityManager.contains(this)) {
            this.entityManager.remove(this);
        } else {
            DigitalRecord attached = findDigitalRecord(this.primaryId);
            this.entityManager.remove(attached);
        }
        log.debug("Exiting remove()");
    }

    @Transactional
    public void flush() {
        log.debug("Entering flush()");
        if (this.entityManager == null) this.entityManager = entityManager();
        // This writes pending changes for all managed entities, not only this record.
        this.entityManager.flush();
        log.debug("Exiting flush()");
    }

    @Transactional
    public void clear() {
        log.debug("Entering clear()");
        if (this.entityManager == null) this.entityManager = entityManager();
        // This detaches every entity in the persistence context, not just this record. Unflushed
        // changes are discarded.
        this.entityManager.clear();
        log.debug("Exiting clear()");
    }

    @Transactional
    public DigitalRecord merge() {
        log.debug("Entering merge()");
        if (this.entityManager == null) this.entityManager = entityManager();
        // merge returns the managed copy, and this object stays detached. Callers must continue
        // with the returned instance.
        DigitalRecord merged = this.entityManager.merge(this);
        // Flushing inside the call makes version conflicts and constraint errors surface here
        // rather than at commit.
        this.entityManager.flush();
        log.debug("Exiting merge(): {}", merged);
        return merged;
    }

    public Integer getVersion() {
        log.debug("Entering getVersion()");

        log.debug("Exiting getVersion(): {}", version);
        return version;
    }

    public void setVersion(Integer version) {
        log.debug("Entering setVersion(version = {})", version);

        this.version = version;

        log.debug("Exiting setVersion()");
    }

    /**
     * Sets the list of RightsStatements for this DigitalRecord.
     * 
     * @param rightsStatements
     *            The list of RightsStatements for this DigitalRecord.
     */
    public void setRightsStatements(List<RightsStatement> rightsStatements) {
        log.debug("Entering setRightsStatements(rightsStatements = {})", rightsStatements);

        // The caller's list is copied, so its later changes are not seen here. A null argument
        // throws NullPointerException from the ArrayList constructor.
        this.rightsStatements = new ArrayList<RightsStatement>(rightsStatements);

        log.debug("Exiting setRightsStatements()");
    }

    public void setMetadataEntries(Map<String, MetadataEntry> metadataEntries) {
        log.debug("Entering setMetadataEntries(metadataEntries = {})", metadataEntries);

        // Copying into a LinkedHashMap keeps the iteration order of the given map. A null argument
        // throws NullPointerException.
        this.metadataEntries = new LinkedHashMap<String, MetadataEntry>(metadataEntries);

        log.debug("Exiting setMetadataEntries()");
    }

}
