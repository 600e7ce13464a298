/*
 * Answers query requests over HTTP, with GET handled exactly as POST. The Basic Authorization
 * header yields a login and password, and the path after the servlet names the resource.
 * ServerManager turns these into a UserContext, which writes the query reply to the response,
 * gzip-compressed when the client accepts it. An HttpErrorException becomes a response with its
 * status code, and any other Throwable becomes 500. destroy closes the sessions held by the shared
 * ServerManager.
 */
package org.fenvara.telnerio.server;

import com.teacode.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TelnerioServlet extends HttpServlet
{
    private static final Logger logger=Logger.getLogger(TelnerioServlet.class.getName());

    @Override
    public void destroy()
    {
        logger.info("Closing servlet");
        super.destroy();
        try
        {
            ServerManager.close(getServletContext());
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "closing error", e);
        }
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        try
        {
            request.setCharacterEncoding("UTF-8");
            String authorization=request.getHeader("Authorization");
            if (authorization!=null)
            {
                String BASIC="Basic ";
                if (authorization.startsWith(BASIC))
                {
                    authorization=authorization.substring(BASIC.length());
                    byte[] decoded=Base64.decode(authorization);
                    if (decoded!=null)
                    {
                        // The credentials are split at the first colon, so the password may itself
                        // hold colons: "bob:a:b" gives login "bob" and password "a:b".
                        authorization=new String(decoded, "ASCII");
                        int colonIndex=authorization.indexOf(':');
                        if (colonIndex!=-1)
                        {
                            String login=authorization.substring(0, colonIndex);
                            String password=authorization.substring(colonIndex+1);
                            String name=request.getPathInfo();
                            // The path must be a slash followed by at least one character;
                            // "/books" names resource "books", while no path or a bare "/" gives
                            // 404.
                            if (name==null || name.length()==1 || name.charAt(0)!='/')
                            {
                                throw new HttpErrorException(HttpServletResponse.SC_NOT_FOUND);
                            }
                            name=name.substring(1);
                            ServerManager manager=ServerManager.getInstance(getServletContext());
                            UserContext context=manager.getUserContext(login, password, name);
                            if (context!=null)
                            {
                                boolean gzip=isGZipAccepted(request);
                                response.setContentType("application/x-bml");
                                OutputStream out;
                                if (gzip)
                                {
                                    response.setHeader("Content-Encoding", "gzip");
                                    out=new GZIPOutputStream(response.getOutputStream());
                                }
                                else
                                {
                                    out=response.getOutputStream();
                                }
                                context.executeQuery(request.getParameter("query"), out);
                                // Closing is needed so a GZIPOutputStream writes its trailer;
                                // without it the compressed body would be cut short.
                                out.close();
                                return;
                            }
                        }
                    }
                }
            }
            // Reached whenever the header is missing, is not Basic, fails to decode or has no
            // colon; all of these get 401.
            throw new HttpErrorException(HttpServletResponse.SC_UNAUTHORIZED);
        }
        catch (HttpErrorException e)
        {
            int code=e.getCode();
            // Both 401 and 403 carry the challenge header, so a client may retry with other
            // credentials.
            if (code==HttpServletResponse.SC_UNAUTHORIZED || code==HttpServletResponse.SC_FORBIDDEN)
            {
                response.setHeader("WWW-Authenticate", "Basic realm=\"telnerio server\"");
            }
            response.sendError(code);
        }
        catch (Throwable e)
        {
            logger.log(Level.SEVERE, "telnerio server error", e);
            // The exception text goes out both in the X-Error header and as the error message.
            response.setHeader("X-Error", e.toString());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
        }
    }

    private static boolean isGZipAccepted(HttpServletRequest request)
    {
        String acceptEncoding=request.getHeader("Accept-Encoding");
        if (acceptEncoding==null)
        {
            return false;
        }
        // Only a comma-separated token equal to "gzip", ignoring case and surrounding spaces,
        // counts; a token with parameters such as "gzip;q=1.0" does not match.
        StringTokenizer st=new StringTokenizer(acceptEncoding, ",", false);
        while (st.hasMoreElements())
        {
            String token=((String)st.nextElement()).trim();
            if (token.equalsIgnoreCase("gzip"))
            {
                return true;
            }
        }
        return false;
    }
}
