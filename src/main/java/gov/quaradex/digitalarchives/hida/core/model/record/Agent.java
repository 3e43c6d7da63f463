package gov.quaradex.digitalarchives.hida.core.model.record;

import java.io.Serializable;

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
 * The person, organization or service that created or preserved data.
 */
@Configurable
@Entity
@Table(name = "AGENT")
public class Agent implements Serializable {

    private static final long serialVersionUID = 7706342291851185047L;

    /**
     * The primary identifier, generated when the agent is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "AGENT_ID")
    private Long primaryId;

    /**
     * The version field used for optimistic locking.
     */
    @Version
    @Column(name = "VERSION")
    private Integer version;

    /**
     * The agent's name.
     */
    @Column(name = "NAME")
    private String name;

    /**
     * The default logger.
     */
    @AutowiredLogger
    private transient Logger log;

    /**
     * Needed by JPA.
     */
    public Agent() {
    }

    /**
     * Creates an agent.
     *
     * @param name the agent's name
     */
    public Agent(String name) {
        Assert.notNull(name, "name cannot be null");
        Assert.hasLength(name, "name cannot be empty");
        this.name = name;
    }

    /**
     * Retrieves the agent's name.
     *
     * @return the name
     */
    public String getName() {
        log.debug("Entering getName()");
        log.debug("Exiting getName(): {}", this.name);
        return this.name;
    }

    @Override
    public String toString() {
        log.debug("Entering toString()");
        String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        log.debug("Exiting toString(): {}", toString);
        return toString;
    }
}
