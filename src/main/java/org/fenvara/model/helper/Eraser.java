/*
 * Empties and then deletes an ontology in a fixed six-step order, tells a progress listener before
 * each step and builds a text report with a count per step. Contents are removed first because the
 * model's contracts allow only empty ontologies to be deleted and require a class's subclasses to
 * be deleted before the class.
 */
package org.fenvara.model.helper;

import java.util.Collection;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.telnerio.box.helper.ProgressListener;

public class Eraser {


    /**
     * Erases all elements of the ontology. Order of deletion:<br>
     * 1. Erase values of properties of objects;<br>
     * 2. Erase objects;<br>
     * 3. Erase TProperties;<br>
     * 4. Erase OProperties;<br>
     * 5. Erase OntClasses from leaves to roots;<br>
     * 6. Delete ontology;
     *
     * @param ontology Ontology to be deleted
     * @param progress Listener notified before each step, may be {@code null}
     * @return Result of erasing as string
     */
    public static String eraseOntology(Ontology ontology, ProgressListener progress) {
        // A null listener is replaced by a no-op one, so every step below can call nextStep
        // without a null check.
        if (progress == null)
            progress = new ProgressListener() {
                @Override
                public void nextStep(String step) {
                }
            };
        // The report gets one line per step (label, colon, count). If a step fails, the exception
        // text is added after the last finished step.
        StringBuilder res = new StringBuilder(100);
        try {
            // The URI is read up front so the closing message can still name the ontology after it
            // has been deleted.
            String ontURI = ontology.getURI();
            int count;

            String step = "1/6. Удаление значений объектов";
            progress.nextStep(step);
            res.append(step).append(": ");
            count = 0;
            // Clearing every object's values here means step 2 deletes objects that no longer hold
            // any property values.
            for (OntObject object : ontology.getAllOntObjects()) {
                object.removeAllValues();
                count++;
            }
            res.append("удалены (").append(count).append(')');

            step = "2/6. Удаление объектов";
            progress.nextStep(step);
            res.append('\n').append(step).append(": ");
            count = 0;
            for (OntObject object : ontology.getAllOntObjects()) {
                object.delete();
                count++;
            }
            res.append("удалены (").append(count).append(')');

            step = "3/6. Удаление т-свойств";
            progress.nextStep(step);
            res.append('\n').append(step).append(": ");
            count = 0;
            for (TProperty tprop : ontology.getAllTProperties()) {
                tprop.delete();
                count++;
            }
            res.append("удалены (").append(count).append(')');

            step = "4/6. Удаление о-свойств";
            progress.nextStep(step);
            res.append('\n').append(step).append(": ");
            count = 0;
            for (OProperty oprop : ontology.getAllOProperties()) {
                oprop.delete();
                count++;
            }
            res.append("удалены (").append(count).append(')');

            step = "5/6. Удаление классов";
            progress.nextStep(step);
            res.append('\n').append(step).append(": ");
            count = 0;
            // prev holds the class count at the start of the previous pass. If a pass starts with
            // that same count, the last pass deleted nothing and the loop stops. Example: a chain
            // A←B←C where each pass deletes one leaf gives sizes 3, 2, 1 and then empty, so count
            // ends at 3.
            int prev = -1;
            // delete leaf classes repeatedly until nothing is left or no progress is made
            while (true) {
                Collection<OntClass> cls = ontology.getOntClasses();
                if (cls.isEmpty() || prev == cls.size()) break;
                prev = cls.size();
                for (OntClass ontClass : cls) {
                    if (ontClass.getSubClasses().isEmpty()) {
                        ontClass.delete();
                        count++;
                    }
                }
            }
            res.append("удалены (").append(count).append(')');

            step = "6/6. Удаление онтологии";
            progress.nextStep(step);
            res.append('\n').append(step).append(": ");
            // Reached only if steps 1 to 5 finished without throwing.
            ontology.delete();
            res.append("удалена (1)");

            res.append('\n').append(String.format("Онтология %s полностью удалена.", ontURI));
        } catch (Exception ex) {
            ex.printStackTrace();
            res.append(ex).append('\n').append("Удаление прервано.");
        }

        return res.toString();
    }
}
