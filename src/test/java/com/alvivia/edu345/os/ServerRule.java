package com.alvivia.edu345.os;

import org.junit.rules.ExternalResource;

/**
 * Starts the replacement server (stubs/server, on 127.0.0.1:345) once per JVM for the tests that
 * reach it over HTTP; later uses do nothing. It is loaded by the system class loader, so that all
 * Robolectric sandboxes share the one server and its data.
 */
public class ServerRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        Class<?> server;
        try {
            server = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            server = Class.forName("stubserver.StubServer");
        }
        server.getMethod("start", int.class, String.class).invoke(null, 345, null);
    }
}
