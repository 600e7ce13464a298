/*
 * Builds an embedded Jetty server with one TelnerioServlet mapped to every path, and passes the
 * credentials and box path to it as init parameters, which the servlet reads in init. Calling
 * start runs the server and blocks the caller until the server stops.
 */
package org.telnerio.net.server;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class JettyServer {

   private final Server server;

   public JettyServer(int port, String user, String password, String boxPath){
      this.server = new Server(port);
      Context root = new Context(server, "/", Context.SESSIONS);
      TelnerioServlet telnerioServlet = new TelnerioServlet();
      ServletHolder holder = new ServletHolder(telnerioServlet);
      holder.setInitParameter("user", user);
      holder.setInitParameter("password", password);
      holder.setInitParameter("box", boxPath);
      root.addServlet(holder, "/*");
      // Stopping the server when the JVM shuts down lets the servlet's destroy run, and destroy
      // closes the box.
      server.setStopAtShutdown(true);
   }

   public void start()throws Exception{
      server.start();
      // join blocks this thread until the server stops, so start does not return while the server
      // is serving.
      server.join();
   }

}
