/*
 * Builds a machine fingerprint by joining the mainboard serial number, a CPU processor ID and the
 * hardware UUID. It encrypts that fingerprint with AesUtils to issue an ID, and decrypts a license
 * value to compare it with a freshly built fingerprint. The mainboard serial comes from an
 * external command chosen by the running OS, while the CPU ID and hardware UUID come from OSHI
 * through Hutool. Any of the three parts that is blank, "none" or "unknown", or whose lookup
 * fails, is replaced by the all-F value held in LICENSE_DEFAULT_ID, so no slot is left empty.
 */
package com.elneza.wp.common.core.utils.uuid;

import cn.hutool.core.io.IoUtil;
import cn.hutool.system.OsInfo;
import cn.hutool.system.SystemUtil;
import cn.hutool.system.oshi.CpuInfo;
import cn.hutool.system.oshi.OshiUtil;

import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StrUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import oshi.hardware.ComputerSystem;

/**
 * Illustrate WP唯一ID生成工具
 *
 */
@Slf4j
public class WpId {
    /**
     * 默认ID
     */
    public static final String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * 未知
     */
    public static final String UN_KNOWN = "unknown";

    /**
     * 无
     */
    public static final String NONE = "none";

    /**
     * WP唯一ID
     */
    private static String WP_ID = "";

    /**
     * 码值
     */
    public static final String LICENSE_DEFAULT_ID = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";

    /**
     * 获取WP唯一ID
     */
    public static String getWinpowerUniqueId() {
        // The encrypted fingerprint is cached in WP_ID on the first call. Later calls return it
        // without querying hardware or running commands again, so hardware changes are not seen
        // for the life of the loaded class.
        if (StrUtils.isEmpty(WP_ID)) WP_ID = AesUtils.encrypt(getUniqueId());
        return WP_ID;
    }

    /**
     * 比较License唯一 ID和传入的ID是否一致
     */
    public static boolean isMatchUuid(String licenseUuid) {
        // A blank license value never matches, and decryption is skipped for it.
        if (StrUtils.isBlank(licenseUuid)) return false;
        String licenseUniqueId = AesUtils.decrypt(licenseUuid);
        // The fingerprint is rebuilt here instead of using WP_ID, and the plain fingerprint is
        // compared with the decrypted license value.
        return Objects.equals(getUniqueId(), licenseUniqueId);
    }

    /**
     * 生成唯一ID（主板序列号+CPUID+硬件UUID）
     */
    private static String getUniqueId() {
        String cpuId = "";
        try {
            CpuInfo cpuInfo = OshiUtil.getCpuInfo();
            // The lookbehind and lookahead capture only the text between "ProcessorID: " and the
            // next newline. For a model string containing "ProcessorID: ABC\n" the group is "ABC".
            // With no match, or no newline after the ID, cpuId stays empty.
            String reg = "(?<=ProcessorID: ).*?(?=\n)";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(cpuInfo.getCpuModel());
            if (matcher.find()) {
                cpuId = matcher.group();
            }
        } catch (Exception exception) {
            // Any failure while reading CPU info leaves cpuId empty, which the check below turns
            // into the all-F value.
            log.debug(exception.getMessage());
        }
        log.debug("cpuId:{}", cpuId);
        ComputerSystem computerSystem = OshiUtil.getSystem();
        String hardWareUuid = computerSystem.getHardwareUUID();
        //获取主板序列号
        String mainBoardId = getMainBordId();
        log.debug("mainBoardId:{}", mainBoardId);
        // Because the value is lower-cased before comparing, "None", "NONE" and "Unknown" count
        // the same as a missing value.
        if (StrUtils.isBlank(mainBoardId) || Objects.equals(mainBoardId.toLowerCase(), NONE) || Objects.equals(mainBoardId.toLowerCase(), UN_KNOWN))
            mainBoardId = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
        if (StrUtils.isBlank(cpuId) || Objects.equals(cpuId.toLowerCase(), NONE) || Objects.equals(cpuId.toLowerCase(), UN_KNOWN))
            cpuId = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
        log.debug("hardWareUuid:{}", hardWareUuid);
        if (StrUtils.isBlank(hardWareUuid) || Objects.equals(hardWareUuid.toLowerCase(), NONE) || Objects.equals(hardWareUuid.toLowerCase(), UN_KNOWN))
            hardWareUuid = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";

        // Example: serial "S1", CPU ID "C2" and hardware UUID "H3" give "S1-C2-H3". If all three
        // are missing, the result is three all-F values joined by hyphens.
        return mainBoardId + "-" + cpuId + "-" + hardWareUuid;
    }

