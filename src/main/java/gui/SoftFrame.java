package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import data.ConfigData;
import gui.buton.action.RepaintActionDo;
import gui.buton.action.SubMenuActionDo;
import gui.language.I18nKeys;

/**
 * The Service Tool window: the menu on the left, the view of the chosen menu item on the right
 * (panel.m_panel.p_right). Menu commands go to SubMenuActionDo; the name of the last view is kept
 * in reDoCommand so RepaintActionDo can build it again when the window is resized.
 */
public class SoftFrame extends JFrame implements I18nKeys {

	private static final long serialVersionUID = 1L;

	public static JButton btn_UPSinfo, btn_product, btn_status, btn_setting, btn_logs, btn_search,
			btn_language, btn_setmeter, btn_advancemeter, btn_control;
	static JButton btn_global, btn_input, btn_output, btn_eventlog;

	public FramePanel panel = new FramePanel();
	public String reDoCommand = "";

	/** menu button -> i18n key of its text */
	private Map<JButton, String> buttonKeys = new LinkedHashMap<JButton, String>();
	/** action command -> the view name RepaintActionDo knows */
	private static final Map<String, String> REDO = new LinkedHashMap<String, String>();

	static {
		REDO.put("btn_search", "btnSearchAction");
		REDO.put("btn_UPSinfo", "btnUPSinfoAction");
		REDO.put("btn_global", "btnGlobalMetersAction");
		REDO.put("btn_input", "btnInputMetersAction");
		REDO.put("btn_output", "btnOutputMetersAction");
		REDO.put("btn_setmeter", "btnSetMetersAction");
		REDO.put("btn_control", "btnControlAction");
		REDO.put("btn_eventlog", "btnEventLogAction");
	}

	/**
	 * The content of the window: the menu and the main panel.
	 */
	public static class FramePanel extends JPanel {
		private static final long serialVersionUID = 1L;
		public JPanel menupanel = new JPanel();
		public MainPanel m_panel = new MainPanel();
	}

	/**
	 * The main panel; p_right holds the view of the chosen menu item.
	 */
	public static class MainPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		public JPanel p_right = new JPanel();
	}

	public SoftFrame() {
		setTitle(ConfigData.PRODUCTION);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setIconImage(new ConfigGet().getImgUrl("icon.png").getImage());

		btn_product = menuButton(STARTUI_Product, "btn_UPSinfo");
		btn_UPSinfo = menuButton(STARTUI_UPSInfo, "btn_UPSinfo");
		btn_status = menuButton(STARTUI_Status, "btn_global");
		btn_global = menuButton(STARTUI_GlobalMeters, "btn_global");
		btn_input = menuButton(STARTUI_InputMeters, "btn_input");
		btn_output = menuButton(STARTUI_OutputMeters, "btn_output");
		btn_setting = menuButton(STARTUI_SetControl, "btn_setmeter");
		btn_setmeter = menuButton(STARTUI_SetMeters, "btn_setmeter");
		btn_advancemeter = menuButton(STARTUI_AdvanceMeters, "btn_advancemeter");
		btn_control = menuButton(STARTUI_Control, "btn_control");
		btn_logs = menuButton(STARTUI_Logs, "btn_eventlog");
		btn_eventlog = menuButton(STARTUI_EventFault, "btn_eventlog");
		btn_search = menuButton(STARTUI_AutoSearch, "btn_search");
		btn_language = menuButton(STARTUI_Language, "btn_language");

		panel.menupanel.setLayout(new GridLayout(0, 1, 0, 2));
		panel.menupanel.setBackground(ConfigGet.blueColor);
		for (JButton button : buttonKeys.keySet()) {
			panel.menupanel.add(button);
		}
		JPanel menu = new JPanel(new BorderLayout());
		menu.setBackground(ConfigGet.blueColor);
		menu.add(panel.menupanel, BorderLayout.NORTH);
		menu.setPreferredSize(new Dimension(200, 600));

		panel.m_panel.setLayout(new BorderLayout());
		panel.m_panel.p_right.setBackground(Color.white);
		// Most views are wider than the 900 px left beside the menu, and a GridBagLayout given less
		// than its preferred width falls back to minimum sizes (text fields 3 px wide): the scroll
		// pane gives each view at least its preferred size.
		panel.m_panel.add(new JScrollPane(panel.m_panel.p_right), BorderLayout.CENTER);
		panel.setLayout(new BorderLayout());
		panel.add(menu, BorderLayout.WEST);
		panel.add(panel.m_panel, BorderLayout.CENTER);
		setContentPane(panel);

		final SubMenuActionDo actionDo = new SubMenuActionDo(this);
		final RepaintActionDo repaint = new RepaintActionDo(this, actionDo);
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				reDoCommand = REDO.containsKey(command) ? REDO.get(command) : "";
				actionDo.actionPerformed(e);
			}
		};
		for (JButton button : buttonKeys.keySet()) {
			button.addActionListener(listener);
		}
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				repaint.repaintFrame();
			}
		});

		setSize(1100, 760);
		setLocationRelativeTo(null);
		// The tool starts with the search view.
		btn_search.doClick();
	}

	private JButton menuButton(String key, String command) {
		JButton button = new JButton(GUITools.getResourceMsg(key));
		button.setActionCommand(command);
		button.setFont(ConfigGet.font);
		button.setForeground(Color.white);
		button.setBackground(ConfigGet.blueColor);
		button.setFocusPainted(false);
		buttonKeys.put(button, key);
		return button;
	}

	/**
	 * Sets the texts of the window again in the current language.
	 */
	public void updateLanguage() {
		for (Map.Entry<JButton, String> e : buttonKeys.entrySet()) {
			e.getKey().setText(GUITools.getResourceMsg(e.getValue()));
		}
		validate();
	}
}
