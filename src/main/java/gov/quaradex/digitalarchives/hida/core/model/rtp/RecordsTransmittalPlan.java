package gov.quaradex.digitalarchives.hida.core.model.rtp;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.PersistenceContext;
import javax.persistence.Table;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractInterfaceDrivenDependencyInjectionAspect;
import org.springframework.transaction.annotation.Transactional;

/**
 * Represents a JPA-managed Records Transmittal Plan.
 */
@Configurable
@Entity
@Table(name = "RECORDS_TRANSMITTAL_PLAN")
public class RecordsTransmittalPlan implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -948272744350042966L;

    /**
     * Unique, text based, database ID used to identify the Records Transmittal Plan.
     */
    @Id
    @Column(name = "RECORDS_TRANSMITTAL_PLAN_ID", unique = true)
    @NotNull
    private String primaryId;

    /**
     * When multiple users try to update the same Records Transmittal Plan database
     * transactions conflicts can be detected if a version is defined. The
     * version is updated automatically by JPA.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * The identifier for the parser used with the records transmittal plan.
     */
    @Column(name = "PARSER_ID", unique = true)
    @NotNull
    private String parserId;

    /**
     * Gets the JPA entity manager.
     * 
     * @return JPA entity manager
     */
    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");

        // The throwaway instance is built only so that @Configurable injection fills its
        // @PersistenceContext field. A null field means that injection did not take place for this
        // class.
        EntityManager em = new RecordsTransmittalPlan().entityManager;
        if (em == null) {
            final String errorMessage =
                "Throwing IllegalStateException in entityManager(): 'Entity manager has not been injected (is the Spring Aspects "
                    + "JAR configured as an AJC/AJDT aspects library?'";

            staticMethodLogger().error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }

        staticMethodLogger().debug("Exiting entityManager(): {}", em);
        return em;
    }

    /**
     * Setup transient logger.
     */
    @AutowiredLogger
    transient private Logger log;

    /**
     * Gets slf4j logger for static methods.
     * 
     * @return a slf4j logger.
     */
    public static final Logger staticMethodLogger() {
        // The logger is obtained the same way, through a new instance. Every static method calls
        // this first, so without injection they all throw here, before any entity manager lookup.
        Logger log = new RecordsTransmittalPlan().log;

        if (log == null) {
            throw new IllegalStateException("AutowiredLogger has not been injected!");
        }

        return log;
    }

    /**
     * Gets Records Transmittal Plan's primary ID.
     * 
     * @return primary ID.
     */
    public String getPrimaryId() {
        // Instance methods log through the injected field, so an instance created without
        // injection throws NullPointerException here.
        log.debug("Entering getPrimaryId()");

        log.debug("Exiting getPrimaryId(): {}", this.primaryId);
        return this.primaryId;
    }

    /**
     * Sets Records Transmittal Plan's primary ID.
     * 
     * @param primaryId
     *            records transmittal plan's primary ID
     */
    public void setPrimaryId(final String primaryId) {
        log.debug("Entering setPrimaryId(primaryId = {})", primaryId);

        this.primaryId = primaryId;

        log.debug("Exiting setPrimaryId()");
    }

    /**
     * Gets the count of the records transmittal plan entities present in the database.
     * 
     * @return count of the records transmittal plans present in the database.
     */
    public static long countRecordsTransmittalPlans() {
        staticMethodLogger().debug("Entering countRecordsTransmittalPlans()");

        long count = entityManager().createQuery("SELECT COUNT(o) " + "FROM RecordsTransmittalPlan o", Long.class)
            .getSingleResult().longValue();

        staticMethodLogger().debug("Exiting countRecordsTransmittalPlans(): {}", count);
        return count;
    }

    /**
     * Gets all Records Transmittal Plans from the database.
     * 
     * @return a List containing all records transmittal plans.
     */
    public static List<RecordsTransmittalPlan> findAllRecordsTransmittalPlans() {
        staticMethodLogger().debug("Entering findAllRecordsTransmittalPlans()");

        List<RecordsTransmittalPlan> plans =
            entityManager().createQuery("SELECT o FROM RecordsTransmittalPlan o", RecordsTransmittalPlan.class)
                .getResultList();

        staticMethodLogger().debug("Exiting findAllRecordsTransmittalPlans(): {}", plans);
        return plans;
    }

    /**
     * Gets Records Transmittal Plan identified by the ID provided.
     * 
     * @param primaryId
     *            records transmittal plan's primary ID
     * @return the RTP with primary ID of value id.
     */
    public static RecordsTransmittalPlan findRecordsTransmittalPlan(final String primaryId) {
        staticMethodLogger().debug("Entering findRecordsTransmittalPlan(primaryId = {})", primaryId);

        // A null or empty ID returns null without touching the database. EntityManager.find would
        // reject a null key.
        if (primaryId == null || primaryId.length() <= 0) {
            staticMethodLogger().debug("Exiting findRecordsTransmittalPlan(): null");
            return null;
        }

        // Returns null when no row has this ID.
        RecordsTransmittalPlan rtp = entityManager().find(RecordsTransmittalPlan.class, primaryId);

        staticMethodLogger().debug("Exiting findRecordsTransmittalPlan(): {})", rtp);
        return rtp;
    }

    /**
     * Gets specific range of records transmittal plan objects present in the database.
     * 
     * @param firstResult
     *            the first result to return
     * @param maxResults
     *            the maximum number of results
     * @return The list of records transmittal plans.
     */
    public static List<RecordsTransmittalPlan> findRecordsTransmittalPlanEntries(
        final int firstResult, final int maxResults
    ) {
        staticMethodLogger().debug(
            "Entering findRecordsTransmittalPlanEntries(firstResult = {}, maxResults = {})",
            firstResult, maxResults
        );

        // JPA rejects negative values for firstResult or maxResults with IllegalArgumentException.
        // For example, (20, 10) skips 20 rows and returns at most 10.
        List<RecordsTransmittalPlan> rtps =
            entityManager().createQuery("SELECT o FROM RecordsTransmittalPlan o", RecordsTransmittalPlan.class)
                .setFirstResult(firstResult)
                .setMaxResults(maxResults)
                .getResultList();

        staticMethodLogger().debug("Exiting findRecordsTransmittalPlanEntries(): {}", rtps);
        return rtps;
    }

    /**
     * Gets the Version.
     * 
     * @return The version.
     */
    public Integer getVersion() {
        log.debug("Entering getVersion()");

        log.debug("Exiting getVersion(): {}", this.version);
        return this.version;
    }

    /**
     * Sets the version.
     * 
     * @param version
     *            The version.
     */
    public void setVersion(final Integer version) {
        log.debug("Entering setVersion(version = {})", version);

        this.version = version;

        log.debug("Exiting setVersion()");
    }

    /**
     * Gets parser ID.
     * 
     * @return The ID.
     */
    public String getParserId() {
        log.debug("Entering getParserId()");

        log.debug("Exiting getParserId(): {}", this.parserId);
        return this.parserId;
    }

    /**
     * Sets Parser ID.
     * 
     * @param parserId
     *            The parser ID.
     */
    public void setParserId(final String parserId) {
        log.debug("Entering setParserId(parserId = {})", parserId);

        this.parserId = parserId;

        log.debug("Exiting setParserId()");
    }

    @PersistenceContext
    transient EntityManager entityManager;

    /**
     * Detaches records transmittal plan and clears the persistence context.
     */
    @Transactional
    public void clear() {
        this.log.debug("Entering clear()");

        // Instances created by JPA or by deserialization may lack the injected field. In that case
        // it falls back to the static lookup, which throws if injection is unavailable.
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }

        // This detaches every entity in the persistence context, not just this plan.
        this.entityManager.clear();

        this.log.debug("Exiting clear()");
    }

    /**
     * Merges in the given records transmittal plan.
     * 
     * @return the instance which was merged.
     */
    @Transactional
    public RecordsTransmittalPlan merge() {
        this.log.debug("Entering merge()");

        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }

        // merge returns a managed copy, and this object stays detached, so callers must keep using
        // the returned instance. The flush makes version conflicts and constraint errors surface
        // inside this call.
        RecordsTransmittalPlan rtp = this.entityManager.merge(this);
        this.entityManager.flush();

        this.log.debug("Exiting merge(): {}", rtp);
        return rtp;
    }

    /**
     * Inserts the given records transmittal plan into the persistence context.
     */
    @Transactional
    public void persist() {
        this.log.debug("Entering persist()");

        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }

        // The ID is not generated anywhere here, so primaryId must be set before persisting.
        this.entityManager.persist(this);

        this.log.debug("Exiting persist()");
    }

    /**
     * Removes the given records transmittal plan instance from the persistence context.
     */
    @Transactional
    public void remove() {
        this.log.debug("Entering remove()");

        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }

        if (this.entityManager.contains(this)) {
            this.entityManager.remove(this);
        }
        else {
            // A detached instance cannot be passed to remove, so the managed copy is loaded by
            // primary ID and that copy is removed.
            RecordsTransmittalPlan attached = RecordsTransmittalPlan.findRecordsTransmittalPlan(this.primaryId);
            this.entityManager.remove(attached);
        }

        this.log.debug("Exiting remove()");
    }

    /**
     * Flushes the persistence context. Invokes a flush operation on the Entity Manager
     * to 'flush' all managed entities to the database.
     */
    @Transactional
    public void flush() {
        this.log.debug("Entering flush()");

        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }

        this.entityManager.flush();

        this.log.debug("Exiting flush()");
    }

    /**
     * Returns the string representation of the records transmittal plan object.
     */
    @Override
    public String toString() {
        this.log.debug("Entering toString()");

        // Transient fields are skipped by default, so the logger and entity manager do not appear
        // in the output.
        String str = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);

        this.log.debug("Exiting toString(): {}", str);
        return str;
    }

    /**
     * Resolves the deserialized instance through Spring's configurable deserialization
     * support.
     * 
     * @return the resolved object instance for serialization
     * @throws ObjectStreamException
     *             in case of errors.
     */
    public Object readResolve()
        throws ObjectStreamException {
        // Sends deserialization through Spring's configurable support so that the transient logger
        // and entity manager are injected again. Java serialization does not restore them.
        return AbstractInterfaceDrivenDependencyInjectionAspect.ajc$interMethod$org_springframework_beans_factory_aspectj_AbstractInterfaceDrivenDependencyInjectionAspect$org_springframework_beans_factory_aspectj_AbstractInterfaceDrivenDependencyInjectionAspect$ConfigurableDeserializationSupport$readResolve(this);
    }
}
