/*
 * Answers platform questions for the program by delegating to OSystem.
 */
package brasanex.common;

import brasanex.tool.OSystem;

/**
 * 程序运行环境的配置
 */
public class AppConfig {

    public static boolean isLinux() {
        return OSystem.isLinux();
    }

    private AppConfig() {
    }
}
