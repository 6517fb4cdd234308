package com.vd.cc.client.rest;

import com.vd.cc.api.CloudConnectorI;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.Messages;
import com.vd.communication.data.ObjectFactory;
import com.vd.communication.data.ProjectList;
import com.vd.communication.data.TransformationRequest;
import com.vd.communication.data.TransformationResult;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.DataNotAvailableException;
import com.vd.communication.exception.TargetNotCachedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.jenerateit.util.StringTools;

/**
 * This class represent the Connector to access the cloud API. This implementation use
 * the REST API to access
 *
 */
public class CloudConnector implements CloudConnectorI {

	/**
	 * A single client with a thread-safe connection manager, shared by all calls on this
	 * connector.
	 */
	private final DefaultHttpClient httpClient;
	private final AuthCache authenticationCache;
	/**
	 * Must end with "/", because every request path is resolved against it.
	 */
	protected final URI baseUri;
	private final JAXBContext context;
	
	/**
	 * Create the connector
	 * 
	 * @param baseUri The URL of the cloud connector base URL (like
	 * https://api.cloud.example/versions/1.0.0/)
	 * @param connectTimeout the timeout (in ms) to establish a connection
	 * @param readTimeout the timeout (in ms) to read/write on an established
	 * connection
	 * @param credentials The user credentials to be used to authenticate
	 * @throws IOException Thrown if the JAXB context could not be created
	 */
    public CloudConnector(URI baseUri, int connectTimeout, int readTimeout, Credentials credentials) throws IOException {
    
    	// https or http
        HttpHost targetHost = new HttpHost(baseUri.getHost(), baseUri.getPort(), baseUri.getScheme());
    	SchemeRegistry schemeRegistry = new SchemeRegistry();
    	// Both schemes take the port of baseUri as their default port, or their own (80, 443)
    	// where it gives none. All request URIs are resolved from baseUri, so they share its
    	// scheme, host and port.
    	schemeRegistry.register(
		 new Scheme("http", targetHost.getPort() != -1 ? targetHost.getPort() : 80, PlainSocketFactory.getSocketFactory()));
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
        	// Null arguments select the JSSE defaults: the default key managers, the default trust
        	// store and the default SecureRandom.
        	sslContext.init(null, null, null);
    		schemeRegistry.register(new Scheme("https", targetHost.getPort() != -1 ? targetHost.getPort() : 443, new SSLSocketFactory(sslContext)));
		} catch (NoSuchAlgorithmException noSuchAlgorithm) {
			noSuchAlgorithm.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

    	// A pooled connection goes back to the pool only once its response entity is fully
    	// consumed. That is why every method consumes the entity in a finally block, and why
    	// getTargetContent leaves that step to its caller.
    	ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(schemeRegistry);
        HttpParams params = new BasicHttpParams();
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
        this.httpClient =  new DefaultHttpClient(connectionManager, params);
        // Credentials are offered only to the base URI's host, on any port and for any realm.
        this.httpClient.getCredentialsProvider().setCredentials(new AuthScope(targetHost.getHostName(), AuthScope.ANY_PORT, AuthScope.ANY_REALM), credentials);
        this.authenticationCache = new BasicAuthCache();
        // Registering a BasicScheme for the target host makes the client send the credentials with
        // the first request instead of waiting for a 401 challenge. This matters because the
        // streamed bodies of load and transform are read only once and could not be sent again
        // after a challenge.
        this.authenticationCache.put(targetHost, new BasicScheme());
        this.baseUri = baseUri;
        
        // create a connection keep alive strategy
        this.httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
			
			@Override
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				// The whole header value is parsed as a number of milliseconds. "3000" keeps the
				// connection for 3000 ms. A value such as "timeout=5" fails to parse and falls
				// back to 5000 ms.
				String keepAlive = getSingleHeader(response.getAllHeaders(), HTTP.CONN_KEEP_ALIVE);
				
				// if no keep-alive is given from server use the default 5s
				if (!StringTools.isText(keepAlive)) {
					return 5000;
				}
				 
				try {
					return Long.parseLong(keepAlive);
				} catch (NumberFormatException e) {
					// should not occur, otherwise a server problem - return the default keep alive time
					return 5000;
				}

			}
		});
        
        // create the jaxb context
        try {
			// The context covers the JAXB classes in ObjectFactory's package. Only objects of
			// those classes can be marshalled or returned by the unmarshaller.
			this.context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
		} catch (JAXBException e) {
			e.printStackTrace();
			throw new IOException("Error while create JAXB context", e);
		}
    }
    
    /**
     * set the timeout to connect
     * @param connectTimeout
     */
    protected void setConnectionTimeout(int connectTimeout) {
    	// Changes the shared client parameters and so applies to every later request on any
    	// thread, not only the next one.
    	this.httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
    }
    
    /**
     * Set the timeout to read data
     * @param readTimeout
     */
    protected void setReadTimeout(int readTimeout) {
    	// Like the connect timeout, this applies to every later request made through this
    	// connector.
    	this.httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
    }
    
    /**
     * Get all existing projects
     * 
     * @return the projects
     * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
     * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
     */
	public ProjectList getProjects() throws CloudConnectorException, SecurityException, IOException {
        // A relative path replaces the last segment of baseUri unless baseUri ends with "/". For
        // example, ".../versions/1.0.0/" resolves to ".../versions/1.0.0/project/", but
        // ".../versions/1.0.0" resolves to ".../versions/project/".
        URI path = this.baseUri.resolve("project/");
		HttpGet get = new HttpGet(path);
		get.setHeader(HttpHeaders.ACCEPT, "application/xml");
		HttpResponse resp = this.execute(get);
		try {
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Unmarshaller unmarshaller = this.context.createUnmarshaller();
				Object o = unmarshaller.unmarshal(resp.getEntity().getContent());
				if (ProjectList.class.isInstance(o)) {
					return ProjectList.class.cast(o);
				}
			}

			// handle error
			handleResponseError(resp);			
		} catch (JAXBException e) {
			// Unmarshalling failures are reported as IOException so that callers handle them like
			// communication errors.
			throw new IOException(e);
		} finally {
			// must consume the entity
			EntityUtils.consume(resp.getEntity());
		}
		// Never reached, because handleResponseError always throws. A 200 response whose body is
		// not a ProjectList also ends up there and becomes a CloudConnectorException.
		return null;
	}
	
	/**
     * Start a new transformation process.
     * 
	 * @param projectId the ID of the project to operate with
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public void startTransaction(Long projectId) throws CloudConnectorException, SecurityException, IOException {
        // A null projectId fails here with a NullPointerException before any request is sent.
        URI path = this.baseUri.resolve("project/"+projectId.toString()+"/");
		HttpPost post = new HttpPost(path);
		HttpResponse resp = this.execute(post);
		try {
			// Only 200 counts as success. Any other status, including other 2xx codes, goes to
			// error handling.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return;
			}

			// handle error
			handleResponseError(resp);			
		} finally {
			// must consume the entity
			EntityUtils.consume(resp.getEntity());
		}
	}

	/**
	 * Load a new model (or all assets which are related to a specific model).
     * 
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the generator ID which identifies the used generator
	 * @param model The data of the model file
	 * @return The result of the load operation
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public LoadResultList load(Long projectId, Long generatorId, InputStream model) throws CloudConnectorException,
			SecurityException, IOException {
        URI path = this.baseUri.resolve("project/"+projectId.toString()+"/"+generatorId.toString()+"/");
		HttpPut put = new HttpPut(path);
		put.setHeader(HttpHeaders.ACCEPT, "application/xml");
		// A length of -1 means the size is unknown, so the body is streamed with chunked transfer
		// encoding.
		put.setEntity(new InputStreamEntity(model, -1)); 
		HttpResponse resp = this.execute(put);
		try {
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Unmarshaller unmarshaller = this.context.createUnmarshaller();
				Object o = unmarshaller.unmarshal(resp.getEntity().getContent());
				if (LoadResultList.class.isInstance(o)) {
					return LoadResultList.class.cast(o);
				}
			}

			// handle error
			handleResponseError(resp);			
		} catch (JAXBException e) {
			throw new IOException(e);
		} finally {
			// must consume the entity
			EntityUtils.consume(resp.getEntity());
		}
		return null;
	}
	
	/**
	 * Get the single header with the given name. It could not be validated
	 * if the header is realy a single header. It may be posible that any
	 * header with the given name exist as well.
	 * @param headers The header list to check
	 * @param name The name of the header
	 * @return The value of the single header with the given name or <code>null</code> if
	 * no header is available with this name.
	 * @throws IllegalArgumentException Will be thrown when the given name is not a text
	 */
	private static String getSingleHeader(Header[] headers, String name) {
		// A null or blank name is rejected before the headers are searched.
		if (!StringTools.isText(name)) {
			throw new IllegalArgumentException("Can not find an HTTP header with an invalid name");
		}
		// A null or empty header array returns null rather than failing.
		if (headers == null || headers.length == 0) {
			return null;
		}
		
		for (Header header : headers) {
			// The name is matched ignoring case, and the first match wins when a header repeats.
			if (header.getName().compareToIgnoreCase(name) == 0) {
				return header.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Get the location URI from the given headers list.
	 * @param headers The headers to parse
	 * @return The location URI
	 */
	protected static URI getLocation(Header[] headers) {
		// Found regardless of case, so "Location" and "location" are treated alike.
		String header = getSingleHeader(headers, "location");
		if (header != null) {
			try {
				return new URI(header);
			} catch (URISyntaxException e) {
				throw new RuntimeException("Error while convert the location header into an URI", e);
			}
		}
		return null;
	}
	
	/**
	 * Execute a htt request
	 * @param request The request to execute
	 * @return the http response for the executed request
	 * @throws ClientProtocolException internal
	 * @throws IOException the http call failed with the underlying IOException
	 */
	protected HttpResponse execute(HttpRequestBase request) throws ClientProtocolException, IOException {
		// Each request gets a fresh context but shares the one auth cache, so the preemptive
		// scheme applies to every call.
		HttpContext context = new BasicHttpContext();
		context.setAttribute(ClientContext.AUTH_CACHE, this.authenticationCache);
		return this.httpClient.execute(request, context);
	}

	/**
	 * Parse the error from the given response and throw an appropriated exception.
	 * @param resp The error response to handle
	 */
	protected void handleResponseError(HttpResponse resp) {
		int sc = resp.getStatusLine().getStatusCode();
		// A Location header that is not a valid URI throws a RuntimeException here, before the
		// status code is examined.
		URI location = getLocation(resp.getAllHeaders());
		location = location != null ? this.baseUri.relativize(location) : null;
		// Only 410, 401 and 412 map to dedicated exceptions. Every other status, including a 200
		// with an unexpected body, falls through to the header-based CloudConnectorException.
		switch (sc) {
		case HttpStatus.SC_GONE:
			// the temporary resources was deleted from the server
			throw new DataNotAvailableException("The server could not provide the requested data any more. " +
					"This temporary data were deleted by the server in the meantime and could not be recreated", location);
		case HttpStatus.SC_UNAUTHORIZED:
			// the data could not be authenticated
			throw new SecurityException("You could not be authenticated at virtual developer, "
					+ "please provide valid user credentials ant try again");
		case HttpStatus.SC_PRECONDITION_FAILED:
			// the target is not cached on server
			throw new TargetNotCachedException("The target is not cached on server side any more, "
					+ "please recall the action and send the content with the action", location);
		}
		
		// INTERNAL or USAGE exception
		Long errorId = null;
		// A counter stays 0 when its header is missing. errorId stays null.
		int infos = 0;
		int warnings = 0;
		int errors = 0;
		for (Header header : resp.getAllHeaders()) {
			// Header names are matched ignoring case, as in getSingleHeader. If a
			// header repeats, the last value wins. A non-numeric value throws
			// NumberFormatException instead of the CloudConnectorException.
			if ("VD_ERROR_ID".compareToIgnoreCase(header.getName()) == 0) {
				errorId = Long.parseLong(header.getValue());
			} else if ("VD_INFOS".compareToIgnoreCase(header.getName()) == 0) {
				infos = Integer.parseInt(header.getValue());
			} else if ("VD_WARNINGS".compareToIgnoreCase(header.getName()) == 0) {
				warnings = Integer.parseInt(header.getValue());
			} else if ("VD_ERRORS".compareToIgnoreCase(header.getName()) == 0) {
				errors = Integer.parseInt(header.getValue());
			}
		}
		// This method never returns normally: every path ends in a throw. Callers therefore reach
		// their trailing "return null" only in theory.
		throw new CloudConnectorException(infos, warnings, errors, errorId);
	}

    /**
     * Removes all projects which are created within the user space.
     * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
     */
	public void reset() throws CloudConnectorException, SecurityException, IOException {
        URI path = this.baseUri.resolve("project/");
		HttpDelete delete = new HttpDelete(path);
		HttpResponse resp = this.execute(delete);
		try {
			// Only 200 counts as success for the delete. Any other status is turned into an
			// exception.
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// handle error
				handleResponseError(resp);			
			}
		} finally {
			// must consume the entity
			EntityUtils.consume(resp.getEntity());
		}
	}
	
	 /**
     * Transform the given target. The request is sent together with the
     * optional old content of the target.
     * 
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the generator ID which identifies the used generator
	 * @param target the target to transform
	 * @param request the request to execute
	 * @param oldContent Optional content of the target, may be <code>null</code>
	 * @return the result of the transformation
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
     * @throws TargetNotCachedException When the target is not longer cached on the server
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public TransformationResult transform(Long projectId, Long generatorId, URI target,
			TransformationRequest request, InputStream oldContent)
			throws CloudConnectorException, TargetNotCachedException, SecurityException, IOException {
        // A relative target resolves below the generator path. For example, "src/A.java" with
        // project 7 and generator 3 becomes ".../project/7/3/src/A.java". An absolute target
        // replaces the path entirely.
        URI path = this.baseUri.resolve("project/"+projectId.toString()+"/"+generatorId.toString()+"/").resolve(target);
        try {
        	MultipartEntity entity = new MultipartEntity();
        	StringWriter writer = new StringWriter();
        	// The request is marshalled to a string first so that it can travel as a text part of
        	// the multipart body.
        	this.context.createMarshaller().marshal(request, writer);
        	writer.flush();
        	writer.close();
        	// The XML text is encoded with the platform default charset, and the part declares
        	// that same charset.
        	FormBodyPart part = new FormBodyPart("request", new StringBody(writer.toString(), "application/xml", Charset.defaultCharset()));
        	entity.addPart(part);
        	// Without old content only the request part is sent. If the server no longer holds the
        	// target, it answers 412, which surfaces as TargetNotCachedException.
        	if (oldContent != null) {
	        	part = new FormBodyPart("content", new InputStreamBody(oldContent, "file content"));
	        	entity.addPart(part);
        	}
        	HttpPut put = new HttpPut(path);
			put.setHeader(HttpHeaders.ACCEPT, "application/xml");
			put.setEntity(entity); 
			HttpResponse resp = this.execute(put);
			try {
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Unmarshaller unmarshaller = this.context.createUnmarshaller();
					Object o = unmarshaller.unmarshal(resp.getEntity().getContent());
					if (TransformationResult.class.isInstance(o)) {
						return TransformationResult.class.cast(o);
					}
				}

				// handle error
				handleResponseError(resp);			
			} finally {
				// must consume the entity
				EntityUtils.consume(resp.getEntity());
			}
			// Never reached, because handleResponseError always throws.
			return null;
        } catch (JAXBException e) {
			e.printStackTrace();
        	throw new IOException(e);
        }
	}

	/**
	 * Get the content which should be transformed into the given target.
	 * 
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the generator ID which identifies the used generator
	 * @param target the target to get the content for
	 * @return the content of the target
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public InputStream getTargetContent(Long projectId, Long generatorId,
			URI target) throws CloudConnectorException, SecurityException, IOException {
        URI path = this.baseUri.resolve("project/"+projectId.toString()+"/"+generatorId.toString()+"/").resolve(target);
        HttpGet get = new HttpGet(path);
		get.setHeader(HttpHeaders.ACCEPT, "application/octet-stream");
		HttpResponse resp = this.execute(get);
		// On success the body stream is handed to the caller without being consumed. The caller
		// owns it and must close it, or its pooled connection is never released.
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return resp.getEntity().getContent();
		}

		// handle error
		try {
			handleResponseError(resp);
		} finally {
			// must consume the entity
			EntityUtils.consume(resp.getEntity());
		}			
		// Never reached, because handleResponseError always throws.
		return null;
	}

	/**
	 * Get the error messages which are related to the current project.
	 * @param projectId the ID of the project to operate with
	 * @return The messages of the current project
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getErrors(Long projectId) throws CloudConnectorException,
			SecurityException, IOException {
		// Sends the project-level request with type "error".
		return getMessages(projectId, null, "error");
	}

	/**
	 * Get the warning messages which are related to the current project.
	 * @param projectId the ID of the project to operate with
	 * @return The messages of the current project
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getWarnings(Long projectId) throws CloudConnectorException,
			SecurityException, IOException {
		return getMessages(projectId, null, "warn");
	}

	/**
	 * Get the info messages which are related to the current project.
	 * @param projectId the ID of the project to operate with
	 * @return The messages of the current project
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getInfos(Long projectId) throws CloudConnectorException,
			SecurityException, IOException {
		return getMessages(projectId, null, "info");
	}

	/**
	 * Get the error messages which are related to a specific generator.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with
	 * @return The messages of the generator
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getErrors(Long projectId, Long generatorId)
			throws CloudConnectorException, SecurityException, IOException {
		return getMessages(projectId, generatorId, "error");
	}

	/**
	 * Get the warning messages which are related to a specific generator.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with
	 * @return The messages of the generator
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getWarnings(Long projectId, Long generatorId)
			throws CloudConnectorException, SecurityException, IOException {
		return getMessages(projectId, generatorId, "warn");
	}

	/**
	 * Get the info messages which are related to a specific generator.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with
	 * @return The messages of the generator
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getInfos(Long projectId, Long generatorId)
			throws CloudConnectorException, SecurityException, IOException {
		return getMessages(projectId, generatorId, "info");
	}

	/**
	 * Get the messages which are related to a project or a specific generator and restrict the messages
	 * by allowed types of the message. Allowed types are <em>error</em>, <em>warn</em> and <em>info</em>.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with or <code>null</code> if only the project should be operated with 
	 * @param type the type of the messages to return
	 * @return The messages of the project/generator and of the given type
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	private Messages getMessages(Long projectId, Long generatorId, String type)
			throws CloudConnectorException, SecurityException, IOException {
        // No slash comes before the query. With generator 3 the path is "project/7/3?type=warn",
        // and without one it is "project/7?type=warn".
        URI path = this.baseUri.resolve("project/"+projectId.toString()+
        		(generatorId != null ? "/"+generatorId.toString() : "") + 
        		"?type="+type);
        HttpGet get = new HttpGet(path);
		get.setHeader(HttpHeaders.ACCEPT, "application/xml");
		HttpResponse resp = this.execute(get);
		try {
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Unmarshaller unmarshaller = this.context.createUnmarshaller();
				Object o = unmarshaller.unmarshal(resp.getEntity().getContent());
				if (Messages.class.isInstance(o)) {
					return Messages.class.cast(o);
				}
			}

			// handle error
			handleResponseError(resp);			
		} catch (JAXBException e) {
			throw new IOException(e);
		} finally {
			// must consume the entity
			EntityUtils.consume(resp.getEntity());
		}
		// Never reached. A 200 response whose body is not Messages also ends in
		// handleResponseError.
		return null;
	}

	/**
	 * Get the info messages which are related to a specific file of a generator.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with
	 * @param target the target to get messages for
	 * @return the messages of the target for the given generator
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getInfos(Long projectId, Long generatorId, URI target)
			throws CloudConnectorException, SecurityException, IOException {
		return getMessages(projectId, generatorId, target, "info");
	}

	/**
	 * Get the warning messages which are related to a specific file of a generator.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with
	 * @param target the target to get messages for
	 * @return the messages of the target for the given generator
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getWarnings(Long projectId, Long generatorId, URI target)
			throws CloudConnectorException, SecurityException, IOException {
		return getMessages(projectId, generatorId, target, "warn");
	}

	/**
	 * Get the error messages which are related to a specific file of a generator.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with
	 * @param target the target to get messages for
	 * @return the messages of the target for the given generator
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	public Messages getErrors(Long projectId, Long generatorId, URI target)
			throws CloudConnectorException, SecurityException, IOException {
		return getMessages(projectId, generatorId, target, "error");
	}

	/**
	 * Get the messages which are related to a file for a specific generator and restrict the messages
	 * by allowed types of the message. Allowed types are <em>error</em>, <em>warn</em> and <em>info</em>.
	 * @param projectId the ID of the project to operate with
	 * @param generatorId the ID of the generator to operate with
	 * @param target the target to get messages for
	 * @param type the type of the messages to return
	 * @return the messages of the project/generator and of the given type and belong to a specific file
	 * @throws CloudConnectorException INTERNAL: when any unexpected responses are returned - USAGE: when any
     * bad request is made (and which is unknown)
	 * @throws SecurityException When no credentials are provided or the provided credentials can not be authenticated
     * @throws IOException When a communication the REST API failed
	 */
	private Messages getMessages(Long projectId, Long generatorId, URI target, String type)
			throws CloudConnectorException, SecurityException, IOException {
        // Only the path of target is used, so its query and fragment are dropped. getRawPath()
        // keeps it encoded as given, and a leading "/" yields "//" after the generator ID.
        URI path = this.baseUri.resolve("project/"+projectId.toString()+"/"+generatorId.toString()+"/"+target.getRawPath()+"?type="+type);
        HttpGet get = new HttpGet(path);
		get.setHeader(HttpHeaders.ACCEPT, "application/xml");
		HttpResponse resp = this.execute(get);
		try {
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Unmarshaller unmarshaller = this.context.createUnmarshaller();
				Object o = unmarshaller.unmarshal(resp.getEntity().getContent());
				if (Messages.class.isInstance(o)) {
					return Messages.class.cast(o);
				}
			}

			// handle error
			handleResponseError(resp);			
		} catch (JAXBException e) {
			throw new IOException(e);
		} finally {
			// must consume the entity
			EntityUtils.consume(resp.getEntity());
		}
		return null;
	}
	
}
