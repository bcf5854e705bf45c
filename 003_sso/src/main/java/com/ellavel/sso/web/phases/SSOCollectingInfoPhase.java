/*
 * Drives the client-info step. The start page is requested first, then the collect-info page
 * twice. On the second visit the posted infoText parameter is Base64-decoded and deserialized into
 * a string map. The map is then given the caller's host name, address and a kill-session URL, and
 * stored on the controller as attribute DTOs. Two flags on the phase instance record progress, so
 * the same instance must be used across these requests. doProcess returns true only once collected
 * info is stored, and otherwise redirects or waits for the next visit.
 */
package com.ellavel.sso.web.phases;

import com.ellavel.common.util.Base64Utils;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.web.SSOWebControllerHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOCollectingInfoPhase extends SSOPhase
{

    private static Logger logger = LoggerFactory.getLogger(SSOCollectingInfoPhase.class);
    private static final String ATTR_NAME_REMOTE_HOST_IP = "R-H-IP";
    private static final String ATTR_NAME_REMOTE_HOST_NAME = "R-H-NAME";
    private static final String ATTR_KILL_SESSION_URL = "HTTP-SSN-KIL-URL";
    /**
     * Only these class names may be resolved while reading infoText; any other class in the stream
     * makes resolveClass throw InvalidClassException before that class is loaded.
     */
    private static final Set<String> CLIENT_INFO_CLASSES = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(
                    "java.util.HashMap",
                    "java.util.LinkedHashMap",
                    "java.util.Hashtable",
                    "java.util.Properties",
                    "java.util.TreeMap",
                    "java.lang.String")));
    /**
     * Set when the start page is requested; until then the collect-info page redirects back to the
     * start page.
     */
    private boolean startProcessingPageCalled;
    /**
     * Set on the first collect-info visit after the start page, so the second visit processes the
     * posted info.
     */
    private boolean collectedInfoPageCalled;

    @Override
    public boolean doProcess() throws Throwable {

        logger.info("STARTED");

        String requestedPage = SSOWebControllerHelper.getRequestedPage();
        // Requesting the start page again resets the sequence, so the next collect-info visit
        // counts as the first one.
        if (requestedPage.equals(getController().getStartProcessingPage())) {
            startProcessingPageCalled = true;
            collectedInfoPageCalled = false;
        } else if (requestedPage.equals(getController().getCollectInfoPage())) {
            if (!startProcessingPageCalled) {
                SSOWebControllerHelper.sendRedirect(getController().getStartProcessingPage());
            } else if (collectedInfoPageCalled) {
                handleCollectedInfo();
                SSOWebControllerHelper.sendRedirect(getController().getCreateRequestPage());
                logger.info("END");
                return true;
            } else {
                collectedInfoPageCalled = true;
            }
        } else {
            // Any other page sends the user to the start page and leaves both flags unchanged.
            SSOWebControllerHelper.sendRedirect(getController().getStartProcessingPage());
        }

        logger.info("END");
        return false;
    }

    /**
     * The server-side entries are added after reading, so they overwrite any client-sent keys with
     * the same names.
     */
    public void handleCollectedInfo() throws IOException, ClassNotFoundException {

        Map<String, String> clientInfoMap = readClientInfo();
        addInfo(clientInfoMap);
        ISSOAttributeDTO[] collectedInfo = mapToArray(clientInfoMap);
        getController().setCollectedInfo(collectedInfo);
    }

    private Map<String, String> readClientInfo() throws IOException, ClassNotFoundException {

        logger.info("STARTED");

        String infoText = SSOWebControllerHelper.getRequest().getParameter("infoText");
        byte[] bytes = Base64Utils.decodeFast(infoText);
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        Map<String, String> clientInfoMap = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!CLIENT_INFO_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in client info");
                    }
                    return super.resolveClass(desc);
                }
            };
            // The cast is unchecked, so a stream whose top object is a permitted non-map class
            // such as String fails here with ClassCastException.
            clientInfoMap = (Map<String, String>) ois.readObject();
        } finally {
            if (ois != null) {
                ois.close();
            }
            if (bais != null) {
                bais.close();
            }
        }

        logger.info("END");

        return clientInfoMap;
    }

    private void addInfo(Map<String, String> clientInfoMap) throws MalformedURLException {

        logger.info("STARTED");

        addRemoteHostName(clientInfoMap);
        addRemoteHostIP(clientInfoMap);
        addKillSessionUrl(clientInfoMap);

        logger.info("END");
    }

    private void addRemoteHostIP(Map<String, String> clientInfoMap) {

        clientInfoMap.put(ATTR_NAME_REMOTE_HOST_IP, SSOWebControllerHelper.getRequest().getRemoteAddr());
    }

    private void addRemoteHostName(Map<String, String> clientInfoMap) {

        clientInfoMap.put(ATTR_NAME_REMOTE_HOST_NAME, SSOWebControllerHelper.getRequest().getRemoteHost());
    }

    private void addKillSessionUrl(Map<String, String> clientInfoMap) throws MalformedURLException {

        // Resolves the kill-session page against the current request URL. A relative name replaces
        // the last path segment, and a name starting with a slash keeps only the scheme and host.
        URL killSessionURL = new URL(new URL(SSOWebControllerHelper.getRequest().getRequestURL().toString())
                , getController().getKillSessionPage());
        clientInfoMap.put(ATTR_KILL_SESSION_URL, killSessionURL.toString());
    }

    private ISSOAttributeDTO[] mapToArray(Map<String, String> data) {

        // The array is sized from the map, so each entry fills exactly one slot in the map's
        // iteration order.
        ISSOAttributeDTO[] attributes = new ISSOAttributeDTO[data.size()];
        int row = 0;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            attributes[row++] = new SSOAttributeDTO(entry.getKey(), entry.getValue());
        }

        return attributes;
    }
}
