/* Stand-in for outside code: javax.jnlp of Java Web Start, which no registry serves. Only the members ClientDemo calls. */
package javax.jnlp;

import java.net.URL;

public interface BasicService {
    URL getCodeBase();
}
