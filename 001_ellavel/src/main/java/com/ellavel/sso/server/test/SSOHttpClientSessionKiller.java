/*
 * Ends a client session over HTTP. It finds a kill URL among the session attributes and posts the
 * client session id to it as the form field sid. The response body is not read, and no request is
 * made when no such attribute exists.
 */
package com.ellavel.sso.server.test;

import com.ellavel.sso.ISSOClientSessionKiller;
import com.ellavel.sso.dto.ISSOAttributeDTO;
import com.ellavel.sso.dto.ISSOClientSessionKillParamsDTO;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SSOHttpClientSessionKiller implements ISSOClientSessionKiller{

    /**
     * Only the first attribute whose name equals this string supplies the URL.
     */
    private static final String KILL_URL_ATTR_NAME = "HTTP-SSN-KIL-URL";
    
    public SSOHttpClientSessionKiller() {
    }

    public void kill(ISSOClientSessionKillParamsDTO params) {
        
        String killUrl = getKillUrl(params.getAttributes());
        // Sessions without a kill URL attribute are skipped without any network call.
        if(killUrl == null)
            return;
        
        URLConnection con;
        InputStream inputStream;
        
        try {
            URL url = new URL(killUrl);
            con = url.openConnection();
            con.setDoInput(true);
            // Enabling output on an HTTP connection makes it send a POST, which carries the form
            // body written below.
            con.setDoOutput(true);
            con.setAllowUserInteraction(false);
            con.setUseCaches(false);

            // Content-Type
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // send client session id
            try (DataOutputStream os = new DataOutputStream(con.getOutputStream())) {
                os.writeBytes("sid=");
                // URL-encoded as UTF-8 so the session id is a valid form value.
                os.writeBytes(URLEncoder.encode(params.getClientSessionId(), "UTF-8"));
            }
            
            // Opening the input stream completes the request; the stream is closed right away,
            // unread.
            inputStream = con.getInputStream();
            inputStream.close();
            
        } catch (Exception e) {
            // Any failure, including a malformed URL or a connection error, ends kill without
            // reporting it to the caller.
            return;
        }
        
    }
    
    private String getKillUrl(ISSOAttributeDTO[] attributes){
        
        if(attributes == null || attributes.length == 0)
            return null;
        
        for(ISSOAttributeDTO attr : attributes){
            // Null entries and entries with a null name are skipped rather than stopping the
            // search.
            if(attr == null || attr.getName() == null)
                continue;
            if(attr.getName().equals(KILL_URL_ATTR_NAME))
                return attr.getValue();
        }
        return null;
    }
}
