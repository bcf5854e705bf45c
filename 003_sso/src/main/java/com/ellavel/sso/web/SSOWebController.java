/*
 * Drives single sign-on for the current web request through a lazily created singleton. Its
 * configuration is read once from servlet init parameters, while each user's progress lives only
 * in session attributes. authenticate() initializes first, then returns early for an authenticated
 * session or for the error and kill-session pages. It then either accepts an externally
 * authenticated user from a header and cookie, or runs a chain of phases that stops when a phase
 * is not done or the last phase completes. The current phase stays in the session, so a later
 * request resumes it. A failure stores the exception, clears the SSO attributes and redirects to
 * the error page.
 */
package com.ellavel.sso.web;

import com.ellavel.common.exceptions.ConfigException;
import com.ellavel.common.factory.Factory;
import com.ellavel.sso.ISSOClient;
import com.ellavel.sso.SSOEncryptionContext;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSORequestInfoDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.web.enums.SSOAuthenticationResult;
import com.ellavel.sso.web.exceptions.SSOInvalidRequestException;
import com.ellavel.sso.web.phases.SSOCollectingInfoPhase;
import com.ellavel.sso.web.phases.SSOHandleRequestPhase;
import com.ellavel.sso.web.phases.SSOPhase;
import com.ellavel.sso.web.phases.SSORequestCreationPhase;
import com.ellavel.sso.web.phases.SSOVerifyAuthenticationPhase;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOWebController {

    private static Logger logger = LoggerFactory.getLogger(SSOWebController.class);

    // singelton implementation
    private static SSOWebController instance;

    // init paramaters
    private static final String USING_EX_AUTH_PARAM = "com.ellavel.sso.USING_EX_AUTH";
    /**
     * Applies when the init parameter is missing or blank, so external authentication is on unless
     * configured otherwise; any value other than a case-insensitive "true" turns it off.
     */
    private static final boolean DEF_USING_EX_AUTH = true;

    private static final String EX_USER_NAME_HEADER_NAME_PARAM = "com.ellavel.sso.EX_USER_NAME_HEADER_NAME";
    /**
     * Default request header carrying the externally authenticated user name, used when its init
     * parameter is blank.
     */
    private static final String DEF_EX_USER_NAME_HEADER_NAME = "OAM_REMOTE_USER";

    private static final String EX_SESSION_ID_COOKIE_NAME_PARAM = "com.ellavel.sso.EX_SESSION_ID_COOKIE_NAME";
    /**
     * Default cookie holding the encrypted external session id, used when its init parameter is
     * blank.
     */
    private static final String DEF_EX_SESSION_ID_COOKIE_NAME = "BG_SSO_EX_SESSION_ID";

    /**
     * The init parameter names a properties file path inside the web application; the two keys
     * below are read from that file.
     */
    private static final String CLIENT_INFO_PARAM = "com.ellavel.sso.CLIENT_INFO";
    private static final String CLIENT_KEY = "key";
    private static final String CLIENT_ENC_PASSWORD = "password";

    /**
     * The pages path is inserted as-is between the context path and each page name, so it must
     * carry its own slashes.
     */
    private static final String PAGES_PATH_PARAM = "com.ellavel.sso.PAGES_PATH";

    private static final String PAGES_EXTENSION_PARAM = "com.ellavel.sso.PAGES_EXTENSION";
    private static final String INDEX_PAGE_PATH_PARAM = "com.ellavel.sso.INDEX_PAGE_PATH";

    private static final String ERROR_PAGE = "error";
    private static final String START_PROCESSING_PAGE = "startProcessing";
    private static final String COLLECT_INFO_PAGE = "collectInfo";
    private static final String JNLP_FILE = "collectInfoApplet.jnlp";
    /**
     * Already starts with a slash and is appended straight to the context path, bypassing the
     * pages path and extension.
     */
    private static final String INFO_RECEIVER_PAGE = "/com_ellavel_sso_infoReceiverServlet";
    private static final String CREATE_REQUEST_PAGE = "createRequest";
    private static final String HANDLE_REQUEST_PAGE = "handleRequest";
    private static final String VERIFY_AUTH_PAGE = "verifyAuth";
    private static final String KILL_SESSION_PAGE = "killSession";

    // session attributes
    private static final String PHASE_ATTRIBUTE = "com.ellavel.sso.phase";
    /**
     * Every attribute except the exception one is removed by clearSessionAttributes, so a restart
     * begins from an empty SSO state.
     */
    private static final String COLLECTED_INFO_ATTRIBUTE = "com.ellavel.sso.collectedInfo";
    private static final String REQUEST_INFO_ATTRIBUTE = "com.ellavel.sso.requestInfo";
    private static final String REQUEST_TOKEN_ATTRIBUTE = "com.ellavel.sso.requestToken";
    private static final String ENCRYPTED_REQUEST_ID_ATTRIBUTE = "com.ellavel.sso.encReqId";
    private static final String ENCRYPTED_CONTEXT_ATTRIBUTE = "com.ellavel.sso.encContext";
    /**
     * The same name is also read as a request parameter by getEncryptedVerificationCode.
     */
    private static final String ENCRYPTED_VERIFICATION_CODE_ATTRIBUTE = "com.ellavel.sso.verificationCode";
    private static final String ACCESS_INFO_ATTRIBUTE = "com.ellavel.sso.accessInfo";
    private static final String AUTHENTICATED_ATTRIBUTE = "com.ellavel.sso.authenticated";
    private static final String EXCEPTION_ATTRIBUTE = "com.ellavel.sso.exception";

    // private fields
    private volatile boolean initialized;
    /**
     * Configuration fields set once by initialize; the page fields below hold full paths including
     * the context path and stay null until then.
     */
    private boolean usingEXAuth;
    private String exUserNameHeaderName;
    private String exSessionIdCookieName;
    private String clientKey;
    private String encryptedClientPassword;
    private String pagesPath;
    private String pagesExtension;

    private String indexPage;
    private String errorPage;
    private String startProcessingPage;
    private String collectInfoPage;
    private String jnlpFile;
    private String infoReceiverServlet;
    private String createRequestPage;
    private String handleRequestPage;
    private String verifyAuthPage;
    private String killSessionPage;

    /**
     * Created on first use by getClient, not during initialize.
     */
    private ISSOClient client;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private SSOWebController() {

    }

    /**
     * Checks without locking first, then createInstance rechecks under the class lock, so
     * concurrent first calls still create one instance.
     */
    public static SSOWebController getInstance() {
        if (instance == null)
            createInstance();
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null)
            instance = new SSOWebController();
    }

    /**
     * Returns ALREADY_AUTHENTICATED for a flagged session, or in external mode once the header and
     * cookie are found. It returns NOT_AUTHENTICATED for the error and kill-session pages, for a
     * phase that is still waiting, and after any failure. It returns AUTHENTICATED only when the
     * last phase finishes in this call.
     */
    public SSOAuthenticationResult authenticate() {
        logger.info("STARTED");
        if (!initialized)
            initialize();

        // Checked before the page tests, so an authenticated session passes even on the error
        // page.
        if (isAuthenticated()) {
            logger.info("END");
            return SSOAuthenticationResult.ALREADY_AUTHENTICATED;
        }

        // Skipping these pages keeps the error redirect from re-entering authentication and
        // looping.
        if (isErrorPage() || isManagementPage()) {
            logger.info("END");
            return SSOAuthenticationResult.NOT_AUTHENTICATED;
        }

        try {
            if (isUsingEXAuth())
                return doEXAuth();

            // A null phase means either a new session, or one cleared by setAuthenticated or
            // clearSessionAttributes.
            SSOPhase currentPhase = getCurrentPhase();
            if (currentPhase == null) {
                // start from scratch
                resetException();
                currentPhase = createInitialPhase();
                setCurrentPhase(currentPhase);
            }

            boolean done = false;

            // Keeps advancing while each phase reports done. A phase that returns false leaves
            // itself stored in the session, so the next request resumes there.
            do {
                done = currentPhase.doProcess();
                if (done) {
                    // LAST_PHASE is itself processed: VerifyAuthentication's success stores
                    // LAST_PHASE, the loop runs it, and only its success marks the session
                    // authenticated.
                    if (currentPhase == SSOPhase.LAST_PHASE) {
                        setAuthenticated();
                        logger.info("END");
                        return SSOAuthenticationResult.AUTHENTICATED;
                    }
                    currentPhase = getNextPhase(currentPhase);
                    setCurrentPhase(currentPhase);
                }
            } while (done);

        } catch (Throwable e) {
            logger.error("exception occured in the authentication process:", e);
            e.printStackTrace();
            handleException(e);
        }

        logger.info("END");
        return SSOAuthenticationResult.NOT_AUTHENTICATED;
    }

    /**
     * Requires a non-blank user name header and a non-blank session id cookie; if either is
     * missing, it throws, which sends authenticate to the error page. On success it stores a map
     * with UsingEXAuth, UserName and EncryptedSessionId as the access info, but does not set the
     * authenticated flag. As a result, every request repeats this check.
     */
    private SSOAuthenticationResult doEXAuth() throws SSOException {
        resetException();
        // get the external user name from the header
        HttpServletRequest request = SSOWebControllerHelper.getRequest();
        String userName = StringUtils.trimToNull(request.getHeader(exUserNameHeaderName));
        if (userName == null)
            throw new SSOInvalidRequestException("external request not authenticated");
        // get the encrypted session id from the cookies
        String encryptedSessionId = null;

        // getCookies may return null when the request has no cookies, hence the guard; the first
        // cookie with a matching name wins.
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
            for (Cookie cookie : cookies)
                if (cookie.getName().equals(exSessionIdCookieName)) {
                    encryptedSessionId = StringUtils.trimToNull(cookie.getValue());
                    break;
                }

        if (encryptedSessionId == null)
            throw new SSOInvalidRequestException("external session id not found");

        // fill the access info object
        Map<String, Object> accessInfoMap = new HashMap<>();
        accessInfoMap.put("UsingEXAuth", true);
        accessInfoMap.put("UserName", userName);
        accessInfoMap.put("EncryptedSessionId", encryptedSessionId);
        setAccessInfo(accessInfoMap);
        // the external system signed the user in: let the request through rather than restart the flow
        return SSOAuthenticationResult.ALREADY_AUTHENTICATED;
    }

    /**
     * Synchronized and rechecked, so concurrent first calls configure once. It reads the context
     * path from the current request, so it must run inside a request with a WebContext.
     */
    private synchronized void initialize() {
        if (initialized)
            return;
        logger.info("STARTED");
        // reading the configs
        ServletContext servletContext = SSOWebControllerHelper.getServletContext();

        // Boolean.parseBoolean does not throw, so an unrecognized value simply yields false.
        String usingEXAuthString = StringUtils.trimToNull(servletContext.getInitParameter(USING_EX_AUTH_PARAM));
        if (usingEXAuthString == null)
            usingEXAuth = DEF_USING_EX_AUTH;
        else
            try {
                usingEXAuth = Boolean.parseBoolean(usingEXAuthString);
            } catch (Throwable e) {
                throw new ConfigException(
                        String.format("Invalid boolean value '%s' for '%s'", usingEXAuthString, USING_EX_AUTH_PARAM));
            }

        exUserNameHeaderName = StringUtils.trimToNull(servletContext.getInitParameter(EX_USER_NAME_HEADER_NAME_PARAM));
        if (exUserNameHeaderName == null)
            exUserNameHeaderName = DEF_EX_USER_NAME_HEADER_NAME;

        exSessionIdCookieName = StringUtils
                .trimToNull(servletContext.getInitParameter(EX_SESSION_ID_COOKIE_NAME_PARAM));

        if (exSessionIdCookieName == null)
            exSessionIdCookieName = DEF_EX_SESSION_ID_COOKIE_NAME;

        // Pages path, index path and extension are taken without trimming or defaults.
        pagesPath = servletContext.getInitParameter(PAGES_PATH_PARAM);

        indexPage = servletContext.getInitParameter(INDEX_PAGE_PATH_PARAM);

        pagesExtension = servletContext.getInitParameter(PAGES_EXTENSION_PARAM);

        String contextPath = SSOWebControllerHelper.getRequest().getContextPath();

        // The index page is the context path followed directly by the configured path, for example
        // /app + /index.jsf gives /app/index.jsf.
        indexPage = contextPath + indexPage;

        // For example, context /app, pages path /sso/ and extension jsf give /app/sso/error.jsf.
        errorPage = getPagePathWithExt(ERROR_PAGE, contextPath, pagesPath);
        startProcessingPage = getPagePathWithExt(START_PROCESSING_PAGE, contextPath, pagesPath);
        collectInfoPage = getPagePathWithExt(COLLECT_INFO_PAGE, contextPath, pagesPath);
        createRequestPage = getPagePathWithExt(CREATE_REQUEST_PAGE, contextPath, pagesPath);
        handleRequestPage = getPagePathWithExt(HANDLE_REQUEST_PAGE, contextPath, pagesPath);
        verifyAuthPage = getPagePathWithExt(VERIFY_AUTH_PAGE, contextPath, pagesPath);
        killSessionPage = getPagePathWithExt(KILL_SESSION_PAGE, contextPath, pagesPath);

        // The JNLP name already has its extension, so the page extension is not appended.
        jnlpFile = getPagePathWithoutExt(JNLP_FILE, contextPath, pagesPath);
        infoReceiverServlet = contextPath + INFO_RECEIVER_PAGE;
        // load the client info
        String clientInfoPath = servletContext.getInitParameter(CLIENT_INFO_PARAM);
        // getRealPath maps the configured web-app path to a file system path for FileInputStream.
        Properties clientInfoProp = loadClientInfo(servletContext.getRealPath(clientInfoPath));
        clientKey = clientInfoProp.getProperty(CLIENT_KEY);
        encryptedClientPassword = clientInfoProp.getProperty(CLIENT_ENC_PASSWORD);
        // Set after every field. Because the flag is volatile, a thread that reads true also sees
        // the configured values.
        initialized = true;
        logger.info("END");
    }

    /**
     * If the file can't be read, logs the error, records it in the session and redirects to the
     * error page, then returns empty properties. In that case the client key and password stay
     * null.
     */
    private Properties loadClientInfo(String clientInfoPath) {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(clientInfoPath)) {

            properties.load(in);
        } catch (IOException e) {
            logger.error("can't locate client info property file", e);
            e.printStackTrace();
            handleException(e);
        }
        return properties;
    }

    /**
     * Joins context path, pages path, page name and extension with a dot, adding no separators of
     * its own.
     */
    private String getPagePathWithExt(String page, String contextPath, String pagesPath) {
        return String.format("%s%s%s.%s", contextPath, pagesPath, page, pagesExtension);
    }

    private String getPagePathWithoutExt(String page, String contextPath, String pagesPath) {
        return String.format("%s%s%s", contextPath, pagesPath, page);
    }

    /**
     * Clears the phase as well, so if the flag is later reset, authentication starts from the
     * first phase.
     */
    private void setAuthenticated() {
        logger.info("STARTED");
        SSOWebControllerHelper.setSessionAttribute(AUTHENTICATED_ATTRIBUTE, Boolean.TRUE);
        setCurrentPhase(null);
        logger.info("END");
    }

    public boolean isAuthenticated() {
        return Boolean.TRUE.equals(SSOWebControllerHelper.getSessionAttribute(AUTHENTICATED_ATTRIBUTE));
    }

    /**
     * Phase objects are kept in the session, so their state survives between requests.
     */
    private void setCurrentPhase(SSOPhase currentPhase) {
        SSOWebControllerHelper.setSessionAttribute(PHASE_ATTRIBUTE, currentPhase);
    }

    private SSOPhase getCurrentPhase() {
        return (SSOPhase) SSOWebControllerHelper.getSessionAttribute(PHASE_ATTRIBUTE);
    }

    private SSOPhase createInitialPhase() {
        return new SSOCollectingInfoPhase();
    }

    /**
     * Fixed order: collecting info, then request creation, handling the request, and verifying
     * authentication. Any other phase, including the verify phase, maps to LAST_PHASE.
     */
    private SSOPhase getNextPhase(SSOPhase currentPhase) {
        if (currentPhase instanceof SSOCollectingInfoPhase)
            return new SSORequestCreationPhase();
        if (currentPhase instanceof SSORequestCreationPhase)
            return new SSOHandleRequestPhase();
        if (currentPhase instanceof SSOHandleRequestPhase)
            return new SSOVerifyAuthenticationPhase();
        // case SSOVerifyAuthenticationPhase
        return SSOPhase.LAST_PHASE;
    }

    /**
     * Stores the exception first and clears the other attributes afterwards, because
     * clearSessionAttributes leaves the exception key in place for the error page. An IOException
     * from the redirect is rethrown unchecked.
     */
    private void handleException(Throwable exception) {
        try {
            SSOWebControllerHelper.setSessionAttribute(EXCEPTION_ATTRIBUTE, exception);
            clearSessionAttributes();
            SSOWebControllerHelper.sendRedirect(getErrorPage());

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void resetException() {
        SSOWebControllerHelper.setSessionAttribute(EXCEPTION_ATTRIBUTE, null);
    }

    /**
     * Read by the error page side; reset at the start of a fresh phase chain or external check.
     */
    public Throwable getException() {
        return (Throwable) SSOWebControllerHelper.getSessionAttribute(EXCEPTION_ATTRIBUTE);
    }

    /**
     * Removes the phase and all data the phases exchange, including the authenticated flag, but
     * not the stored exception.
     */
    private void clearSessionAttributes() {
        logger.info("STARTED");
        SSOWebControllerHelper.setSessionAttribute(PHASE_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(COLLECTED_INFO_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(REQUEST_INFO_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(REQUEST_TOKEN_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(ENCRYPTED_REQUEST_ID_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(ENCRYPTED_CONTEXT_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(ENCRYPTED_VERIFICATION_CODE_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(ACCESS_INFO_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(AUTHENTICATED_ATTRIBUTE, null);
        logger.info("END");

    }

    public boolean isUsingEXAuth() {
        return usingEXAuth;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getIndexPage() {
        return indexPage;
    }

    public String getErrorPage() {
        return errorPage;
    }

    public String getStartProcessingPage() {
        return startProcessingPage;
    }

    public String getCollectInfoPage() {
        return collectInfoPage;
    }

    public String getJnlpFile() {
        return jnlpFile;
    }

    public String getInfoReceiverServlet() {
        return infoReceiverServlet;
    }

    public String getCreateRequestPage() {
        return createRequestPage;
    }

    public String getHandleRequestPage() {
        return handleRequestPage;
    }

    public String getVerifyAuthPage() {
        return verifyAuthPage;
    }

    /**
     * Same check-then-lock pattern as getInstance; the implementation comes from Factory, keyed by
     * the ISSOClient interface.
     */
    public ISSOClient getClient() {
        if (client == null)
            createClient();
        return client;
    }

    private synchronized void createClient() {

        if (client == null)
            client = (ISSOClient) Factory.getImplInstance(ISSOClient.class);
    }

    /**
     * These accessors hold the data the phases pass to each other in the session; setting null
     * removes the attribute.
     */
    public void setCollectedInfo(ISSOAttributeDTO[] attributes) {
        SSOWebControllerHelper.setSessionAttribute(COLLECTED_INFO_ATTRIBUTE, attributes);
    }

    public ISSOAttributeDTO[] getCollectedInfo() {
        return (ISSOAttributeDTO[]) SSOWebControllerHelper.getSessionAttribute(COLLECTED_INFO_ATTRIBUTE);
    }

    public void setRequestInfo(ISSORequestInfoDTO requestInfo) {
        SSOWebControllerHelper.setSessionAttribute(REQUEST_INFO_ATTRIBUTE, requestInfo);
    }

    public ISSORequestInfoDTO getRequestInfo() {
        return (ISSORequestInfoDTO) SSOWebControllerHelper.getSessionAttribute(REQUEST_INFO_ATTRIBUTE);
    }

    public void setEncryptedRequestId(String encryptedRequestId) {
        SSOWebControllerHelper.setSessionAttribute(ENCRYPTED_REQUEST_ID_ATTRIBUTE, encryptedRequestId);
    }

    public String getEncryptedRequestId() {
        return (String) SSOWebControllerHelper.getSessionAttribute(ENCRYPTED_REQUEST_ID_ATTRIBUTE);
    }

    /**
     * Unlike the other accessors, this reads the current request's parameter rather than the
     * session.
     */
    public String getEncryptedVerificationCode() {
        return SSOWebControllerHelper.getRequest().getParameter(ENCRYPTED_VERIFICATION_CODE_ATTRIBUTE);
    }

    public void setAccessInfo(Object accessInfo) {
        SSOWebControllerHelper.setSessionAttribute(ACCESS_INFO_ATTRIBUTE, accessInfo);
    }

    public Object getAccessInfo() {
        return SSOWebControllerHelper.getSessionAttribute(ACCESS_INFO_ATTRIBUTE);
    }

    public void setRequestToken(String requestToken) {
        SSOWebControllerHelper.setSessionAttribute(REQUEST_TOKEN_ATTRIBUTE, requestToken);
    }

    public String getRequestToken() {
        return (String) SSOWebControllerHelper.getSessionAttribute(REQUEST_TOKEN_ATTRIBUTE);
    }

    /**
     * Clears only access info, request token and the authenticated flag. The phase, collected info
     * and request info stay in the session.
     */
    public void resetAuthenticatedState() {
        logger.info("STARTED");
        SSOWebControllerHelper.setSessionAttribute(ACCESS_INFO_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(REQUEST_TOKEN_ATTRIBUTE, null);
        SSOWebControllerHelper.setSessionAttribute(AUTHENTICATED_ATTRIBUTE, null);
        logger.info("END");
    }

    /**
     * Compares the full request URI, including the context path, with the configured error page
     * path; only an exact match counts, and the query string is not part of the URI.
     */
    private boolean isErrorPage() {
        return SSOWebControllerHelper.getRequestedPage().equals(getErrorPage());
    }

    public String getKillSessionPage() {
        return killSessionPage;
    }

    /**
     * Only the kill-session page counts as a management page here.
     */
    private boolean isManagementPage() {

        return SSOWebControllerHelper.getRequestedPage().equals(getKillSessionPage());
    }

    /**
     * Kept per session so the phases share one encryption context across requests.
     */
    public SSOEncryptionContext getEncryptionContext() {

        return (SSOEncryptionContext) SSOWebControllerHelper.getSessionAttribute(ENCRYPTED_CONTEXT_ATTRIBUTE);
    }

    public void setEncryptionContext(SSOEncryptionContext context) {

        SSOWebControllerHelper.setSessionAttribute(ENCRYPTED_CONTEXT_ATTRIBUTE, context);

    }

    public String getEncryptedClientPassword() {
        return encryptedClientPassword;
    }

}
