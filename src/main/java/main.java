/*
 * Shows a splash text, then turns the form into an incremental search over bundled dictionary
 * files. Each edit of the text field lowercases the query and, once it has two or more characters,
 * scans /dict/0.txt through /dict/97.txt line by line into the shared results vector. Each match
 * becomes a hyperlink item whose OpenResultListener opens the whole line on its own form.
 * Searching starts only after run has installed the listeners.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet implements CommandListener, ItemStateListener, Runnable {

    Display display = Display.getDisplay(this);
    Form mainForm = new Form(null);
    private TextField searchField = new TextField(null, null, 15, TextField.ANY);
    private Command exitCommand = new Command("Выход", Command.EXIT, 3);
    Command okCommand = new Command("OK", Command.OK, 3);
    /**
     * Index-aligned with upperAlphabet, since lowercase swaps characters position by position, so
     * both strings need equal length and order.
     */
    private String lowerAlphabet = " -абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private String upperAlphabet = " -АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    private Vector results = new Vector();
    /**
     * Set when any exception stops the scan; the not-found label then appears even beside partial
     * results.
     */
    private boolean searchFailed;

    public void startApp() {
        mainForm.append("Автор: Example Author \r\nОфициальный сайт: author.example");
        display.setCurrent(mainForm);
        // The host shows the screen only once startApp has returned, so the rest runs on a thread
        // of its own.
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(2000l);
        } catch (InterruptedException e) {
        }
        mainForm.setItemStateListener(this);
        mainForm.setCommandListener(this);
        mainForm.addCommand(exitCommand);
        mainForm.deleteAll();
        mainForm.append(searchField);
        // Fires itemStateChanged once with the empty field, which takes the short-query branch and
        // shows the prompt label.
        searchField.notifyStateChanged();
    }

    public void itemStateChanged(Item item) {
        if (item == searchField) {
            mainForm.deleteAll();
            mainForm.append(searchField);
            String search = lowercase(searchField.getString());
            searchField.setString(search);
            if (search.length() >= 2) {
                searchFailed = false;
                try {
                    Gauge gauge = new Gauge("Поиск...", false, 9, 0);
                    mainForm.append(gauge);
                    results.removeAllElements();
                    // Scans files 0 to 97 in order, stopping early once more than 20 matches are
                    // held.
                    for (int fileIndex = 0; fileIndex <= 97; fileIndex++) {
                        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/dict/" + fileIndex + ".txt"));
                        int i = 0;
                        // One pass reads one line until end of file; since the size check precedes
                        // each line, at most 21 matches are collected.
                        while (i != -1 && results.size() <= 20) {
                            StringBuffer buf = new StringBuffer();
                            i = dis.read();
                            while (i != '\n' && i != -1) {
                                // cp1251 byte to Unicode Cyrillic
                                if (i == 184) {
                                    i = 1105; // ё
                                } else if ((i >= 192) && (i <= 255)) {
                                    // Worked example: byte 224 + 848 = 1072, lowercase а.
                                    i += 848;
                                }
                                buf.append((char) i);
                                i = dis.read();
                            }
                            String line = buf.toString();
                            // Substring match against the decoded line; lines are not lowercased,
                            // so capitals in the dictionary never match the lowercased query.
                            if (line.indexOf(search) != -1) {
                                results.addElement(line);
                            }
                        }
                        dis.close();
                        System.gc();
                        // Integer division maps files 0 to 97 onto the gauge range 0 to 9, e.g.
                        // file 45 sets 4.
                        gauge.setValue(fileIndex / 10);
                        if (results.size() > 20) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    searchFailed = true;
                }
                mainForm.deleteAll();
                mainForm.append(searchField);
                if (results.isEmpty() || searchFailed) {
                    showItem("Не найдено");
                }
                for (int i = 0; i < results.size(); i++) {
                    showItem((String) results.elementAt(i));
                }
            } else {
                showItem(null);
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            notifyDestroyed();
        }
    }

    private void showItem(String text) {
        StringItem label = new StringItem(null, null, Item.HYPERLINK);
        if (text == null) {
            label.setText("Введите 2 или более символа");
        } else {
            // Selecting the hyperlink passes the full text, not the shortened label, to
            // OpenResultListener.
            label.setDefaultCommand(new Command("Открыть", Command.OK, 1));
            label.setItemCommandListener(new OpenResultListener(this, text));
            if (text.length() < 22) {
                label.setText(text + '\n');
            } else {
                label.setText(text.substring(0, Math.min(22, text.length() - 1)) + "..." + '\n');
            }
        }
        mainForm.append(label);
    }

    private String lowercase(String text) {
        // Space and hyphen map to themselves, so only capital Cyrillic letters change; Latin
        // letters stay as typed.
        for (int i = 0; i < lowerAlphabet.length(); i++) {
            text = text.replace(upperAlphabet.charAt(i), lowerAlphabet.charAt(i));
        }
        return text;
    }
}
