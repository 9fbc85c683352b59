/*
 * Puts an icon in the system tray with a popup menu for opening the web page, starting or stopping
 * the server, and exiting, and keeps the icon and menu in step with property-change events. The
 * instance registers itself on its own PropertyChangeSupport, so events fired through pcs reach
 * propertyChange along with any other listener added to pcs. This includes the "server" start/stop
 * requests that the menu makes. Incoming "connection", "appTitle", "language" and "service" events
 * update the connected flag, tooltip, menu labels and icon image. When the icon is clicked, a
 * near-transparent dialog over the popup takes focus so that the popup hides once focus moves
 * elsewhere.
 */
package com.elneza.wp.tray;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class TrayUI implements ActionListener, PropertyChangeListener {
    
    /**
     * Shared event channel; the constructor adds this object as a listener, though propertyChange
     * has no branch for the "server" property it fires itself.
     */
    protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private String appTitle;
    private TrayIcon trayIcon;
    private JMenuItem openWebMenu;
    private JMenuItem startStopMenu;
    private JMenuItem exitMenu;
    private JPopupMenu popupMenu;
    /**
     * Mirrors the last "connection" event; it is false until one arrives, which keeps the web item
     * disabled and the start/stop item reading start.
     */
    private boolean connected;
    
    public TrayUI() {
        pcs.addPropertyChangeListener(this);
        initComponents();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The event source is compared by identity with the three menu items; the popup is hidden
        // afterwards whatever the source.
        if (source == openWebMenu) {
            if (connected) {
                try {
                    if (Desktop.isDesktopSupported()) {
                        String url = AppUtils.getBaseUrl();
                        Desktop.getDesktop().browse(new URI(url));
                    }
                } catch (Exception ex) {
                    // A failure building the URI or launching the browser is only printed, leaving
                    // the menu usable.
                    ex.printStackTrace();
                }
            }
        } else if (source == startStopMenu) {
            if (connected) {
                // Stopping a running server asks for confirmation first; starting does not.
                if (doConfirm(startStopMenu)) {
                    // The old value is null, so the event is delivered even on repeats, because
                    // PropertyChangeSupport drops events only when old and new values are equal
                    // and non-null.
                    pcs.firePropertyChange("server", null, "stop");
                }
            } else {
                pcs.firePropertyChange("server", null, "start");
            }
        } else if (source == exitMenu) {
            if (connected) {
                // When connected, exit fires a stop request and then ends the JVM; answering No
                // keeps everything running.
                if (doConfirm(exitMenu)) {
                    pcs.firePropertyChange("server", null, "stop");
                    System.exit(0);
                }
            } else {
                System.exit(0);
            }
        }
        popupMenu.setVisible(false);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("connection".equals(evt.getPropertyName())) {
            connected = (Boolean) evt.getNewValue();
            setMenuTexts();
            if (!connected) {
                // Only the offline image is set here; the online image comes from the "service"
                // branch, and only when TrayApp.available is true.
                trayIcon.setImage(AppUtils.getStateIcon("offline"));
            }
        } else if ("appTitle".equals(evt.getPropertyName())) {
            // The tooltip is rewritten only when the title changes; the stored title then
            // overrides the default text in setMenuTexts.
            if (appTitle == null || !appTitle.equals(evt.getNewValue())) {
                appTitle = (String) evt.getNewValue();
                trayIcon.setToolTip(appTitle);   
            }
        } else if ("language".equals(evt.getPropertyName())) {
            setMenuTexts();
        } else if ("service".equals(evt.getPropertyName())) {
            if (TrayApp.available) {
                trayIcon.setImage(AppUtils.getStateIcon("online"));
            }
        }
    }
    
    public void showMessage(String title, String message, TrayIcon.MessageType type) {
        trayIcon.displayMessage(title, message, type);
    }
    
    public boolean doConfirm(Object action)  {
        String title = null;
        String message = null;
        if (action == startStopMenu) {
            title = AppUtils.getText("app_stop.confirm.title");
            message = AppUtils.getText("app_stop.confirm.message");
        } else {
            title = AppUtils.getText("app_exit.confirm.title");
            message = AppUtils.getText("app_exit.confirm.message");
        }
        // Building the pane directly lets the shared root frame be made always-on-top before the
        // dialog is created, so the question shows above other windows.
        JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
        Frame rootFrame = JOptionPane.getRootFrame();
        rootFrame.setAlwaysOnTop(true);
        pane.setComponentOrientation(rootFrame.getComponentOrientation());
        JDialog dialog = pane.createDialog(rootFrame, title);  
        dialog.setModal(true);
        pane.selectInitialValue();
        // This blocks because the dialog is modal, and getValue is read only after it closes.
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        // YES_OPTION and OK_OPTION are both 0, so a Yes click returns true; No gives 1, and
        // closing the window without a choice also returns false.
        if (selectedValue instanceof Integer) {
            return ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION;
        }
        return false;
    }
    
    private void setMenuTexts() {
        // This runs on each connection and language change, so labels are fetched again from
        // AppUtils.getText; the start/stop label and the web item's enabled state follow the
        // connected flag.
        trayIcon.setToolTip(appTitle == null ? AppUtils.getText("winpower.tray.title") : appTitle);
        openWebMenu.setText(AppUtils.getText("winpower.menu.openweb"));
        exitMenu.setText(AppUtils.getText("winpower.menu.exit"));
        if (connected) {
            startStopMenu.setText(AppUtils.getText("winpower.menu.stop"));
            openWebMenu.setEnabled(true);
        } else {
            startStopMenu.setText(AppUtils.getText("winpower.menu.start"));
            openWebMenu.setEnabled(false);
        }
    }
    
    private void initComponents() {
        
        this.openWebMenu = new JMenuItem();
        this.startStopMenu = new JMenuItem();
        this.exitMenu = new JMenuItem();
        // openWeb menu
        this.openWebMenu.setEnabled(false);
        this.openWebMenu.addActionListener(this);
        // start/stop menu
        this.startStopMenu.addActionListener(this);
        // exit menu
        this.exitMenu.addActionListener(this);
        
        // popupMenu
        this.popupMenu = new JPopupMenu();
        this.popupMenu.add(this.openWebMenu);
        this.popupMenu.add(this.startStopMenu);
        this.popupMenu.add(this.exitMenu);
               
        // An undecorated, almost fully transparent dialog serves only as a focus holder over the
        // popup's area; when it loses focus the menu is hidden.
        JDialog wrapper = new JDialog(new Frame());
        wrapper.setUndecorated(true);
        wrapper.setLayout(new BorderLayout());
        wrapper.setOpacity(0.01f); 
        wrapper.setFocusable(true);
        
        wrapper.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                popupMenu.setVisible(false);
            }
        });
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        trayIcon = new TrayIcon(AppUtils.getStateIcon("offline"));
        trayIcon.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                Point p = e.getPoint(); 
                Dimension d = popupMenu.getSize();
                // The menu opens above the click point. It is flipped left if it would pass the
                // right screen edge, and moved down to the click point if it would go above the
                // top. Example: a click at (1900, 1060) with a 150x80 menu on a 1920-wide screen
                // gives 1900+150>1920, so x=1750, and y=980; a click at y 30 gives y -50, which is
                // reset to 30.
                int x = p.x, y = p.y - d.height;
                if (x + d.width > screenSize.width) {
                    x = p.x - d.width;
                }
                if (y < 0) {
                    y = p.y;
                }
                popupMenu.setLocation(x, y);
                popupMenu.setVisible(true);
                // The wrapper gets the menu's bounds and the focus, so a click anywhere else
                // triggers windowLostFocus.
                wrapper.setBounds(x, y, d.width, d.height);
                wrapper.setVisible(true);
                wrapper.requestFocus();
            }
            
        });
        try {
            // If adding to the tray fails, only the error is printed and setMenuTexts is skipped,
            // so the items keep empty labels until a connection or language event arrives.
            SystemTray.getSystemTray().add(trayIcon);
            setMenuTexts();
        } catch (AWTException e) {
            System.err.println(e);
        }
    }
}
