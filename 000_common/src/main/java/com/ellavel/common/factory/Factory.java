package com.ellavel.common.factory;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.shared.SharedUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates the implementation that the factory settings name for a key, once, and keeps it until
 * terminate. A system property with the key's name overrides the setting.
 */
public final class Factory {

    private static final String SETTINGS = "factory.properties";

    private static final Map<String, Object> instances = new HashMap<String, Object>();
    private static Properties settings;

    private Factory() {
    }

    /**
     * @param type the interface, whose full name is the key
     */
    public static Object getImplInstance(Class<?> type) {
        return getImplInstance(type.getName());
    }

    public static synchronized Object getImplInstance(String key) {
        Object instance = instances.get(key);
        if (instance == null) {
            if (settings == null) {
                settings = SharedUtils.loadSettings(SETTINGS);
            }
            String className = System.getProperty(key, settings.getProperty(key));
            if (className == null) {
                throw new ConfigException("No implementation is set for " + key);
            }
            try {
                instance = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new ConfigException("Cannot create " + className, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new ConfigException("Cannot create " + className, e);
            }
            instances.put(key, instance);
        }
        return instance;
    }

    /**
     * Drops every instance; the next call creates them anew.
     */
    public static synchronized void terminate() {
        instances.clear();
    }
}
