package gov.quaradex.digitalarchives.hida.core.model.accession;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import gov.quaradex.digitalarchives.hida.core.exception.HidaIdSyntaxException;
import gov.quaradex.digitalarchives.hida.core.model.Event;
import gov.quaradex.digitalarchives.hida.core.model.Eventful;
import gov.quaradex.digitalarchives.hida.core.model.record.Agent;
import gov.quaradex.digitalarchives.hida.core.model.record.ProducerInfo;
import gov.quaradex.digitalarchives.hida.core.util.Lists;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
@JsonAutoDetect(getterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE, fieldVisibility=Visibility.ANY, isGetterVisibility=Visibility.NONE)
@Configurable
@Entity
@Table(name = "ACCESSION")
public class Accession implements Serializable, Eventful {

    private static final long serialVersionUID = 2974166699122161489L;

    @Id
    @NotNull
    @Column(name = "ACCESSION_ID", unique = true)
    private String primaryId;

    /**
     * Cascade ALL: persisting, merging or removing the accession does the same to its creator
     * Agent.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "CREATOR_ID")
    private Agent creator;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "PRESERVER_ID")
    private Agent preserver;

    @Column(name = "ACCESSION_NUMBER")
    private String accessionNumber;

    @Column(name = "ACCESSION_CREATION_DATE")
    private Date accessionCreationDate;

    @Column(name = "ACCESSION_RECEIVE_DATE")
    private Date accessionReceiveDate;

    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "PRODUCER_INFO_ID")
    private ProducerInfo producerInfo;

    @Column(name = "TRANSFERER_NAME")
    private String transfererName;

    @Column(name = "TRANSFERER_METHOD")
    private String transferMethod;

    @Column(name = "RTP_ID")
    private String rtpId;

    @Column(name = "INDEX_PARSER_ID")
    private String indexParserId;

    /**
     * The ManifestDrive side owns this link through its "accession" field. Each drive must point
     * back to this accession, or the link is not stored.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "accession")
    private List<ManifestDrive> manifest;

    @Column(name = "SYSTEM_CREATOR")
    private String systemCreator;

    @Column(name = "ACCESSION_PATH")
    private String accessionPath;

    /**
     * Stored as rows of MACHINE_INFO keyed by ACCESSION_ID, with the map key in MACHINE_INFO_ID
     * and the value in MACHINE_INFO_VALUE.
     */
    @ElementCollection
    @JoinTable(name="MACHINE_INFO", joinColumns=@JoinColumn(name = "ACCESSION_ID"))
    @MapKeyColumn(name="MACHINE_INFO_ID")
    @Column(name="MACHINE_INFO_VALUE")
    private Map<String, String> machineInfo;

    /**
     * Without mappedBy, JPA keeps this unidirectional link in a join table by default.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private Set<Event> events;

    /**
     * Optimistic lock counter. A merge or flush of a copy whose version no longer matches the
     * stored row is rejected.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * Not written by Java serialization. A deserialized instance does not run the constructor, so
     * log stays null until setLog is called.
     */
    private transient Logger log;


    /**
     * Not persisted. Null means the check has not been run yet, as distinct from true or false.
     */
    @Transient
    private Boolean bagValid;

    @Transient
    private Boolean virusClean;

    @Transient
    private Boolean rtpValid;

    /**
     * No-argument constructor for JPA and Jackson. Every field that a getter dereferences is set
     * here.
     */
    public Accession() {
        manifest = Lists.newArrayList();
        events = new TreeSet<Event>();
        machineInfo = new HashMap<String, String>();
        log = LoggerFactory.getLogger(Accession.class);
        bagValid = null;
        virusClean = null;
        rtpValid = null;
    }

    /**
     * The id has no setter. It can only be given here or filled in by JPA, and it must be non-null
     * before persist().
     */
    public Accession(String primaryId) {
        manifest = Lists.newArrayList();
        events = new TreeSet<Event>();
        machineInfo = new HashMap<String, String>();
        log = LoggerFactory.getLogger(Accession.class);
        bagValid = null;
        virusClean = null;
        rtpValid = null;
        this.primaryId = primaryId;
    }

    public String getPrimaryId() {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", primaryId);
        return primaryId;
    }


