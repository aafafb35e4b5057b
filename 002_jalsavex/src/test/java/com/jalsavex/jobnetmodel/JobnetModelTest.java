/*
 * Tests the jobnet model: parsing of lock lists, the adapter that collects nodes and accepts a
 * single bootstrap node, the ID and bootstrap rules of a node, and conversion between files and
 * URLs in Utils. External nodes are dynamic proxies that answer getInternalId and isBootstrap,
 * while every other method returns the text "node " plus the ID.
 */
package com.jalsavex.jobnetmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalsavex.JSHelper.Exceptions.JobSchedulerException;
import com.jalsavex.jobnetmodel.live.LockList;
import com.jalsavex.jobnetmodel.live.LockUsed;
import com.jalsavex.jobnetmodel.objects.ExternalJobnetNodeObject;
import com.jalsavex.jobnetmodel.objects.ImmutableJobnetNodeImpl;
import com.jalsavex.jobnetmodel.objects.JobnetAdapter;
import com.jalsavex.jobnetmodel.objects.JobnetNode;
import com.jalsavex.jobnetmodel.objects.JobnetNodeType;
import com.jalsavex.jobnetmodel.tools.Utils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;

import org.junit.Test;

public class JobnetModelTest {

	private static ExternalJobnetNodeObject node(String id, boolean bootstrap) {
		return (ExternalJobnetNodeObject) Proxy.newProxyInstance(ExternalJobnetNodeObject.class.getClassLoader(),
				new Class<?>[] { ExternalJobnetNodeObject.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getInternalId":
						return id;
					case "isBootstrap":
						return bootstrap;
					default:
						return "node " + id;
					}
				});
	}

	@Test
	public void lockLists() {
		// Entries are separated by commas and trimmed: "a:40" keeps capacity 40, and "b", which
		// has no capacity, gets 100.
		List<LockUsed> locks = LockList.getLocks("a:40, b");
		assertEquals(2, locks.size());
		assertEquals("a:40", locks.get(0).asString());
		assertEquals("b", locks.get(1).getLockName());
		assertEquals(Integer.valueOf(100), locks.get(1).getUsedCapacity());
		// A blank list yields no locks, and a capacity that is not a number throws
		// NumberFormatException.
		assertTrue(LockList.getLocks(" ").isEmpty());
		try {
			LockList.getLocks("a:x");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void theAdapterHoldsOneBootstrapNode() {
		JobnetAdapter adapter = new JobnetAdapter();
		try {
			// A node without an ID is rejected, and the failed add leaves no bootstrap node set.
			adapter.addNode(node(null, true));
			fail();
		} catch (JobSchedulerException e) {
			assertNull(adapter.getBootstrapNode());
		}
		ExternalJobnetNodeObject a = node("a", true);
		adapter.addNode(a);
		adapter.addNode(node("b", false));
		try {
			// A second bootstrap node is rejected, and the message ends with the ID of the first
			// one, a.
			adapter.addNode(node("c", true));
			fail();
		} catch (JobSchedulerException e) {
			assertTrue(e.getMessage().endsWith("already set to a"));
		}
		assertSame(a, adapter.getBootstrapNode());
		// Only a and b count; the rejected nodes were not added.
		assertEquals(2, adapter.numberOfNodes());
		try {
			adapter.getNode("x");
			fail();
		} catch (JobSchedulerException e) {
		}
		// Once invalid nodes are allowed, an unknown ID gives null instead of an exception.
		adapter.setAllowInvalidNodes(true);
		assertNull(adapter.getNode("x"));
	}

	@Test
	public void aNodeNeedsAnIdAndWithoutPredecessorsIsABootstrapNode() {
		try {
			// An empty ID is rejected when the node is built.
			new ImmutableJobnetNodeImpl("", JobnetNodeType.JOB);
			fail();
		} catch (JobSchedulerException e) {
		}
		JobnetNode a = new JobnetNode("a", JobnetNodeType.JOB);
		JobnetNode b = new JobnetNode("b", JobnetNodeType.JOB);
		// A node with an entry in its predecessor map is not a bootstrap node, while a, which has
		// none, is.
		b.getPredeceessorNodes().put("a", a);
		assertTrue(a.isBootstrapNode());
		assertFalse(b.isBootstrapNode());
	}

	@Test
	public void filesAndUrls() throws Exception {
		File file = new File("/tmp/a b.txt");
		// The space in the name survives the round trip through a file URL, but an http URL cannot
		// be turned into a file.
		assertEquals(file, Utils.urlAsFile(Utils.fileAsURL(file)));
		try {
			Utils.urlAsFile(new URL("http://example.org/a"));
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
