/*
 * When a result hyperlink's default command fires, opens a new form holding the full, untruncated
 * line with the shared OK command, whose handler returns to the main form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class OpenResultListener implements ItemCommandListener {
	private final String text;
	private final main midlet;

	OpenResultListener(final main owner, final String resultText) {
		this.midlet = owner;
		text = resultText;
	}

	public final void commandAction(final Command command, final Item item) {
		final Form form = new Form(null);
		midlet.display.setCurrent(form);
		form.append(text);
		form.addCommand(midlet.okCommand);
		form.setCommandListener(new ResultScreenListener(this));
	}

	/**
	 * Static accessor that gives ResultScreenListener the MIDlet, so it can reach its display and
	 * main form.
	 */
	static main midlet(final OpenResultListener listener) {
		return listener.midlet;
	}
}