    /**
     * Returns the person or entity who created the data.
     *
     * @return The creator of the data.
     */
    public Agent getCreator() {
        log.debug("Entering getCreator()");
        log.debug("Exiting getCreator(): {}", creator);
        return creator;
    }

    /**
     * Sets the data creator.
     *
     * @param creator
     *            The creator of the data.
     */
    public void setCreator(Agent creator) {
        log.debug("Entering setCreator(creator = {})", creator);
        this.creator = creator;
        log.debug("Exiting setCreator(creator)");
    }

    /**
     * Returns the entity that preserved the data.
     *
     * @return the preserver
     */
    public Agent getPreserver() {
        log.debug("Entering getPreserver()");
        log.debug("Exiting getPreserver(): {}", preserver);
        return preserver;
    }

    /**
     * Sets the archive that preserved the data.
     *
     * @param preserver
     *            the preserver to set
     */
    public void setPreserver(Agent preserver) {
        log.debug("Entering setPreserver(preserver = {})", preserver);
        this.preserver = preserver;
        log.debug("Exiting setPreserver()");
    }

    /**
     * Gets the accession number of the accession. This method will
     * return null if the accession number is unset.
     *
     * @return The accession number of the metadata and data or null if unset.
     */
    public URI getAccessionNumber() {
        log.debug("Entering getAccessionNumber()");
        // An empty stored string counts as unset, like null. The text is parsed on every call, so
        // a value that is not a valid URI throws HidaIdSyntaxException here rather than when it
        // was stored.
        if (accessionNumber == null || accessionNumber.length() <= 0) {
            log.debug("Exiting getAccessionNumber(): null");
            return null;
        }
        URI accessionNumberURI = null;
        try {
            accessionNumberURI = new URI(accessionNumber);
        } catch (URISyntaxException e) {
            String errorMessage = "Badly formatted URI when "
                    + "accessionNumberURI was constructed for the "
                    + "getAccessionNumber() method in the Accession class.";
            log.error(errorMessage, e);
            throw new HidaIdSyntaxException(errorMessage, e);
        }
        log.debug("Exiting getAccessionNumber(): {}", accessionNumberURI);
        return accessionNumberURI;
    }

    /**
     * Sets the accession number of the accession. If this is set to
     * null, the accession number will be unset.
     *
     * @param accessionNumber
     *            The accession number
     */
    public void setAccessionNumber(URI accessionNumber) {
        log.debug("Entering setAccessionNumber(accessionNumber = {})", accessionNumber);
        if (accessionNumber == null) {
            this.accessionNumber = null;
        } else {
            // The URI is stored as its string form. A value set through this method always parses
            // again in getAccessionNumber.
            this.accessionNumber = accessionNumber.toString();
        }
        log.debug("Exiting setAccessionNumber()");
    }

    /**
     * Return date that accession is created.
     * @return accession creation date.
     */
    public Date getAccessionCreationDate() {
        log.debug("Entering getAccessionCreationDate()");
        if (this.accessionCreationDate != null) {
            // Date is mutable, so a copy is returned. A caller changing the returned Date cannot
            // change the entity.
            Date accessionCreationDate = new Date(this.accessionCreationDate.getTime());
            log.debug("Exiting getAccessionCreationDate(): {}", accessionCreationDate);
            return accessionCreationDate;
        }
        log.debug("Exiting getAccessionCreationDate(): null");
        return null;
    }

    /**
     * Sets new date that accession is created.
     * @param accessionCreationDate date that accession is created.
     */
    public void setAccessionCreationDate(Date accessionCreationDate) {
        log.debug("Entering setAccessionCreationDate(accessionCreationDate = {})", accessionCreationDate);
        if (accessionCreationDate != null) {
            // Stores a copy, so later changes to the caller's Date do not reach the entity.
            this.accessionCreationDate = new Date(accessionCreationDate.getTime());
        } else {
            this.accessionCreationDate = null;
        }
        log.debug("Exiting setAccessionCreationDate()");
    }


    /**
     * Returns the date that accession is received by HIDA.
     * @return date that accession is received by HIDA.
     */
    public Date getAccessionReceiveDate() {
        log.debug("Entering getAccessionReceiveDate()");
        if (this.accessionReceiveDate != null) {
            Date accessionReceiveDate = new Date(this.accessionReceiveDate.getTime());
            log.debug("Exiting getAccessionReceiveDate(): {}", accessionReceiveDate);
            return accessionReceiveDate;
        }
        log.debug("Exiting getAccessionReceiveDate(): null");
        return null;
    }

