/*
 * Persists a plan that links one required native format and one required preservation format to
 * optional presentation and thumbnail formats. Each plan is stored as a row keyed by a string id
 * that the caller assigns, with a version column for optimistic locking. Setters check their
 * arguments with Spring's Assert, which throws IllegalArgumentException on bad input. The static
 * count and finder methods get their EntityManager from entityManager(), so they work only once
 * the @Configurable injection and a persistence unit are in place.
 */
package gov.quaradex.digitalarchives.hida.core.model.preservationplan;

import gov.quaradex.digitalarchives.hida.core.model.digitalobject.FormatRegistryEntry;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.hibernate.validator.constraints.NotEmpty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.util.Assert;

/**
* The representation of a plan to preserve a file format over time. 
* 
*/

@Configurable
@Entity
public class FormatPlan implements Serializable {
    
    private static final long serialVersionUID = -1922505191418354771L;

    /**
     * Required, and the setter rejects null. Like all four formats, it is persisted and merged
     * with the plan but not removed with it, since other plans may share it.
     */
    @NotNull
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "NATIVE_FORMAT", nullable = false, unique = false, insertable = true, updatable = true)
    private FormatRegistryEntry nativeFormat;

    /**
     * Required like nativeFormat: bean validation and the NOT NULL column both reject a plan
     * without it.
     */
    @NotNull
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "PRESERVATION_FORMAT", nullable = false, unique = false, insertable = true, updatable = true)
    private FormatRegistryEntry preservationFormat;

    /**
     * Nullable at the column level and optional for validation, so a plan can be persisted without
     * it. The setter still rejects null, so once set it cannot be cleared through the setter.
     */
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "PRESENTATION_FORMAT", insertable = true, updatable = true)
    private FormatRegistryEntry presentationFormat;

    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "THUMBNAIL_FORMAT", insertable = true, updatable = true)
    private FormatRegistryEntry thumbnailFormat;

    /**
    * A unique identifier for this object.
    */
    @Id
    @Column(name = "FORMAT_PLAN_ID", unique = true, nullable = false)
    @NotEmpty
    private String primaryId;

    /**
     * The version number of this object.
    */
    @Column(name = "VERSION", nullable = false)
    @NotNull
    @Version
    private Integer version;

    /**
     * Static and set where declared, so the static methods can log before any FormatPlan is
     * configured; setLog replaces it.
     */
    private static transient Logger log = LoggerFactory.getLogger(FormatPlan.class);
      
    @PersistenceContext transient EntityManager entityManager;
    
 
    public FormatRegistryEntry getNativeFormat() {
    	log.debug("Entering getNativeFormat()");
        log.debug("Exiting getNativeFormat(): {}", nativeFormat);
        return nativeFormat;
    }
    
    public void setNativeFormat(FormatRegistryEntry nativeFormat) {
    	log.debug("Entering setNativeFormat(nativeFormat = {})", nativeFormat);
        Assert.notNull(nativeFormat, "nativeFormat cannot be null");
        this.nativeFormat = nativeFormat;
        log.debug("Entering setNativeFormat()");
    }
    
    public FormatRegistryEntry getPreservationFormat() {
    	log.debug("Entering getPreservationFormat()");
        log.debug("Exiting getPreservationFormat(): {}", preservationFormat);
        return preservationFormat;
    }
    
    public void setPreservationFormat(FormatRegistryEntry preservationFormat) {
    	log.debug("Entering setPreservationFormat(preservationFormat = {})", preservationFormat);
        Assert.notNull(preservationFormat, "preservationFormat cannot be null");
        this.preservationFormat = preservationFormat;
        log.debug("Exiting setPreservationFormat()");
    }

    public FormatRegistryEntry getPresentationFormat() {
        log.debug("Entering getPresentationFormat()");
        log.debug("Exiting getPresentationFormat(): {}", presentationFormat);
        return presentationFormat;
    }
    
    public void setPresentationFormat(FormatRegistryEntry presentationFormat) {
        log.debug("Entering setPresentationFormat(presentationFormat = {})", presentationFormat);
        Assert.notNull(presentationFormat, "presentationFormat cannot be null");
        this.presentationFormat = presentationFormat;
        log.debug("Entering setPresentationFormat()");
    }
   
    public FormatRegistryEntry getThumbnailFormat() {
        log.debug("Entering getThumbnailFormat()");
        log.debug("Exiting getThumbnailFormat(): {}", thumbnailFormat);
        return thumbnailFormat;
    }
    
    /**
     * Like setPresentationFormat, this rejects null even though the column allows it.
     */
    public void setThumbnailFormat(FormatRegistryEntry thumbnailFormat) {
        log.debug("Entering setThumbnailFormat(thumbnailFormat = {})", thumbnailFormat);
        Assert.notNull(thumbnailFormat, "thumbnailFormat cannot be null");
        this.thumbnailFormat = thumbnailFormat;
        log.debug("Entering setThumbnailFormat()");
    }

    public String getPrimaryId() {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", primaryId);
        return primaryId;
    }
    
    /**
     * Assert.hasLength fails on both null and "", so an id such as "" never reaches the entity.
     * The id is not generated, so it must be set before the plan is persisted.
     */
    public void setPrimaryId(String primaryId) {
        log.debug("Entering setPrimaryId(primaryId = {})", primaryId);
        Assert.notNull(primaryId, "primaryId cannot be null");
        Assert.hasLength(primaryId, "primaryId cannot be empty");
        this.primaryId = primaryId;
        log.debug("Exiting setPrimaryId(primaryId)");
    }
    
    public Integer getVersion() {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", version);
        return version;
    }
    
    public void setVersion(Integer version) {
        log.debug("Entering setVersion(version = {})", version);
        Assert.notNull(version, "version cannot be null");
        this.version = version;
        log.debug("Exiting setVersion()");
    }

    /**
     * Builds a throwaway FormatPlan only to read its injected entityManager field, since a static
     * method has no instance of its own. A null field means the injection did not happen, and it
     * fails fast with IllegalStateException. Every static query below depends on this method.
     */
    public static final EntityManager entityManager() {
        log.debug("Entering entityManager()");
        EntityManager em = new FormatPlan().entityManager;
        if (em == null) {
            String errorMessage = "Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
            log.error(errorMessage);
            throw new IllegalStateException(errorMessage);
        }
        log.debug("Exiting entityManager(): {}", em);
        return em;
    }
    
    public static long countFormatPlans() {
        log.debug("Entering countFormatPlans()");
        // COUNT always yields exactly one row, so getSingleResult cannot find nothing here. The
        // Long is unboxed into the long result.
        TypedQuery<Long> query = entityManager().createQuery("SELECT COUNT(o) FROM FormatPlan o", Long.class);
        long result = query.getSingleResult();
        log.debug("Exiting countFormatPlans(): {}", result);
        return result;
    }
    
    public static List<FormatPlan> findAllFormatPlans() {
        log.debug("Entering findAllFormatPlans()");
        // Loads every plan at once, with no paging; use findFormatPlanEntries for large tables.
        TypedQuery<FormatPlan> query = entityManager().createQuery("SELECT o FROM FormatPlan o", FormatPlan.class);
        List<FormatPlan> result = query.getResultList();
        log.debug("Exiting findAllFormatPlans(): {}", result);
        return result;
    }
    
    public static FormatPlan findFormatPlan(String primaryId) {
        log.debug("Entering findFormatPlan(primaryId = {})", primaryId);
        // A null or empty id returns null before the EntityManager is fetched, so this path works
        // even without injection. Otherwise find returns null when no row has that id.
        if (primaryId == null || primaryId.length() <= 0) {
            log.debug("Exiting findFormatPlan(): null)");
            return null;
        }
        FormatPlan result = entityManager().find(FormatPlan.class, primaryId);
        log.debug("Exiting findFormatPlan(): {})", result);
        return result;
    }
    
    /**
     * firstResult is a zero-based offset and maxResults is a page size. For example, (20, 10)
     * returns at most the 21st through 30th rows. The query has no ORDER BY, so which plans fall
     * on a given page is up to the database.
     */
    public static List<FormatPlan> findFormatPlanEntries(int firstResult, int maxResults) {
        log.debug("Entering findFormatPlanEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
        TypedQuery<FormatPlan> query = entityManager().createQuery("SELECT o FROM FormatPlan o", FormatPlan.class);
        List<FormatPlan> result = query.setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
        log.debug("Exiting findFormatPlanEntries(): {}", result);
        return result;
    }

    /**
     * This is an instance method, but it writes the static field. Injecting a logger into any one
     * FormatPlan therefore switches the logger for all instances and for the static methods.
     */
    @AutowiredLogger
    public void setLog(Logger log) {
    	FormatPlan.log = log;
    }
    
    @Override
    public String toString() {
    	log.debug("Entering toString()");
        // Reflection picks up the fields declared on this class. Static and transient fields such
        // as log and entityManager are left out by default. The four format entries are rendered
        // through their own toString, producing output like
        // FormatPlan[nativeFormat=...,primaryId=...,version=...].
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
	}
    
} // end class
