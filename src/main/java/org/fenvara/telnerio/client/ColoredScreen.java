/*
 * Writes the client session into a read-only coloured text pane. Each call appends coloured
 * fragments, so connect followed by done or error forms one transcript entry ending in a ">"
 * prompt; clear resets to "Ready" and the prompt.
 */
package org.fenvara.telnerio.client;

import java.awt.Color;
import java.util.Collection;

/**
 * Вывод результатов на цветной экран.
 */
public class ColoredScreen extends ColoredTextPane implements Screen {
    /**
     * Most values printed on one result line before the rest are summarised.
     */
    private static final int LIMIT = 40;

    private static final Color READY_COLOR = new Color(0f, 0.5f, 0f);
    private static final Color BACK_COLOR = Color.WHITE;
    private static final Color INFO_COLOR = Color.gray;
    private static final Color ERROR_COLOR = Color.red;
    private static final Color RESULT_COLOR = Color.blue;
    private static final Color BASE_COLOR = Color.black;
    public ColoredScreen() {
        setEditable(false);
        clear();
    }

    public void clear() {
        setText("");
        addMessage("Ready\n", READY_COLOR, BACK_COLOR);
        addMessage(">", Color.GRAY, BACK_COLOR);
    }

    public void connect(String query, String host) {
        addMessage(query + '\n' + host + "...", INFO_COLOR, BACK_COLOR);
    }

    public void done(long time, ClientResult result) {
        String t = time + " ms";
        Long rawTime = result.getRawTime();
        if (rawTime != null) {
            // The raw time, when reported, goes in front of the measured time: raw 12 and total 30
            // give "12/30 ms".
            t = rawTime + "/" + t;
        }
        addMessage(" (" + t + ", " + result.getReadBytes() + " bytes" + (result.isGZip() ? ", gzip" : "" ) + ")\n", INFO_COLOR, BACK_COLOR);
        int resultCount = 1;
        for (Collection<String> line : result.getResult()) {
            // Results are numbered from 1, each with its value count, for example "#2 (3): ".
            addMessage("#" + resultCount + " (" + line.size() + "): ", BASE_COLOR, BACK_COLOR);
            int count = 0;
            for (String s : line) {
                addMessage(s + ' ', RESULT_COLOR, BACK_COLOR);
                // The summary appears only when a line has more than LIMIT values: with 45 values,
                // the 40th is printed and then "...and 5 more..."; with exactly 40 values, all are
                // printed with no note.
                if (++count >= LIMIT && line.size() > LIMIT) {
                    addMessage("...and " + (line.size() - LIMIT) + " more...", BASE_COLOR, BACK_COLOR);
                    break;
                }
            }
            addMessage("\n", RESULT_COLOR, BACK_COLOR);
            resultCount++;
        }
        addMessage("\n>", INFO_COLOR, BACK_COLOR);
    }

    public void error(String error) {
        StringBuilder sb = new StringBuilder(50);
        sb.append("\nError: ").append(error).append("\n\n");
        addMessage(sb.toString(), ERROR_COLOR, BACK_COLOR);
        addMessage(">", INFO_COLOR, BACK_COLOR);
    }
}
