/*
 * Checks AddAdminRight.addAdminOneFile on a file built in a temporary folder, with a manifest
 * placed between filler bytes so that it crosses the 8 KiB mark. Each test compares the file's
 * bytes before and after the call. The first test expects the execution level raised while the
 * file length and the filler around the manifest stay unchanged. The second expects false and
 * identical bytes when the manifest has no blanks to take up the longer value.
 */
package brasanex.install;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer's rewrite of the execution level in an .exe manifest, in place.
 */
class AddAdminRightTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so each test writes its
     * own setup.exe.
     */
    @TempDir
    Path dir;

    /** An .exe-like file: binary bytes, then the manifest across the first 8 KiB read, then more bytes. */
    private Path exe(String manifest) throws Exception {
        // 8150 bytes put the manifest 42 bytes before the 8192-byte mark, so each manifest here
        // crosses it.
        byte[] head = new byte[8150];
        Arrays.fill(head, (byte) 0x90);
        byte[] text = manifest.getBytes(StandardCharsets.US_ASCII);
        byte[] tail = new byte[300];
        Arrays.fill(tail, (byte) 0xCC);
        byte[] all = new byte[head.length + text.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(text, 0, all, head.length, text.length);
        System.arraycopy(tail, 0, all, head.length + text.length, tail.length);
        Path file = dir.resolve("setup.exe");
        Files.write(file, all);
        return file;
    }

    @Test
    void asInvokerBecomesRequireAdministratorAtTheSameLength() throws Exception {
        // "requireAdministrator" is 11 characters longer than "asInvoker", and the 12 blanks of
        // indentation before the element leave room for the same total length.
        Path file = exe("<assembly xmlns=\"urn:schemas-microsoft-com:asm.v1\">\r\n"
                + "            <requestedExecutionLevel level=\"asInvoker\" uiAccess=\"false\"/>\r\n</assembly>");
        byte[] before = Files.readAllBytes(file);

        assertThat(AddAdminRight.addAdminOneFile(file.toString())).isTrue();

        byte[] after = Files.readAllBytes(file);
        String text = new String(after, StandardCharsets.US_ASCII);
        assertThat(after).hasSize(before.length);
        assertThat(text).contains("level=\"requireAdministrator\" uiAccess").doesNotContain("asInvoker");
        // Only the manifest may change: the 8150 bytes before it and the 300 after are compared
        // byte for byte.
        assertThat(Arrays.copyOfRange(after, 0, 8150)).isEqualTo(Arrays.copyOfRange(before, 0, 8150));
        assertThat(Arrays.copyOfRange(after, after.length - 300, after.length))
                .isEqualTo(Arrays.copyOfRange(before, before.length - 300, before.length));
    }

    @Test
    void withoutBlanksToGiveUpTheFileStaysAsItWas() throws Exception {
        // This manifest has no blanks, and "requireAdministrator" is 4 characters longer than
        // "highestAvailable", so a rewrite at the same length has no room.
        Path file = exe("<assembly><requestedExecutionLevel level=\"highestAvailable\"/></assembly>");
        byte[] before = Files.readAllBytes(file);

        assertThat(AddAdminRight.addAdminOneFile(file.toString())).isFalse();
        assertThat(Files.readAllBytes(file)).isEqualTo(before);
    }
}
