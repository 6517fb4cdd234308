package com.vd.cc.client.rest;

import com.vd.cc.api.CloudConnectorI;
import com.vd.communication.data.TransformationRequest;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * The README's example: runs each job of the connector once against a server.
 */
public class CloudConnectorExample {

	/**
	 * @param args the base URI (ending with "/"), the user, the password and a model file
	 * @throws Exception when a call fails
	 */
	public static void main(String[] args) throws Exception {
		CloudConnectorI connector = new CloudConnector(new URI(args[0]), 5000, 30000,
				new UsernamePasswordCredentials(args[1], args[2]));
		Long project = 1L;
		Long generator = 1L;
		System.out.println("Projects: " + connector.getProjects().getProject());
		connector.startTransaction(project);
		try (InputStream model = new FileInputStream(args[3])) {
			for (String target : connector.load(project, generator, model).getLoadResult()) {
				URI uri = new URI(target);
				connector.transform(project, generator, uri, new TransformationRequest(),
						new ByteArrayInputStream(new byte[0]));
				try (InputStream content = connector.getTargetContent(project, generator, uri)) {
					System.out.println(target + ": " + new String(content.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		System.out.println("Infos: " + connector.getInfos(project).getMessage());
		System.out.println("Warnings: " + connector.getWarnings(project).getMessage());
		System.out.println("Errors: " + connector.getErrors(project).getMessage());
		connector.reset();
	}
}
