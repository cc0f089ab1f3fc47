/*
 * A service that ignores its arguments and always answers with the same fixed text.
 */
package com.torroFen.tests;

import com.torroFen.services.Service;

import java.util.Map;

public class TestService implements Service {

    @Override
    public StringBuffer getAnswer(Map<String, String> args) {
        return new StringBuffer("Ceci est un test de service r\u00e9ussit !");
    }

}
