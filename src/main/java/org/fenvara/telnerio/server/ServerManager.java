/*
 * Holds the server's shared state, created once per servlet context by getInstance and kept as a
 * context attribute. The constructor imports WEB-INF/admin/admin.xml into an admin session.
 * getUserContext checks a login and password against User objects in that session and checks that
 * the named Resource exists and is linked to the user. It then returns a cached UserContext for
 * that login and resource, opening the resource's data session on first use. The static close(app)
 * closes the admin session and every opened resource session.
 */
package org.fenvara.telnerio.server;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.Session;
import org.fenvara.model.TProperty;
import org.telnerio.exchange.MVX;

public class ServerManager
{
    private static final Logger logger=Logger.getLogger(ServerManager.class.getName());

    private static final String KEY="org.fenvara.telnerio.servermanager";

    private final File baseDir;
    private final Session adminSession;
    /**
     * Login to (resource name to UserContext); one context per login and resource pair, created on
     * first successful request and reused afterwards.
     */
    private final Map<String, Map<String, UserContext>> context=new HashMap<String, Map<String, UserContext>>(100);
    /**
     * Resource name to its Session, shared by every user's context on that resource; it is touched
     * only under this instance's lock, through getUserContext and close.
     */
    private final Map<String, Session> resources=new HashMap<String, Session>();

    public ServerManager(String realPath) throws Exception
    {
        this.baseDir=new File(realPath, "WEB-INF");
        this.adminSession=new FastSession();
        Connection con=adminSession.openConnection();
        try
        {
            MVX.importUnpackedFile(new File(new File(baseDir, "admin"), "admin.xml"), con.getWorker());
        }
        finally
        {
            con.close();
        }
    }

    /**
     * Opens WEB-INF/data/<base> as a session on first use and caches it. A missing path or a plain
     * file gives 404, and nothing is cached, so a later call retries.
     */
    private Session getResource(String base)
    {
        Session ret=resources.get(base);
        if (ret==null)
        {
            File d=new File(new File(baseDir, "data"), base);
            if (!d.exists() || !d.isDirectory())
            {
                throw new HttpErrorException(HttpServletResponse.SC_NOT_FOUND);
            }
            ret=new FastSession(d);
            resources.put(base, ret);
        }
        return ret;
    }

    public synchronized UserContext getUserContext(String login, String password, String base) throws HttpErrorException
    {
        Connection con=adminSession.openConnection();
        try
        {
            Ontology ont=con.getOntology("http://fenvara.org/server/admin");
            TProperty loginProp=ont.getTProperty("login");
            TProperty passwordProp=ont.getTProperty("password");
            OProperty resProp=ont.getOProperty("resources");
            OntClass users=ont.getOntClass("User");
            OntObject user=null;
            // The first User whose login matches is the one checked; later users with the same
            // login are never reached.
            for (OntObject u: users.getAllOntObjects())
            {
                if (login.equals(u.getTPropertyString(loginProp)))
                {
                    user=u;
                    break;
                }
            }
            if (user==null)
            {
                throw new HttpErrorException(HttpServletResponse.SC_UNAUTHORIZED);
            }
            // The password is checked before the resource is looked up, so a caller with wrong
            // credentials gets 401 even for a resource name that does not exist.
            if (password.equals(user.getTPropertyString(passwordProp)))
            {
                OntClass resources=ont.getOntClass("Resource");
                TProperty nameProp=ont.getTProperty("name");
                OntObject resource=null;
                for (OntObject r: resources.getAllOntObjects())
                {
                    if (base.equals(r.getTPropertyString(nameProp)))
                    {
                        resource=r;
                        break;
                    }
                }
                if (resource==null)
                {
                    throw new HttpErrorException(HttpServletResponse.SC_NOT_FOUND);
                }
                // Access needs both that the resource exists (else 404) and that the user's
                // resources property holds it (else 403).
                if (user.getOPropertyValues(resProp).contains(resource))
                {
                    Map<String, UserContext> c=context.get(login);
                    if (c==null)
                    {
                        c=new HashMap<String, UserContext>();
                        context.put(login, c);
                    }
                    UserContext ret=c.get(base);
                    if (ret==null)
                    {
                        ret=new UserContext(getResource(base));
                        c.put(base, ret);
                    }
                    return ret;
                }
                else
                {
                    throw new HttpErrorException(HttpServletResponse.SC_FORBIDDEN);
                }
            }
            else
            {
                throw new HttpErrorException(HttpServletResponse.SC_UNAUTHORIZED);
            }
        }
        finally
        {
            // The admin connection is closed on every path, including each thrown
            // HttpErrorException.
            con.close();
        }
    }

    private synchronized void close()
    {
        logger.info("Closing admin session");
        adminSession.close();
        for (Session session: resources.values())
        {
            logger.info("Closing session "+session);
            session.close();
        }
    }

    public static synchronized ServerManager getInstance(ServletContext app) throws Exception
    {
        ServerManager manager=(ServerManager)app.getAttribute(KEY);
        if (manager==null)
        {
            // When the container gives no real path, the process working directory stands in as
            // the base for WEB-INF.
            String realPath=app.getRealPath("/");
            if (realPath==null)
            {
                realPath=System.getProperty("user.dir");
            }
            // The class lock makes concurrent first calls create and store only one manager.
            manager=new ServerManager(realPath);
            app.setAttribute(KEY, manager);
        }
        return manager;
    }

    public static void close(ServletContext app)
    {
        logger.info("Closing");
        ServerManager manager=(ServerManager)app.getAttribute(KEY);
        logger.info("Manager="+manager);
        if (manager!=null)
        {
            manager.close();
        }
    }
}
