/*
 * Runs one query at a time against a resource Session, using a Handler kept for the whole life of
 * this context. It writes the outcome as one BML-encoded map keyed error, result, ns, query and
 * raw-time. On success, result holds the rows, ns the handler's mapping and raw-time the
 * milliseconds spent in execute. On failure, error holds a message and the transaction is rolled
 * back.
 */
package org.fenvara.telnerio.server;

import com.teacode.bml.BML;
import com.teacode.bml.DefaultSizedListIterator;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fenvara.model.Connection;
import org.fenvara.model.OntObject;
import org.fenvara.model.Session;
import org.telnerio.libretto.Handler;
import org.telnerio.libretto.LocalContext;

public class UserContext
{
    private static final Logger logger=Logger.getLogger(UserContext.class.getName());

    private static final String ERROR_DATA="error";
    private static final String RESULT_DATA="result";
    private static final String NS_DATA="ns";
    private static final String QUERY_DATA="query";
    private static final String RAW_TIME_DATA="raw-time";

    private final Session session;
    private final Handler handler;

    public UserContext(Session session)
    {
        this.session=session;
        this.handler=new Handler();
    }

    @SuppressWarnings("unchecked")
    public synchronized void executeQuery(String query, OutputStream out) throws Exception
    {
        // Every key is put up front, null where not yet known, so the success and error replies
        // carry the same key set.
        Map<String, Object> data=new HashMap<String, Object>(2);
        data.put(ERROR_DATA, null);
        data.put(RESULT_DATA, null);
        data.put(NS_DATA, null);
        data.put(QUERY_DATA, query);
        data.put(RAW_TIME_DATA, null);
        // Each query gets its own transaction: committed by close() after a successful save,
        // rolled back on any exception. The reply goes to out only when it is whole, so a failure
        // sends the error reply alone.
        ByteArrayOutputStream reply=new ByteArrayOutputStream();
        Connection con=session.openTransaction();
        try
        {
            long start=System.currentTimeMillis();
            Collection result=handler.execute(new LocalContext(handler, con.getWorker()), query);
            long end=System.currentTimeMillis();
            data.put(RAW_TIME_DATA, end-start);
            // Each row collection is wrapped in a nested iterator that converts its values one by
            // one: null stays null, an OntObject becomes its full name and anything else its
            // toString.
            data.put(RESULT_DATA, new DefaultSizedListIterator<Object>(result)
            {
                protected Object process(Object o)
                {
                    return new DefaultSizedListIterator<Object>((Collection)o)
                    {
                        protected Object process(Object o)
                        {
                            if (o==null)
                            {
                                return null;
                            }
                            else if (o instanceof OntObject)
                            {
                                return ((OntObject)o).getFullName();
                            }
                            else
                            {
                                return o.toString();
                            }
                        }
                    };
                }
            });
            // The mapping comes from the handler shared across this context's queries, not from
            // this query alone.
            data.put(NS_DATA, handler.getMapping());
            BML.save(data, reply);
            con.close();
        }
        catch (Exception e)
        {
            con.closeRollback();
            logger.log(Level.WARNING, "telnerio client error", e);
            String msg=e.getMessage();
            // A blank or null message falls back to toString, so an exception with no message
            // still reports its class name.
            msg=msg==null ? "" : msg.trim();
            if (msg.isEmpty())
            {
                msg=e.toString();
            }
            data.put(ERROR_DATA, msg);
            // Bytes from a save that failed partway are dropped, so the error map is written
            // alone.
            reply.reset();
            BML.save(data, reply);
        }
        reply.writeTo(out);
    }
}
