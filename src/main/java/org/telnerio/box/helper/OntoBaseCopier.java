/*
 * Copies the content of one BoxWorker into another by exporting it to a temporary MVX file and
 * then importing that file. The shorter overloads fill in defaults and call the full copy: first
 * empty project maps for both sides, then a listener that ignores progress steps.
 */
package org.telnerio.box.helper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.exchange.MVX;

/**
 * Copies telnerio to other telnerio
 */
public class OntoBaseCopier
    {
    public static void copy(BoxWorker w1, Map<String,String> project1, BoxWorker w2, Map<String,String> project2, ProgressListener listener ) throws IOException
        {
        // Создаем промежуточный MVX файл
        File tmpFile = File.createTempFile("copier", ".mvx");
        try
            {
            // Создаем MVX файл
            MVX.exportFile( tmpFile, w1, project1, listener );
            
            // Читаем MVX файл
            MVX.importFile(tmpFile, w2, project2, listener);
            }
        finally
            {
            // The temporary file is removed whether the export or import succeeded or threw. If it
            // cannot be deleted now, it is left to be removed when the JVM exits.
            if (!tmpFile.delete())
                tmpFile.deleteOnExit();
            }
        }
    
    public static void copy(BoxWorker w1, BoxWorker w2, ProgressListener listener ) throws IOException
        {
        Map<String,String> project = Collections.emptyMap();
        copy( w1, project, w2, project, listener );
        }
    
    public static void copy(BoxWorker w1, BoxWorker w2) throws IOException
        {
        copy(w1, w2, new ProgressListener()
            {
            @Override
            public void nextStep(String text)
                {
                }
            });
        }
    }
