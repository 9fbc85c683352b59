/*
 * Static helpers shared by the Swing screens. They reset Yes/No radio pairs from a support status
 * and fill combo boxes with shared font and color. They also toggle buttons, build a white titled
 * scroll pane, and show modal dialogs. Dialog text comes from an i18n lookup that falls back to
 * the key itself. Language settings are read and written through one shared ConfigOperation
 * instance. Both addItemJCombox overloads clear the combo first, so each call replaces the earlier
 * items rather than appending to them.
 */
package gui;

import com.elneza.wp.bean.model.ControlSupported;

import data.UPSCommMeters;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import monitor1.Tools;

/**
 * @Description 这个类主要是关于BA界面的共通方法
 */
public class GUITools {
    
    /**
     * Created once when the class loads and used by both saveLanguageCfg and readLanguageCfg, so
     * every language read and write goes through the same instance.
     */
    static ConfigOperation configOperation = new ConfigOperation();
    /**
     *
     * @description 根据传入的值是否支持，来选择对应的Yes或No按钮
     * @param statusSupport（0：不支持，1：支持；RPO按钮时2表示支持）
     * @param yes
     * @param no
     *
     */
    public static void checkRadioSelect(final int statusSupport, final JRadioButton yes, final JRadioButton no) {
        // Both buttons are cleared and disabled first, so any status the branches below do not
        // match leaves the pair unselected and disabled. For example, status 1 on the RPO pair
        // ends up disabled.
        yes.setSelected(false);
        no.setSelected(false);
        yes.setEnabled(false);
        no.setEnabled(false);
        
        // The RPO pair is recognised only by the yes button's component name. For that pair the
        // supported value is 2 instead of 1.
        final boolean isRPO = "jRadioButtonSetRPOYes".equals(yes.getName()); // 是否是RPO按钮
        if (isRPO) {
            if (statusSupport == 2) {
                selectYes(yes, no);
            } else if (statusSupport == 0) {
                selectNo(yes, no);
            }
        } else {
            if (statusSupport == 1) {
                selectYes(yes, no);
            } else if (statusSupport == 0) {
                selectNo(yes, no);
            }
        }
        
    }
    
    /**
     * Enables both buttons so the user can switch, but selects only yes. It never clears no, and
     * relies on checkRadioSelect having reset both beforehand.
     */
    private static void selectYes(final JRadioButton yes, final JRadioButton no) {
        yes.setEnabled(true);
        no.setEnabled(true);
        yes.setSelected(true);
    }
    
    private static void selectNo(final JRadioButton yes, final JRadioButton no) {
        yes.setEnabled(true);
        no.setEnabled(true);
        no.setSelected(true);
    }
    
    /**
     *
     * @name : addBatteryTestItems
     * @description : 根据UPS支持的电池测试类型设置下拉框选项
     * @param jcombox
     * @param control
     */
    public static void addBatteryTestItems(final JComboBox<String> jcombox, final ControlSupported control) {
        // A null control leaves the combo box untouched, with its old items kept.
        if (control != null) {
            final boolean testQuick = control.getSupportQuickTest();
            final boolean testDeep = control.getSupportDeepTest();
            
            jcombox.removeAllItems();
            // The QHID check takes precedence over both flags. Otherwise deep support wins over
            // quick support. If neither is supported, the combo stays empty after removeAllItems.
            if (Tools.isQHIDUPS()) {
                addItemJCombox(UPSCommMeters.supportTestDuration, jcombox);
            } else {
                if (testDeep) {
                    addItemJCombox(UPSCommMeters.notSupportTestDuration, jcombox);
                } else if (testQuick) {
                    addItemJCombox(UPSCommMeters.UPSTestQuick, jcombox);
                }
            }
        }
    }
    
    
    /**
     *
     * @name : getIntValueForSetting
     * @description : 取得设置值并转换为整数，无值时返回-1
     * @param setting
     * @param settingKey
     * @return
     */
    public static int getIntValueForSetting(final Map<String, String> setting, final String settingKey) {
        // A missing key and an empty string both give -1, so a stored "-1" looks the same as no
        // value. Text that is not a number makes Integer.valueOf throw NumberFormatException.
        final String value = setting.get(settingKey);
        if (value == null || value.equals("")) {
            return -1;
        } else {
            return Integer.valueOf(value);
        }
    }
    
