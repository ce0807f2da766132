/*
 * Swing panel for watching the simulation: a map display on top and, below it, a row with a
 * read-only status line, a load bar, a time bar and a repaint checkbox. Each child is created
 * lazily by its getter on first use and cached in its field, so getters can be called in any
 * order. The no-argument constructor builds the layout and then links the map to a newly created
 * World; the other constructors only pass arguments to JPanel and create no children. Public
 * setters let other code push status text, team count, CPU figure and the repaint choice into the
 * widgets, and main shows the panel alone in a frame.
 */
package sim;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Console extends JPanel {
    private MapDisplay ivjMap = null;
    /**
     * World handed to the map; created on the first call to getworld.
     */
    private World ivjworld = null;
    /**
     * Ticked by the user or by setRepaintSwitchSelected; getRepaintSwitchSelected reads it.
     */
    private JCheckBox ivjRepaintSwitch = null;
    private JPanel ivjJPanel1 = null;
    private JProgressBar ivjLoadBar = null;
    private JTextField ivjStatusLine = null;
    private JProgressBar ivjTimeBar = null;


  public Console() {
    initialize();
  }

  public Console(LayoutManager layout) {
    super(layout);
  }

  public Console(LayoutManager layout, boolean isDoubleBuffered) {
    super(layout, isDoubleBuffered);
  }

  public Console(boolean isDoubleBuffered) {
    super(isDoubleBuffered);
  }

  /**
   * Gives the map the World from getworld, creating both if needed; a Throwable is only printed,
   * which can leave the map without a world.
   */
  private void connPtoP1SetTarget() {
      /* Set the target from the source */
      try {
          getMap().setWorld(getworld());
      } catch (java.lang.Throwable ivjExc) {
          handleException(ivjExc);
      }
  }
  /**
   * Return the JPanel1 property value.
   * @return JPanel
   */
  private JPanel getJPanel1() {
    // The first call builds the panel and its four children; later calls return the cached panel.
    if (ivjJPanel1 == null) {
      try {
        ivjJPanel1 = new JPanel();
        ivjJPanel1.setName("JPanel1");
        ivjJPanel1.setLayout(new GridBagLayout());

        // Children share one row, left to right: status line in column 0, load bar 1, time bar 2,
        // checkbox 3.
        GridBagConstraints constraintsRepaintSwitch = new GridBagConstraints();
        constraintsRepaintSwitch.gridx = 3; constraintsRepaintSwitch.gridy = 0;
        constraintsRepaintSwitch.insets = new Insets(4, 4, 4, 4);
        // This getJPanel1() call returns the panel assigned above, because the field is already
        // non-null.
        getJPanel1().add(getRepaintSwitch(), constraintsRepaintSwitch);

        GridBagConstraints constraintsStatusLine = new GridBagConstraints();
        constraintsStatusLine.gridx = 0; constraintsStatusLine.gridy = 0;
        constraintsStatusLine.fill = GridBagConstraints.HORIZONTAL;
        // The status line gets four times the spare width of each progress bar (weight 4 against
        // 1); the checkbox has weight 0 and keeps its preferred size.
        constraintsStatusLine.weightx = 4.0;
        constraintsStatusLine.insets = new Insets(4, 4, 4, 4);
        getJPanel1().add(getStatusLine(), constraintsStatusLine);

        GridBagConstraints constraintsLoadBar = new GridBagConstraints();
        constraintsLoadBar.gridx = 1; constraintsLoadBar.gridy = 0;
        constraintsLoadBar.fill = GridBagConstraints.HORIZONTAL;
        constraintsLoadBar.weightx = 1.0;
        // The load bar alone has no vertical inset.
        constraintsLoadBar.insets = new Insets(0, 4, 0, 4);
        getJPanel1().add(getLoadBar(), constraintsLoadBar);
        
        GridBagConstraints constraintsTimeBar = new GridBagConstraints();
        constraintsTimeBar.gridx = 2; constraintsTimeBar.gridy = 0;
        constraintsTimeBar.fill = GridBagConstraints.HORIZONTAL;
        constraintsTimeBar.weightx = 1.0;
        constraintsTimeBar.insets = new Insets(4, 4, 4, 4);
        getJPanel1().add(getTimeBar(), constraintsTimeBar);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjJPanel1;
  }
  /**
   * Return the LoadBar property value.
   * @return JProgressBar
   */
  private JProgressBar getLoadBar() {
    if (ivjLoadBar == null) {
      try {
        ivjLoadBar = new JProgressBar();
        ivjLoadBar.setName("LoadBar");
        ivjLoadBar.setPreferredSize(new Dimension(60, 14));
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjLoadBar;
  }
  /**
   * Return the Map property value.
   * @return MapDisplay
   */
  private MapDisplay getMap() {
    if (ivjMap == null) {
      try {
        ivjMap = new MapDisplay();
        ivjMap.setName("Map");
        ivjMap.setIconTextGap(0);
        ivjMap.setDoubleBuffered(false);
        ivjMap.setHorizontalTextPosition(SwingConstants.CENTER);
        ivjMap.setVerticalAlignment(SwingConstants.TOP);
        ivjMap.setMinimumSize(new Dimension(512, 512));
        ivjMap.setRequestFocusEnabled(false);
        ivjMap.setOpaque(true);
        ivjMap.setText("");
        ivjMap.setBackground(new Color(188, 197, 238));
        ivjMap.setMaximumSize(new Dimension(512, 512));
        // The icon is loaded from a GIF at the classpath root; minimum, preferred and maximum
        // sizes pin the map at 512 by 512, the default Field dimensions.
        ivjMap.setIcon(new ImageIcon(getClass().getResource("/CoSMO-Sea.gif")));
        ivjMap.setPreferredSize(new Dimension(512, 512));
        ivjMap.setAlignmentX(0.5f);
        ivjMap.setFont(new Font("sansserif", 0, 10));
        ivjMap.setEnabled(true);
        ivjMap.setHorizontalAlignment(SwingConstants.LEFT);
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjMap;
  }
  /**
   * Return the RepaintSwitch property value.
   * @return JCheckBox
   */
  private JCheckBox getRepaintSwitch() {
    if (ivjRepaintSwitch == null) {
      try {
        ivjRepaintSwitch = new JCheckBox();
        ivjRepaintSwitch.setName("RepaintSwitch");
        ivjRepaintSwitch.setText("Aggiorna");
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjRepaintSwitch;
  }

  /**
   * Lets callers poll whether the repaint checkbox is ticked.
   */
  public boolean getRepaintSwitchSelected() {
    return getRepaintSwitch().isSelected();
  }

  public String getStatus() {
    return getStatusLine().getText();
  }
  /**
   * Return the StatusLine property value.
   * @return JTextField
   */
  private JTextField getStatusLine() {
    if (ivjStatusLine == null) {
      try {
        ivjStatusLine = new JTextField();
        ivjStatusLine.setName("StatusLine");
        ivjStatusLine.setPreferredSize(new Dimension(120, 20));
        ivjStatusLine.setBorder(null);
        // Borderless and read-only; only setStatus changes its text, and it copies the text to the
        // tooltip so long text can still be read.
        ivjStatusLine.setEditable(false);
        ivjStatusLine.setMinimumSize(new Dimension(80, 20));
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjStatusLine;
  }
  /**
   * Return the TimeBar property value.
   * @return JProgressBar
   */
  private JProgressBar getTimeBar() {
    if (ivjTimeBar == null) {
      try {
        ivjTimeBar = new JProgressBar();
        ivjTimeBar.setName("TimeBar");
        ivjTimeBar.setPreferredSize(new Dimension(60, 14));
        // Replaced by 250 on every setTime call.
        ivjTimeBar.setMaximum(100);
        ivjTimeBar.setForeground(new Color(200, 98, 77));
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjTimeBar;
  }
  /**
   * Return the world property value.
   * @return World
   */
  private World getworld() {
    if (ivjworld == null) {
      try {
        // If the World constructor throws, the error is printed, the field stays null and null is
        // returned.
        ivjworld = new World();
      } catch (java.lang.Throwable ivjExc) {
        handleException(ivjExc);
      }
    }
    return ivjworld;
  }
  /**
   * Called whenever the part throws an exception.
   * @param e Throwable
   */
  private void handleException(Throwable e) {
    // Throwables caught by the getters, initialize and connPtoP1SetTarget end here, printed to
    // standard output and never rethrown.
    System.out.println("--------- UNCAUGHT EXCEPTION ---------");
    e.printStackTrace(System.out);
  }
  /**
   * Initializes connections
   */
  private void initConnections() throws java.lang.Exception {
    // Must run after the children exist; initialize calls it last.
    connPtoP1SetTarget();
  }
  /**
   * Initializes the panel.
   */
  private void initialize() {
    try {
      setName("Console");
      setLayout(new GridBagLayout());
      // Initial size 520 by 550, which main copies to the frame before adding the window insets.
      setSize(520, 550);

      GridBagConstraints constraintsMap = new GridBagConstraints();
      constraintsMap.gridx = 0; constraintsMap.gridy = 0;
      // The map in row 0 has no weight and keeps its fixed size; the status panel in row 1 takes
      // all extra space (weights 1.0).
      constraintsMap.fill = GridBagConstraints.BOTH;
      constraintsMap.insets = new Insets(4, 4, 4, 4);
      add(getMap(), constraintsMap);

      GridBagConstraints constraintsJPanel1 = new GridBagConstraints();
      constraintsJPanel1.gridx = 0; constraintsJPanel1.gridy = 1;
      constraintsJPanel1.fill = GridBagConstraints.BOTH;
      constraintsJPanel1.weightx = 1.0;
      constraintsJPanel1.weighty = 1.0;
      constraintsJPanel1.insets = new Insets(4, 4, 4, 4);
      add(getJPanel1(), constraintsJPanel1);
      initConnections();
    } catch (java.lang.Throwable ivjExc) {
      handleException(ivjExc);
    }
  }
  /**
   * main entrypoint - starts the part when it is run as an application
   * @param args java.lang.String[]
   */
  public static void main(java.lang.String[] args) {
    try {
      JFrame frame = new JFrame();
      Console aConsole;
      aConsole = new Console();
      frame.setContentPane(aConsole);
      frame.setSize(aConsole.getSize());
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing the window ends the whole JVM.
          System.exit(0);
        };
      });
      frame.show();
      // Insets are read after show, once the frame is displayable and its decorations are known;
      // the frame then grows so the content area keeps the panel's 520 by 550.
      Insets insets = frame.getInsets();
      frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
      frame.setVisible(true);
    } catch (Throwable exception) {
      System.err.println("Exception occurred in main() of javax.swing.JPanel");
      exception.printStackTrace(System.out);
    }
  }

  public void setLoad(int load) {
    // The team count is scaled by 4 against a maximum of 100, so 10 teams show 40, and 25 or more
    // fill the bar.
    getLoadBar().setValue(load*4);
    getLoadBar().setMaximum(100);
    getLoadBar().setToolTipText(load+" team collegati");
  }

  public void setRepaintSwitchSelected(boolean sw) {
    getRepaintSwitch().setSelected(sw);
  }

  public void setSpecialTeam(int tno) {
    // Sets the map's specialTeam field directly.
    getMap().specialTeam = tno;
  }

  public void setStatus(String st) {
    getStatusLine().setText(st);
    getStatusLine().setToolTipText(st);
  }

  public void setTime(int stv) {
    // The bar runs from 0 to 250; a value of 125 shows it half full and values above 250 are
    // clamped.
    getTimeBar().setMaximum(250);
    getTimeBar().setValue(stv);
    getTimeBar().setToolTipText("Carico CPU");
  }
}
