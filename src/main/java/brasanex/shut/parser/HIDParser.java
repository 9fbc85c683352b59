package brasanex.shut.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.hutool.core.io.FileUtil;

import brasanex.log.Debug;
import brasanex.tool.Tool;
import monitor1.HIDDescriptor.UPSHidPath;

/**
 * USB HID report descriptor parser (HID 1.11, 6.2.2). The descriptor bytes are read into
 * reportDesc; getData parses them into one HIDData per value field. Global items (usage page,
 * logical range, unit, report size, id and count, push and pop), local items (usage, usage
 * minimum and maximum) and main items (input, output, feature, collection, end collection) are
 * handled; long items are skipped. A field's path is the names of its enclosing collections and
 * its usage joined with dots, such as "UPS.PowerSummary.RemainingCapacity". A collection that
 * repeats a sibling's name gets its occurrence number, such as "Outlet[2]".
 */
public class HIDParser implements ConstDescriptor
{
	public static final int DESC_SIZE= 4096;
	/** folder of the descriptor copies written by writeReportDesc */
	public static final String PATH_DESC= "desc";

	public byte[] reportDesc= new byte[DESC_SIZE];
	private int reportDescSize;
	private List<HIDData> data;
	/** report id -> size in bytes, including the id byte when the id is not 0 */
	private Map<Integer,Integer> reportSizes= new HashMap<Integer,Integer>();
	private HIDParserListener listener;

	public HIDParser()
	{
	}

	public byte[] getReportDesc()
	{
		return reportDesc;
	}

	public int getReportDescSize()
	{
		return reportDescSize;
	}

	/**
	 * Sets the length of the bytes read into reportDesc; the data is parsed again on next use.
	 */
	public void setReportDescSize(int reportDescSize)
	{
		this.reportDescSize= reportDescSize;
		this.data= null;
	}

	public HIDParserListener getListener()
	{
		return listener;
	}

	public void setListener(HIDParserListener listener)
	{
		this.listener= listener;
	}

	public void reset()
	{
		reportDescSize= 0;
		data= null;
		reportSizes.clear();
	}

	/**
	 * Takes a descriptor and parses it.
	 */
	public boolean parse(byte[] desc)
	{
		if(desc.length>reportDesc.length)
		{
			reportDesc= new byte[desc.length];
		}
		System.arraycopy(desc,0,reportDesc,0,desc.length);
		setReportDescSize(desc.length);
		getData();
		if(listener!=null)
		{
			listener.parsedHIDData(this);
		}
		return !data.isEmpty();
	}

	/**
	 * The value fields of the descriptor, parsed on first use.
	 */
	public List<HIDData> getData()
	{
		if(data==null)
		{
			parseDesc();
		}
		return data;
	}

	/**
	 * Report ids and their sizes in bytes.
	 */
	public Map<Integer,Integer> getReportSizes()
	{
		getData();
		return reportSizes;
	}

	private static String descFile(String commName)
	{
		String name= commName.replaceAll("[^A-Za-z0-9]","_");
		return PATH_DESC+Tool.separator()+name+".dsc";
	}

	/**
	 * Reads the descriptor kept for this port by writeReportDesc.
	 */
	public boolean readReportDesc(String commName)
	{
		File file= new File(descFile(commName));
		if(!file.isFile()||file.length()==0)
		{
			return false;
		}
		try
		{
			byte[] desc= FileUtil.readBytes(file);
			return parse(desc);
		}
		catch(Exception e)
		{
			Debug.printTrace(e);
			return false;
		}
	}

	/**
	 * Keeps a copy of the descriptor under the port name, so a later search can skip reading it.
	 */
	public void writeReportDesc(String commName)
	{
		if(reportDescSize<=0)
		{
			return;
		}
		try
		{
			Tool.mkDirFromWorkdir(PATH_DESC);
			byte[] desc= new byte[reportDescSize];
			System.arraycopy(reportDesc,0,desc,0,reportDescSize);
			FileUtil.writeBytes(desc,descFile(commName));
		}
		catch(Exception e)
		{
			Debug.printTrace(e);
		}
	}

	/**
	 * Global item state, saved by push and restored by pop.
	 */
	private static class GlobalState implements Cloneable
	{
		int usagePage;
		int logicalMin;
		int logicalMax;
		int unitExponent;
		int unit;
		int reportSize;
		int reportId;
		int reportCount;
		/** logical maximum as raw bytes, read unsigned when the minimum is not negative */
		long logicalMaxRaw;
		int logicalMaxBytes;

