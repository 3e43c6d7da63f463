package gov.quaradex.digitalarchives.hida.core.model;

import java.io.Serializable;
import java.util.Arrays;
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
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable
@Entity
@Table(name = "DIGITAL_SIGNATURE")
public class DigitalSignature implements Serializable {
	
	private static final long serialVersionUID = 222900890006527010L;

	/**
	 * Ids come from a JPA-managed generator table rather than a database sequence or identity
	 * column.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @Column(name = "DIGITAL_SIGNATURE_ID")
    private Long primaryId;

    /**
     * JPA increments this on each update and uses it for optimistic locking; a stale version fails
     * the write.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;
    
    @Column(name = "ALGORITHM")
    private String algorithm;
    
    @Column(name = "PUBLIC_KEY")
    private byte[] publicKey;
    
    @Column(name = "SIGNATURE_BYTES")
    private byte[] signatureBytes;
    
    @Column(name = "SIGNER")
    private String signer;

    /**
     * Transient, so it is not serialized; a deserialized instance has no logger until injected
     * again.
     */
    @AutowiredLogger
    private transient Logger log;
    
    /**
     * Transient for the same reason; only the static entityManager() path reads it.
     */
    @PersistenceContext
    transient EntityManager entityManager;
    
	/**
	 * Needed by JPA and by the carrier instances created in the static helpers.
	 */
	public DigitalSignature() {
        super();
    }

    /**
     * All four arguments are required; the first null found, checked in parameter order, raises
     * IllegalArgumentException.
     */
    public DigitalSignature(String signer, String algorithm, byte[] signatureBytes, byte[] publicKey) {
		super();
		
        if (signer == null) {
            throw new IllegalArgumentException("signer cannot be null.");
        }

        if (algorithm == null) {
            throw new IllegalArgumentException("algorithm cannot be null.");
        }

        if (signatureBytes == null) {
            throw new IllegalArgumentException("signatureBytes cannot be null.");
        }
        
		if (publicKey == null) {
            throw new IllegalArgumentException("publicKey cannot be null.");
        }
		
		this.signer = signer;
        this.algorithm = algorithm;
        // Copies are stored so later changes to the caller's arrays cannot alter this signature.
        // Empty arrays are accepted; only null is rejected.
        this.signatureBytes = Arrays.copyOf(signatureBytes, signatureBytes.length);
        this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
	}

	/**
	 * Builds a new, unsaved entity. The getters hand back copies of both byte arrays, and
	 * primaryId and version are not carried over, so persisting the copy gives it its own id.
	 */
	public DigitalSignature(final DigitalSignature rhs) {
        super();
        staticMethodLogger().debug("Entering DigitalSignature(rhs = {})", rhs);
        
        this.signer = rhs.getSigner();
        this.algorithm = rhs.getAlgorithm();
        this.signatureBytes = rhs.getSignatureBytes();
        this.publicKey = rhs.getPublicKey();
        
        // Copied from an existing instance, so no validation is done.
    }
    
    /**
     * Retrieves the primaryId property.
     *
     * @return primaryId property
     */
    public Long getPrimaryId() {
        log.debug("Exiting getPrimaryId(): {}", this.primaryId);

        return this.primaryId;
    }

    /**
     * Sets the value for the version property.
     *
     * @param version the new value for the version property
     */
    public void setVersion(Integer version) {
        log.debug("Exiting setVersion(version = {})", this.version);

        this.version = version;
    }       
    
    /**
     * Retrieves the version property.
     *
     * @return version property
     */
    public Integer getVersion() {
        log.debug("Exiting getVersion(): {}", this.version);

        return this.version;
    }

    /**
     * Retrieves an EntityManager using JPA
     *
     * @return An EntityManager
     */
    public static final EntityManager entityManager() {
        // Public static entry points delegate to private *Body methods that do the work and the
        // logging.
        return entityManagerBody();
    }
    
    private static final EntityManager entityManagerBody() {
    	staticMethodLogger().debug("Entering entityManager()");
    	
    	// A throwaway instance is built only to read the EntityManager injected into it. Null here
    	// means no injection happened, so every static query fails fast with
    	// IllegalStateException.
    	EntityManager em = new DigitalSignature().entityManager;
    	
    	if (em == null) {
    		staticMethodLogger().error("Throwing IllegalStateException in entityManager(): 'Entity manager has not " +
            		"been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'");
    		
            throw new IllegalStateException("Entity manager has not been injected (is " +
            		"the Spring Aspects JAR configured as an AJC/AJDT aspects library?)");
    	}
    	
    	staticMethodLogger().debug("Exiting entityManager(): {}", em);

    	return em;
    }
    
    private static final Logger staticMethodLogger() {
    	// Same carrier trick as entityManagerBody(): the logger exists only on an injected
    	// instance, so a missing logger throws rather than returning null.
    	DigitalSignature carrier = new DigitalSignature();
    	
    	Logger log = carrier.log;
    	
    	if (log == null) {
    		throw new IllegalStateException("AutowiredLogger has not been injected!");
    	}
    	
        return log;
    }
    
    /**
     * Retrieves a count of all DigitalSignature entites using the JPA EntityManager.
     *
     * @return A count of all DigitalSignature entities.
     */
    public static long countDigitalSignatures() {
        return countDigitalSignaturesBody();
    }
    
    /**
     * Retrieves a List of all DigitalSignature entities using the JPA EntityManager.
     *
     * @return A List of DigitalSignature entities.
     */
    public static List<DigitalSignature> findAllDigitalSignatures() {
        return findAllDigitalSignaturesBody();
    }


