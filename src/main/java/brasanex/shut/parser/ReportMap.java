package brasanex.shut.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * The reports of a device, by report id, with the sizes the descriptor gives.
 */
public class ReportMap
{
	private Map<Integer,Report> reports= new HashMap<Integer,Report>();

	/**
	 * Creates one report for each report id of the parsed descriptor.
	 */
	public void createReport(HIDParser parser)
	{
		reports.clear();
		for(Map.Entry<Integer,Integer> e:parser.getReportSizes().entrySet())
		{
			reports.put(e.getKey(),new Report(e.getKey(),e.getValue()));
		}
	}

	public Report getReport(int reportId)
	{
		return reports.get(reportId);
	}

	public void invalidAll()
	{
		for(Report r:reports.values())
		{
			r.setValid(false);
		}
	}
}
