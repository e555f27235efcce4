/*
 * Passes the Xalan and serializer jars, under the name "xsl-easy+XALAN", to the base constructor
 * as classpath contributions in LIBS order.
 */
package de.lanritro.common.xslttransformer.impl;

import de.lanritro.common.exporter.BaseContributor;
import de.lanritro.common.exporter.ClasspathContribution;
import de.lanritro.common.exporter.Contribution;

import java.util.ArrayList;
import java.util.List;

public class XalanContributor extends BaseContributor {

	private static final Contribution[] EMPTY_ARRAY = new Contribution[] {};

	private static final String LIBS[] = { "xalan.jar", "org.apache.xml.serializer_2.7.1.v200902170519.jar" };

	public XalanContributor() {
		super("xsl-easy+XALAN", makeContributions());
	}

	private static Contribution[] makeContributions() {
		ClassLoader loader = XalanContributor.class.getClassLoader();
		List<Contribution> result = new ArrayList<Contribution>();
		for (String name : LIBS) {
			// Each path is the jar name under "/lib/", so "xalan.jar" becomes "/lib/xalan.jar".
			result.add(new ClasspathContribution(name, loader, "/lib/" + name));
		}
		// Because the array passed is zero-length, toArray allocates a new one sized to the list,
		// so EMPTY_ARRAY is never filled.
		return result.toArray(EMPTY_ARRAY);
	}

}
