package com.vd.communication.data;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The factory of the JAXB classes of this package.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * @return a new {@link ProjectList}
	 */
	public ProjectList createProjectList() {
		return new ProjectList();
	}

	/**
	 * @return a new {@link LoadResultList}
	 */
	public LoadResultList createLoadResultList() {
		return new LoadResultList();
	}

	/**
	 * @return a new {@link Messages}
	 */
	public Messages createMessages() {
		return new Messages();
	}

	/**
	 * @return a new {@link TransformationRequest}
	 */
	public TransformationRequest createTransformationRequest() {
		return new TransformationRequest();
	}

	/**
	 * @return a new {@link TransformationResult}
	 */
	public TransformationResult createTransformationResult() {
		return new TransformationResult();
	}
}
