/*
 * Persistent name/value metadata entry stored in table METADATA_ENTRY, with active-record style
 * persistence methods on the entity itself. Construction goes through Spring's configurer aspect,
 * which injects the transient logger and entity manager, and the static helpers reach those same
 * resources by building a throwaway instance. The static count and find methods first check
 * whether static entity mocking is active and, if so, hand the call to the mocking control;
 * otherwise they run the JPA query directly. The instance operations persist, remove, flush, clear
 * and merge wrap their matching Impl method in a closure and run it through the transaction
 * aspect, and each JPA call inside passes any RuntimeException to the exception-translation aspect
 * before rethrowing it.
 */
package gov.quaradex.digitalarchives.hida.core.model.record;

import java.io.ObjectStreamException;
import java.io.Serializable;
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
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springbyexample.util.log.AutowiredLogger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AbstractInterfaceDrivenDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.mock.staticmock.AbstractMethodMockingControl;
import org.springframework.mock.staticmock.AnnotationDrivenStaticEntityMockingControl;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.springframework.util.Assert;

@Configurable
@Entity
@Table(name = "METADATA_ENTRY")
public class MetadataEntry implements Serializable, ConfigurableObject {

  /**
   * Surrogate key assigned by the persistence provider; it is null on a new instance until
   * persisting assigns it, and removeImpl relies on it to locate the managed copy of a detached
   * entry.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  @Column(name = "METADATA_ENTRY_ID")
  private Long primaryId;

  /**
   * Optimistic-lock counter kept by the provider: it is compared and incremented on each update,
   * so an entry carrying a stale value fails when its changes are flushed.
   */
  @Version
  @Column(name = "VERSION")
  private Integer version;

  /**
   * Filled by Spring when the instance is configured; being transient it is lost on serialization,
   * and every Impl instance method refills it from entityManager() whenever it is null.
   */
  @PersistenceContext
  transient EntityManager entityManager;

  @Column(name = "NAME")
  private String name;

  @Column(name = "VALUE")
  private String value;

  /**
   * The argument constructor allows this to be empty but not null.
   */
  @Column(name = "OBJECT_EXTRACTED_FROM")
  private String objectExtractedFrom;

  /**
   * Transient and filled by the configurer; getters and the Impl methods call it with no null
   * check, so they need an instance whose injection has run.
   */
  @AutowiredLogger
  private transient Logger log;

