/*
 * A checked exception that carries the HTTP status code TelnerioServlet.doPut passes to sendError.
 */
package org.telnerio.net.server;

public class HttpErrorException
extends Exception {

   private final int code;

   public HttpErrorException(int code){
      this.code = code;
   }

   public int getCode(){
      return code;
   }

}
