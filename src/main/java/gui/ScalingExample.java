/*
 * Prints the screen's DPI as a percentage of 96 DPI; for example, 144 DPI prints 150.0.
 */
package gui;

import java.awt.Toolkit;

public class ScalingExample {
    public static void main(String[] args) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        double scalingFactor = toolkit.getScreenResolution() / 96.0; // 假设标准分辨率为96dpi
        scalingFactor *= 100; // 转换为百分比
        System.out.println("系统的缩放比例为: " + scalingFactor);
    }
}
