/*
 * Plain-text Screen whose addMessage rebuilds the whole text from getText on each call, so the
 * cost grows with the transcript. done assembles its full block in a StringBuilder first, so one
 * result costs one setText. Unlike ColoredScreen, connect writes the ">" prompt before the query,
 * and done shows neither raw time nor byte count.
 */
package org.fenvara.telnerio.client;

import com.teacode.swing.component.PreviewArea;

import java.util.Collection;

/**
 * Вывод результатов на простой экран.
 */
public class SimpleScreen extends PreviewArea implements Screen {
    private static final int LIMIT = 40;
    public SimpleScreen() {
        super("");
        setLineWrap(true);
        clear();
    }

    public void clear() {
        // Replaces the whole transcript rather than appending.
        setText("Ready\n");
    }

    private void addMessage(String message) {
        String t = getText();
        setText(t + message);
    }

    public void connect(String query, String host) {
        addMessage('>' + query + '\n' + host + "...");
    }

    public void done(long time, ClientResult result) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(" (").append(time).append(" ms)\n");
        int resultCount = 1;
        for (Collection<String> line : result.getResult()) {
            sb.append('#').append(resultCount).append(" (").append(line.size()).append("): ");
            int count = 0;
            for (String s : line) {
                sb.append(s);
                sb.append(' ');
                // Same truncation rule as ColoredScreen: with 45 values, 40 are printed, followed
                // by "...and 5 more...".
                if (++count >= LIMIT && line.size() > LIMIT) {
                    sb.append("...and ").append(line.size() - LIMIT).append(" more...");
                    break;
                }
            }
            sb.append('\n');
            resultCount++;
        }
        // A blank line separates this result block from the next connect echo.
        sb.append('\n');
        addMessage(sb.toString());
    }

    public void error(String error) {
        StringBuilder sb = new StringBuilder(50);
        sb.append("\nError: ").append(error).append("\n\n");
        addMessage(sb.toString());
    }
}
