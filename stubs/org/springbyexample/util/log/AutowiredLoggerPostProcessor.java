/*
 * Stand-in for the Spring by Example logging utility, which no registry here serves: only the
 * members that hida-core uses.
 */
package org.springbyexample.util.log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * Gives every field annotated with {@link AutowiredLogger} an SLF4J logger for the bean's class,
 * and calls every method annotated with it with one. Static fields are set too.
 */
public class AutowiredLoggerPostProcessor implements BeanPostProcessor {

    /**
     * Injects the logger before the bean's initialization callbacks run.
     */
    @Override
    public Object postProcessBeforeInitialization(final Object bean, String beanName) {
        final Logger logger = LoggerFactory.getLogger(bean.getClass());
        ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
            @Override
            public void doWith(Field field) throws IllegalAccessException {
                if (field.isAnnotationPresent(AutowiredLogger.class)) {
                    ReflectionUtils.makeAccessible(field);
                    field.set(bean, logger);
                }
            }
        });
        ReflectionUtils.doWithMethods(bean.getClass(), new ReflectionUtils.MethodCallback() {
            @Override
            public void doWith(Method method) {
                if (method.isAnnotationPresent(AutowiredLogger.class)) {
                    ReflectionUtils.makeAccessible(method);
                    ReflectionUtils.invokeMethod(method, bean, logger);
                }
            }
        });
        return bean;
    }

    /**
     * Returns the bean unchanged.
     */
    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        return bean;
    }
}
