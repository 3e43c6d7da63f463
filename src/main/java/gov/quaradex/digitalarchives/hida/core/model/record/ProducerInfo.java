/*
 * JPA entity holding a producer's department, division and branch, with its own data-access
 * operations in the same class. Instance methods persist, remove, flush, clear and merge through
 * the injected EntityManager, fetching it through the static entityManager() when the field is
 * null. Static finders and the count run JPQL over this entity. Static code borrows both the
 * EntityManager and the logger from a throwaway instance, so it depends on Spring's @Configurable
 * injection running when an instance is constructed. The version column gives optimistic locking,
 * and Jackson writes an integer "@id" so repeated references serialize as ids.
 */
package gov.quaradex.digitalarchives.hida.core.model.record;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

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
import org.slf4j.LoggerFactory;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

/**
 * The ProducerInfo entity.
 */
@Configurable
@Entity
@Table(name = "PRODUCER_INFO")
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
public class ProducerInfo implements Serializable {

	/**
	 * Filled by Spring when the instance is constructed; being transient, it is null again after
	 * Java deserialization, which is why each instance method re-fetches it when null.
	 */
	@PersistenceContext
	transient EntityManager entityManager;

	private transient Logger log = LoggerFactory.getLogger(ProducerInfo.class);

	/**
	 * The serialVersionUID.
	 */
	private static final long serialVersionUID = 6974762925101362709L;

	/**
	 * The primaryId.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "PRODUCER_INFO_ID")
	private Long primaryId;

	/**
	 * The version.
	 */
	@Version
	@Column(name = "VERSION")
	private Integer version;

	/**
	 * The department.
	 */
	@Column(name = "DEPARTMENT")
	private String department;

	/**
	 * The division.
	 */
	@Column(name = "DIVISION")
	private String division;

	/**
	 * The branch.
	 */
	@Column(name = "BRANCH")
	private String branch;

	/**
	 * Constructs a new, empty ProducerInfo instance.
	 */
	public ProducerInfo() {
	}

	/**
	 * Constructs a new ProducerInfo instance with the specified values.
	 *
	 * @param department
	 *            the department
	 * @param division
	 *            the division
	 * @param branch
	 *            the branch
	 */
	public ProducerInfo(String department, String division, String branch) {
		// Only this constructor rejects nulls, throwing IllegalArgumentException before any field
		// is set; the no-arg constructor used by JPA and the static helpers leaves all three
		// fields null.
		super();
		if (department == null) {
			throw new IllegalArgumentException("department cannot be null");
		}
		if (division == null) {
			throw new IllegalArgumentException("division cannot be null");
		}
		if (branch == null) {
			throw new IllegalArgumentException("branch cannot be null");
		}
		this.department = department;
		this.division = division;
		this.branch = branch;
	}

	/**
	 * Gets the entity manager injected into a fresh ProducerInfo instance.
	 */
	public static final EntityManager entityManager() {
		staticMethodLogger().debug("Entering entityManager()");
		// The new instance exists only to read its injected field; if injection did not happen,
		// this throws IllegalStateException instead of returning null.
		EntityManager em = new ProducerInfo().entityManager;
		if (em == null) {
			String errorMessage = "Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
			staticMethodLogger().error(errorMessage);
			throw new IllegalStateException(errorMessage);
		}
		staticMethodLogger().debug("Exiting entityManager(): {}", em);
		return em;
	}

	/**
	 * Gets the logger of a fresh ProducerInfo instance for use in static methods.
	 */
	private static final Logger staticMethodLogger() {
		// Every static log call constructs a new instance just to borrow its logger.
		Logger log = new ProducerInfo().log;
		if (log == null) {
			throw new IllegalStateException("Logger has not been injected!");
		}
		return log;
	}

	/**
	 * Gets the department.
	 *
	 * @return String
	 */
	public String getDepartment() {
		log.debug("Entering getDepartment()");
		log.debug("Exiting getDepartment(): {}", department);
		return department;
	}

