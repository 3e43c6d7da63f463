package gov.quaradex.digitalarchives.hida.core.model.accession;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * The ManifestDirectory encapsulates the information in a directory entry from a manifest file.
 * In turn, the directory entries contain the file entries for the files directly under that directory.
 */
@Configurable
@Entity
@Table(name = "MANIFEST_DIRECTORY")
@JsonIdentityInfo(generator=ObjectIdGenerators.IntSequenceGenerator.class, property="@id")
@JsonAutoDetect(getterVisibility=Visibility.NONE, setterVisibility=Visibility.NONE, fieldVisibility=Visibility.ANY, isGetterVisibility=Visibility.NONE)
public class ManifestDirectory implements Serializable, ConfigurableObject {

    private static final long serialVersionUID = 2970197258274843568L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "MANIFEST_DIRECTORY_ID")
    private Long primaryId;

    /**
     * Optimistic lock counter, raised by the provider on each update; a stale version makes the
     * update fail instead of overwriting newer data.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    @Column(name = "PATH")
    private String path;

    /**
     * ManifestFile holds the foreign key through its directory field, so each file must point back
     * to this directory to be linked when saved. Cascade ALL persists, merges and removes the
     * files along with the directory.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "directory")
    private List<ManifestFile> fileEntries;

    /**
     * The cascade reaches up to the volume as well: persisting or merging a directory applies the
     * same operation to its volume. Removing a directory leaves its volume in place.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "MANIFEST_VOLUME_ID")
    private ManifestVolume volume;

    private transient Logger log;

    /**
     * Transient, so it is null after deserialization; the instance methods below fall back to
     * entityManager() in that case.
     */
    @PersistenceContext
    transient EntityManager entityManager;

    /**
     * Creates a new instance of ManifestDirectory.
     */
    public ManifestDirectory() {
    }

    /**
     * Constructor for a directory entry in the manifest file.
     *
     * @param path the path of directory entry
     * @param fileEntries the files under this directory entry
     * @param volume the volume that this directory entry belongs to
     */
    public ManifestDirectory(final Path path, final List<ManifestFile> fileEntries, final ManifestVolume volume) {
        Assert.notNull(path, "path cannot be null");
        Assert.notNull(fileEntries, "fileEntries cannot be null");
        Assert.notNull(volume, "volume cannot be null");

        // Stored as an absolute string, so a relative path is resolved against the working
        // directory at construction, e.g. "data" run from "/srv" becomes "/srv/data".
        this.path = path.toAbsolutePath().toString();
        // The caller's list is kept as is, so later changes to it show up here.
        this.fileEntries = fileEntries;
        this.volume = volume;
    }

    /**
     * Gets the path for the directory entry.
     *
     * @return a Path object representing the directory entry
     */
    public Path getPath() {
        log.debug("Entering getPath()");
        if (this.path == null) {
            return null;
        }
        final Path path = Paths.get(this.path);
        log.debug("Exiting getPath(): {}", path);
        return path;
    }

    /**
     * Gets the file entries for the directory entry. All of the files directly under
     * the directory entry path are returned.
     *
     * @return a List of ManifestFileEntries
     */
    public List<ManifestFile> getFiles() {
        log.debug("Entering getFiles()");
        // A read-only view over the live list, not a copy; it throws NullPointerException while
        // fileEntries is null, as after the no-argument constructor.
        final List<ManifestFile> files = Collections.unmodifiableList(fileEntries);
        log.debug("Exiting getFiles(): {}", files);
        return files;
    }

    /**
     * Static methods have no injected logger of their own, so borrow the one
     * injected into a freshly configured instance.
     */
    private static final Logger staticMethodLogger() {
        // Constructing an instance triggers @Configurable injection, which is the only way a
        // static method reaches the logger.
        final Logger log = new ManifestDirectory().log;
        if (log == null) {
            throw new IllegalStateException("AutowiredLogger has not been injected!");
        }
        return log;
    }

    @AutowiredLogger
    public void setLog(Logger log) {
        this.log = log;
    }

    public static final EntityManager entityManager() {
        staticMethodLogger().debug("Entering entityManager()");
        // A freshly configured instance carries the injected persistence context.
        EntityManager entityManager = new ManifestDirectory().entityManager;

        // Null here means no injection happened, so every static finder fails fast instead of
        // throwing a bare NullPointerException later.
        if (entityManager == null) {
            final String message = "Throwing IllegalStateException in entityManager(): 'Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
            staticMethodLogger().error(message);
            throw new IllegalStateException(message);
        }

        staticMethodLogger().debug("Exiting entityManager(): {}", entityManager);
        return entityManager;
    }

    public static long countManifestDirectories() {
        staticMethodLogger().debug("Entering countManifestDirectories()");
        final long count = entityManager().createQuery("SELECT COUNT(o) FROM ManifestDirectory o", Long.class).getSingleResult();
        staticMethodLogger().debug("Exiting countManifestDirectories(): {}", count);
        return count;
    }

    public static List<ManifestDirectory> findAllManifestDirectories() {
        staticMethodLogger().debug("Entering findAllManifestDirectories()");
        final List<ManifestDirectory> list = entityManager().createQuery("SELECT o FROM ManifestDirectory o", ManifestDirectory.class).getResultList();
        staticMethodLogger().debug("Exiting findAllManifestDirectories(): {}", list);
        return list;
    }

    public static ManifestDirectory findManifestDirectory(final Long primaryId) {
        staticMethodLogger().debug("Entering findManifestDirectory(primaryId = {})", primaryId);

        // EntityManager.find rejects a null key, so null is answered without touching the
        // database.
        if (primaryId == null) {
            staticMethodLogger().debug("Exiting findManifestDirectory(): null)");
            return null;
        }

        final ManifestDirectory manifestDirectory = entityManager().find(ManifestDirectory.class, primaryId);
        staticMethodLogger().debug("Exiting findManifestDirectory(): {})", manifestDirectory);
        return manifestDirectory;
    }

    public static List<ManifestDirectory> findManifestDirectoryEntries(final int firstResult, final int maxResults) {
        staticMethodLogger().debug("Entering findManifestDirectoryEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
        // firstResult is zero-based; without ORDER BY the split into pages follows whatever order
        // the database returns.
        final List<ManifestDirectory> list = entityManager().createQuery("SELECT o FROM ManifestDirectory o", ManifestDirectory.class)
                                    .setFirstResult(firstResult)
                                    .setMaxResults(maxResults)
                                    .getResultList();
        staticMethodLogger().debug("Exiting findManifestDirectoryEntries(): {}", list);
        return list;
    }

    @Transactional
    public void persist() {
        log.debug("Entering persist()");
        if (this.entityManager == null) this.entityManager = entityManager();
        this.entityManager.persist(this);
        log.debug("Exiting persist()");
    }

    @Transactional
    public void remove() {
        log.debug("Entering remove()");
        if (this.entityManager == null) this.entityManager = entityManager();
        // remove() accepts only managed instances, so a detached copy is swapped for the managed
        // one loaded by id. An instance never persisted has no id, so the lookup yields null and
        // remove(null) throws IllegalArgumentException.
        if (this.entityManager.contains(this)) {
                this.entityManager.remove(this);
        } else {
                ManifestDirectory attached = ManifestDirectory.findManifestDirectory(this.primaryId);
                this.entityManager.remove(attached);
        }
        log.debug("Exiting remove()");
    }

    @Transactional
    public void flush() {
        log.debug("Entering flush()");
        if (this.entityManager == null) this.entityManager = entityManager();
        this.entityManager.flush();
        log.debug("Exiting flush()");
    }

    @Transactional
    public void clear() {
        log.debug("Entering clear()");
        if (this.entityManager == null) this.entityManager = entityManager();
        this.entityManager.clear();
        log.debug("Exiting clear()");
    }

    @Transactional
    public ManifestDirectory merge() {
        log.debug("Entering merge()");
        if (this.entityManager == null) this.entityManager = entityManager();
        // Callers must use the returned managed copy; this instance stays detached. The flush
        // makes version conflicts surface inside this call.
        ManifestDirectory merged = this.entityManager.merge(this);
        this.entityManager.flush();
        log.debug("Exiting merge(): {}", merged);
        return merged;
    }

    /**
     * Gets the file entries for the directory entry.
     *
     * @return a list of ManifestFileEntries
     */
    public List<ManifestFile> getManifestFileEntries() {
        log.debug("Entering getManifestFileEntries()");
        // Returns the live list, unlike getFiles(), so changes made through it alter this entity.
        log.debug("Exiting getManifestFileEntries(): {}", this.fileEntries);
        return this.fileEntries;
    }

    /**
     * Gets the volume that the directory entry belongs to.
     *
     * @return the ManifestVolume that the directory entry belongs to
     */
    public ManifestVolume getVolume() {
        log.debug("Entering getVolume()");
        log.debug("Exiting getVolume(): {}", this.volume);
        return this.volume;
    }

    public Long getPrimaryId() {
        log.debug("Entering getPrimaryId()");
        log.debug("Exiting getPrimaryId(): {}", this.primaryId);
        return this.primaryId;
    }

    public Integer getVersion() {
        log.debug("Entering getVersion()");
        log.debug("Exiting getVersion(): {}", this.version);
        return this.version;
    }

    public void setVersion(final Integer version) {
        log.debug("Entering setVersion(version = {})", version);
        this.version = version;
        log.debug("Entering setVersion()");
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        // The reflective builder skips transient fields, so the logger and entity manager are left
        // out.
        final String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }
}
