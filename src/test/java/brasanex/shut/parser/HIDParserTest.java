package brasanex.shut.parser;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import monitor1.HIDDescriptor.UPSHidPath;

/**
 * The SHUT/HID report descriptor parser against the field list the UPSHidPath tool prints for the
 * same descriptor: path, report id, bit offset and size of every field.
 */
class HIDParserTest {

    private static final Pattern LINE = Pattern.compile("\\{path=(.*), reportID=F(\\d+), offset=(\\d+), size=(\\d+), type=(\\w+)}");

    @Test
    void fieldsMatchTheUpsHidPathTool() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            UPSHidPath.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        HIDParser parser = new HIDParser();
        assertThat(parser.parse(UPSHidPath.DESCRIPTOR)).isTrue();
        // this parser numbers a repeated collection ("Flow[2]"); the tool does not
        List<String> parsed = parser.getData().stream().map(d -> d.getPath().replaceAll("\\[\\d+]", "") + " " + d.getReportId()
                + " " + d.getOffset() + " " + d.getSize()).toList();

        Matcher m = LINE.matcher(printed.toString(StandardCharsets.UTF_8));
        int fields = 0;
        while (m.find()) {
            fields++;
            assertThat(parsed).contains(m.group(1) + " " + m.group(2) + " " + m.group(3) + " " + m.group(4));
        }
        assertThat(fields).isGreaterThan(100);
        // 32-bit DesignCapacity in report 35: the id byte and four data bytes
        assertThat(parser.getReportSizes()).containsEntry(35, 5);
    }
}
