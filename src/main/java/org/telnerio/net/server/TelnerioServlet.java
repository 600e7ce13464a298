/*
 * A servlet that answers HTTP PUT requests against one Box shared through the servlet context.
 * init creates the box and a BoxContext and stores them under KEY; doPut checks credentials
 * against that context, and destroy closes the box. All three look up the same attribute, so init
 * must run before any request or destroy. doPut maps HttpErrorException to a bare status code and
 * maps any other Throwable to 500.
 */
package org.telnerio.net.server;

import com.teacode.bml.BML;
import com.teacode.bml.LoadMode;
import com.teacode.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnerio.box.Box;
import org.telnerio.storage.StorageBox;

public class TelnerioServlet
extends HttpServlet {

   /**
    * The attribute name under which init stores the BoxContext, and under which doPut and destroy
    * read it back.
    */
   private static final String KEY = "org.telnerio.net.Server";

   private final static Logger logger = Logger.getLogger(TelnerioServlet.class.getName());

   public TelnerioServlet(){
   }

   @Override public void init()throws ServletException{
      logger.info("Init servlet");
      super.init();

      String user = getInitParameter("user");
      String password = getInitParameter("password");
      // The log line shows only the password's length: "user" is logged as "****".
      String mask = ""; for (int i = 0; i < password.length(); i++) mask += '*';
      String box = getInitParameter("box");
      logger.info(user+":"+mask+":"+box);

      Box b;
      // A null box parameter, which ServerMain passes, gives a default-constructed StorageBox;
      // otherwise the parameter names the storage directory.
      if (box == null){
         b = new StorageBox();
      }
      else {
         b = new StorageBox(new File(box));
      }
      BoxContext ctx = new BoxContext(user, password, b);
      getServletContext().setAttribute(KEY, ctx);
   }

   @Override public void destroy(){
      logger.info("Closing servlet");
      super.destroy();
      try {
         // If init failed before setting the attribute, ctx is null, and the resulting exception
         // is logged here instead of propagating out of destroy.
         BoxContext ctx = (BoxContext)getServletContext().getAttribute(KEY);
         ctx.getBox().close();
      }
      catch (Exception e){
         logger.log(Level.SEVERE, "closing error", e);
      }
   }

   @Override protected void doPut(HttpServletRequest request, HttpServletResponse response)throws IOException {
      logger.info("Processing...");
      try {
         request.setCharacterEncoding("UTF-8");

         // auth
         String header = request.getHeader("Authorization");
         // The nested checks require a "Basic " prefix, a non-null decoded result and a colon.
         // Failing any of them falls through to the 401 below.
         if (header != null){
            String BASIC= "Basic ";
            if (header.startsWith(BASIC)){
               header = header.substring(BASIC.length());
               byte[] decoded = Base64.decode(header);
               if (decoded != null){
                  header = new String(decoded, "ASCII");
                  int index = header.indexOf(':');
                  // The split is at the first colon, so "user:pa:ss" gives login "user" and
                  // password "pa:ss".
                  if (index != -1){
                     String login = header.substring(0, index);
                     String password = header.substring(index+1);
                     BoxContext ctx = (BoxContext)getServletContext().getAttribute(KEY);
                     boolean userMatches = matches(login, ctx.getUser());
                     boolean passwordMatches = matches(password, ctx.getPassword());
                     // Both comparisons run before the combined test, so a wrong login and a wrong
                     // password both give the same 401.
                     if (!userMatches || !passwordMatches){
                        throw new HttpErrorException(HttpServletResponse.SC_UNAUTHORIZED);
                     }
                     String name = request.getPathInfo();
                     // A path info of "/" has length 1 and gets 404, as does a missing path info;
                     // "/abc" yields the name "abc".
                     if (name == null || name.length() == 1 || name.charAt(0) != '/'){
                        throw new HttpErrorException(HttpServletResponse.SC_NOT_FOUND);
                     }
                     name = name.substring(1);
                     System.out.println(login+":"+name);

                     // The request body is parsed as BML with lists loaded as arrays. The parsed
                     // value is only printed.
                     Object param = BML.load(request.getInputStream(), LoadMode.LIST_AS_ARRAY);
                     System.out.println("Param: "+param);

                     response.setContentType("application/x-bml");
                     OutputStream out = response.getOutputStream();
                     // The reply body is the BML encoding of the integer 1, whatever the request
                     // body held.
                     BML.save(1, out);
                     out.close();
                     return;
                  }
               }
            }
         }

         // Reached when the Authorization header is missing or malformed.
         throw new HttpErrorException(HttpServletResponse.SC_UNAUTHORIZED);
      }
      catch (HttpErrorException e){
         int code = e.getCode();
         // Both 401 and 403 carry a Basic challenge header, so a client can retry with
         // credentials.
         if (code == HttpServletResponse.SC_UNAUTHORIZED || code == HttpServletResponse.SC_FORBIDDEN){
            response.setHeader("WWW-Authenticate", "Basic realm=\"telnerio server\"");
         }
         response.sendError(code);
      }
      catch (Throwable e){
         // Any other failure, including IO and BML parse errors, is logged and returns 500 with
         // the exception text in both the X-Error header and the error message.
         logger.log(Level.SEVERE, "telnerio server error", e);
         response.setHeader("X-Error", e.toString());
         response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
      }
   }

   /**
    * A null on either side counts as a mismatch. Otherwise the UTF-8 bytes of both strings are
    * compared with MessageDigest.isEqual.
    */
   private static boolean matches(String given, String expected)throws IOException{
      if (given == null || expected == null){
         return false;
      }
      return MessageDigest.isEqual(given.getBytes("UTF-8"), expected.getBytes("UTF-8"));
   }
}
