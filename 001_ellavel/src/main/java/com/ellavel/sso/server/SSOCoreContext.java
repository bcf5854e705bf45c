/*
 * Carries the data one SSO server call needs and keeps it per thread in a ThreadLocal: the method
 * ID, the encryption context, the configuration, the attribute processor and the creation time.
 * SSOServerImpl sets a fresh context at the start of each call, code on that thread reads it with
 * get(), and remove() in a finally block stops it leaking into later work on the same thread.
 */
package com.ellavel.sso.server;

import com.ellavel.common.shared.SharedUtils;
import com.ellavel.sso.SSODataEncryptionContext;
import com.ellavel.sso.server.processor.AttributesProcessor;

import java.sql.Timestamp;

public class SSOCoreContext {

    private static final ThreadLocal<SSOCoreContext> contexts = new ThreadLocal<SSOCoreContext>();

    /**
     * Taken once when the context is built, so every reader within one call sees the same time.
     */
    private final Timestamp callingTime = SharedUtils.getTimestamp();

    private final int callingMethodId;
    private final SSODataEncryptionContext dataEncryptionContext;
    private final ISSOConfiguration config;

    private AttributesProcessor attrsPrc;

    // @formatter:off
    public SSOCoreContext(int callingMethodId, SSODataEncryptionContext dataEncryptionContext, ISSOConfiguration config) {
        this.callingMethodId = callingMethodId;
        this.dataEncryptionContext = dataEncryptionContext;
        this.config = config;
    }

    public int getCallingMethodId() {
        return callingMethodId;
    }

    public Timestamp getCallingTime() {
        return callingTime;
    }

    public SSODataEncryptionContext getDataEncryptionContext() {
        return dataEncryptionContext;
    }

    public ISSOConfiguration getConfig() {
        return config;
    }

    public void setAttrsPrc(AttributesProcessor attrsPrc) {
        this.attrsPrc = attrsPrc;
    }

    public AttributesProcessor getAttrsPrc() {
        return attrsPrc;
    }

    public static SSOCoreContext get() {
        // Returns null on a thread where set has not been called or remove has already run.
        return contexts.get();
    }

    public static void set(SSOCoreContext context) {
        contexts.set(context);
    }

    public static void remove() {
        contexts.remove();
    }
    // @formatter:on
}
