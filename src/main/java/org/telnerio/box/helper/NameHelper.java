package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnerio.box.BoxWorker;

/**
 * Утилиты для работы с именами
 */
public class NameHelper
    {
    /**
     * Разделяет полное доменное имя сущности на онтологию и имя сущности
     * @param fullName - полное имя вида <онтология>#<сущность>
     * @return SplittedName, включающий в себя имя сущности и имя онтологии.
     * Если полное имя не содержит '#' (является именем онтологии), то результат будет нулевой
     */
    public static SplittedName splitName(String fullName)
        {
        int t = 0;
        int len = fullName.length();
        StringBuilder sb = new StringBuilder(100);
        while (t < len)
            {
            char ch = fullName.charAt(t++);
            if (ch=='#')
                {
                // second part of the name
                String uri = sb.toString();

                sb.setLength(0);
                while (t < len)
                    sb.append(fullName.charAt(t++));

                return new SplittedName(uri, sb.toString());
                }
            else
                {
                // first part of name
                sb.append(ch);
                }
            }
        return null;
        }

    /**
     * Возвращает короткое имя для онтологии
     */
    public static String getShortOntologyName(String uri)
        {
        try
            {
            if (uri.endsWith("/"))
                uri = uri.substring(0, uri.length()-1);

            int i = uri.lastIndexOf('/');
            if (i==-1)
                return uri;

            String name = uri.substring(i+1).trim();

            if (name.length()==0)
                return uri;

            return name;
            }
        catch (Exception e)
            {
            // Any failure, including a null uri, returns the input unchanged.
            return uri;
            }
        }

    /**
     * Возвращает true, если онтология является системной
     */
    public static boolean isSystemOntology(String uri)
        {
        return uri.startsWith("http://telnerio.org");
        }

    /**
     * Генерация префиксов для онтологий
     * @param alreadyDefined Уже предназначированные префиксы (сохраняется в любом случае и имеет приоритет)
     */
    public static Map<String,String> generatePrefixes(BoxWorker worker, Map<String,String> alreadyDefined)
        {
        // The result is a copy, so the caller's map is not modified; keys are prefixes and values
        // are uris. alreadySet holds the uris that already have a prefix and are skipped.
        Map<String,String> ret = new HashMap<String, String>(alreadyDefined);
        Set<String> alreadySet = new HashSet<String>(ret.values());
        List<String> uris = new ArrayList<String>();
        // Если есть хоть одна онтология с больше чем 0 объектов в БД
        int maxObjectCount = 0;
        // The non-system ontology with the most objects gets the empty prefix. This stays -1 when
        // all of them are empty, and a tie keeps the first one seen.
        int maxObjectOnt = -1;
        for (int ont : worker.ontologies())
            {
            String uri = worker.name(ont);
            if (!alreadySet.contains(uri))
                {
                uris.add(uri);
                // Выбираем больший
                if (!isSystemOntology(uri))
                    {
                    int objCount = worker.objects(ont).length;
                    if (maxObjectCount<objCount)
                        {
                        maxObjectCount = objCount;
                        maxObjectOnt = ont;
                        }
                    }
                }
            }

        // "" занят. Отменяем default
        if (ret.get("")!=null)
            maxObjectOnt = -1;

        // Sorting makes the numbered suffixes independent of the order ontologies are listed.
        Collections.sort(uris);
        // Генерируем на основе короткого имени в нижнем регистре, убирая пробелы и символы http://
        for (String uri : uris)
            {
            String shortName;
            if (maxObjectOnt==worker.id(uri))
                {
                shortName = "";
                }
            else
                {
                shortName = getShortOntologyName(uri);
                if (shortName.isEmpty() || shortName.startsWith("http://"))
                    shortName = "ont";
                else
                    {
                    // The prefix is the first three letters, lowercased: "Geography" gives "geo".
                    // A second uri that also shortens to "geo" gets "geo2", then "geo3".
                    if (shortName.length() <= 3)
                        shortName = shortName.toLowerCase();
                    else
                        shortName = shortName.substring(0, 3).toLowerCase();
                    }
                }
            // Если занято
            if (!ret.containsKey(shortName))
                ret.put(shortName, uri);
            else
                {
                int t = 2;
                while (true)
                    {
                    String n = shortName+t;
                    if (!ret.containsKey(n))
                        {
                        ret.put(n, uri);
                        break;
                        }
                    t++;
                    }
                }
            }
        return ret;
        }
    }
