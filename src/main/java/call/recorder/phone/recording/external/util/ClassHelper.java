/*
 * Reflection helpers that resolve classes, public methods and public fields by name and call them,
 * plus a few string and file utilities. invokeMethod and invokeStaticMethod turn the argument
 * objects into a type list through changeArgsToClass and parseClass. They then look the method up
 * with getMethod, which falls back to the looser name and type match in getSimilarMethod; that
 * match uses checkSameClass for supertype tests. Lookup and call failures are printed or logged
 * and come back as a null result rather than being thrown. readFileByLines runs each line through
 * replaceBlank before joining the lines.
 */
package call.recorder.phone.recording.external.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassHelper {
    private static final String TAG = "ClassHelper";

    /**
     * Loads the class through Class.forName; a missing class is printed and yields null.
     */
    public static Class<?> getClass(final String className) {
        try {
            return (Class<?>)Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Method getMethod(final String className, final String methodName, final Class<?>... parameterTypes) {
        final Class<?> targetClazz = getClass(className);
        return getMethod(targetClazz, methodName, parameterTypes);
    }

    /**
     * Tries an exact public lookup first, which also finds inherited public methods, and only when
     * that fails retries with getSimilarMethod. A null class or name returns null without any
     * lookup.
     */
    public static Method getMethod(final Class<?> targetClazz, final String methodName, final Class<?>... parameterTypes) {
        Method method = null;
        if (null != targetClazz && methodName != null) {
            try {
                // Class.getMethod treats a null parameterTypes array as an empty one, so a null
                // here looks for a method without parameters.
                method = targetClazz.getMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "NoSuchMethodException" + " className: " + targetClazz.getSimpleName() + " methodName: " + methodName);
                e.printStackTrace();
            }

            if (method == null) {
                method = getSimilarMethod(targetClazz, methodName, parameterTypes);
            }
        }

        return method;
    }

    public static Field getField(final String className, final String fieldName) {
        Class<?> clazz = getClass(className);
        return getField(clazz, fieldName);
    }

    /**
     * Only public fields are found, inherited ones included; a null class or a missing field gives
     * null.
     */
    public static Field getField(final Class<?> targetClazz, final String fieldName) {
        Field field = null;
        if (null != targetClazz) {
            try {
                field = targetClazz.getField(fieldName);
            } catch (NoSuchFieldException nsfe) {
                nsfe.printStackTrace();
            }
        }

        return field;
    }


    /**
     * Passes the Class object as the instance to Field.get, and get ignores it for a static field.
     * For an instance field get throws IllegalArgumentException, which is caught, so only static
     * public fields yield a value.
     */
    public static Object getPublicFieldValue(String className, String fieldName) {
        Class<?> targetClass = getClass(className);
        if (null != targetClass) {
            try {
                Field field = targetClass.getField(fieldName);
                return field.get(targetClass);
            } catch (NoSuchFieldException nsfe) {
                nsfe.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (IllegalAccessException iace) {
                iace.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Scans public methods in the order getMethods reports them and returns the first one whose
     * parameters fit and whose name contains methodName, ignoring case. For example, methodName
     * "call" matches a method named "placeCall". Parameters fit when the counts are equal and each
     * declared type equals the argument type or is a supertype or interface of it.
     */
    public static Method getSimilarMethod(final Class<?> targetClazz, final String methodName, final Class<?>... parameterTypes) {
        if (null != targetClazz && methodName != null) {
            for (Method method: targetClazz.getMethods()) {
                if (method.getName().toLowerCase().contains(methodName.toLowerCase())) {
                    if (null != method.getParameterTypes() && null != parameterTypes
                            && method.getParameterTypes().length == parameterTypes.length) {
                        int matchParaNumber = 0;
                        // Because parseClass turns wrappers into primitives, an Integer argument
                        // arrives here as int.class. Primitive classes have no superclass or
                        // interfaces, so it fits only a declared int parameter, not Integer or
                        // Object; a null argument type never fits.
                        for (int i = 0; i < parameterTypes.length; ++i) {
                            Class<?> parameterType = parameterTypes[i];
                            Class<?> paramClass = method.getParameterTypes()[i];
                            // Compares each parameter with the argument type at the same position;
                            // an identical type or a supertype of the argument both match.
                            if (paramClass.equals(parameterType) || checkSameClass(paramClass, parameterType)) {
                                matchParaNumber ++;
                            }
                        }

                        // Every position must match; with zero parameters the loop is skipped, and
                        // 0 == 0 returns the method at once.
                        if (matchParaNumber == parameterTypes.length) {
                           return method;
                        }
                    } else {
                        // Reached when the counts differ or parameterTypes is null; only the null
                        // case can succeed, and then only for a method without parameters.
                        if (null == parameterTypes && (null == method.getParameterTypes() || method.getParameterTypes().length == 0)) {
                           return method;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * True only when clazz1 is a strict supertype or interface of clazz2. Equal classes return
     * false; getSimilarMethod checks for an exact type match separately.
     */
    public static boolean checkSameClass(final Class<?> clazz1, final Class<?> clazz2) {
        boolean flag = false;

        if (null != clazz1 && null != clazz2 && !clazz1.equals(clazz2)) {
            // Breadth-first walk up clazz2's superclasses and interfaces. For example, with clazz1
            // CharSequence and clazz2 String, String's interfaces include CharSequence, so the
            // result is true.
            Queue<Class<?>> queue = new ArrayDeque<Class<?>>();
            queue.offer(clazz2);
            while (queue.size() > 0) {
                Class<?> clazz = queue.poll();

                // superclass
                Class<?> superclazz = clazz.getSuperclass();
                if (null != superclazz) {
                    if (superclazz.equals(clazz1)) {
                        flag = true;
                        break;
                    }

                    queue.offer(superclazz);
                }

                Class<?>[] interfaceClasses = clazz.getInterfaces();
                if (null != interfaceClasses) {
                    for (Class<?> interfaceClazz: interfaceClasses) {
                        if (interfaceClazz.equals(clazz1)) {
                            flag = true;
                            // This break leaves only the interface loop; the flag check below then
                            // ends the outer walk.
                            break;
                        }
                        queue.offer(interfaceClazz);
                    }
                }

                if (flag) {
                    break;
                }
            }

            queue.clear();
        }

        return flag;
    }

    /**
     * Takes the parameter types from the runtime classes of the arguments and searches the
     * object's runtime class. A null object, an unresolved method or a failed call all give null,
     * the same result as a method that returns null.
     */
    public static Object invokeMethod(final Object object, final String methodName, final Object... parameters) {
        Object returnValue = null;
        if (object != null) {
            Class<?>[] parameterTypes = changeArgsToClass(parameters);
            returnValue = invokeMethod(getMethod(object.getClass(), methodName, parameterTypes), object, parameters);
        }

        return returnValue;
    }

    public static Object invokeStaticMethod(final String classPath, final String methodName, final Object...parameters) {
        Object returnValue = null;
        try {
            // The class is loaded here to serve as the receiver and to raise
            // ClassNotFoundException; getMethod resolves it again by name.
            Class<?> clazz = Class.forName(classPath);
            Class<?>[] parameterTypes = changeArgsToClass(parameters);
            Method method = getMethod(classPath, methodName, parameterTypes);

            // If no method is found, method is null and null is returned.
            if (null != method) {
                // Passing the Class object as the receiver works because Method.invoke ignores the
                // receiver for static methods.
                returnValue = method.invoke(clazz, parameters);
            }
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (IllegalAccessException iace) {
            iace.printStackTrace();
        } catch (InvocationTargetException ie) {
            ie.printStackTrace();
        }

        return returnValue;
    }

    /**
     * A null array gives null types, which getSimilarMethod treats as no parameters. A null
     * element gives a null type, and each wrapper becomes a primitive: an Integer argument becomes
     * int.class.
     */
    private static Class<?>[] changeArgsToClass(Object... parameters) {
        Class<?>[] parameterTypes = null;
        if (null != parameters) {
            parameterTypes = new Class<?>[parameters.length];
            for (int i = 0; i < parameters.length; ++i) {
                if (null != parameters[i]) {
                    parameterTypes[i] = parseClass(parameters[i].getClass());
                } else {
                    parameterTypes[i] = null;
                }
            }
        }

        return parameterTypes;
    }

    public static Object invokeMethod(final Method method, final Object object, final Object...parameters) {
        Object returnValue = null;
        if (null != method && null != object) {
            try {
                returnValue = method.invoke(object, parameters);
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (IllegalArgumentException iare) {
                iare.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * StringTokenizer skips empty tokens, so "a,,b," gives [a, b] and "" gives an empty list; only
     * null input gives null.
     */
    public static ArrayList<String> split(String data) {
        if (data == null) {
            return null;
        }

        StringTokenizer s = new StringTokenizer(data, ",");
        ArrayList<String> listData = new ArrayList<String>();
        while (s.hasMoreElements()) {
            listData.add(s.nextToken());
        }

        return listData;
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {

            // At each position the alternatives are tried left to right: a tab followed by a
            // newline, a carriage return, two newlines, or a tab. A single newline stays, so
            // "a\tb\r\n" becomes "ab\n".
            Pattern p = Pattern.compile("\t\n|\r|\n\n|\t");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Joins the file's lines with tabs and carriage returns removed and ends each line with ';',
     * so lines "a" and "b\tc" give "a;bc;". When the file cannot be opened or read, the error is
     * printed and the text read so far is returned, which is "" if opening failed.
     */
    public static String readFileByLines(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                tempString = replaceBlank(tempString);
                if (tempString != null) {
                    sb.append(tempString);
                    sb.append(";");
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }

        return sb.toString();
    }

    /**
     * Maps the eight wrapper classes to their primitive types so that argument types line up with
     * methods declared with primitives; any other class, such as String, comes back unchanged.
     */
    public static Class<?> parseClass(Class<?> testClass) {
        if (testClass == Byte.class) {
            testClass = Byte.TYPE;
        } else if (testClass == Short.class) {
            testClass = Short.TYPE;
        } else if (testClass == Integer.class) {
            testClass = Integer.TYPE;
        } else if (testClass == Long.class) {
            testClass = Long.TYPE;
        } else if (testClass == Float.class) {
            testClass = Float.TYPE;
        } else if (testClass == Double.class) {
            testClass = Double.TYPE;
        } else if (testClass == Character.class) {
            testClass = Character.TYPE;
        } else if (testClass == Boolean.class) {
            testClass = Boolean.TYPE;
        }

        return testClass;
    }
}
