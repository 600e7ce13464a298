/*
 * Sends two queries through Client to a fixed server URL and prints each reply to standard output.
 * When the reply carries an error, only one error line is printed. Otherwise it prints the reply's
 * byte count, the server time when present, each result row as comma-separated values, and the
 * mapping entries sorted by key.
 */
package org.fenvara.telnerio.client.example;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.fenvara.telnerio.client.Client;
import org.fenvara.telnerio.client.ClientResult;

/**
 * Runs two queries against a remote telnerio server and prints each response to standard output.
 */
public class ClientExample
{
    protected static void executeAndPrintResult(Client client, String query) throws IOException
    {
        ClientResult result=client.query(query);
        if (result.getError()!=null)
        {
            System.out.println("Ошибка: "+result.getError()+" при выполнении запроса "+query);
        }
        else
        {
            System.out.println("Результат выполнения запроса "+query);
            System.out.println("Длина ответа (в байтах): "+result.getReadBytes());
            // The raw time may be absent, so its line is printed only when it is non-null.
            if (result.getRawTime()!=null)
            {
                System.out.println("Время выполнения запроса на сервере (мс): "+result.getRawTime());
            }
            System.out.println();
            // Each inner collection is one row printed on its own line; the first flag keeps the
            // separator off the start, so a row of a and b prints "a, b".
            for (Collection<String> collection: result.getResult())
            {
                boolean first=true;
                for (String s: collection)
                {
                    if (first)
                    {
                        first=false;
                    }
                    else
                    {
                        System.out.print(", ");
                    }
                    System.out.print(s);
                }
                System.out.println();
            }
            System.out.println();
            Map<String, String> map=result.getMapping();
            List<String> prefixes=new ArrayList<String>(map.keySet());
            // Sorting the keys gives a stable print order whatever order the map iterates in.
            Collections.sort(prefixes);
            for (String prefix: prefixes)
            {
                System.out.println(prefix+": "+map.get(prefix));
            }
        }

    }

    public static void main(String[] args) throws IOException
    {
        Client client=new Client(new URL("http://telnerio-server.example/server/m2p"),
                "<login>", "<password>", false);
        executeAndPrintResult(client, "*:*/count(); *:*");
        executeAndPrintResult(client, "asdf");
    }
}
