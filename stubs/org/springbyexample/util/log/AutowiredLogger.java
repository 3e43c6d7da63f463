/*
 * Stand-in for the Spring by Example logging utility, which no registry here serves: only the
 * members that hida-core uses.
 */
package org.springbyexample.util.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is given an SLF4J logger, or a method that is called with one, by
 * {@link AutowiredLoggerPostProcessor}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface AutowiredLogger {
}
