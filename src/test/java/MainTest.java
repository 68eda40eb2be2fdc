import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless mode and does what its host does: edits the field,
 * selects links and fires screen commands.
 */
public class MainTest {

    /** The links for "дерево": five files, each line cut at 22 characters. */
    private static final String WOOD = "[берёза - лиственное де...\n, вишня - плодовое дерев...\n, "
            + "дуб - лиственное дерев...\n, ель - вечнозелёное хво...\n, клён - дерево с широки...\n]";

    private main midlet;
    private DisplayAccess host;
    private String firstScreen;

    @Before
    public void start() throws Exception {
        // The system class loader lets the cast below see the same main class the test uses.
        Headless.main(new String[] {"--usesystemclassloader", "main"});
        midlet = (main) MIDletBridge.getCurrentMIDlet();
        host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitForScreen(midlet.mainForm);
        // Item 0 holds the notice only until the search form replaces it, so this read must come
        // before the wait below.
        firstScreen = ((StringItem) midlet.mainForm.get(0)).getText();
        // The form is ready once it holds the field and at least one label.
        waitUntil(() -> midlet.mainForm.size() >= 2);
    }

    @Test
    public void startShowsNoticeThenSearchForm() {
        assertEquals("Автор: Example Author \r\nОфициальный сайт: author.example", firstScreen);
        assertEquals("", field().getString());
        assertEquals("[Введите 2 или более символа]", labels());
        // Looking up the command only asserts it exists; it is not fired.
        command("Выход");
    }

    @Test
    public void searchListsEveryMatchOrSaysWhy() {
        search("ДЕРЕВО");
        // The search lowercases the field's text.
        assertEquals("дерево", field().getString());
        assertEquals(WOOD, labels());
        search("ЖЖ");
        assertEquals("[Не найдено\n]", labels());
        search("д");
        assertEquals("[Введите 2 или более символа]", labels());
    }

    @Test
    public void searchRules() {
        // ё is byte 184 in the files; a line under 22 characters is shown whole.
        search("ЛЁД");
        assertEquals("[лёд - замёрзшая вода\n]", labels());
        // " -" is in every line, yet no more than 21 links are listed.
        search(" -");
        // One item is the field, so this counts 21 links.
        assertEquals(21, midlet.mainForm.size() - 1);
    }

    @Test
    public void openShowsWholeLine() throws Exception {
        Form result = openFirstResult();
        assertEquals("берёза - лиственное дерево с белой корой",
                ((StringItem) result.get(0)).getText());
        command("OK");
    }

    @Test
    public void backReturnsToResults() throws Exception {
        Form result = openFirstResult();
        host.commandAction(command("OK"), result);
        waitForScreen(midlet.mainForm);
        assertEquals(WOOD, labels());
    }

    @Test
    public void exitEndsMidlet() throws Exception {
        host.commandAction(command("Выход"), midlet.mainForm);
        // The MIDlet's context is gone once it has ended.
        waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    private TextField field() {
        return (TextField) midlet.mainForm.get(0);
    }

    /** What a host does after an edit of the field. */
    private void search(String text) {
        field().setString(text);
        // A change made with setString does not reach the listener, so the call a host makes is
        // made here.
        midlet.itemStateChanged(field());
    }

    private String labels() {
        Vector texts = new Vector();
        // Index 0 is the text field, so labels start at 1.
        for (int i = 1; i < midlet.mainForm.size(); i++) {
            texts.addElement(((StringItem) midlet.mainForm.get(i)).getText());
        }
        return texts.toString();
    }

    /** Fires the first link's default command as the host's select key does. */
    private Form openFirstResult() throws Exception {
        search("ДЕРЕВО");
        // Item.select is not public, so reflection stands in for the host's select key.
        Method select = Item.class.getDeclaredMethod("select");
        select.setAccessible(true);
        select.invoke(midlet.mainForm.get(1));
        waitUntil(() -> midlet.display.getCurrent() != midlet.mainForm);
        return (Form) midlet.display.getCurrent();
    }

    private void waitForScreen(Displayable screen) throws InterruptedException {
        waitUntil(() -> midlet.display.getCurrent() == screen);
        assertSame(screen, midlet.display.getCurrent());
    }

    /** Waits up to 5 s for what the emulator's own threads do. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Fifty tries of 100 ms give 5 s; on timeout this returns quietly, so callers check the
        // condition again.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /** The command with this label on the current screen, as the host shows it. */
    private Command command(String label) {
        Vector commands = host.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        throw new AssertionError("no command " + label + " in " + commands);
    }
}
