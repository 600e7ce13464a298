/*
 * Runs one multi-statement query that declares an ontology and a class T with an integer property
 * v, creates a T with v set to 123, and selects T/v. It prints the resulting Values as a string
 * and as an integer.
 */
package org.telnerio.test;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.storage.StorageBox;

public class QueryTest {

   public static void main(String[] args){
      Box box = new StorageBox();
      BoxWorker worker = box.work();
      QContext ctx = new QContext();
      Values v = worker.qValues(ctx,
              "ontology . \"http://aaaa\";"+
              "class T(v v:int);"+
              "T('', 123);"+
              "T/v");
      System.out.println(v.string());
      System.out.println(v.integer());
      // The worker is closed before the box.
      worker.close();
      box.close();
   }

}
