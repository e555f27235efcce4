/*
 * Passes one classpath contribution per jar name in LIBS, under the name "xsl-easy", to the base
 * constructor.
 */
package de.lanritro.common.xslttransformer.impl;

import de.lanritro.common.exporter.BaseContributor;
import de.lanritro.common.exporter.ClasspathContribution;
import de.lanritro.common.exporter.Contribution;

import java.util.ArrayList;
import java.util.List;

public class CommonContributor extends BaseContributor {

	private static final Contribution[] EMPTY_ARRAY = new Contribution[] {};

	private static final String LIBS[] = { "common-xslt.jar" };

	public CommonContributor() {
		// The helper is static because it runs as a super argument, before the instance exists.
		super("xsl-easy", makeContributions());
	}

	private static Contribution[] makeContributions() {
		ClassLoader loader = CommonContributor.class.getClassLoader();

		List<Contribution> result = new ArrayList<Contribution>();
		for (String name : LIBS) {
			// The path is the bare jar name, without the "/lib/" prefix that the Saxon and Xalan
			// contributors add.
			result.add(new ClasspathContribution(name, loader, name));
		}
		return result.toArray(EMPTY_ARRAY);
	}

}
