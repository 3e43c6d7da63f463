package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import gov.quaradex.digitalarchives.hida.core.model.DigitalSignature;
import gov.quaradex.digitalarchives.hida.core.model.HashValue;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

/**
 * The DefaultFileObject class is the default implementation of the FileObject class. It is 
 * {@link Entity} annotated for persistence.
 * 
 */
@Configurable
@Entity
@Table(name = "DEFAULT_FILE_OBJECT")
public class DefaultFileObject extends FileObject implements Serializable {

    /** The serial version UID. */
    private static final long serialVersionUID = -1365935728319731114L;

    /** The digital signature. */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "DIGITAL_SIGNATURE_ID", insertable = true, updatable = true, nullable = false, unique = true)
    private DigitalSignature digitalSignature;

    /** The file path string pointing to the file object. */
    @Column(name = "FILE_PATH", nullable = false)
    private String filePath;

    /**
     * The format information. Other objects and plans may share it, so it is not removed with
     * this object.
     */
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "FORMAT_INFORMATION_ID", insertable = true, updatable = true, nullable = false, unique = false)
    private FormatRegistryEntry formatInformation;

    /** The hash value. */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "HASH_VALUE", insertable = true, updatable = true, nullable = false, unique = true)
    private HashValue hash;

    /** The representation id. */
    @Column(name = "REPRESENTATION_ID")
    private String representationId;

    /** The significant properties. */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "digitalObject")
    @MapKey(name = "name")
    private Map<String, Property> significantProperties;

    /** The source object id. */
    @Column(name = "SOURCE_OBJECT_ID")
    private String sourceObjectId;

    /** The storage information. */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "digitalObject")
    private List<StorageEntry> storageInformation;

    /**
     * Instantiates an empty DefaultFileObject with properties and storage information 
     * containers.
     */
    public DefaultFileObject() {

        // Every scalar field and association starts unset; the signature, format and hash join
        // columns and the file path column are declared non-nullable, so they must be set before
        // this object is merged.
        this.digitalSignature = null;
        this.filePath = null;
        this.formatInformation = null;
        this.hash = null;
        this.representationId = null;
        // The map and list are created here so the add methods can put and append without null
        // checks.
        this.significantProperties = new HashMap<String, Property>();
        this.sourceObjectId = null;
        this.storageInformation = new ArrayList<StorageEntry>();

    }

    /**
     * Adds significant property p to this DefaultFileObject, keyed by its name. A property 
     * already assigned to the same name is replaced.
     *
     * @param p a Property representing the significant property to add to this DefaultFileObject
     */
    @Override
    public void addSignificantProperty(Property p) {

        log.debug("Entering addSignificantProperty(p = {})", p);

        // A null property is rejected before the put, because reading its name would fail anyway.
        if (p == null) {

            log.error("Throwing IllegalArgumentException in addSignificantProperty(p = {}). " +
                    "property cannot be null.");

            throw new IllegalArgumentException(
                    "property cannot be null.");

        }

        // Keyed by property name, so at most one property is held per name and a later one with
        // the same name replaces the earlier. The map is mapped by the property's own link, so
        // the earlier one is unlinked from this object; it stays a property of its own.
        Property replaced = this.significantProperties.put(p.getName(), p);
        if (replaced != null && replaced != p) {
            replaced.setDigitalObject(null);
        }

        log.debug("Exiting addSignificantProperty()");

    }

    /**
     * Adds the storage information.
     *
     * @param entry the StorageEntry identifying a source from which the represented 
     *        object is obtained.
     */
    @Override
    public void addStorageInformation(StorageEntry entry) {

        log.debug("Entering addSignificantProperty(entry = {})", entry);

        // No check is made here; duplicates and nulls are appended as given, and insertion order
        // is kept.
        this.storageInformation.add(entry);

        log.debug("Exiting addStorageInformation()");

    }

    /**
     * Gets the digital signature of the represented object.
     *
     * @return the signature of this DefaultFileObject
     */
    @Override
    public DigitalSignature getDigitalSignature() {

        log.debug("Entering addSignificantProperty()");

        log.debug("Exiting getDigitalSignature(): {}", this.digitalSignature);

        return this.digitalSignature;

    }

    /**
     * Returns the file path for this DefaultFileObject.
     *
     * @return the file path for this DefaultFileObject, or null if none is set
     */
    @Override
    public Path getFilePath() {

        log.debug("Entering getFilePath()");

        // An empty stored string counts as unset, so callers get null rather than an empty path.
        if (this.filePath != null && this.filePath.length() > 0) {

            Path path = Paths.get(this.filePath);
            log.debug("Exiting getFilePath(): {}", path);
            return path;

        }

        log.debug("Exiting getFilePath(): null");
        return null;

    }

    /**
     * Gets the format information of the represented object, typically derived with a technical 
     * registry and provides elements identifying, describing, and technically characterizing a 
     * format.
     *
     * @return a FormatRegistryEntry with the extracted format information of this DefaultFileObject
     */
    @Override
    public FormatRegistryEntry getFormatInformation() {

        log.debug("Entering getFormatInformation()");

        log.debug("Exiting getFormatInformation(): {}", this.formatInformation);

        return this.formatInformation;

    }

    /**
     * Gets the hash value of this DefaultFileObject. Consists of an algorithm and a byte array 
     * representing the hash value. Used to determine a change in the represented object.
     *
     * @return a HashValue that represents the hash value of this DefaultFileObject
     */
    @Override
    public HashValue getHash() {

        log.debug("Entering getHash()");

        log.debug("Exiting getHash(): {}", this.hash);

        return this.hash;

    }

    /**
     * Gets the representation id that associates this FileObject with a particular representation.
     *
     * @return a String identifier for the representation to which this fileObject is a part of
     */
    @Override
    public String getRepresentationId() {

        log.debug("Entering getRepresentationId()");

        log.debug("Exiting getRepresentationId(): {}", this.representationId);

        return this.representationId;

    }

    /**
     * Gets the significant properties of this DefaultFileObject as List.
     *
     * @return the significant properties
     */
    @Override
    public List<Property> getSignificantProperties() {

        log.debug("Entering getSignificantProperties()");

        log.debug("Exiting getSignificantProperties(): {}", this.significantProperties.values());

        // Returns a new list, so adding to or removing from it leaves the stored map unchanged.
        // Its order follows the hash map's iteration, not the order of addition.
        return new ArrayList<Property>(this.significantProperties.values());

    }

    /**
     * Gets the size of this DefaultFileObject in bytes, as reported by meta-data from the 
     * file system.
     *
     * @return a long representing the size of this DefaultFileObject in bytes
     */
    @Override
    public long getSize() {

        log.debug("Entering getSize()");

        // Size is read from the file system on each call and is not stored.
        Path filePath = this.getFilePath();

        // An unset or empty path reports 0, the same value File.length() returns for a missing
        // file, so 0 cannot tell these cases apart.
        if (filePath != null) {

            log.debug("Exiting getSize(): {}", filePath.toFile().length());
            return filePath.toFile().length();

        }

        log.debug("Exiting getSize(): {}", 0L);
        return 0L;

    }

    /**
     * Gets the source object id, which is typically generated in conjunction with normalization to
     * preserve a relationship to the object present in an originating information system.
     *
     * @return the source object id
     */
    @Override
    public String getSourceObjectId() {

        log.debug("Entering getSourceObjectId()");

        log.debug("Exiting getSourceObjectId(): {}", this.sourceObjectId);

        return this.sourceObjectId;

    }

    /**
     * Gets the storage information that individually references each source known storage location 
     * of this DefaultFileObject within an information system.
     *
     * @return a List of StorageEntrys, each of which represents a source from which this 
     *         DefaultFileObject is obtained
     */
    @Override
    public List<StorageEntry> getStorageInformation() {

        log.debug("Entering getStorageInformation()");

        log.debug("Exiting getStorageInformation(): {}", this.storageInformation);

        // Returns a copy of the list, so changes to it don't alter the stored entries list. The
        // entries themselves are the same objects.
        return new ArrayList<StorageEntry>(this.storageInformation);

    }

    /**
     * Updates the DigitalSignature for this DefaultFileObject.
     *
     * @param digitalSignature the new DigitalSignature for this DefaultFileObject
     */
    @Override
    public void setDigitalSignature(DigitalSignature digitalSignature) {

        log.debug("Entering setDigitalSignature(digitalSignature = {})", digitalSignature);

        this.digitalSignature = digitalSignature;

        log.debug("Exiting setDigitalSignature()");

    }

    /**
     * Sets the file path for this DefaultFileObject.
     *
     * @param filePath the path of this DefaultFileObject to set
     */
    @Override
    public void setFilePath(Path filePath) {

        log.debug("Entering setFilePath(filePath = {})", filePath);

        // Stored as a string because the FILE_PATH column is a string; getFilePath converts it
        // back with Paths.get.
        this.filePath = filePath.toString();

        log.debug("Exiting setFilePath()");

    }

    /**
     * Sets the format information of this DefaultFileObject, typically derived with a technical 
     * registry and provides elements identifying, describing, and technically characterizing 
     * a format.
     *
     * @param formatInformation a FormatRegistryEntry representing the format of this 
     *        DefaultFileObject
     */
    @Override
    public void setFormatInformation(FormatRegistryEntry formatInformation) {

        log.debug("Entering setFormatInformation(formatInformation = {})", formatInformation);

        this.formatInformation = formatInformation;

        log.debug("Exiting setFormatInformation()");

    }

    /**
     * Sets the hash value and algorithm of this DefaultFileObject. Used to determine a change in 
     * the represented object.
     *
     * @param hash the byte array that represents the hash value of this DefaultFileObject
     * @param algorithm the algorithm used to calculate this DefaultFileObject's hash value 
     */
    @Override
    public void setHash(byte[] hash, String algorithm) {

        log.debug("Entering setHash(hash = {}, algorithm = {})", hash, algorithm);

        // The HashValue constructor takes the algorithm first and the bytes second, the reverse of
        // this method's parameters. Each call replaces the held HashValue with a new one.
        this.hash = new HashValue(algorithm, hash);

        log.debug("Exiting setHash()");

    }

    /**
     * Sets the representation id that associates this DefaultFileObject with a particular 
     * representation.
     *
     * @param representationId the representation id to set
     */
    @Override
    public void setRepresentationId(String representationId) {

        log.debug("Entering setRepresentationId(representationId = {})", representationId);

        this.representationId = representationId;

        log.debug("Exiting setRepresentationId()");

    }

    /**
     * Sets the source object id, which is typically generated in conjunction with normalization to 
     * preserve a relationship to the object present in an originating information system.
     *
     * @param sourceObjectId the source object id to set
     */
    @Override
    public void setSourceObjectId(String sourceObjectId) {

        log.debug("Entering setSourceObjectId(sourceObjectId = {})", sourceObjectId);

        this.sourceObjectId = sourceObjectId;

        log.debug("Exiting setSourceObjectId()");

    }

    /**
     * Merges this instance of the DefaultFileObject. 
     *
     * @return a persisted DefaultFileObject created from the current entity
     */
    @Override
    @Transactional
    public DefaultFileObject merge() {

        log.debug("Entering merge()");

        // The entity manager is looked up only when this instance does not already hold one, and
        // is kept for later calls.
        if (this.entityManager == null) {
            this.entityManager = entityManager();
        }

        // JPA merge returns a managed copy and leaves this instance as it was, so callers must use
        // the returned object afterwards.
        DefaultFileObject merged = this.entityManager.merge(this);
        // Flushing here sends the SQL at once, so constraint failures such as an unset
        // non-nullable column surface inside this call.
        this.entityManager.flush();

        log.debug("Exiting merge(): {}", merged);

        return merged;

    }

    /**
     * Counts the DefaultFileObjects in the persistence layer.
     *
     * @return a long representing a count of all the DefaultFileObjects in the persistent layer
     */
    @SuppressWarnings("unchecked")
    public static long countDefaultFileObjects() {

        staticMethodLogger().debug("Entering countDefaultFileObjects()");

        // JPQL COUNT yields a Long, which is unboxed to the primitive returned.
        long count = entityManager()
                .createQuery("SELECT COUNT(o) FROM DefaultFileObject o", Long.class)
                .getSingleResult().longValue();

        staticMethodLogger().debug("Exiting countDefaultFileObjects(): {}", count);

        return count;

    }

    /**
     * Returns all persisted DefaultFileObjects.
     *
     * @return a list of DefaultFileObject instances where each index corresponds to a 
     *         DefaultFileObject in the persistence layer
     */
    @SuppressWarnings("unchecked")
    public static List<DefaultFileObject> findAllDefaultFileObjects() {

        staticMethodLogger().debug("Entering findAllDefaultFileObjects()");

        List<DefaultFileObject> defaultFileObjects =
                entityManager().createQuery("SELECT o FROM DefaultFileObject o",
                        DefaultFileObject.class).getResultList();

        staticMethodLogger().debug("Exiting findAllDefaultFileObjects(): {}",
                defaultFileObjects);

        return defaultFileObjects;

    }

    /**
     * Returns an instance of DefaultFileObject corresponding to the passed object id.
     *
     * @param primaryId the object id associated with a persisted DefaultFileObject
     * @return a DefaultFileObject corresponding to the passed object id, or null if the id 
     *         is null or empty
     */
    @SuppressWarnings("unchecked")
    public static DefaultFileObject findDefaultFileObject(String primaryId) {

        staticMethodLogger().debug("Entering findDefaultFileObject(primaryId = {})", primaryId);

        // Null or empty ids return null without querying; an empty string never reaches the entity
        // manager.
        if (primaryId == null || primaryId.length() == 0) {

            staticMethodLogger().debug("Exiting findDefaultFileObject(): null)");
            
            return null;

        }

        // Returns null when no row has this id.
        DefaultFileObject defaultFileObject = entityManager().find(DefaultFileObject.class,
                primaryId);

        staticMethodLogger().debug("Exiting findDefaultFileObject(): {})", defaultFileObject);

        return defaultFileObject;

    }

    /**
     * Returns the DefaultFileObjects in the range given by the passed first result 
     * and max number.
     *
     * @param firstResult the position of the first result to retrieve, beginning at 0
     * @param maxResults the maximum number of results to return
     * @return a list of DefaultFileObject instances starting at the passed first result  
     *         to at most the passed max results
     */
    @SuppressWarnings("unchecked")
    public static List<DefaultFileObject> findDefaultFileObjectEntries(int firstResult,
            int maxResults) {

        staticMethodLogger().debug("Entering findDefaultFileObjectEntries(firstResult = {})",
                firstResult);

        // firstResult is a zero-based offset and maxResults a cap; for example, firstResult 20 and
        // maxResults 10 return at most the 21st through 30th rows of the result.
        List<DefaultFileObject> defaultFileObjects =
                entityManager().createQuery("SELECT o FROM DefaultFileObject o",
                DefaultFileObject.class).setFirstResult(firstResult).setMaxResults(maxResults)
                .getResultList();

        staticMethodLogger().debug("Exiting findDefaultFileObjectEntries(): {}",
                defaultFileObjects);

        return defaultFileObjects;

    }

}