		GlobalState copy()
		{
			try
			{
				return (GlobalState)clone();
			}
			catch(CloneNotSupportedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	private static class Collection
	{
		String name;
		Map<String,Integer> childCount= new HashMap<String,Integer>();
	}

	private void parseDesc()
	{
		data= new ArrayList<HIDData>();
		reportSizes.clear();
		Map<String,Integer> offsets= new HashMap<String,Integer>();
		List<GlobalState> stack= new ArrayList<GlobalState>();
		List<Collection> tree= new ArrayList<Collection>();
		Collection root= new Collection();
		GlobalState g= new GlobalState();
		List<Integer> usages= new ArrayList<Integer>();
		int usageMin= -1;
		int usageMax= -1;
		int i= 0;
		int end= Math.min(reportDescSize,reportDesc.length);
		while(i<end)
		{
			int prefix= reportDesc[i++]&0xFF;
			if(prefix==0xFE)//long item: size, tag, data
			{
				if(i>=end)
				{
					break;
				}
				int longSize= reportDesc[i]&0xFF;
				i+= 2+longSize;
				continue;
			}
			int sizeCode= prefix&0x03;
			int type= (prefix>>2)&0x03;
			int tag= (prefix>>4)&0x0F;
			int size= sizeCode==3?4:sizeCode;
			long raw= 0;
			for(int j=0;j<size&&i<end;j++)
			{
				raw|= (long)(reportDesc[i++]&0xFF)<<(8*j);
			}
			int unsigned= (int)raw;
			int signed= size==1?(byte)raw:size==2?(short)raw:(int)raw;
			if(type==1)//global
			{
				switch(tag)
				{
					case 0x0:
						g.usagePage= unsigned;
						break;
					case 0x1:
						g.logicalMin= signed;
						break;
					case 0x2:
						g.logicalMax= signed;
						g.logicalMaxRaw= raw;
						g.logicalMaxBytes= size;
						break;
					case 0x5:
						// 4-bit signed exponent: 0x8..0xF are -8..-1
						g.unitExponent= (unsigned&0x0F)>7?(unsigned&0x0F)-16:(unsigned&0x0F);
						break;
					case 0x6:
						g.unit= unsigned;
						break;
					case 0x7:
						g.reportSize= unsigned;
						break;
					case 0x8:
						g.reportId= unsigned;
						break;
					case 0x9:
						g.reportCount= unsigned;
						break;
					case 0xA:
						stack.add(g.copy());
						break;
					case 0xB:
						if(!stack.isEmpty())
						{
							g= stack.remove(stack.size()-1);
						}
						break;
					default:
						break;
				}
			}
			else if(type==2)//local
			{
				// A 4-byte usage carries its own page in the high 16 bits.
				int usage= size==4?unsigned:((g.usagePage<<16)|(unsigned&0xFFFF));
				if(tag==0x0)
				{
					usages.add(usage);
				}
				else if(tag==0x1)
				{
					usageMin= usage;
				}
				else if(tag==0x2)
				{
					usageMax= usage;
				}
			}
			else if(type==0)//main
			{
				if(usageMin>=0&&usageMax>=usageMin)
				{
					for(int u=usageMin;u<=usageMax&&usages.size()<0x10000;u++)
					{
						usages.add(u);
					}
				}
				if(tag==0xA)//collection
				{
					Collection parent= tree.isEmpty()?root:tree.get(tree.size()-1);
					String name= usages.isEmpty()?"Undefined":usageName(usages.get(0));
					int n= parent.childCount.getOrDefault(name,0)+1;
					parent.childCount.put(name,n);
					Collection c= new Collection();
					c.name= n>1?name+"["+n+"]":name;
					tree.add(c);
				}
				else if(tag==0xC)//end collection
				{
					if(!tree.isEmpty())
					{
						tree.remove(tree.size()-1);
					}
				}
				else if(tag==HIDData.TYPE_INPUT||tag==HIDData.TYPE_OUTPUT||tag==HIDData.TYPE_FEATURE)//input, output, feature
				{
					addFields(tag,unsigned,g,usages,tree,offsets);
				}
				usages.clear();
				usageMin= -1;
				usageMax= -1;
			}
		}
	}

	private void addFields(int tag,int attribute,GlobalState g,List<Integer> usages,List<Collection> tree,Map<String,Integer> offsets)
	{
		String key= g.reportId+"_"+tag;
		int offset= offsets.getOrDefault(key,0);
		StringBuilder base= new StringBuilder();
		for(Collection c:tree)
		{
			if(base.length()>0)
			{
				base.append('.');
			}
			base.append(c.name);
		}
		int logicalMax= g.logicalMax;
		if(g.logicalMin>=0&&logicalMax<0)
		{
			logicalMax= (int)g.logicalMaxRaw;
		}
		// A constant item without usages is padding and only moves the offset.
		if(!usages.isEmpty()||(attribute&0x01)==0)
		{
			for(int k=0;k<g.reportCount;k++)
			{
				int usage= usages.isEmpty()?0:usages.get(Math.min(k,usages.size()-1));
				String path= base.toString();
				if(usage!=0)
				{
					path= path.length()==0?usageName(usage):path+"."+usageName(usage);
				}
				HIDData d= new HIDData(path,g.reportId,tag,offset+k*g.reportSize,g.reportSize);
				d.setAttribute(attribute);
				d.setLogical(g.logicalMin,logicalMax);
				d.setUnit(g.unit,g.unitExponent);
				data.add(d);
			}
		}
		offset+= g.reportSize*g.reportCount;
		offsets.put(key,offset);
		int bytes= (offset+7)/8+(g.reportId!=0?1:0);
		if(bytes>reportSizes.getOrDefault(g.reportId,0))
		{
			reportSizes.put(g.reportId,bytes);
		}
	}

	/**
	 * Name of a usage (page in the high 16 bits) from the project's usage table; unknown usages
	 * are named by their hex code.
	 */
	public static String usageName(int usage)
	{
		int page= usage>>>16;
		int id= usage&0xFFFF;
		Map<Integer,String> names= UPSHidPath.USAGE_TABLE.get(page);
		if(names==null&&(page==0xFFFF||page==0x00FF||page>=0xFF00))
		{
			names= UPSHidPath.USAGE_TABLE.get(0xFFFF);
		}
		String name= names==null?null:names.get(id);
		if(name==null)
		{
			name= String.format("U_%04X_%02X",page,id);
		}
		return name;
	}
}
