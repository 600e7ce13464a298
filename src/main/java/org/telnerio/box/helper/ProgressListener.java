package org.telnerio.box.helper;

/**
 * Интерфейс, через который процесс длительного действия оповещает о своем состоянии
 */
public interface ProgressListener
    {
    /**
     * Оповещение об очередном шаге. В качетсве параметра передается текстовое описание действия
     */
    void nextStep(String text);
    }
