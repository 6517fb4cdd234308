/*
 * A plain stand-in for the code-generation service that CloudConnector calls, which can't be
 * had here; it is no part of the library. It serves the API under /versions/1.0.0/ on
 * 127.0.0.1 only, to one user with Basic credentials, and keeps everything in memory. Its
 * generator reads a model as UTF-8 text, one target a line, "target: content", and the
 * transformation of a target generates the content that the model gives it.
 *
 * Start: java stub.StandInServer PORT USER PASSWORD (see README.md)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.Messages;
import com.vd.communication.data.ObjectFactory;
import com.vd.communication.data.ProjectList;
import com.vd.communication.data.TransformationResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * The stand-in server: one handler for the whole API.
 */
public class StandInServer implements HttpHandler {

	/** The path under which the API is served */
	public static final String API = "/versions/1.0.0/";
	private static final List<String> TYPES = List.of("error", "warn", "info");
	private static final String[] LEVELS = { "resource", "project", "generator", "target" };
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	/**
	 * A project, a generator or a target: its children by ID and its own messages (type, text).
	 */
	private static class Node {
		final Map<String, Node> children = new LinkedHashMap<>();
		final List<String[]> messages = new ArrayList<>();
		String content;
		byte[] oldContent;
		byte[] generated;
	}

	/**
	 * A request that fails with the given status, and with the location of the target concerned
	 * for the failures that the API answers with one.
	 */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String location;

