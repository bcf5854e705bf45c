/*
 * Serializable read-only pair of an encrypted verification code and a return URL.
 */
package com.ellavel.sso.server.dto;

import java.io.Serializable;

public interface ISSOVerificationInfoDTO
    extends Serializable
{
    String getEncryptedVerificationCode();

    String getReturnUrl();
}