	/**
	 * Gets the division.
	 *
	 * @return String
	 */
	public String getDivision() {
		log.debug("Entering getDivision()");
		log.debug("Exiting getDivision(): {}", division);
		return division;
	}

	/**
	 * Gets the branch.
	 *
	 * @return String
	 */
	public String getBranch() {
		log.debug("Entering getBranch()");
		log.debug("Exiting getBranch(): {}", branch);
		return branch;
	}

	/**
	 * Returns a reflection-based string representation of this ProducerInfo instance.
	 *
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		log.debug("Entering toString()");
		// ReflectionToStringBuilder skips transient and static fields by default, so the entity
		// manager, logger and serialVersionUID are left out and only the id, version and three
		// strings appear.
		String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
		log.debug("Exiting toString(): {}", toString);
		return toString;
	}

	/**
	 * Counts every row of the entity; the Long from getSingleResult is unboxed to long. The catch
	 * blocks here and below rethrow the same exception unchanged.
	 */
	public static long countProducerInfoes() {
		staticMethodLogger().debug("Entering countProducerInfoes()");
		TypedQuery<Long> countQuery;
		try {
			countQuery = entityManager().createQuery("SELECT COUNT(o) FROM ProducerInfo o", Long.class);
		} catch (RuntimeException e) {
			throw e;
		}
		long count;
		try {
			count = countQuery.getSingleResult();
		} catch (RuntimeException e) {
			throw e;
		}
		staticMethodLogger().debug("Exiting countProducerInfoes(): {}", count);
		return count;
	}

	public static List<ProducerInfo> findAllProducerInfoes() {
		staticMethodLogger().debug("Entering findAllProducerInfoes()");
		TypedQuery<ProducerInfo> query;
		try {
			query = entityManager().createQuery("SELECT o FROM ProducerInfo o", ProducerInfo.class);
		} catch (RuntimeException e) {
			throw e;
		}
		List<ProducerInfo> producerInfoes;
		try {
			producerInfoes = query.getResultList();
		} catch (RuntimeException e) {
			throw e;
		}
		staticMethodLogger().debug("Exiting findAllProducerInfoes(): {}", producerInfoes);
		return producerInfoes;
	}

	public static ProducerInfo findProducerInfo(Long primaryId) {
		staticMethodLogger().debug("Entering findProducerInfo(primaryId = {})", primaryId);
		// A null id returns null without touching the EntityManager, whose find rejects a null
		// key; an id with no row also yields null, from find.
		if (primaryId == null) {
			staticMethodLogger().debug("Exiting findProducerInfo(): null)");
			return null;
		}
		ProducerInfo producerInfo;
		try {
			producerInfo = entityManager().find(ProducerInfo.class, primaryId);
		} catch (RuntimeException e) {
			throw e;
		}
		staticMethodLogger().debug("Exiting findProducerInfo(): {})", producerInfo);
		return producerInfo;
	}

