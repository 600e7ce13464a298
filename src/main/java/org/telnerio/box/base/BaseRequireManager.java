/*
 * Downloads a required ontology as an MVX file from a remote repository, caches it under
 * ~/.telnerio-repo and imports it into the worker; when nothing is found it asks the parent
 * manager. The file name is the hex SHA digest of the URI plus ".mvx", and it is appended to
 * baseURI to form the download address. During import, each dependency the file declares is handed
 * back to the SubRequireLoader, so the caller handles dependencies recursively.
 */
package org.telnerio.box.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.List;
import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireManager;
import org.telnerio.exchange.MVX;
import org.telnerio.exchange.mvx.Ontologies;
import org.telnerio.exchange.mvx.OntologyProcessor;

public class BaseRequireManager implements RequireManager {

  private static final Logger logger = Logger.getLogger(BaseRequireManager.class.getName());

  private final String baseURI;
  private final RequireManager parentManager;

  public BaseRequireManager(String baseURI, RequireManager parentManager) {
    this.baseURI = baseURI;
    this.parentManager = parentManager;
  }

  /**
   * Hashes the UTF-8 bytes and prints them as an unsigned hexadecimal number;
   * BigInteger.toString(16) drops leading zero digits, so the name can be shorter than the full
   * digest.
   */
  public static String sha(String uri) {
    try {
      MessageDigest m = MessageDigest.getInstance("SHA");
      m.update(uri.getBytes("UTF-8"));
      return new BigInteger(1, m.digest()).toString(16);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private boolean loadRemote(final BoxWorker worker, final SubRequireLoader loader, final String uri) {
    final String localName = sha(uri)+".mvx";
    final String remoteName = baseURI+localName;

    File dir = new File(System.getProperty("user.home"), ".telnerio-repo");
    dir.mkdirs();

    File localFile = new File(dir, localName);
    // The download goes to a part file, so a broken one never takes the cached copy's place.
    File partFile = new File(dir, localName+".part");

    // A failed download only logs and removes the part file; an earlier cached copy, if present,
    // is still used below.
    try {
      logger.info("Loading required "+uri+" from "+remoteName);
      final InputStream in = new URL(remoteName).openStream();
        try {

          final OutputStream out = new FileOutputStream(partFile);
            try {
              byte[] buf = new byte[10000];
              while (true) {
                int read = in.read(buf);
                if (read==-1) {
                  break;
                }
                out.write(buf, 0, read);
              }
            } finally {
              out.close();
            }

        } finally {
          in.close();
        }
        // REPLACE_EXISTING lets a fresh download replace an older cached copy.
        Files.move(partFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (Exception e) {
      logger.warning("Loading required "+uri+" failed: "+e);
      partFile.delete();
    }

    // false when there is neither a fresh download nor an earlier copy, so loadRequired moves on
    // to the parent manager.
    if (!localFile.exists()) {
      return false;
    }

    logger.info("Using "+localFile+" for "+uri);

    try {
      final Ontologies list = MVX.ontologies(localFile);
      final List<String> onts = list.ontologies();
      // The cached file must hold exactly the requested ontology. A mismatch throws rather than
      // returning false, so the parent manager is not consulted.
      if (onts.size()!=1) {
        throw new IllegalStateException("RepoMVX must contain only one ontology ("+onts.size()+" actually, "+remoteName+")");
      }
      if (!uri.equals(onts.get(0))) {
        throw new IllegalStateException("RepoMVX must contain "+uri+" ontology ("+onts.get(0)+" actually, "+remoteName+")");
      }
      MVX.importFile(localFile, worker, new OntologyProcessor() {
        @Override
        public void loadRequired(BoxWorker worker, String u) {
          loader.require(u);
        }

        @Override
        public void preloadOntology(BoxWorker worker, String u) {
          // Any ontology other than the requested one is rejected during import.
          if (!uri.equals(u)) {
            throw new IllegalStateException("Strange ontology "+u);
          }
        }
      });
      return true;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean loadRequired(BoxWorker worker, SubRequireLoader loader, String uri) {
    // The parent is asked only when the remote load returns false; a null parent ends the chain
    // with false.
    return loadRemote(worker, loader, uri) ||
            (parentManager!=null && parentManager.loadRequired(worker, loader, uri));
  }
}
