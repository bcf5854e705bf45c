/*
 * Runs Main with no arguments and captures what it prints to standard output. The printed line
 * must decrypt with the data key to the expected text.
 */
package com.ellavel.sso.test;

import static org.junit.Assert.assertEquals;

import com.ellavel.sso.SSODataEncryptionContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

    @Test
    public void printsTheDataEncryptedClientPassword() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Main.main(new String[0]);
        } finally {
            // Restores the real console even when main throws.
            System.setOut(console);
        }
        assertEquals("QUL", new SSODataEncryptionContext().decrypt(printed.toString("UTF-8").trim()));
    }
}