	/**
	 * Offset paging over the whole entity: firstResult is a zero-based offset and maxResults the
	 * page size, so (20, 10) returns the 21st through 30th rows the query yields.
	 */
	public static List<ProducerInfo> findProducerInfoEntries(int firstResult, int maxResults) {
		staticMethodLogger().debug("Entering findProducerInfoEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
		TypedQuery<ProducerInfo> query;
		try {
			query = entityManager().createQuery("SELECT o FROM ProducerInfo o", ProducerInfo.class);
		} catch (RuntimeException e) {
			throw e;
		}
		try {
			query = query.setFirstResult(firstResult);
		} catch (RuntimeException e) {
			throw e;
		}
		try {
			query = query.setMaxResults(maxResults);
		} catch (RuntimeException e) {
			throw e;
		}
		List<ProducerInfo> producerInfoes;
		try {
			producerInfoes = query.getResultList();
		} catch (RuntimeException e) {
			throw e;
		}
		staticMethodLogger().debug("Exiting findProducerInfoEntries(): {}", producerInfoes);
		return producerInfoes;
	}

	/**
	 * Persists this ProducerInfo instance.
	 */
	@Transactional
	public void persist() {
		log.debug("Entering persist()");
		// Caches the entity manager on this instance so later calls skip the static lookup.
		if (this.entityManager == null) {
			this.entityManager = entityManager();
		}
		try {
			this.entityManager.persist(this);
		} catch (RuntimeException e) {
			throw e;
		}
		log.debug("Exiting persist()");
	}

	/**
	 * Removes this ProducerInfo instance.
	 */
	@Transactional
	public void remove() {
		log.debug("Entering remove()");
		if (this.entityManager == null) {
			this.entityManager = entityManager();
		}

		boolean contains;
		try {
			// EntityManager.remove accepts only managed instances, so a detached copy is first
			// reloaded by its primaryId and that managed copy is removed instead.
			contains = this.entityManager.contains(this);
		} catch (RuntimeException e) {
			throw e;
		}
		if (contains) {
			try {
				this.entityManager.remove(this);
			} catch (RuntimeException e) {
				throw e;
			}
		} else {
			ProducerInfo attached = findProducerInfo(this.primaryId);
			try {
				this.entityManager.remove(attached);
			} catch (RuntimeException e) {
				throw e;
			}
		}
		log.debug("Exiting remove()");
	}

	/**
	 * Flushes the entity manager.
	 */
	@Transactional
	public void flush() {
		log.debug("Entering flush()");
		if (this.entityManager == null) {
			this.entityManager = entityManager();
		}
		try {
			// Sends pending changes for the whole persistence context to the database now rather
			// than at commit.
			this.entityManager.flush();
		} catch (RuntimeException e) {
			throw e;
		}
		log.debug("Exiting flush()");
	}

	/**
	 * Clears the entity manager's persistence context.
	 */
	@Transactional
	public void clear() {
		log.debug("Entering clear()");
		if (this.entityManager == null) {
			this.entityManager = entityManager();
		}
		try {
			// Detaches every managed entity in the context, not only this one; changes not yet
			// flushed are discarded.
			this.entityManager.clear();
		} catch (RuntimeException e) {
			throw e;
		}
		log.debug("Exiting clear()");
	}

	/**
	 * Merges this ProducerInfo instance.
	 */
	@Transactional
	public ProducerInfo merge() {
		log.debug("Entering merge()");
		if (this.entityManager == null) {
			this.entityManager = entityManager();
		}
		ProducerInfo merged;
		try {
			// merge returns a managed copy and leaves this instance detached, so callers must keep
			// using the returned object.
			merged = this.entityManager.merge(this);
		} catch (RuntimeException e) {
			throw e;
		}
		try {
			// Flushing inside the call makes an optimistic-lock conflict on the version column
			// raise its exception here instead of at commit.
			this.entityManager.flush();
		} catch (RuntimeException e) {
			throw e;
		}
		log.debug("Exiting merge(): {}", merged);
		return merged;
	}

	/**
	 * Gets the primary id for this ProducerInfo instance.
	 */
	public Long getPrimaryId() {
		log.debug("Entering getPrimaryId()");
		log.debug("Exiting getPrimaryId(): {}", this.primaryId);
		return this.primaryId;
	}

	/**
	 * Gets the current version for this ProducerInfo instance.
	 */
	public Integer getVersion() {
		log.debug("Entering getVersion()");
		log.debug("Exiting getVersion(): {}", this.version);
		return this.version;
	}

	/**
	 * Sets the version for this ProducerInfo instance.
	 */
	public void setVersion(Integer version) {
		log.debug("Entering setVersion(version = {})", version);
		// JPA increments the version on each update; setting it on a detached copy to the value it
		// was loaded with lets merge detect that someone else changed the row meanwhile.
		this.version = version;
		log.debug("Exiting setVersion()");
	}

	/**
	 * Invoked by the logger injection to replace the default logger created in the field
	 * initializer.
	 */
	@AutowiredLogger
	public void setLog(Logger log) {
		this.log = log;
	}

}
