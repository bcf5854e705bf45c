/*
 * Checks text lookup by bundle key, falling back to the key or the exception message, and the SQL
 * date helpers.
 */
package com.ellavel.common.shared;

import static org.junit.Assert.assertEquals;

import com.ellavel.common.exceptions.Base2Exception;
import com.ellavel.common.exceptions.BaseException;

import org.junit.Test;

public class SharedUtilsTest {

    private final ResourceManager resources = SharedUtils.getResourceManager();

    @Test
    public void textsComeFromTheBundleElseTheKeyOrMessage() {
        assertEquals("Hello", resources.getString("TestTexts.greeting"));
        // With no such key, the full "Bundle.key" string comes back.
        assertEquals("TestTexts.missing", resources.getString("TestTexts.missing"));
        assertEquals("Hello", resources.getString(new Base2Exception("TestTexts", "greeting", "default")));
        // A missing bundle also falls back, to the exception's message.
        assertEquals("default", resources.getString(new Base2Exception("NoBundle", "greeting", "default")));
        assertEquals("plain", resources.getString(new BaseException("plain")));
    }

    @Test
    public void datesMoveFromTodayAtMidnight() {
        assertEquals(java.time.LocalDate.now().toString(), SharedUtils.getSqlDateOnly().toString());
        // Example: 2024-01-30 goes to 2024-02-01, then 2024-03-01, then 2025-03-01.
        assertEquals("2025-03-01", SharedUtils.addToSqlDate(java.sql.Date.valueOf("2024-01-30"), 2, 1, 1).toString());
    }
}
