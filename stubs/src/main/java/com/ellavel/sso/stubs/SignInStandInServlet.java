/*
 * Stand-in for the sign-in service that SSO_PARAMS sys.authUrl names; a deployment brings its own.
 * jetty:run-war adds it to the test web application (see README.md).
 */
package com.ellavel.sso.stubs;

import com.ellavel.common.factory.Factory;
import com.ellavel.common.util.Base64Utils;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOAttributeDTO;
import com.ellavel.sso.dto.impl.SSOAuthenticationParamsDTO;
import com.ellavel.sso.exceptions.SSOException;
import com.ellavel.sso.server.ISSOServer;
import com.ellavel.sso.server.dto.ISSOVerificationInfoDTO;
import com.ellavel.sso.server.dto.impl.SSOLoginParamsDTO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Takes the handle-request form (requestId, encryptedRequestId) plus the client's collected
 * infoText, a user name and a password, and signs in through ISSOServer.login. Without infoText,
 * or when login finds no session to re-use, it shows its form; on success it sends the browser to
 * the request's return URL with the encrypted verification code.
 */
public class SignInStandInServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String message = null;
        if (param(req, "infoText").length() > 0) {
            try {
                ISSOVerificationInfoDTO verification = login(req);
                if (verification != null) {
                    resp.sendRedirect(verification.getReturnUrl() + "?com.ellavel.sso.verificationCode="
                            + URLEncoder.encode(verification.getEncryptedVerificationCode(), "UTF-8"));
                    return;
                }
            } catch (SSOException e) {
                message = e.getMessage();
            } catch (IOException | ClassNotFoundException e) {
                message = "The client details (infoText) are not valid";
            }
        }
        showForm(req, resp, message);
    }

    private ISSOVerificationInfoDTO login(HttpServletRequest req)
            throws IOException, ClassNotFoundException, SSOException {
        Map<String, String> info;
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64Utils.decodeFast(param(req, "infoText"))))) {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.*;java.lang.String;!*"));
            info = (Map<String, String>) in.readObject();
        }
        // the remote host, as the collect-info phase adds it
        info.put("R-H-IP", req.getRemoteAddr());
        info.put("R-H-NAME", req.getRemoteHost());
        List<ISSOAttributeDTO> attributes = new ArrayList<ISSOAttributeDTO>();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            attributes.add(new SSOAttributeDTO(entry.getKey(), entry.getValue()));
        }
        SSOAuthenticationParamsDTO credentials = new SSOAuthenticationParamsDTO();
        credentials.setUserName(param(req, "userName"));
        credentials.setPassword(param(req, "password"));
        SSOLoginParamsDTO params = new SSOLoginParamsDTO();
        params.setRequestId(param(req, "requestId"));
        params.setEncryptedRequestId(param(req, "encryptedRequestId"));
        params.setAttributes(attributes.toArray(new ISSOAttributeDTO[0]));
        params.setAuthenticationParams(credentials);
        return ((ISSOServer) Factory.getImplInstance(ISSOServer.class)).login(params);
    }

    private void showForm(HttpServletRequest req, HttpServletResponse resp, String message) throws IOException {
        resp.setContentType("text/html;charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.println("<!DOCTYPE html><html><head><title>Sign in</title></head><body>");
        if (message != null) {
            out.println("<p id=\"message\">" + StringEscapeUtils.escapeHtml4(message) + "</p>");
        }
        out.println("<form method=\"post\">");
        out.println(hidden(req, "requestId") + hidden(req, "encryptedRequestId"));
        out.println("<p>Client details (infoText):<br/><textarea name=\"infoText\" rows=\"4\" cols=\"80\">"
                + StringEscapeUtils.escapeHtml4(param(req, "infoText")) + "</textarea></p>");
        out.println("<p>User name: <input name=\"userName\" value=\""
                + StringEscapeUtils.escapeHtml4(param(req, "userName")) + "\"/></p>");
        out.println("<p>Password: <input type=\"password\" name=\"password\"/></p>");
        out.println("<p><input type=\"submit\" value=\"Sign in\"/></p></form></body></html>");
    }

    private static String hidden(HttpServletRequest req, String name) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\""
                + StringEscapeUtils.escapeHtml4(param(req, name)) + "\"/>";
    }

    private static String param(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        return value == null ? "" : value;
    }
}