    /**
     * Sets date that accession is received by HIDA.
     * @param accessionReceiveDate date that accession is received by HIDA.
     */
    public void setAccessionReceiveDate(Date accessionReceiveDate) {
        log.debug("Entering setAccessionReceiveDate(accessionReceiveDate = {})", accessionReceiveDate);
        if (accessionReceiveDate != null) {
            this.accessionReceiveDate = new Date(accessionReceiveDate.getTime());
        } else {
            this.accessionReceiveDate = null;
        }
        log.debug("Exiting setAccessionReceiveDate()");
    }

    /**
     * Gets the producer info for the accession.
     * @return producer info for the accession.
     */
    public ProducerInfo getProducerInfo() {
        log.debug("Entering getProducerInfo()");
        log.debug("Exiting getProducerInfo(): {}", producerInfo);
        return producerInfo;
    }

    /**
     * Sets new producer info for the accession.
     * @param producerInfo new producer info.
     */
    public void setProducerInfo(ProducerInfo producerInfo) {
        log.debug("Entering setProducerInfo(producerInfo(producerInfo = {})", producerInfo);
        this.producerInfo = producerInfo;
        log.debug("Exiting setProducerInfo()");
    }

    /**
     * Gets transferer's name.
     * @return transferer's name.
     */
    public String getTransfererName() {
        log.debug("Entering getTransfererName()");
        log.debug("Exiting getTransfererName(): {}", transfererName);
        return transfererName;
    }

    /**
     * Sets new transferer's name.
     * @param transfererName transferer's new name.
     */
    public void setTransfererName(String transfererName) {
        log.debug("Entering setTransfererName(transfererName = {})", transfererName);
        this.transfererName = transfererName;
        log.debug("Exiting setTransfererName()");
    }

    /**
     * Gets the transfer method for the accession.
     * @return tranfer method.
     */
    public String getTransferMethod() {
        log.debug("Entering getTransferMethod()");
        log.debug("Exiting setTransferMethod(): {}", transferMethod);
        return transferMethod;
    }

    /**
     * Sets new transfer method.
     * @param transferMethod new transfer method for the accession.
     */
    public void setTransferMethod(String transferMethod) {
        log.debug("Entering setTransferMethod(transferMethod = {})", transferMethod);
        this.transferMethod = transferMethod;
        log.debug("Exiting setTransferMethod()");
    }

    /**
     * Gets the RTP id.
     * @return RTPId.
     */
    public String getRtpId() {
        log.debug("Entering getRtpId()");
        log.debug("Exiting getRtpId(): {}", rtpId);
        return rtpId;
    }

    /**
     * Sets new rtp id value.
     * @param rtpId new rtp id.
     */
    public void setRtpId(String rtpId) {
        log.debug("Entering setRtpId(rtpId = {})", rtpId);
        this.rtpId = rtpId;
        log.debug("Exiting setRtpId()");
    }

    public String getIndexParserId() {
        log.debug("Entering getIndexParserId()");
        log.debug("Exiting getIndexParserId(): {}", indexParserId);
        return indexParserId;
    }

    public void setIndexParserId(String indexParserId) {
        log.debug("Entering setIndexParserId(indexParserId = {})", indexParserId);
        this.indexParserId = indexParserId;
        log.debug("Exiting setIndexParserId()");
    }

    /**
     * Gets the manifest of the accessions.
     * @return manifest.
     */
    public List<ManifestDrive> getManifest() {
        log.debug("Entering getManifest()");
        log.debug("Exiting getManifest(): {}", manifest);
        // Returns a copy. Adding to or removing from the returned list has no effect on the
        // entity, so changes must go through setManifest.
        return new ArrayList<ManifestDrive>(manifest);
    }

    public void setManifest(List<ManifestDrive> manifest) {
        log.debug("Entering setManifest(manifest = {})", manifest);
        // Copies the given list, which must not be null.
        this.manifest = new ArrayList<ManifestDrive>(manifest);
        log.debug("Exiting setManifest()");
    }

