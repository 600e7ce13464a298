/*
 * Prints 12012 seconds as hh:mm:ss two ways, then runs an ontology migration. It copies a zipped
 * XML base into a temporary archive with one text sequence removed and imports that into a storage
 * box. It then keeps the first value of selected properties, renames the ontology, adds section
 * classes, and exports the result. The same box must run these steps in that order, because
 * addSections uses the renamed URI. Finally it reimports the export into a default box to check
 * that it loads, and deletes the temporary files.
 */
package org.telnerio.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.query.QContext;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

public class LargeTransactionsTest {

    public static void main(String[] args) throws Exception {

        // time formatting, two ways
        int secs = 12012;
        // For 12012: toHours gives 3, minutes are 200 − 180 = 20, and seconds are 12012 − 12000 =
        // 12, so it prints "03:20:12".
        System.out.println(String.format("%02d:%02d:%02d", TimeUnit.SECONDS.toHours(secs),
                TimeUnit.SECONDS.toMinutes(secs) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(secs)),
                TimeUnit.SECONDS.toSeconds(secs) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(secs))));
        int SECS_IN_HOUR = 3600;
        int SECS_IN_MIN = 60;
        // Plain arithmetic gives the same result: 12012 / 3600 = 3, 1212 / 60 = 20, and 12012 % 60
        // = 12.
        System.out.println(String.format("%02d:%02d:%02d", secs / SECS_IN_HOUR,
                secs % SECS_IN_HOUR / SECS_IN_MIN, secs % SECS_IN_MIN));

        // Test files
        File mvx = new File("m2v1", "server.m2v1");
        File out = new File("m2v1", "out.mvx");
        File ontobase = new File("onto", "testOntobase");

        File mvx1 = chars(mvx);
        Box box = new StorageBox(ontobase, false);
        try {
            BoxWorker worker = box.work();
            try {
                // The query tokens are separated by U+00A0 non-breaking spaces, not plain spaces.
                worker.q(new QContext(), "require\u00a0x\u00a0\"http://xml.telnerio.org/\";");

                // import old base
                MVX.importFile(mvx1, worker);

                // card
                card(worker);

                // renaming ontology
                renameOntology(worker);
                // creating hierarchy
                addSections(worker);

                // export ontology
                MVX.exportFile(out, worker);
            } catch (Exception e) {
                // Exceptions are printed rather than rethrown, so the worker and box still close
                // and the later reimport still runs.
                e.printStackTrace();
            }
            finally { worker.close(); }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally { box.close(); }
        ontobase.delete();

        // test ontology
        Box testbox = new StorageBox();
        try {
            BoxWorker worker = testbox.work();
            try {
                // Importing the exported file into a fresh default box checks that the export can
                // be read back.
                MVX.importFile(out, worker);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally { worker.close(); }
        }
        finally { testbox.close(); }

        // Removes the temporary "1.mvx" that chars created.
        mvx1.delete();
    }

    /**
     * Copies the "ontobase/ontobase.xml" entry of the input zip into a new zip as "telnerio.xml"
     * and returns that file.
     */
    private static File chars(File mvx)throws Exception {
        System.out.println("Converting...");
        // The output is created in the working directory and overwrites any existing "1.mvx".
        File newFile = new File("1.mvx");
        ZipFile zip = new ZipFile(mvx);
        InputStream in = zip.getInputStream(zip.getEntry("ontobase/ontobase.xml"));
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(newFile));
        ZipEntry entry = new ZipEntry("telnerio.xml");
        zout.putNextEntry(entry);

        Writer writer = new BufferedWriter(new OutputStreamWriter(zout, "UTF-8"));
        while (true) {
            String s = reader.readLine();
            if (s == null) { break; }
            // Each line is searched repeatedly, so every occurrence is removed: "a&#x16;b&#x16;"
            // becomes "ab".
            int i = s.indexOf("&#x16;");
            if (i >= 0){
                // The 6 added to i is the length of the removed sequence, so the text on either
                // side is joined.
                while (i >= 0){ s = s.substring(0, i)+s.substring(i+6); i = s.indexOf("&#x16;"); }
            }
            writer.write(s);
            // Lines are rejoined with "\n" whatever line endings the source used.
            writer.write("\n");
        }
        // Closing the writer first flushes its buffer and closes the zip stream, which completes
        // the entry before the source zip is closed.
        writer.close(); reader.close(); zip.close(); return newFile;
    }

    private static void card(BoxWorker worker){
        String[] tprops = {
        "http://journal.fenvara.org#series",
        "http://journal.fenvara.org#cover",
        "http://journal.fenvara.org#number",
        "http://journal.fenvara.org#year",
        "http://journal.fenvara.org#openDate",
        "http://journal.fenvara.org#rus",
        "http://journal.fenvara.org#eng",
        "http://journal.fenvara.org#isBlocked"
        };

        BoxWriter writer = worker.write();

        // Annotates the editors property's maxcard with null.
        writer.annotate(worker.resolve("http://journal.fenvara.org#editors"), "http://telnerio.org/#maxcard", null);
        for (String tp : tprops){
            int t = worker.resolve(tp, Entity.TPROPERTY);
            // For each listed property, every object of the property's domain class is visited.
            for (int obj : worker.objects(worker.domain(t))){
                String[] vals = worker.strings(obj, t);
                // Objects without values are left as they are. Otherwise only the first value
                // survives: ["a", "b"] becomes ["a"].
                if (vals.length > 0){
                    String val = vals[0];
                    String type = worker.name(worker.range(t));
                    // The old values are removed before the first one is written back, and
                    // addString is used whatever the property's range is.
                    writer.removeValues(obj, t);
                    writer.addString(obj, t, val);
                }
            }
        }
    }

    private static void renameOntology(BoxWorker worker){
        // The old URI is resolved as an ontology entity before the rename.
        int ont = worker.resolve("http://journal.fenvara.org", Entity.ONTOLOGY);
        // After this rename, queries must use the new URI, as addSections does.
        worker.write().rename(ont, "http://journal.isu.ru");
    }

    private static void addSections(BoxWorker worker){
        QContext context = new QContext();
        context.setDefaultPrefix("http://journal.isu.ru");
        // Section is declared first because HasSection's section property refers to it, and
        // Article and Journal can extend HasSection only after it exists.
        String q1 = "class Section extends MultilanguagedClass;";
        String q2 = "class HasSection{section Section;};";
        String q3 = "class Article extends HasSection;";
        String q4 = "class Journal extends HasSection;";
        // The four statements run one at a time, in declaration order.
        worker.q(context, q1);
        worker.q(context, q2);
        worker.q(context, q3);
        worker.q(context, q4);
    }

    @Deprecated
    private static void chStructure(BoxWorker worker){
        String oldURI = "http://journal.fenvara.org";
        String newURI = "http://journal.isu.ru";

        int ont = worker.resolve(oldURI);
        BoxWriter writer = worker.write();
        QContext context = new QContext();

        // 1 шаг
        // переименовать онтологию
        writer.rename(ont, newURI);
        // The rename is committed before the queries that use the new URI as their prefix.
        worker.commit();

        // 1 Создать вспомог. класс Series, вспомог. свойство tmp v:string
        // 2 на основе старого свойства series скопировать данные (distinct) в новые классы Series
        // и установить свойство rus
        // 3 вспомогательным св-вом tmp сформировать ссылку на novy класс Series
        // 4 удалить старое свойство series
        // 5 сформировать требуемое свойство series
        // 6 удалить вспомогательное св-во tmp
        String q = "prefix . \"http://journal.isu.ru\";"+
                " class Series extends MultilanguagedClass;"+
                " Journal/series/v:distinct()/Series &_{rus := .};"+
                " class Journal {tmp v:string};"+
                " Journal/. {tmp := series};"+
                " Journal/. {series --};";

        // The query declares Series, then creates one Series object for each distinct series value
        // with rus set to that value. It copies series into tmp on each Journal and clears series.
        worker.q(context, q);

        // The old series property is deleted once its values are cleared, so q1 can declare series
        // again with Series as its range.
        writer.delete(worker.resolve("http://journal.isu.ru#series", Entity.TPROPERTY));
        String q1 = "class Journal { series Series };"+
                " Journal as $j {series := //Series[rus = $j/tmp]};"+
                " Journal/. {tmp --};";

        // q1 links each Journal to the Series whose rus equals that Journal's tmp, then clears tmp
        // so the property can be deleted.
        worker.q(context, q1);
        writer.delete(worker.resolve("http://journal.isu.ru#tmp", Entity.TPROPERTY));
        worker.commit();

        // Renaming articles to articles1 frees its URI for the new articles property between
        // Section and Article.
        writer.rename(worker.resolve("http://journal.isu.ru#articles", Entity.OPROPERTY),
                "http://journal.isu.ru#articles1");

        int sect = writer.newClass("http://journal.isu.ru#Section");
        int part = writer.newClass("http://journal.isu.ru#PartOfJournal");
        int journ = worker.resolve("http://journal.isu.ru#Journal", Entity.ONTCLASS);
        int art = worker.resolve("http://journal.isu.ru#Article", Entity.ONTCLASS);
        int titled = worker.resolve("http://journal.isu.ru#TitledItem", Entity.ONTCLASS);

        // The new articles property reuses the freed URI, with Section as its domain and Article
        // as its range.
        int op = writer.newOProperty("http://journal.isu.ru#articles");
        writer.setDomain(op, sect); writer.setRange(op, art);

        writer.addSubclass(titled, sect);
        writer.addSubclass(part, sect); writer.addSubclass(part, art);

        int items = writer.newOProperty("http://journal.isu.ru#items");
        writer.setDomain(items, journ); writer.setRange(items, part);

        worker.commit();

        // Values move from articles1 to items, and articles1 is cleared before its deletion.
        String q3 = "Journal/. {items := articles1};"+
                " Journal/. {articles1 --};";
        worker.q(context, q3);
        writer.delete(worker.resolve("http://journal.isu.ru#articles1", Entity.OPROPERTY));

        worker.commit();
    }


}
