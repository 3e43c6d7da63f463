/*
 * Abstract JPA entity base for file-type digital objects: subclasses supply the path, hash,
 * signature, format, size, significant properties and storage entries, while this class supplies
 * static lookups and a transactional merge. Each public static lookup builds a join point and,
 * inside an active static-entity mocking scope, lets the mocking control answer; otherwise its
 * matching Body method queries entityManager(). Every JPA call passes a RuntimeException to the
 * JPA exception translator aspect before rethrowing. merge() hands a FileObjectMergeClosure to the
 * transaction aspect, which runs mergeBody. The static join-point parts are built once in the
 * static initializer and are read by every public method and the constructor.
 */
package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import gov.quaradex.digitalarchives.hida.core.model.DigitalSignature;
import gov.quaradex.digitalarchives.hida.core.model.HashValue;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.mock.staticmock.AbstractMethodMockingControl;
import org.springframework.mock.staticmock.AnnotationDrivenStaticEntityMockingControl;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Configurable
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class FileObject extends DigitalObject implements Serializable {

    private static final long serialVersionUID = -6790126501686124679L;

    /**
     * Returns the number of FileObject rows; outside a mock scope the result comes from
     * countFileObjectsBody.
     */
    public static long countFileObjects() {
        JoinPoint joinPoint = Factory.makeJP(countFileObjectsJoinPoint, null, null);
        // Within a static mock scope the call is recorded or answered by the mocking control.
        if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            // The mocking advice returns Object, so Conversions.longValue unboxes it to the
            // primitive long this method declares.
            return Conversions.longValue(countFileObjectsAdvice(joinPoint,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, countFileObjectsJoinPoint, joinPoint));
        }
        // Normal path: the real JPQL count runs.
        return countFileObjectsBody(joinPoint);
    }


    /**
     * Returns every FileObject with no paging, so the whole result set is loaded at once.
     */
    public static List<FileObject> findAllFileObjects() {
        JoinPoint joinPoint = Factory.makeJP(findAllFileObjectsJoinPoint, null, null);
        if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            // The advice result is cast unchecked to a raw List; its element types are not
            // verified here.
            return (List) findAllFileObjectsAdvice(joinPoint,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, findAllFileObjectsJoinPoint, joinPoint);
        }
        return findAllFileObjectsBody(joinPoint);
    }

    /**
     * Looks up one FileObject by primary key; a null or empty id yields null without touching the
     * database.
     */
    public static FileObject findFileObject(String primaryId) {
        JoinPoint joinPoint = Factory.makeJP(findFileObjectJoinPoint, null, null, primaryId);
        if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            return (FileObject) findFileObjectAdvice(primaryId, joinPoint,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, findFileObjectJoinPoint, joinPoint);
        }
        return findFileObjectBody(primaryId, joinPoint);
    }

    public static List<FileObject> findFileObjectEntries(int firstResult, int maxResults) {
        // The int arguments are boxed so the join point carries them as its arguments.
        JoinPoint joinPoint = Factory.makeJP(findFileObjectEntriesJoinPoint, null, null,
                Conversions.intObject(firstResult), Conversions.intObject(maxResults));
        if (AnnotationDrivenStaticEntityMockingControl.ajc$cflowCounter$1.isValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            return (List) findFileObjectEntriesAdvice(firstResult, maxResults, joinPoint,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, findFileObjectEntriesJoinPoint, joinPoint);
        }
        return findFileObjectEntriesBody(firstResult, maxResults, joinPoint);
    }

    /**
     * The abstract accessors below are left to concrete subclasses; this class only provides
     * persistence around them.
     */
    public abstract void addSignificantProperty(Property property);

    public abstract void addStorageInformation(StorageEntry storageEntry);

    public abstract DigitalSignature getDigitalSignature();

    public abstract Path getFilePath();

    public abstract void setFilePath(Path path);

    public abstract FormatRegistryEntry getFormatInformation();

    public abstract HashValue getHash();

    public abstract List<Property> getSignificantProperties();

    public abstract long getSize();

    public abstract List<StorageEntry> getStorageInformation();

    /**
     * Returns the managed copy produced by the entity manager, which may be a different instance
     * from this one.
     */
    @Override
    @Transactional
    public FileObject merge() {
        // The closure's only argument is this object, and FileObjectMergeClosure.run reads it back
        // as args[0].
        Object[] args = {this};
        FileObjectMergeClosure closure = new FileObjectMergeClosure(args);
        // The transaction aspect applies the @Transactional rules and then runs the closure, so
        // the merge and flush in mergeBody happen inside that transaction.
        return (FileObject) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this, closure, mergeJoinPoint);
    }

    public abstract void setDigitalSignature(DigitalSignature digitalSignature);

    public abstract void setFormatInformation(FormatRegistryEntry formatRegistryEntry);

    public abstract void setHash(byte[] content, String algorithm);

    /**
     * A JPQL COUNT always yields a Long, so the unboxing below never sees null.
     */
    private static final long countFileObjectsBody(JoinPoint joinPoint) {
        staticMethodLogger().debug("Entering countFileObjects()");
        // The entity manager is fetched on each call because static methods have no instance field
        // to cache it in.
        EntityManager entityManager = entityManager();
        long count;
        try {
            // JPA queries are polymorphic, so this count spans every concrete subclass table under
            // TABLE_PER_CLASS.
            count = entityManager.createQuery("SELECT COUNT(o) FROM FileObject o", Long.class).getSingleResult();
        } catch (RuntimeException e) {
            // If the translator aspect throws its own exception, that exception propagates;
            // otherwise the original exception is rethrown unchanged.
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        staticMethodLogger().debug("Exiting countFileObjects(): {}", Long.valueOf(count));
        return count;
    }

    /**
     * The caller passes a null closure, so the mocking control has no real body to proceed to and
     * must supply the result itself; thisJoinPoint is not used.
     */
    private static final Object countFileObjectsAdvice(JoinPoint thisJoinPoint, AbstractMethodMockingControl aspectInstance, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart,
                                                       JoinPoint adviceJoinPoint) {
        return aspectInstance.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(aroundClosure, thisJoinPointStaticPart, adviceJoinPoint);
    }


    private static final List findAllFileObjectsBody(JoinPoint joinPoint) {
        staticMethodLogger().debug("Entering findAllFileObjects()");
        EntityManager entityManager = entityManager();
        List fileObjectList;
        try {
            // Loads every row of every FileObject subclass table; an empty table gives an empty
            // list, not null.
            fileObjectList = entityManager.createQuery("SELECT o FROM FileObject o", FileObject.class).getResultList();
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        staticMethodLogger().debug("Exiting findAllFileObjects(): {}", fileObjectList);
        return fileObjectList;
    }

    private static final Object findAllFileObjectsAdvice(JoinPoint thisJoinPoint, AbstractMethodMockingControl aspectInstance, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart,
                                                         JoinPoint adviceJoinPoint) {
        return aspectInstance.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(aroundClosure, thisJoinPointStaticPart, adviceJoinPoint);
    }


    private static final FileObject findFileObjectBody(String primaryId, JoinPoint joinPoint) {
        staticMethodLogger().debug("Entering findFileObject(primaryId = {})", primaryId);
        // The length test only matches the empty string, so an empty id is treated like null.
        if (primaryId == null || primaryId.length() <= 0) {
            staticMethodLogger().debug("Exiting findFileObject(): null");
            return null;
        }
        EntityManager entityManager = entityManager();
        FileObject found;
        try {
            // EntityManager.find returns null when no row has this key, and that null is returned
            // to the caller.
            found = entityManager.find(FileObject.class, primaryId);
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        // Logs the found entity or null before returning it.
        staticMethodLogger().debug("Exiting findFileObject(): {})", found);
        return found;
    }

    private static final Object findFileObjectAdvice(String primaryId, JoinPoint thisJoinPoint, AbstractMethodMockingControl aspectInstance, AroundClosure aroundClosure,
                                                     JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint adviceJoinPoint) {
        // Like countFileObjectsAdvice, this ignores primaryId and thisJoinPoint and leaves the
        // answer to the mocking control.
        return aspectInstance.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(aroundClosure, thisJoinPointStaticPart, adviceJoinPoint);
    }


    /**
     * Returns one page of FileObjects for the given window.
     */
    private static final List findFileObjectEntriesBody(int firstResult, int maxResults, JoinPoint joinPoint) {
        // Only firstResult is logged; maxResults does not appear in this message.
        staticMethodLogger().debug("Entering findFileObjectEntries(firstResult = {})", Integer.valueOf(firstResult));
        EntityManager entityManager = entityManager();
        List fileObjectList;
        try {
            // With firstResult 20 and maxResults 10 this returns at most the 21st to 30th rows;
            // the query has no ORDER BY, so which rows fall in a page depends on the database's
            // ordering.
            fileObjectList = entityManager.createQuery("SELECT o FROM FileObject o", FileObject.class).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        staticMethodLogger().debug("Exiting findFileObjectEntries(): {}", fileObjectList);
        return fileObjectList;
    }

    /**
     * Forwards to the mocking control; the paging arguments are not used here.
     */
    private static final Object findFileObjectEntriesAdvice(int firstResult, int maxResults, JoinPoint thisJoinPoint, AbstractMethodMockingControl aspectInstance, AroundClosure aroundClosure,
                                                            JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint adviceJoinPoint) {
        return aspectInstance.ajc$around$org_springframework_mock_staticmock_AbstractMethodMockingControl$2$9cfbb496(aroundClosure, thisJoinPointStaticPart, adviceJoinPoint);
    }

    /**
     * Package-private and static so that FileObjectMergeClosure, in the same package, can run it
     * on the object passed to merge().
     */
    static final FileObject mergeBody(FileObject fileObject) {
        fileObject.log.debug("Entering merge()");
        // The instance's entity manager is filled in on first use and kept for later calls on the
        // same object.
        if (fileObject.entityManager == null) {
            fileObject.entityManager = entityManager();
        }
        FileObject merged;
        try {
            // merge copies this object's state onto a managed instance; the argument itself is not
            // made managed by this call.
            merged = fileObject.entityManager.merge(fileObject);
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        try {
            // Flushing here sends the SQL at once, so constraint or mapping errors are thrown from
            // merge() rather than later at commit.
            fileObject.entityManager.flush();
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
            throw e;
        }
        fileObject.log.debug("Exiting merge(): {}", merged);
        return merged;
    }


    /**
     * Static descriptions of each intercepted method, passed to Factory.makeJP or to the aspects;
     * they are null until initJoinPoints runs.
     */
    private static JoinPoint.StaticPart countFileObjectsJoinPoint;
    private static JoinPoint.StaticPart findAllFileObjectsJoinPoint;
    private static JoinPoint.StaticPart findFileObjectJoinPoint;
    private static JoinPoint.StaticPart findFileObjectEntriesJoinPoint;
    private static JoinPoint.StaticPart mergeJoinPoint;
    private static JoinPoint.StaticPart constructionJoinPoint;

    static {
        // Must run before any static method or constructor reads the join-point fields, which the
        // class initializer guarantees.
        initJoinPoints();
    }

    public FileObject() {
        // Describes this construction to the bean-configurer aspects, with this object as both
        // target and this.
        JoinPoint joinPoint = Factory.makeJP(constructionJoinPoint, this, this);
        // Only when both aspect checks on the @Configurable annotation and the join point pass
        // does the configurer inject Spring dependencies into the new instance.
        if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class)) && AbstractDependencyInjectionAspect.ajc$if$6f1(joinPoint)) {
            AnnotationBeanConfigurerAspect.aspectOf().ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
    }

    /**
     * Builds each static part once, recording the method or constructor signature that the aspects
     * and mocking control see.
     */
    private static void initJoinPoints() {
        // The factory is tied to FileObject.class, so the signatures it makes name this class as
        // their declaring type.
        Factory factory = new Factory("FileObject.java", FileObject.class);
        // Each signature gives modifiers, name, declaring type, parameter types, parameter names,
        // exceptions and return type, followed by a source position.
        countFileObjectsJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "countFileObjects", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject", "", "", "", "long"), 50);
        findAllFileObjectsJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "findAllFileObjects", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject", "", "", "", "java.util.List"), 65);
        findFileObjectJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "findFileObject", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject", "java.lang.String", "primaryId", "", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject"), 80);
        findFileObjectEntriesJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("9", "findFileObjectEntries", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject", "int:int", "firstResult:maxResults", "", "java.util.List"), 100);
        // merge is recorded as an instance method returning FileObject, matching the cast applied
        // to the transaction aspect's result.
        mergeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "merge", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject", "", "", "", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject"), 186);
        // The construction part is an initialization join point for the no-argument constructor,
        // used by the Spring configurer check.
        constructionJoinPoint = factory.makeSJP("initialization", factory.makeConstructorSig("1", "gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject", "", "", ""), 27);
    }
}
