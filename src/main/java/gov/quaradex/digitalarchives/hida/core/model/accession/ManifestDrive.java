package gov.quaradex.digitalarchives.hida.core.model.accession;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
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
import javax.persistence.OneToMany;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractInterfaceDrivenDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Represents a packaged drive and what it contains.
 */
@Configurable
@Entity
@Table(name="MANIFEST_DRIVE")
@JsonIdentityInfo(generator=ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
public class ManifestDrive implements Serializable, ConfigurableObject {

	/** Version field */
	@Version
	@Column(name="VERSION")
	private Integer version;

	/** Unique drive ID */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Column(name="MANIFEST_DRIVE_ID")
	private Long primaryId;

	/** Serial number of this drive */
	@Column(name="SERIAL_NUMBER")
	private String serialNumber;

	/** Volumes included on this drive */
	@OneToMany(cascade=CascadeType.ALL, mappedBy="manifestDrive")
	private List<ManifestVolume> volumes;

	/** The accession this drive is part of */
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
	@JoinColumn(name="ACCESSION_ID")
	private Accession accession;

	/**
	 * Transient and null until Spring injects it. Every instance method calls log.debug, so an
	 * instance created where configuration does not apply fails on its first call.
	 */
	private transient Logger log;

	/**
	 * Keep this fixed so previously serialized instances can still be read.
	 */
	private static final long serialVersionUID = 5370725068708268145L;

	public static final EntityManager entityManager() {
		staticMethodLogger().debug("Entering entityManager()");
		// Static methods have no instance, so a throwaway one is built purely to receive the
		// entity manager that Spring injects into every new @Configurable object.
		EntityManager em = new ManifestDrive().entityManager;
		if (em == null) {
			String errorMessage = "Throwing IllegalStateException in " +
					"entityManager(): 'Entity manager has not been injected (is the Spring Aspects " +
					"JAR configured as an AJC/AJDT aspects library?'";
			staticMethodLogger().error(errorMessage);
			throw new IllegalStateException(errorMessage);
		}
		staticMethodLogger().debug("Exiting entityManager(): {}", em);
		return em;
	}

	/**
	 * Returns an instance of {@code Logger} for use in static methods.
	 * @return an instance of {@code Logger} for use in static methods.
	 */
	private static final Logger staticMethodLogger() {
		// Same throwaway-instance approach as entityManager(). Every static finder logs through
		// this first, so missing logger injection fails here before any query runs.
		Logger log = new ManifestDrive().log;
		if (log == null) {
			throw new IllegalStateException("AutowiredLogger has not been injected!");
		}
		return log;
	}


	/** Creates an empty {@code ManifestDrive} instance. */
	public ManifestDrive() {
		super();
	}

	/**
	 * Creates a new {@code ManifestDrive} instance.
	 *
	 * @param serialNumber The serial number of this drive.
	 * @param volumes The volumes on this drive.
	 * @param accession The accession that this drive is part of.
	 */
	public ManifestDrive(String serialNumber, List<ManifestVolume> volumes, Accession accession) {
		Assert.notNull(serialNumber, "serialNumber cannot be null");
		// hasLength also rejects null; the separate notNull only gives a clearer message. "" is
		// rejected, while " " passes.
		Assert.hasLength(serialNumber, "serialNumber cannot be empty");
		Assert.notNull(volumes, "volumes cannot be null");
		Assert.notNull(accession, "accession cannot be null");
		this.serialNumber = serialNumber;
		// The caller's list is kept as is, not copied, so later changes to it show through
		// getVolumes().
		this.volumes = volumes;
		this.accession = accession;
	}

	/**
	 * Returns the drive's serial number.
	 *
	 * @return the drive's serial number.
	 */
	public String getSerialNumber() {
		log.debug("Entering getSerialNumber()");
		log.debug("Exiting getSerialNumber(): {}", this.serialNumber);
		return this.serialNumber;
	}

	/**
	 * Returns an unmodifiable list of the drive's volumes.
	 *
	 * @return an unmodifiable list of the drive's volumes.
	 */
	public List<ManifestVolume> getVolumes() {
		log.debug("Entering getVolumes()");
		// A read-only view over the live list, not a snapshot. If volumes was never set, as after
		// the no-argument constructor, this throws NullPointerException.
		List<ManifestVolume> volumes = Collections.unmodifiableList(this.volumes);
		log.debug("Exiting getVolumes(): {}", volumes);
		return volumes;
	}

	/**
	 * Returns the accession this drive is part of.
	 *
	 * @return the accession this drive is part of.
	 */
	public Accession getAccession() {
		log.debug("Entering getAccession()");
		log.debug("Exiting getAccession(): {}", this.accession);
		return this.accession;
	}

	@Override
	public String toString() {
		log.debug("Entering toString()");
		// Transient fields are skipped by default. Printing volumes and accession can load them
		// from the database.
		String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
		log.debug("Exiting toString(): {}", toString);
		return toString;
	}

	/**
	 * Returns the total count of ManifestDrive objects.
	 * @return the total count of ManifestDrive objects.
	 */
	@SuppressWarnings("boxing")
	public static long countManifestDrives() {
		staticMethodLogger().debug("Entering countManifestDrives()");
		long count = entityManager().createQuery("SELECT COUNT(o) FROM ManifestDrive o", Long.class).getSingleResult();
		staticMethodLogger().debug("Exiting countManifestDrives(): {}", count);
		return count;
	}

	/**
	 * Returns the complete list of ManifestDrive objects.
	 * @return the complete list of ManifestDrive objects.
	 */
	public static List<ManifestDrive> findAllManifestDrives() {
		staticMethodLogger().debug("Entering findAllManifestDrives()");
		List<ManifestDrive> manifestDrives = entityManager().createQuery(
				"SELECT o FROM ManifestDrive o", ManifestDrive.class).getResultList();
		staticMethodLogger().debug("Exiting findAllManifestDrives(): {}", manifestDrives);
		return manifestDrives;
	}

	/**
	 * Returns the ManifestDrive with the specified primary key.
	 *
	 * @param primaryId The primary key of the drive to retrieve.
	 *
	 * @return the ManifestDrive with the specified primary key.
	 */
	public static ManifestDrive findManifestDrive(Long primaryId) {
		staticMethodLogger().debug("Entering findManifestDrive(primaryId = {})", primaryId);
		// JPA find rejects a null key, so null is answered here without touching the entity
		// manager.
		if (primaryId == null) {
			staticMethodLogger().debug("Exiting findManifestDrive(): null)");
			return null;
		}
		ManifestDrive manifestDrive = entityManager().find(ManifestDrive.class, primaryId);
		staticMethodLogger().debug("Exiting findManifestDrive(): {})", manifestDrive);
		return manifestDrive;
	}

	/**
	 * Returns a range of ManifestDrive objects.
	 *
	 * @param firstResult Where to start looking.
	 * @param maxResults The maximum number of results to return.
	 * 
	 * @return a range of ManifestDrive objects.
	 */
	public static List<ManifestDrive> findManifestDriveEntries(int firstResult, int maxResults) {
		staticMethodLogger().debug("Entering findManifestDriveEntries(firstResult = {}, " +
				"maxResults = {})", firstResult, maxResults);
		// firstResult is zero-based. For example, 20 and 10 return the 21st to 30th rows. JPA
		// rejects negative values with IllegalArgumentException. Without ORDER BY, which rows make
		// up a page depends on database order.
		List<ManifestDrive> manifestDrives = entityManager().createQuery(
				"SELECT o FROM ManifestDrive o", ManifestDrive.class).setFirstResult(firstResult)
					.setMaxResults(maxResults).getResultList();
		staticMethodLogger().debug("Exiting findManifestDriveEntries(): {}", manifestDrives);
		return manifestDrives;
	}

	/**
	 * Saves this entity so that it can be retrieved later.
	 */
	@Transactional
	public void persist() {
		log.debug("Entering persist()");
		if (this.entityManager == null) { this.entityManager = entityManager(); }
		this.entityManager.persist(this);
		log.debug("Exiting persist()");
	}

	/**
	 * Removes this entity from the database. The object is still valid in memory.
	 */
	@Transactional
	public void remove() {
		log.debug("Entering remove()");
		if (this.entityManager == null) { this.entityManager = entityManager(); }
		if (this.entityManager.contains(this)) {
			this.entityManager.remove(this);
		} else {
			// A detached copy cannot be removed directly, so the managed copy is found by
			// primaryId. If primaryId is null or the row is gone, attached is null and
			// EntityManager.remove throws IllegalArgumentException.
			ManifestDrive attached = findManifestDrive(this.primaryId);
			this.entityManager.remove(attached);
		}
		log.debug("Exiting remove()");
	}

	/**
	 * Flush the changes to this entity to the backing database.
	 */
	@Transactional
	public void flush() {
		log.debug("Entering flush()");
		if (this.entityManager == null) { this.entityManager = entityManager(); }
		this.entityManager.flush();
		log.debug("Exiting flush()");
	}

	/**
	 * Clear the persistence context, causing all managed entities to become detached.
	 * Changes made to entities that have not been flushed to the database will
	 * not be persisted.
	 */
	@Transactional
	public void clear() {
		log.debug("Entering clear()");
		if (this.entityManager == null) { this.entityManager = entityManager(); }
		this.entityManager.clear();
		log.debug("Exiting clear()");
	}

	/**
	 * Performs an update to the database for this entity.
	 *
	 * @return The saved entity.
	 */
	@Transactional
	public ManifestDrive merge() {
		log.debug("Entering merge()");
		if (this.entityManager == null) { this.entityManager = entityManager(); }
		ManifestDrive merged = this.entityManager.merge(this);
		// Flushing here runs the UPDATE, including the @Version check, before returning. The
		// returned object is the managed copy; this instance stays as it was.
		this.entityManager.flush();
		log.debug("Exiting merge(): {}", merged);
		return merged;
	}

	/**
	 * Returns the internal primary id of this ManifestDrive.
	 *
	 * @return the internal primary id of this ManifestDrive.
	 */
	public Long getPrimaryId() {
		log.debug("Entering getPrimaryId()");
		log.debug("Exiting getPrimaryId(): {}", this.primaryId);
		return this.primaryId;
	}

	/**
	 * Returns the version of the entity. This is used by JPA internally.
	 *
	 * @return the version of the entity.
	 */
	public Integer getVersion() {
		log.debug("Entering getVerison()");
		log.debug("Exiting getVersion(): {}", this.version);
		return this.version;
	}

	/**
	 * Sets the version of this entity.
	 * 
	 * @param version The version to set.
	 */
	public void setVersion(Integer version) {
		log.debug("Entering setVersion(version = {})", version);
		// The version set here is what the next merge compares against the row, so a stale value
		// causes an optimistic lock failure.
		this.version = version;
		log.debug("Exiting setVersion()");
	}

	/**
	 * Specifies the logger for this class.
	 * <p>
	 * This method should only be called by the Spring framework.
	 * 
	 * @param log The logger instance to be used by this class.
	 */
	@AutowiredLogger
	public void setLog(Logger log) {
		this.log = log;
	}

	/**
	 * Transient, so it is not serialized. An instance restored or built without injection falls
	 * back to the static lookup in persist(), remove(), flush(), clear() and merge().
	 */
	@PersistenceContext
	transient EntityManager entityManager;

	/** Lets Spring configure instances restored by deserialization. */
	public Object readResolve() throws ObjectStreamException {
		// Hands this object to Spring's deserialization support so the transient log and
		// entityManager fields are configured again. Without that, the first getter call would
		// throw NullPointerException on log.
		return AbstractInterfaceDrivenDependencyInjectionAspect.ajc$interMethod$org_springframework_beans_factory_aspectj_AbstractInterfaceDrivenDependencyInjectionAspect$org_springframework_beans_factory_aspectj_AbstractInterfaceDrivenDependencyInjectionAspect$ConfigurableDeserializationSupport$readResolve(this);
	}
}
