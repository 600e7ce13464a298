package org.telnerio.net.server;

import org.telnerio.box.Box;

/**
 * Holds the credentials and the Box that TelnerioServlet.init builds and stores as a
 * servlet-context attribute. doPut and destroy read them back from there.
 */
public class BoxContext {

   private final String user;
   private final String password;
   private final Box box;

   public BoxContext(String user, String password, Box box){
      this.user = user;
      this.password = password;
      this.box = box;
   }

   public String getUser(){
      return user;
   }

   public String getPassword(){
      return password;
   }

   public Box getBox(){
      return box;
   }

}