    @Override
    public void addEvent(Event event) {
        log.debug("Entering addEvent(event={})", event);
        // Events are kept in a TreeSet, so an Event must be comparable. An event that compares
        // equal to one already present is not added.
        events.add(event);
        log.debug("Exiting addEvent()");
    }

    @Override
    public Set<Event> getEvents() {
        log.debug("Entering getEvent()");
        log.debug("Exiting getEvent(): {}", events);
        // Returns the live set, unlike getManifest. Changes made by the caller go straight into
        // the entity.
        return events;
    }

    /**
     * Gets the path that the accession is located in
     * @return the path that the accession is located in
     */
    public Path getAccessionPath() {
        log.debug("Entering getAccessionpath()");
        // An empty stored string counts as unset and yields null.
        if (accessionPath == null || accessionPath.length() <= 0) {
            log.debug("getAccessionPath(): null");
            return null;
        }
        Path path = Paths.get(accessionPath);
        log.debug("Exiting getAccessionPath(): {}", path);
        return path;
    }

    /**
     * Sets path that the accession is located in
     * @param accessionPath path that the accession is located in
     */
    public void setAccessionPath(Path accessionPath) {
        log.debug("Entering setAccessionPath(accessionPath = {})", accessionPath);
        // The argument must not be null. This setter gives no way to clear the path.
        this.accessionPath = accessionPath.toString();
        log.debug("Entering setAccessionPath()");
    }

    public Map<String, String> getMachineInfo() {
        log.debug("Entering getMachineInfo()");
        log.debug("Exiting getMachineInfo(): {}", machineInfo);
        // The caller gets a copy, not the stored map.
        return new HashMap<String, String>(machineInfo);
    }

    public void setMachineInfo(Map<String, String> machineInfo) {
        log.debug("Entering setMachineInfo(machineInfo = {})", machineInfo);
        Assert.notNull(machineInfo, "machineInfo cannot be null");
        // Stores a copy, so later changes to the caller's map do not reach the entity.
        this.machineInfo = new HashMap<String, String>(machineInfo);
        log.debug("Exiting setMachineInfo()");
    }

    public String getSystemCreator() {
        log.debug("Entering getSystemCreator()");
        log.debug("Exiting getSystemCreator(): {}", systemCreator);
        return systemCreator;
    }

    public void setSystemCreator(String systemCreator) {
        log.debug("Entering setSystemCreator(systemCreator = {})", systemCreator);
        this.systemCreator = systemCreator;
        log.debug("Exiting setSystemCreator()");
    }

    /**
     * Gets the version of this instance.
     * @return the version
     */
    public Integer getVersion() {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", version);
        return this.version;
    }

    /**
     * Sets new version of this instance.
     * @param version
     *            the version to set
     */
    public void setVersion(Integer version) {
        log.debug("Entering setVersion(version = {})", version);
        this.version = version;
        log.debug("Exiting setVersion()");
    }

    @PersistenceContext
    transient EntityManager entityManager;

    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");
        EntityManager em = new Accession().entityManager;
        if (em == null) {
            String errorMessage = "Throwing IllegalStateException in entityManager(): "
                    + "'Entity manager has not been injected (is the Spring Aspects JAR "
                    + "configured as an AJC/AJDT aspects library?'";
            staticMethodLogger().error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }

    /**
     * Returns the logger of a fresh instance, for use in static methods.
     */
    private static final Logger staticMethodLogger() {
        // Each call builds a new instance and uses its logger.
        Logger log = new Accession().log;
        if (log == null) {
            throw new IllegalStateException("AutowiredLogger has not been injected!");
        }
        return log;
    }

    public static long countAccessions() {
        staticMethodLogger().debug("Entering countAccessions()");
        // Runs a COUNT over all rows of the ACCESSION table.
        long count = entityManager().createQuery("SELECT COUNT(o) FROM Accession o",
                Long.class).getSingleResult();
        staticMethodLogger().debug("Exiting countAccessions(): {}", count);
        return count;
    }

    @SuppressWarnings("unchecked")
    public static List<Accession> findAllAccessions() {
        staticMethodLogger().debug("Entering findAllAccessions()");
        List<Accession> accessionList;
        accessionList = entityManager().createQuery("SELECT o FROM Accession o",
                Accession.class).getResultList();
        staticMethodLogger().debug("Exiting findAllAccessions(): {}", accessionList);
        return accessionList;
    }