    /**
     * @Function: setTitleBorder
     * @param title
     * @param jcomponent
     * @Description: 对JComponent组件添加标题
     */
    public static void setTitleBorder(final String title, final JComponent jcomponent) {
        final Border border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                title, TitledBorder.LEFT, TitledBorder.TOP, ConfigGet.fontTitle);
        jcomponent.setBorder(border);
    }
    
    public static void setTitleBorder_White(final String title, final JComponent jcomponent) {
        // Same as setTitleBorder, except the line color has alpha 0, so only the title text is
        // visible.
        final Border border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0,0,0,0)),
                title, TitledBorder.LEFT, TitledBorder.TOP, ConfigGet.fontTitle);
        jcomponent.setBorder(border);
    }
    
    /**
     * @Function: setDefaultFieldMode
     * @param jTextField
     * @Description: JTextField 统一显示模式设置
     */
    public static void setDefaultFieldMode(final JTextField jTextField) {
        jTextField.setEditable(false);
        // The "-" placeholder matches the one stringTransfer returns for empty values.
        jTextField.setText("-");
        jTextField.setBackground(Color.WHITE);
        jTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextField.setFont(ConfigGet.font);
    }
    
    /**
     * @Function: setDefaultFieldMode
     * @param jTextArea
     * @Description: JTextArea 统一显示模式设置
     */
    public static void setDefaultFieldMode(final JTextArea jTextArea) {
        jTextArea.setText("");
        jTextArea.setFont(ConfigGet.font);
    }
    
    /**
     * @Function: addItemJCombox
     * @param ArrayList<String>
     *            item
     * @param JComboBox
     *            <String> jcombox
     * @Description: JComboBox 统一设置，支持多个
     */
    public static void addItemJCombox(final ArrayList<String> item, final JComboBox<String> jcombox) {
        // Existing items are removed first. An empty list leaves the combo empty but still applies
        // the font and background.
        jcombox.removeAllItems();
        for (int i = 0; i < item.size(); i++) {
            jcombox.addItem(item.get(i));
        }
        jcombox.setFont(ConfigGet.font);
        jcombox.setBackground(Color.WHITE);
    }
    
    /**
     * @Function: addItemJCombox
     * @param String
     *            item
     * @param JComboBox
     *            <String> jcombox
     * @Description: JComboBox 统一设置，支持一个
     */
    public static void addItemJCombox(final String item, final JComboBox<String> jcombox) {
        jcombox.removeAllItems();
        jcombox.addItem(item);
        jcombox.setFont(ConfigGet.font);
        jcombox.setBackground(Color.WHITE);
    }
    
    /**
     * @Function: setComponet
     * @param jtext
     *            text
     * @Description: 对JTextField,JTextArea组件赋值
     */
    public static void setComponet(final JTextComponent jtext,final String text) {
        // Null or empty text leaves the component's previous text in place rather than clearing
        // it.
        if (text != null && !text.isEmpty()) {
            jtext.setText(text);
        }
    }
    
    /**
     * 空字符串转换为"-"
     * 
     * @param value
     * @return
     */
    public static String stringTransfer(String value) {
        if (value == null || value.isEmpty()) {
            value = "-";
        }
        return value;
    }
    /**
     * @Function: setComponet
     * @param jLable
     *            text
     * @Description: 对JLable组件赋值
     */
    public static void setComponet(final JLabel jLable,final String text) {
        // The label turns red only when text is set, and nothing here resets the color. A later
        // call with empty text therefore leaves both the old text and the red color.
        if (text != null && !text.isEmpty()) {
            jLable.setText(text);
            jLable.setForeground(Color.red);
        }
    }
    
    /**
     * @Function: setComponet
     * @param jtext
     * @Description: 对JComponent组件设置enable,及清空数据
     */
    public static void setComponet(final JTextComponent jtext,final boolean bool) {
        // The text is cleared whether the component is being enabled or disabled.
        jtext.setEnabled(bool);
        jtext.setText("");
    }
    
    /**
     * @Function: disableMenuButton
     * @param button
     * @Description: JButton 按键设置disable
     */
    public static void disableMenuButton(final JButton button) {
        button.setBackground(Color.gray);
        button.setEnabled(false);
    }
    
    /**
     * @Function: enableMenuButton
     * @param button
     * @Description: JButton 按键设置enable
     */
    public static void enableMenuButton(final JButton button) {
        // Menu buttons use blueColor when enabled, while enableButton uses SkyBlue. Both kinds of
        // button turn gray when disabled.
        button.setBackground(ConfigGet.blueColor);
        button.setEnabled(true);
    }
    
    /**
     * @Function: disableButton
     * @param button
     * @Description: JButton 按键设置disable
     */
    public static void disableButton(final JButton button) {
        
        button.setBackground(Color.gray);
        button.setEnabled(false);
    }
    
    /**
     * @Function: enableButton
     * @param button
     * @Description: JButton 按键设置enable
     */
    public static void enableButton(final JButton button) {
        button.setBackground(ConfigGet.SkyBlue);
        button.setEnabled(true);
    }
    
    /**
     * @Function: createScrollPane
     * @param jpanel
     *            title
     * @return JScrollPane
     * @Description: 创建滚动条
     */
    public static JScrollPane createScrollPane(final JPanel jpanel, final String title) {
        // 创建滚动条
        final JScrollPane scrollpanel = new JScrollPane(jpanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // 设置边框
        scrollpanel.setBorder(BorderFactory.createLineBorder(Color.gray));
        // This replaces the plain line border set just above, so the titled border is the one that
        // stays.
        setTitleBorder(title, scrollpanel);
        
        // 设置背景色
        scrollpanel.getViewport().setBackground(Color.white);
        // The view is the passed-in panel, so this also changes the caller's panel background.
        scrollpanel.getViewport().getView().setBackground(Color.white);
        scrollpanel.setBackground(Color.white);
        
        // These override the ALWAYS policies given to the constructor. The final result is a
        // vertical bar only when needed and no horizontal bar.
        scrollpanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // 设置不透明
        scrollpanel.setOpaque(true);
        
        // 设置滚动条背景色
        scrollpanel.getVerticalScrollBar().setBackground(Color.white);
        scrollpanel.getHorizontalScrollBar().setBackground(Color.white);
        // Adds 20 pixels of width for the vertical bar and cuts the height to 90%, so the panel
        // always needs some vertical scrolling. For example, a 400x500 panel gives a 420x450 pane.
        scrollpanel.setPreferredSize(new Dimension(jpanel.getPreferredSize().width + 20, (int) (jpanel.getPreferredSize().height * 0.90)));
        return scrollpanel;
    }
    
    public static void setDefaultButton(JButton button) {
        button.setBackground(ConfigGet.SkyBlue);
        button.setOpaque(true); // 设置按键不透明
        // Makes the button the root of its own focus traversal cycle.
        button.setFocusCycleRoot(true);
    }
    
    /**
     * @description 判断字符串是否有值
     * @param text
     * @return
     */
    public static boolean validValue(String text) {
        if (text != null && !text.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void showErrorMessage(String key) {
        // A new always-on-top frame is created on each call to act as the dialog owner, which
        // keeps the dialog above other windows. The frame itself is never made visible here.
        final JFrame jfram = new JFrame();
        jfram.setAlwaysOnTop(true);
        JOptionPane.showMessageDialog(jfram, GUITools.getResourceMsg(key), "ERROR", JOptionPane.ERROR_MESSAGE);
    }
    
    public static void showInfoMessage(String key) {
        final JFrame jfram = new JFrame();
        jfram.setAlwaysOnTop(true);
        JOptionPane.showMessageDialog(jfram, GUITools.getResourceMsg(key), "Message", JOptionPane.INFORMATION_MESSAGE);
    }
    
    public static int showConfirmMessage(String key) {
        final JFrame jfram = new JFrame();
        jfram.setAlwaysOnTop(true);
        // Returns JOptionPane.YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) if the dialog
        // is closed without choosing.
        return JOptionPane.showConfirmDialog(jfram, GUITools.getResourceMsg(key), "Confirm", JOptionPane.YES_NO_OPTION);
    }
    
    /**
     * 命令执行时弹出确认框
     * 
     * @return
     */
    public static int showMessageYesNo() {
        // Behaves like showConfirmMessage with the fixed key "executecommand".
        final JFrame jfram = new JFrame();
        jfram.setAlwaysOnTop(true);
        return JOptionPane.showConfirmDialog(jfram, GUITools.getResourceMsg("executecommand"), "Confirm",
                JOptionPane.YES_NO_OPTION);
    }
    
    /**
     * get text from i18n
     * 
     * @param key
     * @return
     */
    public static String getResourceMsg(final String key) {
        String text = null;
        // Both a MissingResourceException and a null result fall back to the key itself. For
        // example, an unknown key "abc" is shown as "abc", so a non-null key always yields
        // non-null text.
        try {
            text = StartUI.i18n.getText(key);
            
        } catch (final MissingResourceException mre) {
            text = null;
        }
        if (text == null) {
            return key;
        } else {
            return text;
        }
    }
    
    /**
     * @Function: saveLanguageCfg
     * @param key
     * @param value
     * @Description: 保存语言配置
     */
    public static void saveLanguageCfg(String key, String value) {
        configOperation.update(key, value);
    }
    
    /**
     * @Function: readLanguageCfg
     * @param key
     * @return
     * @Description: 读取配置
     */
    public static String readLanguageCfg(String key) {
        return configOperation.get(key);
    }
    
    /**
     * 
     * @Function: setCurrentConfig
     * @param current
     * @param currentConfig
     * @Description: 根据当前配置值设置下拉框选中项
     */
    public static void setCurrentConfig(String current,JComboBox<String>currentConfig) {
        // Maps "2" to index 0, "4" to 1, "6" to 3 and "8" to 4. Any other value clears the
        // selection with -1. A null value throws NullPointerException at the switch. An index past
        // the combo's item count makes setSelectedIndex throw IllegalArgumentException.
        switch (current) {
        case "2":
            currentConfig.setSelectedIndex(0);
            break;
        case "4":
            currentConfig.setSelectedIndex(1);
            break;
        case "6":
            currentConfig.setSelectedIndex(3);
            break;
        case "8":
            currentConfig.setSelectedIndex(4);
            break;
        default:
            currentConfig.setSelectedIndex(-1);
            break;
        }
       
    }
}
