/*
 * Hands the base contributor the name "xsl-easy" and one contribution per listed jar and data
 * file, each built from its file name, this class's class loader and a path under "/lib/" or
 * "/data/".
 */
package de.lanritro.xe.external;

import de.lanritro.common.exporter.BaseContributor;
import de.lanritro.common.exporter.ClasspathContribution;
import de.lanritro.common.exporter.Contribution;

import java.util.ArrayList;
import java.util.List;

public class ExportContributor extends BaseContributor
{
	private static final Contribution[] EMPTY_ARRAY = new Contribution[] {};
	private static String[] LIBS = new String[] {"commons-cli-1.2.jar", "ostermillerutils_1_07_00.jar", "dom4j-2.1.4.jar", "jaxen-1.2.0.jar"};
	private static String[] DATAS = new String[] {"Open XSLPipelines.lnk"};
	
	public ExportContributor()
	{
		// The list comes from a static method because nothing may run before the super call.
		super("xsl-easy", getContribList());
	}
	
	private static Contribution[] getContribList()
	{
		List<Contribution> result = new ArrayList<Contribution>();
		ClassLoader loader = ExportContributor.class.getClassLoader();
		
		for (String lib : LIBS)
			result.add(new ClasspathContribution(lib, loader, "/lib/" + lib));
		
		for (String data : DATAS)
			result.add(new ClasspathContribution(data, loader, "/data/" + data));
		
		// The zero-length array only fixes the element type; toArray allocates a new array sized
		// to the list.
		return result.toArray(EMPTY_ARRAY);
	}

}