    public static Accession findAccession(String primaryId) {
        staticMethodLogger().debug("Entering findAccession(primaryId = {})", primaryId);
        Accession foundAccession = null;
        // A null or empty id returns null without touching the EntityManager, because find()
        // rejects a null key.
        if (primaryId != null && primaryId.length() > 0) {
            foundAccession = entityManager().find(Accession.class, primaryId);
        } else {
            staticMethodLogger().debug("Exiting findAccession(): null)");
            return foundAccession;
        }
        staticMethodLogger().debug("Exiting findAccession(): {})", foundAccession);
        return foundAccession;
    }

    @SuppressWarnings("unchecked")
    public static List<Accession> findAccessionEntries(int firstResult, int maxResults) {
        staticMethodLogger().debug("Entering findAccessionEntries(firstResult = {}, maxResults = {})",
                firstResult, maxResults);
        List<Accession> accessionEntriesList;
        // firstResult is a zero-based offset. For example, firstResult 20 and maxResults 10 return
        // at most the 21st to 30th results.
        accessionEntriesList = entityManager().createQuery("SELECT o FROM Accession o",
                Accession.class).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
        staticMethodLogger().debug("Exiting findAccessionEntries(): {}", accessionEntriesList);
        return accessionEntriesList;
    }

    @Transactional
    public void persist() {
        log.debug("Entering persist()");
        // The injected field is transient and may be missing, for example after deserialization.
        // In that case the static lookup supplies it.
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        this.entityManager.persist(this);
        log.debug("Exiting persist()");
    }

    @Transactional
    public void remove() {
        log.debug("Entering remove()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        // EntityManager.remove only accepts a managed instance. A detached copy is first reloaded
        // by primaryId, and the managed instance is removed. If no row has that id, find returns
        // null and remove fails.
        if (this.entityManager.contains(this)) {
            this.entityManager.remove(this);
        } else {
            Accession attached = Accession.findAccession(this.primaryId);
            this.entityManager.remove(attached);
        }
        log.debug("Exiting remove()");
    }

    @Transactional
    public void flush() {
        log.debug("Entering flush()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        this.entityManager.flush();
        log.debug("Exiting flush()");
    }

    @Transactional
    public void clear() {
        log.debug("Entering clear()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        this.entityManager.clear();
        log.debug("Exiting clear()");
    }

    @Transactional
    public Accession merge() {
        log.debug("Entering merge()");
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }
        // merge returns a managed copy while "this" stays detached. Callers must keep using the
        // returned object.
        Accession merged = this.entityManager.merge(this);
        // Flushing right away makes version conflicts and constraint errors surface inside this
        // call instead of at commit.
        this.entityManager.flush();
        log.debug("Exiting merge(): {}", merged);
        return merged;
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        // Reads the fields by reflection. Fields marked transient in Java, such as log and
        // entityManager, are left out by default.
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }


    /**
     * Check if the bag was successfully validated
     *
     * @return Whether or not bag was valid
     */
    public Boolean isBagValid() {
        // Null until a bag check has set it.
        return bagValid;
    }

    public void setBagValid(Boolean bagValid) {
        this.bagValid = bagValid;
    }

    /**
     * Check if we examined the accession for viruses and if so, did we find a
     * virus
     *
     * @return whether or not we found any viruses
     */
    public Boolean isVirusClean() {
        // Null means no virus scan result has been recorded.
        return virusClean;
    }

    /**
     * The setter name does not follow the getter. JSON binding uses the field itself, so it is
     * unaffected.
     */
    public void setVirusCleaned(Boolean virusCleaned) {
        this.virusClean = virusCleaned;
    }

    /**
     * Check if the RTP ids are valid
     *
     * @return whether or not RTP ids are valid
     */
    public Boolean isRtpValid() {
        return rtpValid;
    }

    /**
     * Accepts a boolean representing RTP id validation to this
     * instance
     *
     * @param rtpValid
     *            whether or not RTP ids are valid
     */
    public void setRtpValid(Boolean rtpValid) {
        this.rtpValid = rtpValid;
    }

    /**
     * Replaces the logger the constructor set. It is also the only way to restore a logger on a
     * deserialized instance.
     */
    @AutowiredLogger
    public void setLog(Logger log) {
        this.log = log;
    }

}
