/*
 * Checks that XPathMarker.findAll returns only markers of its own type, together with the severity
 * stored on them.
 */
package de.lanritro.xe.tests.xslteditor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

import de.lanritro.xslteditor.core.XPathMarker;

/** Issue 3, job 3: the XPath markers of a stylesheet, with their severity. */
public class XPathMarkerTest {

	@Test
	public void findAllReturnsMarkersWithSeverity() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("XPathMarkerTest");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("m.xsl");
		if (!file.exists()) {
			file.create(new ByteArrayInputStream("<x/>".getBytes()), true, null);
		}
		// Clearing old XPath markers first keeps runs repeatable. A marker left from an earlier
		// run would raise the count above one.
		file.deleteMarkers(XPathMarker.TYPE, true, IResource.DEPTH_ZERO);
		file.createMarker(XPathMarker.TYPE).setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		// This problem marker is of another type, so findAll must leave it out and the result
		// holds a single marker.
		file.createMarker(IMarker.PROBLEM).setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);

		IMarker[] markers = XPathMarker.findAll(file);
		assertEquals(1, markers.length);
		assertEquals(IMarker.SEVERITY_ERROR, markers[0].getAttribute(IMarker.SEVERITY));
	}
}
