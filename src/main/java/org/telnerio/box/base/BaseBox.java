/*
 * Base Box that lends a worker to a client callback, in a transactional form and a read-only form.
 * Both forms wrap any failure in RuntimeException and always close the worker.
 */
package org.telnerio.box.base;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireManager;

public abstract class BaseBox implements Box {
    protected RequireManager manager = new BaseRequireManager("http://repository.example/repo/", new BuiltinRequireManager());

    /**
     * Commit runs only if process returns normally. Any exception triggers rollback before it is
     * rethrown, and close runs in either case.
     */
    public <T> T client(BoxClient<T> client) {
        BoxWorker worker = work();
        try {
            T ret = client.process(worker);
            worker.commit();
            return ret;
        } catch (Exception e) {
            worker.rollback();
            throw new RuntimeException(e);
        } finally {
            worker.close();
        }
    }

    @Override
    public <T> T clientRO(BoxClient<T> client) {
        BoxWorker worker = workRO();
        try {
            return client.process(worker);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            worker.close();
        }
    }
}
