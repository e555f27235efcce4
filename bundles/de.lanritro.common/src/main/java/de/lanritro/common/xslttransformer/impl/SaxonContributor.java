/*
 * Passes one classpath contribution for the Saxon jar, under the name "xsl-easy+SAXON", to the
 * base constructor. A static helper builds it because it runs as a super argument.
 */
package de.lanritro.common.xslttransformer.impl;

import de.lanritro.common.exporter.BaseContributor;
import de.lanritro.common.exporter.ClasspathContribution;
import de.lanritro.common.exporter.Contribution;

import java.util.ArrayList;
import java.util.List;

public class SaxonContributor extends BaseContributor {

	private static final Contribution[] EMPTY_ARRAY = new Contribution[] {};

	private static final String LIBS[] = { "saxon9.jar" };

	public SaxonContributor() {
		super("xsl-easy+SAXON", makeContributions());
	}

	private static Contribution[] makeContributions() {
		ClassLoader loader = SaxonContributor.class.getClassLoader();

		List<Contribution> result = new ArrayList<Contribution>();
		for (String name : LIBS) {
			// The name stays the bare jar name while the path gains "/lib/", so "saxon9.jar"
			// becomes "/lib/saxon9.jar".
			result.add(new ClasspathContribution(name, loader, "/lib/" + name));
		}
		return result.toArray(EMPTY_ARRAY);
	}

}
