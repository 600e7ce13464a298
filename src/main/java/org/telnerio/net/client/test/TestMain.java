/*
 * Builds a ClientBox for the local server URL, using the same user/user credentials that
 * ServerMain configures.
 */
package org.telnerio.net.client.test;

import java.io.IOException;
import java.net.URL;

import org.telnerio.net.client.ClientBox;

public class TestMain {

    public static void main(String[] args) throws IOException {
        new ClientBox(new URL("http://localhost:8080/server/123"), "user", "user");
    }
}
