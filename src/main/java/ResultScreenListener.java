/*
 * Handles the OK command on the full-result form by switching the display back to the main search
 * form, which it reaches through the opening listener's accessor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ResultScreenListener implements CommandListener {
	private final OpenResultListener listener;

	ResultScreenListener(final OpenResultListener openListener) {
		this.listener = openListener;
	}

	public final void commandAction(final Command command,
			final Displayable displayable) {
		OpenResultListener.midlet(listener).display
				.setCurrent(OpenResultListener.midlet(listener).mainForm);
	}
}
