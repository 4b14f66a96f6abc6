/*
 * Calls methods by name through reflection, either on an object's own class or as static methods
 * of a class looked up by name, with access checks turned off via setAccessible. Every helper
 * returns the invoked method's result. On a failed lookup or call it prints the stack trace and
 * returns null, so a null result cannot tell a failure from a void method or a real null return.
 */
package com.ralsatec.global.analyze;

import android.text.TextUtils;

import com.ralsatec.global.business.BusinessManager;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Parameter types come from each argument's runtime class, so a method declared as foo(int) or
     * with a supertype parameter is not matched by an Integer or subclass argument. A null element
     * throws inside the try and yields null. A null args looks up a no-argument method, and
     * getDeclaredMethod sees only methods declared on the object's exact class, not inherited
     * ones.
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] args){
        if(obj != null && !TextUtils.isEmpty(methodName)) {
            Class cls = obj.getClass();
            try {
                Class[] argTypes = null;
                if(args != null) {
                    argTypes = new Class[args.length];
                    for (int i = 0; i < args.length; i++) {
                        argTypes[i] = args[i].getClass();
                    }
                }
                Method method = cls.getDeclaredMethod(methodName, argTypes);
                //private的方法
                method.setAccessible(true);
                return method.invoke(obj, args);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same lookup, but with caller-given parameter types, so primitive and supertype parameters
     * can match; argTypes and args must line up in count and order.
     */
    public static Object invokeMethodWithTypes(Object obj, String methodName, Object[] args, Class<?>[] argTypes){
        if(obj != null && !TextUtils.isEmpty(methodName)) {
            Class cls = obj.getClass();
            try {
                Method method = cls.getDeclaredMethod(methodName, argTypes);
                //private的方法
                method.setAccessible(true);
                return method.invoke(obj, args);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 调用静态方法
     */
    public static Object invokeStaticMethod(String clsName, String methodName, Object[] args, Class<?>... classes){
        // getMethod finds only public methods, inherited ones included, and invoke with a null
        // receiver works only if the method is static.
        if(clsName != null && !TextUtils.isEmpty(methodName)) {
            try {
                Class cls = Class.forName(clsName);
                Method method = cls.getMethod(methodName, classes);
                method.setAccessible(true);
                return method.invoke(null, args);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * 调用静态方法
     */
    public static Object invokeStaticOnClass(String className, String fallbackClassName, String methodName, Object[] args, Class<?>... classes){
        try {
            // Tries className first and falls back to fallbackClassName; if neither exists the
            // exception is caught below and null is returned.
            Class<?> cls=BusinessManager.loadClassWithFallback(className,fallbackClassName);
            // getMethod searches public methods only, so a private static method on the loaded
            // class is not found even though setAccessible follows.
            Method method = cls.getMethod(methodName, classes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
