/* Stand-in for outside code: javax.jnlp of Java Web Start, which no registry serves. Only the members ClientDemo calls. */
package javax.jnlp;

/**
 * Answers as outside Java Web Start: no service is available.
 */
public final class ServiceManager {
    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException(name + " is not available: not started by Java Web Start");
    }
}
