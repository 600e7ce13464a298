/*
 * Builds and shows the query client window: server, login, password and GZip controls at the top,
 * an output Screen in the centre, and the query area, Run button and a prefix-mapping pane at the
 * bottom. Run, or Enter with the menu shortcut modifier in the query area, disables the inputs,
 * echoes the query to the screen and runs it on a SwingWorker thread. done() then writes an error
 * or the result plus the sorted prefix mapping, and re-enables the inputs. The server URL defaults
 * to the JNLP code base when one is available, with "server/m2p" appended.
 */
package org.fenvara.telnerio.client;

import com.teacode.swing.component.HorizontalPanel;
import com.teacode.swing.dialog.DialogSize;
import com.teacode.swing.exception.ErrorMessageDialog;
import com.teacode.swing.tool.SelectTextMouseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

public class ClientDemo {

    public static JFrame createFrame() {
        final JFrame frame = new JFrame("TelneRio Client v0.1a");
        final Screen area = new ColoredScreen();
        // The output is used through the Screen interface, but the scroll pane takes a Component,
        // hence the cast.
        frame.getContentPane().add(new JScrollPane((Component) area), BorderLayout.CENTER);

        String lastHost = "http://localhost:8080/";
        try {
            // Outside Java Web Start the lookup throws, and the catch below keeps the localhost
            // default.
            final BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
            URL codeBase = bs.getCodeBase();
            lastHost = codeBase.toExternalForm();
        } catch (Exception e) {
            // not started via JNLP, keep the default host
        }

        // Ensures exactly one slash before the appended path, so "server/m2p" is not glued onto
        // the last segment of the code base.
        if (!lastHost.endsWith("/")) {
            lastHost += '/';
        }
        lastHost += "server/m2p";

        final JTextField hostField = new JTextField(100);
        hostField.setText(lastHost);

        final JTextField loginField = new JTextField(14);
        final JPasswordField passwordField = new JPasswordField(14);
        final JTextArea queryField = new JTextArea(7, 80);
        final JCheckBox gzipField = new JCheckBox("GZip");
        final ColoredTextPane mappingField = new ColoredTextPane();
        mappingField.setEditable(false);
        gzipField.setToolTipText("Use on slow connections");
        queryField.setText("*:*/count(); *:*");
        queryField.setLineWrap(true);
        SelectTextMouseListener.install(queryField);

        final JButton runButton = new JButton("Run");
        final HorizontalPanel panel = new HorizontalPanel();
        panel.setBorder(null);
        panel.add(new JScrollPane(queryField));
        panel.add(runButton);

        JPanel lowPanel = new JPanel(new BorderLayout());
        lowPanel.add(panel, BorderLayout.CENTER);
        lowPanel.add(mappingField, BorderLayout.PAGE_END);

        frame.getContentPane().add(lowPanel, BorderLayout.PAGE_END);

        HorizontalPanel panel2 = new HorizontalPanel();
        panel2.setBorder(null);
        panel2.add(new JLabel("Server:"));
        panel2.add(hostField);
        panel2.add(new JLabel(" Login:"));
        panel2.add(loginField);
        panel2.add(new JLabel(" Passwd:"));
        panel2.add(passwordField);
        panel2.add(gzipField);
        frame.getContentPane().add(panel2, BorderLayout.PAGE_START);

        // Shared by the Run button and the keyboard shortcut below, which passes a null event; the
        // handler never reads its argument.
        final ActionListener listener = new ActionListener() {
            private void setFieldsEnabled(boolean enabled) {
                queryField.setEnabled(enabled);
                runButton.setEnabled(enabled);
                hostField.setEnabled(enabled);
                loginField.setEnabled(enabled);
                passwordField.setEnabled(enabled);
                gzipField.setEnabled(enabled);
            }

            public void actionPerformed(ActionEvent e) {
                // All inputs are read here on the event thread; the worker uses only these final
                // copies and never touches the Swing fields.
                final String host = hostField.getText();
                final String login = loginField.getText();
                final String password = new String(passwordField.getPassword());
                final String query = queryField.getText();
                final boolean gzip = gzipField.isSelected();

                // Inputs stay disabled while the query runs, so a second query cannot start;
                // done() re-enables them on every path.
                setFieldsEnabled(false);
                area.connect(query, host);

                SwingWorker worker = new SwingWorker<Void, Void>() {
                    // Written by doInBackground and read by done, which SwingWorker runs on the
                    // event thread after the background work ends.
                    private ClientResult result;
                    private String error;
                    private Long time;

                    @Override protected Void doInBackground() throws Exception {
                        // Every exception is caught here, so nothing reaches SwingWorker itself; a
                        // ResponseException becomes its message followed by the code in
                        // parentheses, for example "Forbidden (403)". If getMessage returns null
                        // and no result was set, done shows nothing and only re-enables the
                        // inputs.
                        try {
                            long t1 = System.currentTimeMillis();
                            Client client = new Client(new URL(host), login, password, gzip);
                            result = client.query(query);
                            long t2 = System.currentTimeMillis();
                            // Elapsed time covers client construction and the query, in
                            // milliseconds, and is set only when the query returns.
                            time = t2 - t1;
                        } catch (ResponseException e) {
                            error = e.getResponseMessage() + " (" + e.getResponseCode() + ')';
                        } catch(Throwable e) {
                            error = e.getMessage();
                        }
                        return null;
                    }

                    @Override protected void done() {
                        // The two checks are independent; a transport error leaves result null, so
                        // normally only one branch writes.
                        if (error != null) {
                            area.error(error);
                        }
                        if (result != null) {
                            String resultError = result.getError();
                            // An error reported inside the result replaces the output and leaves
                            // the mapping pane unchanged.
                            if (resultError != null) {
                                area.error(resultError);
                            } else {
                                area.done(time, result);

                                Map<String, String> map = result.getMapping();
                                // Prefixes are sorted for a stable order, and the pane is cleared
                                // so it holds only the latest mapping. A newline goes between
                                // entries but not after the last: a mapping {b, a} renders as "a:
                                // …", newline, "b: …".
                                List<String> prefixes = new ArrayList<String>(map.keySet());
                                Collections.sort(prefixes);
                                mappingField.setText("");
                                boolean first = true;
                                for (String prefix : prefixes) {
                                    if (first) {
                                        first = false;
                                    } else {
                                        mappingField.addMessage("\n", Color.BLACK, Color.WHITE);
                                    }
                                    mappingField.addMessage(prefix, Color.BLUE, Color.WHITE);
                                    mappingField.addMessage(": ", Color.GRAY, Color.WHITE);
                                    mappingField.addMessage(map.get(prefix), Color.BLACK, Color.WHITE);
                                }
                            }
                        }
                        // Runs on success and on error alike.
                        setFieldsEnabled(true);
                        queryField.requestFocusInWindow();
                    }
                };
                worker.execute();
            }
        };
        runButton.addActionListener(listener);

        queryField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // The modifiers must equal the menu shortcut mask exactly (Ctrl on most platforms,
                // Command on macOS), so adding Shift does not trigger a run.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
                    listener.actionPerformed(null);
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem quit = new JMenuItem("Exit");
        quit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        file.add(quit);

        JMenu screen = new JMenu("Screen");
        JMenuItem cls = new JMenuItem("Clear");
        cls.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears only the output screen; the mapping pane keeps its text.
                area.clear();
            }
        });
        screen.add(cls);

        bar.add(file);
        bar.add(screen);
        frame.setJMenuBar(bar);

        // Closing the window ends the JVM, the same as File > Exit.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(DialogSize.calcViewSize());
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        queryField.requestFocusInWindow();

        return frame;
    }

    public static void main(String[] args) throws IOException {
        try {
            createFrame();
        } catch (Throwable tr) {
            // Any failure while building the window is shown in an error dialog rather than only
            // on the console.
            new ErrorMessageDialog(null, "Epic Fail", tr).setVisible(true);
        }
    }
}
