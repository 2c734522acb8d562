/*
 * Tells LogoutView whether to log out through the SAML controller.
 */
package com.ralvavan.afdptemplatemodule.controller;

/**
 * Controller of the logout view.
 */
public interface LogoutControllerInterface {

    boolean isSamlLoginEnable();
}
