/*
 * Reflection helpers that construct objects and call instance or static methods by class and
 * method name, for classes that may not be loadable at run time. Any exception, including a
 * missing class, no matching signature, or an exception thrown by the target, is logged at debug
 * level and turned into a null result. Callers therefore can't tell a failure apart from a method
 * that returns null.
 */
package com.monet.bidder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

class ObjectHelper {
    private static final MonetLogger logger = new MonetLogger("ObjectHelper");

    /**
     * Parameter types must match a declared constructor exactly, and a null list means the
     * no-argument constructor. setAccessible allows non-public constructors.
     */
    static Object newInstance(String className, List<Class<?>> parameterTypes,
                              List<Object> parameterValues) {
        Object instance = null;
        try {
            Class<?> obj = Class.forName(className);
            Constructor<?> constructor = obj.getDeclaredConstructor((parameterTypes != null) ?
                    (Class[]) parameterTypes.toArray(new Class<?>[parameterTypes.size()]) : new Class[0]);
            constructor.setAccessible(true);
            instance = constructor.newInstance((parameterValues != null) ?
                    parameterValues.toArray(new Object[parameterValues.size()]) : new Object[0]);
        } catch (Exception exception) {
            logger.log(android.util.Log.DEBUG, new String[]{});
        }
        return instance;
    }

    /**
     * getDeclaredMethod searches only the runtime class itself, not inherited methods. A null
     * instance throws inside the try and yields null.
     */
    static Object invokeMethod(String methodName, Object instance, List<Class<?>> parameterTypes,
                               List<Object> parameterValues) {
        Object answer = null;
        try {
            Method method;
            if (parameterTypes != null) {
                method = instance.getClass().getDeclaredMethod(methodName,
                        parameterTypes.toArray(new Class<?>[parameterTypes.size()]));
            } else {
                method = instance.getClass().getDeclaredMethod(methodName);
            }
            method.setAccessible(true);
            answer = method.invoke(instance, parameterValues != null ? parameterValues.toArray(new Object[parameterValues.size()]) : new Object[0]);
        } catch (Exception ignored) {
            logger.log(android.util.Log.DEBUG, new String[]{});
        }
        return answer;
    }

    /**
     * The method is invoked with a null receiver, as static methods need; null type or value lists
     * mean no arguments.
     */
    static Object invokeStaticMethod(String className, String methodName, List<Class<?>> parameterTypes,
                                     List<Object> parameterValues) {
        Object answer = null;
        try {
            Class<?> obj = Class.forName(className);
            Method method = obj.getDeclaredMethod(methodName, (parameterTypes != null) ?
                    (Class[]) parameterTypes.toArray(new Class<?>[parameterTypes.size()]) : new Class[0]);
            method.setAccessible(true);
            answer = method.invoke(null, (parameterValues != null) ?
                    parameterValues.toArray(new Object[parameterValues.size()]) : new Object[0]);
        } catch (Exception ignored) {
            logger.log(android.util.Log.DEBUG, new String[]{});
        }
        return answer;
    }


    private ObjectHelper() {

    }
}
