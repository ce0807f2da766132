/*
 * Frame holding a single Console that fills its content pane, forwarding status, load, time, team
 * highlight and repaint-switch queries to it. The console and pane are created lazily on first
 * request, so any forwarding method works before or after initialize. Closing the window disposes
 * it, which the Simulator loops detect through isDisplayable.
 */
package sim;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SimulatorWindow extends JFrame {
	private Console ivjconsole = null;
	private JPanel ivjJFrameContentPane = null;
public SimulatorWindow() {
	super();
	initialize();
}

/**
 * Unlike the no-argument constructor, this one skips initialize, so the content pane is never
 * installed.
 */
public SimulatorWindow(String title) {
	super(title);
}

private Console getconsole() {
	if (ivjconsole == null) {
		try {
			ivjconsole = new Console();
			ivjconsole.setName("console");
		} catch (java.lang.Throwable e) {
			handleException(e);
		}
	}
	return ivjconsole;
}

private JPanel getJFrameContentPane() {
	if (ivjJFrameContentPane == null) {
		try {
			ivjJFrameContentPane = new JPanel();
			ivjJFrameContentPane.setName("JFrameContentPane");
			ivjJFrameContentPane.setLayout(new BorderLayout());
			// The recursive call returns the pane just assigned above, so it does not recurse
			// again.
			getJFrameContentPane().add(getconsole(), "Center");
		} catch (java.lang.Throwable e) {
			handleException(e);
		}
	}
	return ivjJFrameContentPane;
}

public String getStatus() {
	return getconsole().getStatus();
}
private void handleException(Throwable exc) {
}

private void initialize() {
	try {
		setName("SimulatorWindow");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setResizable(true);
		setSize(520, 560);
		setVisible(true);
		setTitle("La commessa CoSMO");
		setContentPane(getJFrameContentPane());
	} catch (Throwable e) {
		handleException(e);
	}
	// Packs to the console's preferred size, replacing the 520 by 560 set above, then fixes that
	// size.
	pack();
	setResizable(false);
}

public boolean isRefreshEnabled() {
	return getconsole().getRepaintSwitchSelected();
}

public static void main(String[] args) {
	try {
		SimulatorWindow simulatorwindow;
		simulatorwindow = new SimulatorWindow();		
		simulatorwindow.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	
			simulatorwindow.show();
		Insets insets = simulatorwindow.getInsets();
		// Enlarges the frame by its border insets.
		simulatorwindow.setSize(simulatorwindow.getWidth() + insets.left + insets.right, simulatorwindow.getHeight() + insets.top + insets.bottom);
		simulatorwindow.setVisible(true);
	} catch (java.lang.Throwable exception) {
		System.err.println("Exception occurred in main() of javax.swing.JFrame");
		exception.printStackTrace(System.out);
	}
}
public void setLoad(int load) {
	getconsole().setLoad(load);
}
public void setSpecialTeam(int team) {
	getconsole().setSpecialTeam(team);
}
public void setStatus(String status) {
	getconsole().setStatus(status);
}
public void setTime(int time) {
	getconsole().setTime(time);
}
}
