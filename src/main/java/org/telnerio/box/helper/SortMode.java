package org.telnerio.box.helper;

/**
 * Режим сортирвки
 */
public enum SortMode
    {
        /** По-возрастанию */
        ASC,
        /** По-убыванию */
        DESC
    }
