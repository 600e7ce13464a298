/*
 * Starts the server on port 8080 with user/user credentials and a null box path.
 */
package org.telnerio.net.server;

public class ServerMain {

    public static void main(String[] args)throws Exception{
        JettyServer server = new JettyServer(8080, "user", "user", null);
        server.start();
    }

}
