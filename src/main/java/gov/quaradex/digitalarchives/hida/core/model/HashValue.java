package gov.quaradex.digitalarchives.hida.core.model;

import java.io.Serializable;
import java.util.Arrays;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.util.Assert;

/**
 * A hash of a digital object's content: the algorithm that computed it and the bytes it gave.
 */
@Configurable
@Entity
@Table(name = "HASH_VALUE")
public class HashValue implements Serializable {

    private static final long serialVersionUID = 4182516390027761853L;

    /**
     * The primary identifier, generated when the hash is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "HASH_VALUE_ID")
    private Long primaryId;

    /**
     * The version field used for optimistic locking.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * The name of the algorithm that computed the hash, such as SHA-256.
     */
    @Column(name = "ALGORITHM")
    private String algorithm;

    /**
     * The hash bytes.
     */
    @Column(name = "VALUE")
    private byte[] value;

    /**
     * The default logger.
     */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Needed by JPA.
     */
    public HashValue() {
    }

    /**
     * Creates a hash value.
     *
     * @param algorithm the name of the algorithm that computed the hash
     * @param value the hash bytes, copied so later changes to the caller's array do not reach it
     */
    public HashValue(String algorithm, byte[] value) {
        Assert.notNull(algorithm, "algorithm cannot be null");
        Assert.hasLength(algorithm, "algorithm cannot be empty");
        Assert.notNull(value, "value cannot be null");
        this.algorithm = algorithm;
        this.value = Arrays.copyOf(value, value.length);
    }

    /**
     * Retrieves the name of the algorithm that computed the hash.
     *
     * @return the algorithm name
     */
    public String getAlgorithm() {
        log.debug("Entering getAlgorithm()");
        log.debug("Exiting getAlgorithm(): {}", this.algorithm);
        return this.algorithm;
    }

    /**
     * Retrieves the hash bytes.
     *
     * @return a copy of the hash bytes
     */
    public byte[] getValue() {
        log.debug("Entering getValue()");
        byte[] copy = Arrays.copyOf(this.value, this.value.length);
        log.debug("Exiting getValue(): {}", copy);
        return copy;
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }
}
