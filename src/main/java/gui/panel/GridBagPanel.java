/*
 * Gives panels a grid-bag layout that is filled left to right and top to bottom through one
 * shared, mutable constraints object that acts as a cursor. Each add method sets the cell, span,
 * fill, anchor, insets or padding it needs, registers the component with those constraints, and
 * then moves the cursor past the component. Most methods also undo their own settings afterwards,
 * so later adds start from the default fill, insets and a span of one. Because the state is
 * shared, the order of calls decides where each component ends up. getPreferredSize lets a width
 * or height set by the caller override the size the layout computes.
 */
package gui.panel;

import gui.ConfigGet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class GridBagPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds the cursor (gridx, gridy) plus the current fill, anchor, insets, span, weight and
     * padding for the next add. GridBagLayout.setConstraints stores a copy, so changing this
     * object after an add never moves components that are already placed.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Insets that the NoInsert methods restore after they add a component with zero insets.
     * setInsert replaces this value.
     */
    private Insets defaultInsets = new Insets(10, 5, 10, 25);
    
    public GridBagPanel()
    {

        super();
        // The layout field initializer has already run by the time the constructor body runs, so
        // the field is non-null here.
        super.setLayout(layout);
        constraints.fill = GridBagConstraints.BOTH;
        // This shares the defaultInsets object itself, and the NoInsert methods put this same
        // reference back after using zero insets.
        constraints.insets = this.defaultInsets;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        // The cursor starts at cell (0,0). Add methods advance gridx, and only the addObjectNewRow
        // variants advance gridy.
        constraints.gridy = 0;
        super.setBackground(Color.WHITE);
    }
    
    /**
     * This affects only components added from now on, and it also changes what the NoInsert
     * methods and addButton restore afterwards. Components already added keep their old insets.
     */
    public void setInsert(int top,int left,int bottom,int right)
    {
        this.defaultInsets = new Insets(top,left,bottom,right);
        constraints.insets = this.defaultInsets;
    }
    
    /**
     * 向网格包布局添加组件
     *
     * @param component 要添加的组件.
     */
    public void addObject(JComponent component)
    {
        // Only this one-argument overload styles text fields and radio buttons. Calls that route
        // through it get the styling (addObjectByRight, addObjectByLeft, addObjectbyRight,
        // addObjectNewRow with zero or one position argument), and the other add methods do not.
        if(component instanceof JTextField)
        {
            component.setBorder(new LineBorder(Color.LIGHT_GRAY,1,true));
        }
        else if (component instanceof JRadioButton)
        {
            component.setFont(ConfigGet.font);
        }
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        // The component takes one cell and the cursor moves one column right. For example, with
        // gridx 0 the component lands in column 0 and the next add goes to column 1.
        constraints.gridx++;
    }
    
    public void addObject(JComponent component,int startx)
    {
        // This overwrites the cursor, so callers can skip columns or go back to one. With startx 3
        // the component sits in column 3 and gridx becomes 4.
        constraints.gridx = startx;
        
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridx++;
    }
    
    public void addObjectByRight(JComponent component)
    {
        setNoFill();
        setAnchorEast();
        addObject(component);
        resetFill();
        // resetAnchor sets NORTHWEST, not the WEST the constructor set, so components added after
        // this call are anchored north-west until an anchor setter runs again.
        resetAnchor();
        component.setFocusable(true);
    }
    
    public void addObjectByLeft(JComponent component)
    {
        setNoFill();
        setAnchorWest();
        addObject(component);
        resetFill();
        resetAnchor();
        component.setFocusable(true);
    }
    
    /**
     * startx is placed into the cursor first, and addObjectByRight keeps it because addObject only
     * increments gridx.
     */
    public void addObjectbyRight(JComponent component,int startx)
    {
        constraints.gridx = startx;
        addObjectByRight(component);
    }

    public void addObjectbyWidthbyRight(JComponent component,int width)
    {
        setNoFill();
        setAnchorEast();
        addObjectbyWidth(component,width);
        resetFill();
        resetAnchor();
        component.setFocusable(true);
    }
    
    public void addObjectbyWidth(JComponent component,int width)
    {
        constraints.gridwidth = width;
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridwidth = 1;
        // The cursor moves past the whole span. For example, gridx 2 with width 3 covers columns 2
        // to 4 and leaves gridx at 5, and gridwidth goes back to 1 for the next add.
        constraints.gridx = constraints.gridx + width;
    }
    
    public void addObjectbyHeight(JComponent component,int Height)
    {
        // The component covers rows below the current gridy, but gridy itself is not advanced and
        // the cursor moves only one column.
        constraints.gridheight = Height;
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridheight = 1;
        constraints.gridx++;
    }
    
    public void addObjectbyBoth(JComponent component,int width,int height)
    {
        constraints.gridheight = height;
        constraints.gridwidth = width;
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        // gridx moves by width only, because the height covers later rows and does not affect the
        // current row's cursor.
        constraints.gridx = constraints.gridx + width;
    }
    
    /**
     * Zero insets apply to this component only. Afterwards the current defaultInsets is restored,
     * not necessarily the constructor value.
     */
    public void addObjectbyBothNoInsert(JComponent component,int width,int height)
    {
        // Zero insets apply to this component only. The current defaultInsets is restored
        // afterwards, not necessarily the constructor value.
        constraints.insets = new Insets(0,0,0,0);
        addObjectbyBoth(component,width,height);
        constraints.insets = this.defaultInsets;
    }
    
    public void addObjectNewRow(JComponent component)
    {
        // Starts the new row at column 0. After the add, gridx is 1.
        addObjectNewRow(component,0);
    }
    
    public void addObjectNewRow(JComponent component,int startx)
    {
        // The row comes before the column. For example, with gridy 2 and startx 0 the component
        // goes to (0,3) and gridx ends at 1.
        constraints.gridy++;
        constraints.gridx = startx;
        addObject(component);
    }
    
    public void addObjectNewRow(JComponent component,int startx,int width)
    {
        // addObject with three arguments sets gridx to startx itself and then advances it by
        // width.
        constraints.gridy++;
        addObject(component,startx,width);
    }
    public void addObjectNewRow(JComponent component,int startx,int width,int height)
    {
        constraints.gridy++;
        constraints.gridx = startx;
        constraints.gridwidth = width;
        constraints.gridheight = height;
        // The span is set on the new row. With startx 1, width 2 and height 2 the component covers
        // columns 1 to 2 of two rows, gridx ends at 3, and the span is reset to 1 by 1.
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridx = constraints.gridx + width;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
    }
    public void addObjectNewRowNoFill(JComponent component,int startx,int width,int height)
    {
        // Fill is restored to BOTH, the constructor default, whatever fill was in effect before
        // the call. The same holds for every NoFill method.
        constraints.fill = GridBagConstraints.NONE;
        addObjectNewRow(component,startx,width,height);
        constraints.fill = GridBagConstraints.BOTH;
    }
    
    public void addObjectNewRowNoInsert(JComponent component,int startx,int width,int height)
    {
        // Insets are zeroed only while the spanned component is added, then defaultInsets is put
        // back.
        constraints.insets = new Insets(0,0,0,0);
        addObjectNewRow(component,startx,width,height);
        constraints.insets = this.defaultInsets;
    }
    
    public void addObjectNoInsert(JComponent component)
    {
        // This is an inline one-cell add with zero insets, without the text-field and radio-button
        // styling of addObject.
        constraints.insets = new Insets(0,0,0,0);
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridx++;
        constraints.insets = this.defaultInsets;
    }
    
    public void addObjectNoInsertNoFill(JComponent component)
    {
        constraints.insets = new Insets(0,0,0,0);
        // Both overrides are undone after the add: insets go back to defaultInsets and fill goes
        // back to BOTH.
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridx++;
        constraints.insets = this.defaultInsets;
        constraints.fill = GridBagConstraints.BOTH;
    }
    public void addObjectNoFill(JComponent component)
    {
        // Same as a plain one-cell add with fill NONE, so the component keeps its preferred size
        // inside the cell.
        constraints.fill = GridBagConstraints.NONE;
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        constraints.gridx++;
        constraints.fill = GridBagConstraints.BOTH;
    }
    
    public void addObjectNoFill(JComponent component,int startx)
    {
        constraints.fill = GridBagConstraints.NONE;
        // This goes through the two-argument addObject, which places at startx but applies no
        // styling.
        addObject(component,startx);
        constraints.fill = GridBagConstraints.BOTH;
    }
    
    public void addObjectbyWidthNoFill(JComponent component,int width)
    {
        constraints.fill = GridBagConstraints.NONE;
        addObjectbyWidth(component,width);
        constraints.fill = GridBagConstraints.BOTH;
    }

    public void addObjectNoFill(JComponent component,int startx,int width)
    {
        constraints.fill = GridBagConstraints.NONE;
        // The span is set on the shared constraints before addObject reads them, and it is reset
        // to 1 once the add is done.
        constraints.gridwidth = width;
        addObject(component,startx);
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.BOTH;
    }
    
    public void addObjectNoFillNoInsert(JComponent component,int startx,int width)
    {
        constraints.insets = new Insets(0,0,0,0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = width;
        addObject(component,startx);
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = this.defaultInsets;
    }
    
    public void addObject(JComponent component,int startx,int width)
    {
        constraints.gridx = startx;
        constraints.gridwidth = width;
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        // For example, startx 1 with width 2 covers columns 1 to 2 and leaves the cursor at column
        // 3.
        constraints.gridx = constraints.gridx + width;
        constraints.gridwidth = 1;
    }
    
    public void setNoFill()
    {
        // This stays in effect for every later add until resetFill runs. addObjectByRight and
        // addObjectByLeft call it and undo it themselves.
        constraints.fill = GridBagConstraints.NONE;
    }
    
    public void resetFill()
    {
        constraints.fill = GridBagConstraints.BOTH;
    }
    
    public void setAnchorEast()
    {
        constraints.anchor = GridBagConstraints.EAST;
    }
    
    public void setAnchorWest()
    {
        constraints.anchor = GridBagConstraints.WEST;
    }
    
    public void resetAnchor()
    {
        // NORTHWEST differs from the constructor's WEST anchor.
        constraints.anchor = GridBagConstraints.NORTHWEST;
    }
    
    /**
     * A value of 0 means not set, and getPreferredSize then uses the size the layout computes for
     * that dimension.
     */
    int pWidth = 0;
    int pHeight = 0;
    
    public int getPreferredWidth()
    {
        return pWidth;
    }
    
    /**
     * 此组件最好的宽度。
     *
     * @param width 此布局中的首选宽度。
     */
    public void setPreferredWidth(int width)
    {
        this.pWidth = width;
    }
    
    /**
     * 返回此组件的首选大小，已设置的首选宽度或高度优先。
     *
     * @return 一个 <code>Dimension</code> 对象，该对象包含此组件的首选大小。
     */
    @Override
    public Dimension getPreferredSize()
    {
        // Each dimension is chosen on its own. For example, with pWidth 300 and pHeight 0 the
        // result is 300 wide and as tall as the layout wants.
        int w = 0;
        if(pWidth == 0)
            w = super.getPreferredSize().width;
        else
            w = pWidth;
        int h = 0;
        if(pHeight == 0)
            h = super.getPreferredSize().height;
        else
            h = pHeight;
        return new Dimension(w,h);
    }
    
    public int getPreferredHeight()
    {
        return this.pHeight;
    }
    
    /**
     * 该组件最好的高度。
     *
     * @param height 此布局中的首选高度。
     */
    public void setPreferredHeight(int height)
    {
        this.pHeight = height;
    }
    
    /**
     * 当调整面板大小时，该列上的水平空间能要多少被分配到此项。
     * 在默认情况下，每列的 weightx 都是 0，它告诉布局管理器将额外的水平空间放在容器的左右边缘之间，放在每列或每个组件之间。
     *
     * @param weightx 此项的权重.
     */
    public void setWeightX(int weightx)
    {
        // The weight applies to every later add until resetWeightX runs, and the int is widened to
        // the double field.
        constraints.weightx = weightx;
    }
    
    /**
     * 重设权重为0.
     */
    public void resetWeightX()
    {
        constraints.weightx = 0;
    }
    
    /**
     * 向网格包布局中添加按钮组件
     *
     * @param component 要添加的组件.
     */
    public void addButton(JComponent component)
    {
        // Uses 30 pixels of internal horizontal padding as the default.
        addButton(component,30);
    }
    
    /**
     * 向网格包布局中添加按钮组件.
     *
     * @param component
     *            要添加的组件.
     * @param ipadx
     *            此按钮的宽度.
     */
    public void addButton(JComponent component,int ipadx)
    {
        // Padding, insets and fill apply to this button only and are restored afterwards.
        constraints.ipadx = ipadx;
        constraints.ipady = 4;
        setNoFill();
        constraints.insets = new Insets(1,5,12,5);
        layout.setConstraints(component,constraints);
        super.add(component);
        component.setFocusable(true);
        // Buttons take one column, like addObject.
        constraints.gridx++;
        resetFill();
        constraints.ipadx = 0;
        constraints.ipady = 0;
        // Padding and fill go back to 0 and BOTH, and the insets go back to the current
        // defaultInsets rather than the button's own.
        constraints.insets = this.defaultInsets;
    }
}