    /**
     * 获取主板 ID。
     *
     * @return 主板 ID。
     */
    private static String getMainBordId() {
        OsInfo osInfo = SystemUtil.getOsInfo();
        String result = "";

        // Only Windows, Linux and macOS are probed. Any other OS returns an empty string, which
        // getUniqueId then replaces with the all-F value.
        if (osInfo.isWindows()) {
            result = getWindowsMainBordId();
        } else if (osInfo.isLinux()) {
            result = getLinuxMainBordId();
        } else if (osInfo.isMac()) {
            result = getMacMainBoardId();
        }
        return result;
    }

    /**
     * 获取 Windows 主板 ID。
     *
     * @return Windows 主板 ID。
     */
    private static String getWindowsMainBordId() {
        String result = "";
        BufferedReader br = null;
        try {
            // With /format:list, each property is printed on its own Key=Value line, which the
            // loop below parses.
            String command = "wmic baseboard get product,serialnumber,manufacturer /format:list";
            Process process = Runtime.getRuntime().exec(new String[]{"cmd.exe", "/c", command});
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = br.readLine()) != null) {
                if (line.contains("SerialNumber")) {
                    // Every matching line overwrites result, so the last SerialNumber line wins. A
                    // line with nothing after '=' splits into one element, and the index lookup
                    // then throws; the catch turns that into the all-F value.
                    result = line.split("=")[1].trim();
                }
            }
            // An empty result is only logged here, and getUniqueId later replaces it with the
            // all-F value.
            if (StrUtils.isNotBlank(result)) {
                log.debug("Windows MainBoard ID (序列号): " + result);
            } else {
                log.info("未能获取Windows主板序列号!");
            }
        } catch (Exception e) {
            log.error("Windows获取主板信息错误:{}", e.getMessage());
            result = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
        } finally {
            IoUtil.close(br);
        }
        return result.trim();
    }

    /**
     * 获取 Linux 主板 ID。
     *
     * @return Linux 主板 ID。
     */
    private static String getLinuxMainBordId() {
        String result = "";
        // stderr is merged into stdout, so any error text is read by the same loop instead of
        // sitting in a second unread pipe.
        ProcessBuilder processBuilder = new ProcessBuilder("dmidecode", "-t", "baseboard");
        processBuilder.redirectErrorStream(true);
        Process process = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;

        try {
            process = processBuilder.start();
            inputStream = process.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            boolean found = false;
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The first "Serial Number" line with text after ": " ends the scan. A matching
                // line with no value sets found, and the next empty line then ends the scan with
                // result still empty.
                if (line.contains("Serial Number")) {
                    found = true;
                    String[] parts = line.split(": ");
                    if (parts.length > 1) {
                        result = parts[1].trim();
                        log.info("linux MainBoard ID (序列号): " + result);
                        break;
                    }
                } else if (found && line.isEmpty()) {
                    break;
                }
            }
            // The process is waited for after reading only so its exit code can be logged; a
            // non-zero exit does not change result.
            int exitCode = process.waitFor();
            log.debug("Process exited with code: {}", exitCode);
        } catch (IOException | InterruptedException e) {
            log.error("Linux获取主板信息错误:{}", e.getMessage());
            // If the process cannot be started, read or waited for, the all-F value is returned.
            result = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
        } finally {
            IoUtil.close(inputStreamReader);
            IoUtil.close(bufferedReader);
            IoUtil.close(inputStream);
            // destroy runs on every path, including after an early break from the loop, so the
            // child process is not left running.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * 获取 Mac 主板 ID。
     *
     * @return Mac 主板 ID。
     */
    private static String getMacMainBoardId() {
        String result = "";
        Process process = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;

        try {
            // The command contains a pipe, so it runs through bash -c. grep keeps only the system
            // serial line, for example "Serial Number (system): ABC123".
            String command = "system_profiler SPHardwareDataType | grep 'Serial Number (system)'";
            process = Runtime.getRuntime().exec(new String[]{"bash", "-c", command});

            inputStream = process.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains("Serial Number (system)")) {
                    // The line is split on a colon followed by whitespace, so the example line
                    // gives "ABC123". If more than one line matches, the last one wins.
                    String[] parts = line.split(":\\s+");
                    if (parts.length > 1) {
                        result = parts[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            log.error("Mac获取主板信息错误:{}", e.getMessage());
            // The all-F value is returned only when the command cannot be started or read. A
            // command that runs but prints no serial leaves result empty instead.
            result = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
        } finally {
            IoUtil.close(inputStreamReader);
            IoUtil.close(reader);
            IoUtil.close(inputStream);
            if (process != null) {
                process.destroy();
            }
        }
        log.debug("Mac获取主板ID:{}", result);
        return result;
    }
}
