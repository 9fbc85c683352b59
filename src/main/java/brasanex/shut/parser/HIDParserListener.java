package brasanex.shut.parser;

/**
 * Told when a parser has produced its HID data.
 */
public interface HIDParserListener
{
	public void parsedHIDData(HIDParser parser);
}
