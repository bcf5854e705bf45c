/*
 * Creates an SSO data encryption context, prints the encryption of a fixed string and prints the
 * stack trace of any SSOException.
 */
package com.ellavel.sso.test;

import com.ellavel.sso.SSODataEncryptionContext;
import com.ellavel.sso.exceptions.SSOException;

public class Main {

	public static void main(String[] args) {
		try {
			SSODataEncryptionContext encContext = new SSODataEncryptionContext();
			System.out.println(encContext.encrypt("QUL"));
		} catch (SSOException e) {
			e.printStackTrace();
		}
	}
}
