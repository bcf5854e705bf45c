/*
 * Servlet filter that runs the SSO controller's authentication on each request. When that call
 * completes authentication, it redirects to a fixed test index page under the context path;
 * otherwise the request continues down the chain.
 */
package com.ellavel.sso.test;

import com.ellavel.sso.web.SSOWebController;
import com.ellavel.sso.web.enums.SSOAuthenticationResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		SSOWebController ssoWebController = SSOWebController.getInstance();

		SSOAuthenticationResult authResult = ssoWebController.authenticate();

		// Only AUTHENTICATED, the result when the final phase finishes during this very request,
		// redirects; ALREADY_AUTHENTICATED and NOT_AUTHENTICATED both pass down the chain.
		if (authResult == SSOAuthenticationResult.AUTHENTICATED) {
			((HttpServletResponse) response).sendRedirect(relativeToAbsoluteUrl(request, "/test/index.jsf"));
			return;
		}

		chain.doFilter(request, response);

	}

	/**
	 * Resolves the context path plus the relative URL against the full request URL. For example, a
	 * request to /app/page with context /app yields the same scheme and host with path
	 * /app/test/index.jsf. Returns null if the request URL cannot be parsed.
	 */
	private String relativeToAbsoluteUrl(ServletRequest request, String relativeURL) {
		try {
			HttpServletRequest req = (HttpServletRequest) request;
			URL context = new URL(req.getRequestURL().toString());
			String spec = req.getContextPath() + relativeURL;
			return new URL(context, spec).toExternalForm();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
