/*
 * Holds a language combo box, its label and a set-language button, and wires the button to a
 * shared action handler.
 */
package gui.panel;

import gui.GUITools;
import gui.buton.action.UPSDataActionDo;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class LanguagePanel {
	
	JButton btSetLanguage = new JButton();
	JLabel jlabelLanguage = new JLabel();
	public JComboBox<String> jcomboxSetLanauge = new JComboBox<String>();
	
	/**
	 * 初始化界面
	 * @throws Exception
	 */
	private void jbInit() throws Exception 
	{
		initTextfield();
	}
	/**
	 * 初始化文本框
	 */
	public void initTextfield()
    {
    }
	
	/**
	 * 构造函数
	 */
	public LanguagePanel()
	{
		try 
		{
            jbInit();
        } 
		catch (Exception e) 
		{
            e.printStackTrace();
        }
	}
	
	/**
	 * 初始化按钮
	 * @param upsAction
	 */
	void initJbutton(UPSDataActionDo upsAction)
	{
		//按钮样式设置
		GUITools.setDefaultButton(btSetLanguage);

		//按钮监听事件
		btSetLanguage.addActionListener(upsAction);
		
		//设置按钮值
		btSetLanguage.setActionCommand("bt_SetLanguage");
	}
	

}
