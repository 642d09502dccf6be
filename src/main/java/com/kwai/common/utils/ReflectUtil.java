/*
 * Invokes methods by name through reflection, choosing a declared method whose parameter count and
 * types fit the runtime classes of the given arguments. The instance and static entry points both
 * pass into the class-based callMethod. That method returns the invoked method's non-null result,
 * true when no method matched or the result was null, and false when invocation failed with an
 * access or target exception.
 */
package com.kwai.common.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ReflectUtil {
    /**
     * A null target returns false without any lookup; otherwise the search uses the object's
     * runtime class.
     */
    public static Object callMethod(final Object obj, final String methodName,
                                    final Object... params) {
        if (obj == null) {
            return false;
        }
        Class clazz = obj.getClass();
        return callMethod(clazz, obj, methodName, params);
    }

    /**
     * isCallSuccess reflects only whether the class loaded; a missing or failing method still
     * yields isCallSuccess true, with realResult true or false.
     */
    public static Result callStaticMethod(final String className, final String methodName,
                                          final Object... params) {
        try {
            Class clazz = Class.forName(className);

            return new Result(true, callMethod(clazz, null, methodName, params));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new Result(false, null);
    }

    /**
     * Pairs the class-load outcome with the value callMethod returned.
     */
    public static class Result {
        public Object realResult;

        public boolean isCallSuccess;

        public Result(boolean isCallSuccess, Object realResult) {
            this.isCallSuccess = isCallSuccess;
            this.realResult = realResult;
        }
    }

    /**
     * Lets a primitive parameter accept its wrapper class, so an int parameter matches an Integer
     * argument; widening pairs such as Integer to long do not match.
     */
    private static boolean isPrimitiveAlike(Class paramTypeCls, Class argTypeCls) {
        if (argTypeCls.isAssignableFrom(paramTypeCls)) {
            return true;
        }
        String paramTypeName = paramTypeCls.getName();
        if ("int".equals(paramTypeName)) {
            return Integer.class.equals(argTypeCls);
        } else if ("boolean".equals(paramTypeName)) {
            return Boolean.class.equals(argTypeCls);
        } else if ("char".equals(paramTypeName)) {
            return Character.class.equals(argTypeCls);
        } else if ("byte".equals(paramTypeName)) {
            return Byte.class.equals(argTypeCls);
        } else if ("short".equals(paramTypeName)) {
            return Short.class.equals(argTypeCls);
        } else if ("float".equals(paramTypeName)) {
            return Float.class.equals(argTypeCls);
        } else if ("long".equals(paramTypeName)) {
            return Long.class.equals(argTypeCls);
        } else if ("double".equals(paramTypeName)) {
            return Double.class.equals(argTypeCls);
        }
        return false;
    }

    public void test(String value, int a, Map e, boolean b, char c, byte d, short f, float g, double h) {
        System.out.println("ReflectUtil " + value);
    }


    /**
     * 反射调用某个类中的方法。
     * @param cls 类
     */
    public static Object callMethod(final Class cls, final Object obj, final String methodName,
                                    Object... params) {
        // A null varargs array is treated as no arguments.
        if (params == null) {
            params = new Object[0];
        }
        Class[] argsType = new Class[params.length];
        // A null argument leaves its type slot null, and a null slot matches any parameter type in
        // the search below.
        for (int i = 0; i < params.length; ++i) {
            if (params[i] != null) {
                argsType[i] = params[i].getClass();
            }
        }
        // 查找声明的方法，而非公共的方法
        try {
            Method foundMethod = null;
            // Only methods declared on cls itself are searched, not inherited ones. The first
            // match in getDeclaredMethods order wins, so if two overloads both fit, either may be
            // chosen.
            for (Method allDeclaredMethod : cls.getDeclaredMethods()) {
                Class[] paramsType = allDeclaredMethod.getParameterTypes();

                if (!allDeclaredMethod.getName().equals(methodName)) {
                    continue;
                }

                if (paramsType.length != argsType.length) {
                    continue;
                }

                boolean isMethodMatched = true;
                for (int i = 0; i < paramsType.length; i++) {
                    if (paramsType[i] != null && argsType[i] != null) {
                        // Primitive parameters need the exact wrapper, while reference parameters
                        // accept any subtype, so a HashMap argument fits a Map parameter.
                        boolean isMatch = paramsType[i].isPrimitive() ? isPrimitiveAlike(paramsType[i],
                                argsType[i]) :
                                paramsType[i].isAssignableFrom(argsType[i]);
                        if (!isMatch) {
                            isMethodMatched = false;
                            break;
                        }
                    }
                }
                if (isMethodMatched) {
                    foundMethod = allDeclaredMethod;
                    break;
                }
            }
            if (foundMethod != null) {
                // setAccessible allows private and protected methods to be invoked; obj is null
                // for static calls.
                foundMethod.setAccessible(true);
                Object temp = foundMethod.invoke(obj, params);
                // A void method or a null result falls through to return true.
                if (temp != null) {
                    return temp;
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Other exceptions, such as IllegalArgumentException from invoke, are not caught here
            // and reach the caller.
            return false;
        }
        return true;
    }
}
