/*
 * Wraps one public method, found by name and parameter types on a component's class, so it can be
 * called later through reflection. The constructor looks the method up once. After that, invoke
 * and the typed getters call it on the same component and cast the result to int, GParameters or
 * JSONArray. Failures are logged, not thrown: a failed lookup leaves method null, and a failed
 * call returns the getter's default of 0 or null.
 */
package com.welrilor.officeshortcuts.welrilor.data.annotation;

import com.welrilor.officeshortcuts.welrilor.param.GParameters;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;

public class GMethod {

    private final Object component;
    /**
     * Its class name picks the logger for lookup and getter failures; invoke logs under GMethod
     * instead.
     */
    private final Object callingClass;
    private Method method;

    public GMethod(Object component, Object callingClass, String componentMethod, Class[] classes) {
        this.component = component;
        this.callingClass = callingClass;
        try {
            // getMethod finds only public methods, inherited ones included, and the classes must
            // match the declared parameter types exactly.
            method = component.getClass().getMethod(componentMethod, classes);
        } catch (NoSuchMethodException | SecurityException | IllegalArgumentException ex) {
            Logger.getLogger(callingClass.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @return the method
     */
    public Method getMethod() {
        return method;
    }

    public void invoke(Object[] object) {
        try {
            // The array is spread as the argument list, and any return value is dropped.
            method.invoke(component, object);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(GMethod.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public int getInt(Object object) {
        int i = 0;
        try {
            if (object != null) {
                // A non-null object is passed as the single argument and null calls with no
                // arguments, so the target must take one parameter or none; an Integer result is
                // unboxed.
                i = (int) method.invoke(component, object);
            } else {
                i = (int) method.invoke(component, (Object[]) null);
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(callingClass.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return i;
    }

    public GParameters getParameters(Object object) {
        GParameters param = null;
        try {

            if (object != null) {
                param = (GParameters) method.invoke(component, object);
            } else {
                param = (GParameters) method.invoke(component, (Object[]) null);
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(callingClass.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return param;
    }

    public JSONArray getJSONArray(Object object) {
        JSONArray jsona = null;
        try {
            if (object != null) {
                jsona = (JSONArray) method.invoke(component, object);
            } else {
                jsona = (JSONArray) method.invoke(component, (Object[]) null);
            }
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(callingClass.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return jsona;
    }

}
