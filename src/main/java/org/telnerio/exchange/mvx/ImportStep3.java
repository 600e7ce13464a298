/*
 * Runs a three-pass import by handing each step's stream, along with the shared worker and
 * listener, to the matching MVXLoader pass. It is also its own default OntologyProcessor, used
 * when no processor is given. In that case required ontologies go to the writer's require, and
 * preloading does nothing.
 */
package org.telnerio.exchange.mvx;

import java.io.InputStream;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.ProgressListener;

public class ImportStep3 implements ZipLoader.Step3, OntologyProcessor {
    private final BoxWorker worker;
    private final Map<String, String> annotations;
    private final ProgressListener listener;
    private final OntologyProcessor processor;

    public ImportStep3(BoxWorker worker, Map<String, String> annotations, ProgressListener listener, OntologyProcessor processor) {
        this.worker = worker;
        this.annotations = annotations;
        this.listener = listener;
        // A null processor falls back to this instance, so step1 always has a processor to call.
        this.processor = processor == null ? this : processor;
    }

    public ImportStep3(BoxWorker worker, Map<String, String> annotations, ProgressListener listener) {
        this(worker, annotations, listener, null);
    }

    public void step1(InputStream in) {
        // Only the first pass gets the annotation map, which collects the root's annotations, and
        // the processor.
        MVXLoader.loadBackupStep1(in, worker, annotations, listener, processor);
    }

    public void step2(InputStream in) {
        MVXLoader.loadBackupStep2(in, worker, listener);
    }

    public void step3(InputStream in) {
        MVXLoader.loadBackupStep3(in, worker, listener);
    }

    public void loadRequired(BoxWorker worker, String uri) {
        worker.write().require(uri);
    }

    public void preloadOntology(BoxWorker worker, String uri) {
    }

}
