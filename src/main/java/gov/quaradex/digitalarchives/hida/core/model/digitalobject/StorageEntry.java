package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.util.Assert;

/**
 * One known storage location of a digital object within an information system.
 */
@Configurable
@Entity
@Table(name = "STORAGE_ENTRY")
public class StorageEntry implements Serializable {

    private static final long serialVersionUID = -2235804417730924612L;

    /**
     * The primary identifier, generated when the entry is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "STORAGE_ENTRY_ID")
    private Long primaryId;

    /**
     * The version field used for optimistic locking.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * Where the digital object is stored.
     */
    @Column(name = "LOCATION")
    private String location;

    /**
     * The digital object stored here. This side holds the foreign key that the object's storage
     * information is mapped by.
     */
    @ManyToOne
    @JoinColumn(name = "DIGITAL_OBJECT_ID")
    private DigitalObject digitalObject;

    /**
     * The default logger.
     */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Needed by JPA.
     */
    public StorageEntry() {
    }

    /**
     * Creates a storage entry.
     *
     * @param location where the digital object is stored
     * @param digitalObject the digital object stored there
     */
    public StorageEntry(String location, DigitalObject digitalObject) {
        Assert.notNull(location, "location cannot be null");
        Assert.hasLength(location, "location cannot be empty");
        Assert.notNull(digitalObject, "digitalObject cannot be null");
        this.location = location;
        this.digitalObject = digitalObject;
    }

    /**
     * Retrieves where the digital object is stored.
     *
     * @return the storage location
     */
    public String getLocation() {
        log.debug("Entering getLocation()");
        log.debug("Exiting getLocation(): {}", this.location);
        return this.location;
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }
}
