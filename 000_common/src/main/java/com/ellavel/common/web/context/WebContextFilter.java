/*
 * Wraps each request in a WebContext for the thread that serves it, so code further down the chain
 * can reach the request and response through WebContext.get.
 */
package com.ellavel.common.web.context;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Binds the WebContext to the thread for the rest of the filter chain.
 */
public class WebContextFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // The casts assume HTTP requests and responses.
        WebContext.set(new WebContext(request.getServletContext(), (HttpServletRequest) request,
                (HttpServletResponse) response));
        // Remove in finally so a pooled thread does not carry this request's context into its next
        // request, even when the chain throws.
        try {
            chain.doFilter(request, response);
        } finally {
            WebContext.remove();
        }
    }

    @Override
    public void destroy() {
    }
}