    /**
     * Finds a DigitalSignature using the JPA EntityManager.
     *
     * @param primaryId A Id corresponding to the primary key of the specific DigitalSignature entity to retrieve.
     * @return A DigitalSignature instance that matches the id.
     */
    public static DigitalSignature findDigitalSignature(Long primaryId) {
        return findDigitalSignatureBody(primaryId);
    }
    
    /**
     * Retrieves a paginated list of DigitalSignature entities using the JPA EntityManager.
     *
     * @param firstResult zero-indexed first record to retrieve
     * @param maxResults max number of records to retrieve
     * @return A List of DigitalSignature entities.
     */
    public static List<DigitalSignature> findDigitalSignatureEntries(int firstResult, int maxResults) {
        return findDigitalSignatureEntriesBody(firstResult, maxResults);
    }

    /**
     * Retrieves the algorithm property.
     * 
     * <p>
     * The DigitalSignature algorithm identifier.
     * 
     * @return algorithm property
     */
    public String getAlgorithm() {
        log.debug("Exiting getAlgorithm(): {}", this.algorithm);

        return algorithm;
    }
    
    /**
     * Retrieves the signature public key bytes.
     * <p>
     * To be iterpreted by the underlying public key algorithm.
     *
     * @return signature public key bytes
     */
    public byte[] getPublicKey() {
    	log.debug("Exiting getPublicKey(): {}", Arrays.copyOf(this.publicKey, this.publicKey.length));
    	
        // Returns a copy so callers cannot change the stored key through the returned array.
        return Arrays.copyOf(this.publicKey, this.publicKey.length);
    }
    
    /**
     * Retrieves the signature bytes.
     * <p>
     * To be iterpreted by the underlying signature algorithm.
     *
     * @return signature bytes
     */
    public byte[] getSignatureBytes() {
    	log.debug("Exiting getSignatureBytes(): {}", Arrays.copyOf(this.signatureBytes, this.signatureBytes.length));
    	
        // Returns a copy for the same reason as getPublicKey().
        return Arrays.copyOf(this.signatureBytes, this.signatureBytes.length);
    }
    
    /**
     * Retrieves the name of the signer.
     *
     * @return signer property
     */
    public String getSigner() {
        log.debug("Exiting getSigner(): {}", this.signer);

        return this.signer;
    }
    
    @Override
	public String toString() {
		log.debug("Entering toString()");

        // ReflectionToStringBuilder skips transient fields by default, so the logger and
        // EntityManager stay out of the output while both byte arrays are included.
        final String result = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        
        log.debug("Exiting toString(): {}", result);

        return result;
	}
    
    private static final long countDigitalSignaturesBody() {
    	DigitalSignature.staticMethodLogger().debug("Entering countDigitalSignatures()");
    	
        EntityManager em = DigitalSignature.entityManager();
        TypedQuery<Long> query = em.createQuery("SELECT COUNT(o) FROM DigitalSignature o", Long.class);
        // COUNT yields a Long that is unboxed here; COUNT always returns one row, so
        // getSingleResult() has a value to return.
        long count = query.getSingleResult();
        
        staticMethodLogger().debug("Exiting countDigitalSignatures(): {}", count);
        
        return count;
    }
    
    private static final List<DigitalSignature> findAllDigitalSignaturesBody() {
    	DigitalSignature.staticMethodLogger().debug("Entering findAllDigitalSignatures()");
    	
        EntityManager em = DigitalSignature.entityManager();
        TypedQuery<DigitalSignature> query = em.createQuery("SELECT o FROM DigitalSignature o", DigitalSignature.class);
        
        List<DigitalSignature> digitalSignatures = query.getResultList();
        
        staticMethodLogger().debug("Exiting findAllDigitalSignatures(): {}", digitalSignatures);
 
        return digitalSignatures;
    }
    
    private static final DigitalSignature findDigitalSignatureBody(Long primaryId) {
    	DigitalSignature.staticMethodLogger().debug("Entering findDigitalSignature(primaryId = {})", primaryId);
    	
    	// Returns null before touching the EntityManager, since JPA find() rejects a null key with
    	// IllegalArgumentException.
    	if (primaryId == null) { 
    		staticMethodLogger().debug("Exiting findDigitalSignature(): null)");

    		return null;
    	}
    	
    	EntityManager em = DigitalSignature.entityManager();

    	DigitalSignature digitalSignature = em.find(DigitalSignature.class, primaryId);
    	
        staticMethodLogger().debug("Exiting findDigitalSignature(): {})", digitalSignature);
      
        return digitalSignature;
    }
    
    private static final List<DigitalSignature> findDigitalSignatureEntriesBody(int firstResult, int maxResults) {
    	DigitalSignature.staticMethodLogger().debug("Entering findDigitalSignatureEntries(firstResult = {}, maxResults = {})", firstResult, maxResults);
    	
        EntityManager em = DigitalSignature.entityManager();
        TypedQuery<DigitalSignature> query = em.createQuery("SELECT o FROM DigitalSignature o", DigitalSignature.class);
        // firstResult is zero-based, so (20, 10) returns the 21st to 30th rows. JPA rejects
        // negative values. The query has no ORDER BY, so which rows land on a page is left to the
        // database.
        query.setFirstResult(firstResult).setMaxResults(maxResults);
        
        List<DigitalSignature> digitalSignatures = query.getResultList();
        
        staticMethodLogger().debug("Exiting findDigitalSignatureEntries(): {}", digitalSignatures);

      
        return digitalSignatures;
    }
    
}
