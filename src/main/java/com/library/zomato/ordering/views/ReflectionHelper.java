/*
 * Static helpers that use Java reflection to read a declared field, write a declared field, or
 * call a declared method by name, after making the member accessible. Each looks the member up
 * only on the class it is given, not on superclasses. Each catches any exception and logs it as a
 * warning, so a failed read or call returns null, just like a member whose value really is null.
 */
package com.library.zomato.ordering.views;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {

    private static final String TAG = ReflectionHelper.class.getName();
    
    /*
     * for accessing private field
     * => getFieldValue(Base.class, "name", baseObj);    
     */
    public static Object getFieldValue(final Class<?> classToAccess, final String fieldName,
    		final Object objInstanceToAccess) {
    	Object retObj = null;
    	try {
    		// getDeclaredField searches only classToAccess itself, so the caller must pass the
    		// class that declares the field, as LongPressListener does with AbsListView.
    		final Field f = classToAccess.getDeclaredField(fieldName);
            f.setAccessible(true);
            retObj = f.get(objInstanceToAccess);
    	} catch (final Exception exc) {
    		Log.w(TAG, Log.getStackTraceString(exc));
    	}
    	return retObj;
    }
    
    /*
     * for updating private field
     * => setFieldValue(Base.class, "name", baseObj, NEW_VALUE);
     */
    public static void setFieldValue(final Class<?> classToAccess, final String fieldName,
    		final Object objInstanceToAccess, final Object newvalue) {
    	try {
    		final Field f = classToAccess.getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(objInstanceToAccess, newvalue);
    	} catch (final Exception exc) {    		
    		Log.w(TAG, Log.getStackTraceString(exc));
    	}
    }
    
    /*
     * for accessing private method
     * => invokeMethod(Base.class, "pMethod", new Class[]{String.class}, baseObj, "steve");
     */
    public static Object invokeMethod(final Class<?> classToAccess, final String methodName, final Class<?>[] argumentTypes,
    		final Object objInstanceToAccess, final Object... args) {
    	Object retObj = null;
    	try {
    		final Method m = classToAccess.getDeclaredMethod(methodName, argumentTypes);
            m.setAccessible(true);
            // An exception thrown by the invoked method arrives wrapped in
            // InvocationTargetException and is logged like a lookup failure, leaving retObj null.
            retObj = m.invoke(objInstanceToAccess, args);
    	} catch (final Exception exc) {
    		Log.w(TAG, Log.getStackTraceString(exc));
    	}
    	return retObj;
    }
    
}