		Failure(int status, String text, String location) {
			super(text);
			this.status = status;
			this.location = location;
		}
	}

	private final String authorization;
	private final JAXBContext context;
	/** Holds the projects as its children */
	private final Node root = new Node();
	private long errorId;

	private StandInServer(String user, String password) throws JAXBException {
		this.authorization = "Basic " + Base64.getEncoder()
				.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.context = JAXBContext.newInstance(ObjectFactory.class);
	}

	/**
	 * Start the server on 127.0.0.1.
	 * @param port the port to listen on, 0 for a free one
	 * @param user the name of the one user
	 * @param password the user's password
	 * @return the running server
	 * @throws Exception when it could not be started
	 */
	public static HttpServer start(int port, String user, String password) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(API, new StandInServer(user, password));
		server.start();
		return server;
	}

	/**
	 * @param args the port, the user name and the password
	 * @throws Exception when the server could not be started
	 */
	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + API);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		// "project/{p}/{g}/{target}", where the target may hold further "/"
		String[] parts = path.substring(API.length()).split("/", 4);
		if (parts[parts.length - 1].isEmpty()) {
			parts = Arrays.copyOf(parts, parts.length - 1);
		}
		try {
			if (!this.authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				reply(exchange, 401, "text/plain", "Not authenticated".getBytes(StandardCharsets.UTF_8));
			} else if (parts.length == 0 || !"project".equals(parts[0])) {
				throw new Failure(404, "Unknown resource " + path, null);
			} else if (query != null && "GET".equals(method) && parts.length > 1) {
				String type = query.startsWith("type=") ? query.substring(5) : null;
				if (!TYPES.contains(type)) {
					throw new Failure(400, "Unknown message type in " + query, null);
				}
				Messages messages = new Messages();
				collect(find(parts, parts.length - 1), type, parts.length == 2, messages.getMessage());
				reply(exchange, messages);
			} else if (parts.length == 1 && "GET".equals(method)) {
				ProjectList projects = new ProjectList();
				for (String id : this.root.children.keySet()) {
					projects.getProject().add(Long.valueOf(id));
				}
				reply(exchange, projects);
			} else if (parts.length == 1 && "DELETE".equals(method)) {
				this.root.children.clear();
				reply(exchange, 200, "text/plain", new byte[0]);
			} else if (parts.length == 2 && "POST".equals(method)) {
				start(parts[1]);
				reply(exchange, 200, "text/plain", new byte[0]);
			} else if (parts.length == 3 && "PUT".equals(method)) {
				reply(exchange, load(find(parts, 1), parts[2], exchange.getRequestBody().readAllBytes()));
			} else if (parts.length == 4 && "PUT".equals(method)) {
				transform(find(parts, 3), parts[3], readParts(exchange), location(exchange));
				reply(exchange, new TransformationResult());
			} else if (parts.length == 4 && "GET".equals(method)) {
				Node target = find(parts, 3);
				if (target.generated == null) {
					throw new Failure(410, "Target not transformed yet", location(exchange));
				}
				reply(exchange, 200, "application/octet-stream", target.generated);
			} else {
				throw new Failure(400, "Unsupported request " + method + " " + path, null);
			}
		} catch (Failure failure) {
			if (failure.location != null) {
				exchange.getResponseHeaders().set("Location", failure.location);
			} else {
				exchange.getResponseHeaders().set("VD_ERROR_ID", String.valueOf(++this.errorId));
				exchange.getResponseHeaders().set("VD_ERRORS", "1");
				exchange.getResponseHeaders().set("VD_WARNINGS", "0");
				exchange.getResponseHeaders().set("VD_INFOS", "0");
				Node project = parts.length > 1 ? this.root.children.get(parts[1]) : null;
				if (project != null) {
					project.messages.add(new String[] { "error", failure.getMessage() });
				}
			}
			reply(exchange, failure.status, "text/plain", failure.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (JAXBException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Start a transformation process: create the project or drop what it had loaded and generated.
	 */
	private void start(String projectId) {
		try {
			Long.parseLong(projectId);
		} catch (NumberFormatException e) {
			throw new Failure(400, "Invalid project ID " + projectId, null);
		}
		this.root.children.computeIfAbsent(projectId, id -> new Node()).children.clear();
	}

	/**
	 * Load a model into a new generator of the project.
	 */
	private LoadResultList load(Node project, String generatorId, byte[] model) {
		Node generator = new Node();
		project.children.put(generatorId, generator);
		LoadResultList result = new LoadResultList();
		String[] lines = new String(model, StandardCharsets.UTF_8).split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				Node target = new Node();
				target.content = lines[i].substring(colon + 1).trim();
				String name = lines[i].substring(0, colon).trim();
				generator.children.put(name, target);
				result.getLoadResult().add(name);
			} else if (!lines[i].isBlank()) {
				generator.messages.add(new String[] { "warn", "Line " + (i + 1) + " names no target: " + lines[i] });
			}
		}
		generator.messages.add(new String[] { "info", "Loaded " + generator.children.size() + " targets" });
		return result;
	}

	/**
	 * Transform a target, with the old content of the request's "content" part or the one kept.
	 */
	private static void transform(Node target, String name, Map<String, byte[]> parts, String location) {
		if (parts.containsKey("content")) {
			target.oldContent = parts.get("content");
		}
		if (target.oldContent == null) {
			throw new Failure(412, "The old content of the target is needed", location);
		}
		target.generated = target.content.getBytes(StandardCharsets.UTF_8);
		target.messages.add(new String[] { "info",
				"Generated " + name + " from old content of " + target.oldContent.length + " bytes" });
	}

	/**
	 * Find the node that the path names down to the given depth (1 project, 2 generator, 3 target).
	 */
	private Node find(String[] parts, int depth) {
		Node node = this.root;
		for (int i = 1; i <= depth; i++) {
			node = node.children.get(parts[i]);
			if (node == null) {
				throw new Failure(404, "Unknown " + LEVELS[i] + " " + parts[i], null);
			}
		}
		return node;
	}

	/**
	 * Add the texts of the node's messages of the type, and with all those of its children.
	 */
	private static void collect(Node node, String type, boolean all, List<String> texts) {
		for (String[] message : node.messages) {
			if (message[0].equals(type)) {
				texts.add(message[1]);
			}
		}
		if (all) {
			for (Node child : node.children.values()) {
				collect(child, type, true, texts);
			}
		}
	}

	/**
	 * Read the parts of a multipart/form-data body by their names.
	 */
	private static Map<String, byte[]> readParts(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int start = type.indexOf("boundary=");
		if (start < 0) {
			throw new Failure(400, "A multipart body is needed", null);
		}
		String boundary = type.substring(start + 9).split(";")[0].replace("\"", "");
		// ISO-8859-1 keeps every byte as one char
		String body = "\r\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		for (String section : body.split(Pattern.quote("\r\n--" + boundary))) {
			int headersEnd = section.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(headersEnd < 0 ? "" : section.substring(0, headersEnd));
			if (name.find()) {
				parts.put(name.group(1), section.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static String location(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
	}

	private void reply(HttpExchange exchange, Object answer) throws IOException, JAXBException {
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		this.context.createMarshaller().marshal(answer, xml);
		reply(exchange, 200, "application/xml", xml.toByteArray());
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
