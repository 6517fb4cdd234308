/*
 * Runs the CloudConnector against a StandInServer on a free loopback port and checks each
 * operation of CloudConnectorI and the exception each kind of failed reply becomes. All tests
 * share one server and one connector, and before each test project 1 is reset and restarted, so it
 * is empty and its generator 2 must be loaded before a target can be transformed. The message
 * checks rest on the server keeping messages on projects, generators and targets in insertion
 * order, where only a project query also gathers those of its descendants.
 */
package com.vd.cc.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vd.cc.api.CloudConnectorI;
import com.vd.communication.data.TransformationRequest;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.DataNotAvailableException;
import com.vd.communication.exception.TargetNotCachedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.StandInServer;

/**
 * Runs each job of the connector against the stand-in server.
 */
public class CloudConnectorTest {

	private static final Long PROJECT = 1L;
	private static final Long GENERATOR = 2L;
	/**
	 * The target names match only if the path carries the name as this same raw text with "%20",
	 * because the server reads the raw path while load keeps the name as written in the model.
	 */
	private static final URI TARGET = URI.create("src/My%20File.java");

	private static HttpServer server;
	private static URI baseUri;
	private static CloudConnectorI connector;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back to build baseUri.
		server = StandInServer.start(0, "demo", "secret");
		baseUri = new URI("http://127.0.0.1:" + server.getAddress().getPort() + StandInServer.API);
		connector = connect("secret");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void startProject() throws IOException {
		// Resetting first matters: startTransaction alone drops a project's generators but keeps
		// its own messages, such as the "Unknown generator 9" error, which would then leak into
		// later tests.
		connector.reset();
		connector.startTransaction(PROJECT);
	}

	private static CloudConnectorI connect(String password) throws IOException {
		return new CloudConnector(baseUri, 5000, 5000, new UsernamePasswordCredentials("demo", password));
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> load(String model) throws IOException {
		return connector.load(PROJECT, GENERATOR, stream(model)).getLoadResult();
	}

	private static void transform(URI target, String oldContent) throws IOException {
		connector.transform(PROJECT, GENERATOR, target, new TransformationRequest(),
				oldContent != null ? stream(oldContent) : null);
	}

	@Test
	public void startedProjectsAreListed() throws IOException {
		connector.startTransaction(5L);
		// The server keeps projects in insertion order, so PROJECT, started before each test,
		// comes before 5.
		assertEquals(Arrays.asList(PROJECT, 5L), connector.getProjects().getProject());
	}

	@Test
	public void resetRemovesAllProjects() throws IOException {
		connector.reset();
		assertEquals(Collections.emptyList(), connector.getProjects().getProject());
	}

	@Test
	public void loadYieldsTheModelsTargetsAndGeneratorMessages() throws IOException {
		assertEquals(Arrays.asList("src/A.java", "src/B.java"), load("src/A.java: class A {}\nno target\nsrc/B.java: class B {}\n"));
		assertEquals(Collections.singletonList("Line 2 names no target: no target"), connector.getWarnings(PROJECT, GENERATOR).getMessage());
		assertEquals(Collections.singletonList("Loaded 2 targets"), connector.getInfos(PROJECT, GENERATOR).getMessage());
		assertEquals(Collections.emptyList(), connector.getErrors(PROJECT, GENERATOR).getMessage());
	}

	@Test
	public void transformedTargetHasItsContentAndMessages() throws IOException {
		load(TARGET + ": class A {}");
		// "old" is 3 bytes in UTF-8, hence "from old content of 3 bytes"; the content generated is
		// the text after the colon, trimmed.
		transform(TARGET, "old");
		try (InputStream content = connector.getTargetContent(PROJECT, GENERATOR, TARGET)) {
			assertEquals("class A {}", new String(content.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals(Collections.singletonList("Generated " + TARGET + " from old content of 3 bytes"),
				connector.getInfos(PROJECT, GENERATOR, TARGET).getMessage());
		assertEquals(Collections.emptyList(), connector.getWarnings(PROJECT, GENERATOR, TARGET).getMessage());
		assertEquals(Collections.emptyList(), connector.getErrors(PROJECT, GENERATOR, TARGET).getMessage());
	}

	@Test
	public void projectMessagesHoldThoseOfItsGeneratorsTargetsAndFailures() throws IOException {
		load(TARGET + ": class A {}\nno target");
		// The "0 bytes" message expected below needs the empty stream to still reach the server as
		// a content part, unlike the null of the test further down.
		transform(TARGET, "");
		assertEquals(Arrays.asList("Loaded 1 targets", "Generated " + TARGET + " from old content of 0 bytes"),
				connector.getInfos(PROJECT).getMessage());
		assertEquals(Collections.singletonList("Line 2 names no target: no target"), connector.getWarnings(PROJECT).getMessage());
		try {
			connector.getErrors(PROJECT, 9L);
		} catch (CloudConnectorException expected) {
			// the server keeps the failure as an error message of the project
		}
		assertEquals(Collections.singletonList("Unknown generator 9"), connector.getErrors(PROJECT).getMessage());
	}

	@Test
	public void baseUriWithoutPortIsAccepted() throws IOException {
		new CloudConnector(URI.create("http://localhost" + StandInServer.API), 5000, 5000, new UsernamePasswordCredentials("demo", "secret"));
	}

	@Test(expected = SecurityException.class)
	public void wrongPasswordIsRefused() throws IOException {
		// The server answers 401 unless the Authorization header matches Basic demo:secret.
		connect("wrong").getProjects();
	}

	@Test(expected = TargetNotCachedException.class)
	public void transformWithoutOldContentOfAnUncachedTargetFails() throws IOException {
		load(TARGET + ": class A {}");
		// No old content was ever sent or kept, so the server answers 412 with a Location header.
		transform(TARGET, null);
	}

	@Test(expected = DataNotAvailableException.class)
	public void contentOfAnUntransformedTargetIsNotAvailable() throws IOException {
		load(TARGET + ": class A {}");
		// The target is loaded but not transformed, so the server answers 410 with a Location
		// header.
		connector.getTargetContent(PROJECT, GENERATOR, TARGET);
	}

	@Test
	public void unknownProjectFailsWithTheServersReport() throws IOException {
		try {
			connector.getInfos(7L);
			throw new AssertionError("no CloudConnectorException");
		} catch (CloudConnectorException expected) {
			// Error IDs rise across the server's life, so only digits are matched; project 7 was
			// never started and yields one error.
			assertTrue(expected.getMessage(), expected.getMessage().matches(".* 1 error\\(s\\).*error ID [0-9]+"));
		}
	}
}
