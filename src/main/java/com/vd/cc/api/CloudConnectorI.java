package com.vd.cc.api;

import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.Messages;
import com.vd.communication.data.ProjectList;
import com.vd.communication.data.TransformationRequest;
import com.vd.communication.data.TransformationResult;
import com.vd.communication.exception.CloudConnectorException;
import com.vd.communication.exception.TargetNotCachedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * The operations of the cloud API that a client can call. Each throws a
 * {@link CloudConnectorException} when the server answers unexpectedly, a
 * {@link SecurityException} when the user could not be authenticated and an
 * {@link IOException} when the communication failed.
 */
public interface CloudConnectorI {

	/**
	 * @return the IDs of the user's projects
	 */
	ProjectList getProjects() throws CloudConnectorException, SecurityException, IOException;

	/**
	 * Start a new transformation process of a project.
	 * @param projectId the ID of the project
	 */
	void startTransaction(Long projectId) throws CloudConnectorException, SecurityException, IOException;

	/**
	 * Load a model into a generator of a project.
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @param model the data of the model
	 * @return the targets that the model yields
	 */
	LoadResultList load(Long projectId, Long generatorId, InputStream model) throws CloudConnectorException,
			SecurityException, IOException;

	/**
	 * Transform a loaded target.
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @param target the target to transform
	 * @param request the request to execute
	 * @param oldContent the old content of the target or <code>null</code>
	 * @return the result of the transformation
	 * @throws TargetNotCachedException when the server needs the old content of the target
	 */
	TransformationResult transform(Long projectId, Long generatorId, URI target,
			TransformationRequest request, InputStream oldContent)
			throws CloudConnectorException, TargetNotCachedException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @param target the transformed target
	 * @return the generated content of the target, to be closed by the caller
	 */
	InputStream getTargetContent(Long projectId, Long generatorId, URI target)
			throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @return the error messages of the project
	 */
	Messages getErrors(Long projectId) throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @return the warning messages of the project
	 */
	Messages getWarnings(Long projectId) throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @return the info messages of the project
	 */
	Messages getInfos(Long projectId) throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @return the error messages of the generator
	 */
	Messages getErrors(Long projectId, Long generatorId)
			throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @return the warning messages of the generator
	 */
	Messages getWarnings(Long projectId, Long generatorId)
			throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @return the info messages of the generator
	 */
	Messages getInfos(Long projectId, Long generatorId)
			throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @param target the target
	 * @return the error messages of the target
	 */
	Messages getErrors(Long projectId, Long generatorId, URI target)
			throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @param target the target
	 * @return the warning messages of the target
	 */
	Messages getWarnings(Long projectId, Long generatorId, URI target)
			throws CloudConnectorException, SecurityException, IOException;

	/**
	 * @param projectId the ID of the project
	 * @param generatorId the ID of the generator
	 * @param target the target
	 * @return the info messages of the target
	 */
	Messages getInfos(Long projectId, Long generatorId, URI target)
			throws CloudConnectorException, SecurityException, IOException;

	/**
	 * Remove all projects of the user.
	 */
	void reset() throws CloudConnectorException, SecurityException, IOException;
}
