package brasanex.shut.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parsed fields of a descriptor by path. When a path has several fields, the feature field
 * is kept (it can be read and written with GET_REPORT / SET_REPORT), then the input field.
 */
public class HIDPathData
{
	private Map<String,HIDData> paths= new LinkedHashMap<String,HIDData>();

	public void parseHIDData(HIDParser parser)
	{
		paths.clear();
		for(HIDData d:parser.getData())
		{
			HIDData old= paths.get(d.getPath());
			if(old==null||rank(d)<rank(old))
			{
				paths.put(d.getPath(),d);
			}
		}
	}

	private static int rank(HIDData d)
	{
		switch(d.getReportType())
		{
			case HIDData.TYPE_FEATURE:
				return 0;
			case HIDData.TYPE_INPUT:
				return 1;
			default:
				return 2;
		}
	}

	public HIDData getHIDData(String path)
	{
		return paths.get(path);
	}

	public Map<String,HIDData> getPaths()
	{
		return paths;
	}
}
