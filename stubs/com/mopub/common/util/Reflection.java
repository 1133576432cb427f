// Stand-in for com.mopub.common.util.Reflection (MoPub SDK 5.x, not served): the same small
// reflection helper, working for real.
package com.mopub.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflection {
    public static boolean classFound(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static class MethodBuilder {
        private final Object mInstance;
        private final String mMethodName;
        private Class<?> mClass;
        private boolean mIsStatic;
        private final List<Class<?>> mParameterClasses = new ArrayList<>();
        private final List<Object> mParameters = new ArrayList<>();

        public MethodBuilder(Object instance, String methodName) {
            mInstance = instance;
            mMethodName = methodName;
            mClass = instance != null ? instance.getClass() : null;
        }

        public MethodBuilder setStatic(Class<?> clazz) {
            mIsStatic = true;
            mClass = clazz;
            return this;
        }

        public <T> MethodBuilder addParam(Class<T> clazz, T parameter) {
            mParameterClasses.add(clazz);
            mParameters.add(parameter);
            return this;
        }

        public Object execute() throws Exception {
            Method method = mClass.getDeclaredMethod(mMethodName,
                    mParameterClasses.toArray(new Class<?>[0]));
            method.setAccessible(true);
            return method.invoke(mIsStatic ? null : mInstance, mParameters.toArray());
        }
    }
}