  /**
   * No-argument constructor used by JPA when loading rows; it builds the two initialization join
   * points and then runs the configurer advice so the logger and entity manager are present before
   * the object is used.
   */
  public MetadataEntry() {
    JoinPoint initPoint = Factory.makeJP(initJoinPoint, this, this);
    JoinPoint configurablePoint = Factory.makeJP(configurableInitJoinPoint, this, this);
    // Dependency injection for @Configurable
    if (getClass().isAnnotationPresent(Configurable.class)
        && AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))) {
      // When the first configurer test passes, dependencies are injected before the rest of
      // construction runs.
      AnnotationBeanConfigurerAspect.aspectOf()
          .ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
    }
    // This condition reduces to: annotation present, first configurer test failed, and the
    // ConfigurableObject join point accepted; injection then happens after initialization instead.
    if (getClass().isAnnotationPresent(Configurable.class)
        && (!getClass().isAnnotationPresent(Configurable.class)
        || !AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class)))
        && AbstractDependencyInjectionAspect.ajc$if$6f1(configurablePoint)) {
      AnnotationBeanConfigurerAspect.aspectOf()
          .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
    }
    // Second after-initialization path, keyed to this class's own initialization join point rather
    // than the ConfigurableObject one.
    if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))
        && AbstractDependencyInjectionAspect.ajc$if$6f1(initPoint)) {
      AnnotationBeanConfigurerAspect.aspectOf()
          .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
    }
  }

  /**
   * Builds an entry from its three values, rejecting bad input with IllegalArgumentException from
   * Spring's Assert: ("title", "", "scan.tif") fails because value is empty, while ("title",
   * "Report", "") passes because objectExtractedFrom only has to be non-null.
   */
  public MetadataEntry(String name, String value, String objectExtractedFrom) {
    super();
    // The join point carries the three constructor arguments so advice matched on this
    // initialization can see them.
    JoinPoint initPoint = Factory.makeJP(initArgsJoinPoint, this, this,
        new Object[] { name, value, objectExtractedFrom });
    JoinPoint configurablePoint = Factory.makeJP(configurableInitArgsJoinPoint, this, this);
    // Dependency injection for @Configurable
    if (getClass().isAnnotationPresent(Configurable.class)
        && AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))) {
      AnnotationBeanConfigurerAspect.aspectOf()
          .ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
    }
    if (getClass().isAnnotationPresent(Configurable.class)
        && (!getClass().isAnnotationPresent(Configurable.class)
        || !AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class)))
        && AbstractDependencyInjectionAspect.ajc$if$6f1(configurablePoint)) {
      AnnotationBeanConfigurerAspect.aspectOf()
          .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
    }
    // Fields are assigned before the checks below and after the first two injection steps.
    this.name = name;
    this.value = value;
    this.objectExtractedFrom = objectExtractedFrom;

    // hasLength also fails on null, so each notNull check here only gives a more specific message.
    Assert.notNull(name, "name cannot be null");
    Assert.hasLength(name, "name cannot be empty");
    Assert.notNull(value, "value cannot be null");
    Assert.hasLength(value, "value cannot be empty");
    Assert.notNull(objectExtractedFrom, "objectExtractedFrom cannot be null");

    // This last injection step runs only once validation has passed; an Assert failure above
    // throws before reaching it.
    if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))
        && AbstractDependencyInjectionAspect.ajc$if$6f1(initPoint)) {
      AnnotationBeanConfigurerAspect.aspectOf()
          .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
    }
  }

  /**
   * Logs entry and exit at debug level and returns the field as stored; it is null only on an
   * instance built through the no-argument constructor and not yet loaded.
   */
  public String getName() {
    log.debug("Entering getName()");
    log.debug("Exiting getName(): {}", name);
    return name;
  }

  public String getValue() {
    log.debug("Entering getValue()");
    log.debug("Exiting getValue(): {}", value);
    return value;
  }

  public String getObjectExtractedFrom() {
    log.debug("Entering getObjectExtractedFrom()");
    log.debug("Exiting getObjectExtractedFrom(): {}", objectExtractedFrom);
    return objectExtractedFrom;
  }

  /**
   * Reflection-based summary such as MetadataEntry[primaryId=5,version=0,name=title,...];
   * ReflectionToStringBuilder skips transient and static fields by default, so entityManager, log
   * and the join point fields are left out.
   */
  @Override
  public String toString() {
    log.debug("Entering toString()");
    String toString = ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    log.debug("Exiting toString(): {}", toString);
    return toString;
  }

  public Long getPrimaryId() {
    log.debug("Entering getPrimaryId()");
    log.debug("Exiting getPrimaryId(): {}", primaryId);
    return primaryId;
  }

  public Integer getVersion() {
    log.debug("Entering getVersion()");
    log.debug("Exiting getVersion(): {}", version);
    return version;
  }

  /**
   * Changing the version changes which row version the next flush of this entry is checked
   * against.
   */
  public void setVersion(Integer version) {
    log.debug("Entering setVersion(version = {})", version);
    this.version = version;
    log.debug("Exiting setVersion()");
  }

  /**
   * Returns the row count; while static entity mocking is active the mocking control answers
   * instead, and Conversions.longValue unboxes its Object result.
   */
  public static long countMetadataEntries() {
    JoinPoint point = Factory.makeJP(countJoinPoint, null, null);
    if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
        && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
      return Conversions.longValue(countMetadataEntriesAdvice(point,
          AnnotationDrivenStaticEntityMockingControl.aspectOf(), countJoinPoint));
    }
    return countMetadataEntriesImpl();
  }

  /**
   * Returns every entry with no paging, through the same mocking check as countMetadataEntries.
   */
  @SuppressWarnings("unchecked")
  public static List<MetadataEntry> findAllMetadataEntries() {
    JoinPoint point = Factory.makeJP(findAllJoinPoint, null, null);
    if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
        && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
      return (List<MetadataEntry>) findAllMetadataEntriesAdvice(point,
          AnnotationDrivenStaticEntityMockingControl.aspectOf(), findAllJoinPoint);
    }
    return findAllMetadataEntriesImpl();
  }

  /**
   * Looks up one entry by key; a null key and an unknown key both end in null from
   * findMetadataEntryImpl.
   */
  public static MetadataEntry findMetadataEntry(Long primaryId) {
    JoinPoint point = Factory.makeJP(findJoinPoint, null, null, primaryId);
    if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
        && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
      return (MetadataEntry) findMetadataEntryAdvice(primaryId, point,
          AnnotationDrivenStaticEntityMockingControl.aspectOf(), findJoinPoint);
    }
    return findMetadataEntryImpl(primaryId);
  }

  /**
   * Returns one page: firstResult is a zero-based offset and maxResults the page size, so (20, 10)
   * asks for the 21st to 30th rows of the result.
   */
  @SuppressWarnings("unchecked")
  public static List<MetadataEntry> findMetadataEntryEntries(int firstResult, int maxResults) {
    // The ints are boxed because a join point holds its arguments as Objects.
    JoinPoint point = Factory.makeJP(findEntriesJoinPoint, null, null,
        Conversions.intObject(firstResult), Conversions.intObject(maxResults));
    if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
        && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
      return (List<MetadataEntry>) findMetadataEntryEntriesAdvice(firstResult, maxResults, point,
          AnnotationDrivenStaticEntityMockingControl.aspectOf(), findEntriesJoinPoint);
    }
    return findMetadataEntryEntriesImpl(firstResult, maxResults);
  }

  /**
   * Transaction is required.
   *
   */
  @Transactional
  public void persist() {
    // The transaction aspect reads the @Transactional settings recorded for persistJoinPoint and
    // runs PersistClosure, which calls persistImpl on this entry, inside that transaction.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new PersistClosure(new Object[] { this }), persistJoinPoint);
  }

  /**
   * Transaction is required.
   *
   */
  @Transactional
  public void remove() {
    // Same pattern as persist, with RemoveClosure calling removeImpl.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new RemoveClosure(new Object[] { this }), removeJoinPoint);
  }

  /**
   * Transaction is required.
   *
   */
  @Transactional
  public void flush() {
    // Same pattern as persist, with FlushClosure calling flushImpl.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new FlushClosure(new Object[] { this }), flushJoinPoint);
  }

  /**
   * Transaction is required.
   *
   */
  @Transactional
  public void clear() {
    // Same pattern as persist, with ClearClosure calling clearImpl.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new ClearClosure(new Object[] { this }), clearJoinPoint);
  }

  /**
   * Transaction is required.
   *
   */
  @Transactional
  public MetadataEntry merge() {
    // The around advice returns whatever MergeClosure returns, the managed copy from mergeImpl,
    // hence the cast.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    return (MetadataEntry) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new MergeClosure(new Object[] { this }), mergeJoinPoint);
  }

  /**
   * Gets a logger for static code by constructing a throwaway instance and taking its injected
   * log; IllegalStateException when the configurer left it null, and every call builds a new
   * instance.
   */
  private static final Logger staticMethodLogger() {
    Logger logger = new MetadataEntry().log;
    if (logger == null) {
      throw new IllegalStateException("Logger has not been injected!");
    }
    return logger;
  }

  /**
   * Static access to the injected entity manager, also used by the Impl methods; under active
   * static mocking the mocking control supplies the result instead.
   */
  public static final EntityManager entityManager() {
    JoinPoint point = Factory.makeJP(entityManagerJoinPoint, null, null);
    if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
        && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
      return (EntityManager) entityManagerAdvice(point,
          AnnotationDrivenStaticEntityMockingControl.aspectOf(), entityManagerJoinPoint);
    }
    return entityManagerImpl();
  }

  private static final EntityManager entityManagerImpl() {
    staticMethodLogger().debug("Entering entityManager()");

    EntityManager entityManager = new MetadataEntry().entityManager;
    if (entityManager == null) {
      String errorMessage = "Entity manager has not been injected (is the Spring Aspects JAR configured as an AJC/AJDT aspects library?'";
      staticMethodLogger().error(errorMessage);
      throw new IllegalStateException(errorMessage);
    }

    staticMethodLogger().debug("Exiting entityManager(): {}", entityManager);
    return entityManager;
  }

  // Records the expected call or returns the mocked response while static entity mocking is active.
  private static final Object entityManagerAdvice(JoinPoint thisJoinPoint,
                                                  AbstractMethodMockingControl mockingControl,
                                                  JoinPoint.StaticPart staticPart) {
    return mockingControl.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(null, staticPart, thisJoinPoint);
  }

  /**
   * Runs a JPQL count over all entries; getSingleResult yields a Long that unboxes into count.
   */
  private static final long countMetadataEntriesImpl() {
    staticMethodLogger().debug("Entering countMetadataEntries()");

    // Goes through the public entityManager() so that static mocking of it also applies here.
    EntityManager em = entityManager();
    TypedQuery<Long> q;
    try {
      q = em.createQuery("SELECT COUNT(o) FROM MetadataEntry o", Long.class);
    } catch (RuntimeException e) {
      // The translation aspect may throw a translated exception in place of e; if it returns
      // normally, the original exception is rethrown unchanged.
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }
    long count;
    try {
      count = q.getSingleResult();
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    staticMethodLogger().debug("Exiting countMetadataEntries(): {}", count);
    return count;
  }

  private static final Object countMetadataEntriesAdvice(JoinPoint thisJoinPoint,
                                                         AbstractMethodMockingControl mockingControl,
                                                         JoinPoint.StaticPart staticPart) {
    return mockingControl.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(null, staticPart, thisJoinPoint);
  }

  /**
   * Loads all rows with one JPQL select; the list is returned as the raw type and cast back to
   * List<MetadataEntry> by the public finder.
   */
  private static final List findAllMetadataEntriesImpl() {
    staticMethodLogger().debug("Entering findAllMetadataEntries()");

    EntityManager em = entityManager();
    TypedQuery<MetadataEntry> q;
    try {
      q = em.createQuery("SELECT o FROM MetadataEntry o", MetadataEntry.class);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }
    List<MetadataEntry> resultList;
    try {
      resultList = q.getResultList();
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    staticMethodLogger().debug("Exiting findAllMetadataEntries(): {}", resultList);
    return resultList;
  }

  private static final Object findAllMetadataEntriesAdvice(JoinPoint thisJoinPoint,
                                                           AbstractMethodMockingControl mockingControl,
                                                           JoinPoint.StaticPart staticPart) {
    return mockingControl.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(null, staticPart, thisJoinPoint);
  }

  private static final MetadataEntry findMetadataEntryImpl(Long primaryId) {
    staticMethodLogger().debug("Entering findMetadataEntry(primaryId = {})", primaryId);

    // A null key returns at once without asking for the entity manager, so no query runs.
    if (primaryId == null) {
      staticMethodLogger().debug("Exiting findMetadataEntry(): null)");
      return null;
    }

    EntityManager em = entityManager();
    MetadataEntry metadataEntry;
    try {
      // find returns null when no row has this key, and that null is passed back to the caller.
      metadataEntry = em.find(MetadataEntry.class, primaryId);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    staticMethodLogger().debug("Exiting findMetadataEntry(): {})", metadataEntry);
    return metadataEntry;
  }

  private static final Object findMetadataEntryAdvice(Long primaryId,
                                                      JoinPoint thisJoinPoint,
                                                      AbstractMethodMockingControl mockingControl,
                                                      JoinPoint.StaticPart staticPart) {
    return mockingControl.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(null, staticPart, thisJoinPoint);
  }

  /**
   * Builds the same select as findAllMetadataEntriesImpl and narrows it with offset and limit;
   * each step is wrapped separately so a failure in any one still reaches the translation aspect.
   */
  private static final List findMetadataEntryEntriesImpl(int firstResult, int maxResults) {
    staticMethodLogger().debug("Entering findMetadataEntryEntries(firstResult = {}, maxResults = {})", Integer.valueOf(firstResult), Integer.valueOf(maxResults));

    EntityManager em = entityManager();
    TypedQuery<MetadataEntry> q;
    try {
      q = em.createQuery("SELECT o FROM MetadataEntry o", MetadataEntry.class);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }
    TypedQuery<MetadataEntry> q1;
    try {
      // Under JPA, setFirstResult and setMaxResults reject negative values with
      // IllegalArgumentException.
      q1 = q.setFirstResult(firstResult);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }
    TypedQuery<MetadataEntry> q2;
    try {
      q2 = q1.setMaxResults(maxResults);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }
    List<MetadataEntry> resultList;
    try {
      resultList = q2.getResultList();
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    staticMethodLogger().debug("Exiting findMetadataEntryEntries(): {}", resultList);
    return resultList;
  }

  private static final Object findMetadataEntryEntriesAdvice(int firstResult,
                                                             int maxResults,
                                                             JoinPoint thisJoinPoint,
                                                             AbstractMethodMockingControl mockingControl,
                                                             JoinPoint.StaticPart staticPart) {
    return mockingControl.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(null, staticPart, thisJoinPoint);
  }

  /**
   * Makes the entry managed in the current persistence context; the INSERT, and with it the
   * generated primaryId, may not appear until flush or commit.
   */
  static final void persistImpl(MetadataEntry metadataEntry) {
    metadataEntry.log.debug("Entering persist()");

    // Refills the transient entity manager when it is missing, for example after deserialization,
    // so the operation below has one to use.
    if (metadataEntry.entityManager == null) metadataEntry.entityManager = entityManager();
    EntityManager entityManager = metadataEntry.entityManager;
    try {
      entityManager.persist(metadataEntry);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    metadataEntry.log.debug("Exiting persist()");
  }

  /**
   * Removes the entry's row, handling both a managed and a detached instance.
   */
  static final void removeImpl(MetadataEntry metadataEntry) {
    metadataEntry.log.debug("Entering remove()");

    if (metadataEntry.entityManager == null) metadataEntry.entityManager = entityManager();
    EntityManager entityManager = metadataEntry.entityManager;
    boolean contains;
    try {
      contains = entityManager.contains(metadataEntry);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }
    // A managed instance can be removed directly; JPA does not accept remove on a detached one.
    if (contains) {
      try {
        entityManager.remove(metadataEntry);
      } catch (RuntimeException e) {
        JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
        throw e;
      }
    } else {
      // For a detached entry, looks up the managed copy by primaryId and removes that; this goes
      // through the public finder, so static mocking applies to the lookup.
      MetadataEntry attached = MetadataEntry.findMetadataEntry(metadataEntry.primaryId);
      try {
        entityManager.remove(attached);
      } catch (RuntimeException e) {
        JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
        throw e;
      }
    }

    metadataEntry.log.debug("Exiting remove()");
  }

  /**
   * Pushes every pending change in the persistence context to the database, not only this entry's.
   */
  static final void flushImpl(MetadataEntry metadataEntry) {
    metadataEntry.log.debug("Entering flush()");

    if (metadataEntry.entityManager == null) metadataEntry.entityManager = entityManager();
    EntityManager entityManager = metadataEntry.entityManager;
    try {
      entityManager.flush();
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    metadataEntry.log.debug("Exiting flush()");
  }

  static final void clearImpl(MetadataEntry metadataEntry) {
    metadataEntry.log.debug("Entering clear()");

    if (metadataEntry.entityManager == null) metadataEntry.entityManager = entityManager();
    EntityManager entityManager = metadataEntry.entityManager;
    try {
      // Detaches every managed entity in the context, not just this one, and drops their unflushed
      // changes.
      entityManager.clear();
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    metadataEntry.log.debug("Exiting clear()");
  }

  /**
   * Copies this entry's state onto a managed instance and returns that instance; the argument
   * itself stays unmanaged, so callers should keep using the returned object.
   */
  static final MetadataEntry mergeImpl(MetadataEntry metadataEntry) {
    metadataEntry.log.debug("Entering merge()");

    if (metadataEntry.entityManager == null) metadataEntry.entityManager = entityManager();
    EntityManager entityManager = metadataEntry.entityManager;
    MetadataEntry merged;
    try {
      merged = entityManager.merge(metadataEntry);
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }
    try {
      // Flushing here makes the SQL run now, so version conflicts or constraint failures surface
      // inside merge rather than later at commit.
      entityManager.flush();
    } catch (RuntimeException e) {
      JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
      throw e;
    }

    metadataEntry.log.debug("Exiting merge(): {}", merged);
    return merged;
  }

  /**
   * Implmentation of {@see java.io.Serializable} to allow transient logger to be recreated
   * in deserialization.
   *
   */
  public Object readResolve() throws ObjectStreamException {
    // Delegates to the configurer aspect's deserialization support, which re-injects the transient
    // fields and returns the object to use in place of the one read from the stream.
    return AbstractInterfaceDrivenDependencyInjectionAspect.ajc$interMethod$org_springframework_beans_factory_aspectj_AbstractInterfaceDrivenDependencyInjectionAspect$org_springframework_beans_factory_aspectj_AbstractInterfaceDrivenDependencyInjectionAspect$ConfigurableDeserializationSupport$readResolve(this);
  }

  /**
   * Fixed so that serialized forms stay compatible across builds as long as this value is not
   * changed.
   */
  private static final long serialVersionUID = 4059901982907610282L;

  static {
    // Static join point parts must exist before any constructor or static method runs, because
    // each one passes them to Factory.makeJP or to an aspect.
    initJoinPoints();
  }

  /**
   * The join point fields below have no initializers, so the values set by the static block above
   * are not overwritten when these declarations are reached.
   */
  private static JoinPoint.StaticPart configurableInitJoinPoint;

  private static JoinPoint.StaticPart configurableInitArgsJoinPoint;

  private static JoinPoint.StaticPart initJoinPoint;

  private static JoinPoint.StaticPart initArgsJoinPoint;

  private static JoinPoint.StaticPart entityManagerJoinPoint;

  private static JoinPoint.StaticPart countJoinPoint;

  private static JoinPoint.StaticPart findAllJoinPoint;

  private static JoinPoint.StaticPart findJoinPoint;

  private static JoinPoint.StaticPart findEntriesJoinPoint;

  private static JoinPoint.StaticPart persistJoinPoint;

  private static JoinPoint.StaticPart removeJoinPoint;

  private static JoinPoint.StaticPart flushJoinPoint;

  private static JoinPoint.StaticPart clearJoinPoint;

  private static JoinPoint.StaticPart mergeJoinPoint;

  /**
   * Creates the static part of each join point: its kind, a signature built from modifier, name,
   * declaring type, parameter types and names, and a source position. Aspects match and report on
   * these, so a signature here must agree with the method it stands for.
   */
  private static void initJoinPoints() {
    // One factory per class, keyed by the source file name and the class, is shared by all the
    // signatures below.
    Factory factory = new Factory("MetadataEntry.java", MetadataEntry.class);
    configurableInitJoinPoint = factory.makeSJP("initialization", factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "", ""), 117);
    configurableInitArgsJoinPoint = factory.makeSJP("initialization", factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "", ""), 131);
    clearJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "clear", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "void"), 413);
    mergeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "merge", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry"), 431);
    initJoinPoint = factory.makeSJP("initialization", factory.makeConstructorSig("1", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", ""), 117);
    initArgsJoinPoint = factory.makeSJP("initialization", factory.makeConstructorSig("1", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "java.lang.String:java.lang.String:java.lang.String", "name:value:objectExtractedFrom", ""), 131);
    entityManagerJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("19", "entityManager", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "javax.persistence.EntityManager"), 163);
    countJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "countMetadataEntries", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "long"), 287);
    findAllJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "findAllMetadataEntries", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "java.util.List"), 304);
    findJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "findMetadataEntry", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "java.lang.Long", "primaryId", "", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry"), 324);
    findEntriesJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "findMetadataEntryEntries", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "int:int", "firstResult:maxResults", "", "java.util.List"), 346);
    persistJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "persist", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "void"), 366);
    removeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "remove", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "void"), 380);
    flushJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "flush", "gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry", "", "", "", "void"), 399);
  }

  /** Runs persist() inside the transaction advice. */
  public static class PersistClosure extends AroundClosure {
    public PersistClosure(Object[] state) {
      super(state);
    }

    /**
     * args is the state array built in persist(), so args[0] is the entry; null is returned
     * because the around advice expects an Object even for a void method.
     */
    @Override
    public Object run(Object[] args) {
      MetadataEntry.persistImpl((MetadataEntry) args[0]);
      return null;
    }
  }

  /** Runs remove() inside the transaction advice. */
  public static class RemoveClosure extends AroundClosure {
    public RemoveClosure(Object[] state) {
      super(state);
    }

    /**
     * args[0] is the entry passed from remove().
     */
    @Override
    public Object run(Object[] args) {
      MetadataEntry.removeImpl((MetadataEntry) args[0]);
      return null;
    }
  }

  /** Runs flush() inside the transaction advice. */
  public static class FlushClosure extends AroundClosure {
    public FlushClosure(Object[] state) {
      super(state);
    }

    /**
     * args[0] is the entry passed from flush().
     */
    @Override
    public Object run(Object[] args) {
      MetadataEntry.flushImpl((MetadataEntry) args[0]);
      return null;
    }
  }

  /** Runs clear() inside the transaction advice. */
  public static class ClearClosure extends AroundClosure {
    public ClearClosure(Object[] state) {
      super(state);
    }

    /**
     * args[0] is the entry passed from clear().
     */
    @Override
    public Object run(Object[] args) {
      MetadataEntry.clearImpl((MetadataEntry) args[0]);
      return null;
    }
  }

  /** Runs merge() inside the transaction advice. */
  public static class MergeClosure extends AroundClosure {
    public MergeClosure(Object[] state) {
      super(state);
    }

    /**
     * Returns the managed copy from mergeImpl, which the advice hands back to merge().
     */
    @Override
    public Object run(Object[] args) {
      return MetadataEntry.mergeImpl((MetadataEntry) args[0]);
    }
  }
}
