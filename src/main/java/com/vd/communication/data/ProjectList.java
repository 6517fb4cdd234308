package com.vd.communication.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The list of the IDs of the user's projects.
 */
@XmlRootElement(name = "projectList")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectList {

	@XmlElement(name = "project")
	private List<Long> project;

	/**
	 * Get the live list of project IDs, never <code>null</code>
	 * @return the project IDs
	 */
	public List<Long> getProject() {
		if (this.project == null) {
			this.project = new ArrayList<Long>();
		}
		return this.project;
	}
}
