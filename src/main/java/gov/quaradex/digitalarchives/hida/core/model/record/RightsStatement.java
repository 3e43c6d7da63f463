package gov.quaradex.digitalarchives.hida.core.model.record;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.util.Assert;

/**
 * States the rights held over a digital record, on the basis that grants them.
 */
@Configurable
@Entity
@Table(name = "RIGHTS_STATEMENT")
public class RightsStatement implements Serializable {

    private static final long serialVersionUID = -5129384170625518236L;

    /**
     * The primary identifier, generated when the statement is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "RIGHTS_STATEMENT_ID")
    private Long primaryId;

    /**
     * The version field used for optimistic locking.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * The basis that grants the rights; saved and removed with this statement.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "RIGHTS_BASIS_ID")
    private RightsBasis rightsBasis;

    /**
     * The record the rights are held over. This side holds the foreign key that the record's
     * rights statements are mapped by.
     */
    @ManyToOne
    @JoinColumn(name = "DIGITAL_RECORD_ID")
    private DigitalRecord digitalRecord;

    /**
     * The default logger.
     */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Needed by JPA.
     */
    public RightsStatement() {
    }

    /**
     * Creates a rights statement.
     *
     * @param rightsBasis the basis that grants the rights
     * @param digitalRecord the record the rights are held over
     */
    public RightsStatement(RightsBasis rightsBasis, DigitalRecord digitalRecord) {
        Assert.notNull(rightsBasis, "rightsBasis cannot be null");
        Assert.notNull(digitalRecord, "digitalRecord cannot be null");
        this.rightsBasis = rightsBasis;
        this.digitalRecord = digitalRecord;
    }

    /**
     * Retrieves the basis that grants the rights.
     *
     * @return the rights basis
     */
    public RightsBasis getRightsBasis() {
        log.debug("Entering getRightsBasis()");
        log.debug("Exiting getRightsBasis(): {}", this.rightsBasis);
        return this.rightsBasis;
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }
}
