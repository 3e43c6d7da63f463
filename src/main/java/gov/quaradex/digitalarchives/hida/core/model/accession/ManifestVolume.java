package gov.quaradex.digitalarchives.hida.core.model.accession;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.util.Assert;

/**
 * Represents a volume of a packaged drive and the directories on it.
 */
@Configurable
@Entity
@Table(name = "MANIFEST_VOLUME")
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "@id")
public class ManifestVolume implements Serializable {

    private static final long serialVersionUID = -6315229417180635190L;

    /** Unique volume ID */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "MANIFEST_VOLUME_ID")
    private Long primaryId;

    /** Version field */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /** Name of this volume */
    @Column(name = "NAME")
    private String name;

    /** Directories on this volume; each directory's volume field holds the link. */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "volume")
    private List<ManifestDirectory> directories;

    /** The drive this volume is on */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "MANIFEST_DRIVE_ID")
    private ManifestDrive manifestDrive;

    private transient Logger log;

    /** Creates an empty {@code ManifestVolume} instance. */
    public ManifestVolume() {
    }

    /**
     * Creates a new {@code ManifestVolume} instance.
     *
     * @param name The name of this volume.
     * @param directories The directories on this volume.
     * @param manifestDrive The drive that this volume is on.
     */
    public ManifestVolume(String name, List<ManifestDirectory> directories, ManifestDrive manifestDrive) {
        Assert.notNull(name, "name cannot be null");
        Assert.hasLength(name, "name cannot be empty");
        Assert.notNull(directories, "directories cannot be null");
        Assert.notNull(manifestDrive, "manifestDrive cannot be null");
        this.name = name;
        // The caller's list is kept as is, so later changes to it show through getDirectories().
        this.directories = directories;
        this.manifestDrive = manifestDrive;
    }

    /**
     * Returns the volume's name.
     *
     * @return the volume's name.
     */
    public String getName() {
        log.debug("Entering getName()");
        log.debug("Exiting getName(): {}", this.name);
        return this.name;
    }

    /**
     * Returns an unmodifiable list of the volume's directories.
     *
     * @return an unmodifiable list of the volume's directories.
     */
    public List<ManifestDirectory> getDirectories() {
        log.debug("Entering getDirectories()");
        List<ManifestDirectory> directories = Collections.unmodifiableList(this.directories);
        log.debug("Exiting getDirectories(): {}", directories);
        return directories;
    }

    /**
     * Returns the drive this volume is on.
     *
     * @return the drive this volume is on.
     */
    public ManifestDrive getManifestDrive() {
        log.debug("Entering getManifestDrive()");
        log.debug("Exiting getManifestDrive(): {}", this.manifestDrive);
        return this.manifestDrive;
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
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
}
