/*
 * Checks that the factory keeps one instance per key until terminate, that a system property
 * overrides the factory settings, and that unknown or uncreatable keys fail with ConfigException.
 */
package com.ellavel.common.factory;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ellavel.common.exceptions.ConfigException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class FactoryTest {

    @Test
    public void keepsOneInstancePerKeyUntilTerminate() {
        // The test expects the settings to name ArrayList for java.util.List.
        Object list = Factory.getImplInstance(List.class);
        assertSame(ArrayList.class, list.getClass());
        // The class overload uses the full interface name as its key, so both calls hit the same
        // cached instance.
        assertSame(list, Factory.getImplInstance("java.util.List"));
        Factory.terminate();
        assertNotSame(list, Factory.getImplInstance(List.class));
    }

    @Test
    public void systemPropertyOverridesTheSetting() {
        System.setProperty("java.util.List", LinkedList.class.getName());
        // Clearing the cache first keeps a cached ArrayList from hiding the override.
        Factory.terminate();
        try {
            assertSame(LinkedList.class, Factory.getImplInstance(List.class).getClass());
        } finally {
            System.clearProperty("java.util.List");
            // Restores the property and cache so later tests see the plain setting.
            Factory.terminate();
        }
    }

    @Test
    public void unknownKeyOrUncreatableClassIsAConfigError() {
        for (String key : new String[] { "unknown", "broken" }) {
            try {
                Factory.getImplInstance(key);
                // Reached only when no exception was thrown; the key names the case that failed.
                fail(key);
            } catch (ConfigException e) {
                // expected
            }
        }
    }
}
