package com.ellavel.sso.test;

import com.ellavel.sso.SSODataEncryptionContext;
import com.ellavel.sso.exceptions.SSOException;

public class Main {

	public static void main(String[] args) {
		try {
			SSODataEncryptionContext encContect = new SSODataEncryptionContext();
			System.out.println(encContect.encrypt("QUL"));
		} catch (SSOException e) {
			e.printStackTrace();
		}
	}
}
