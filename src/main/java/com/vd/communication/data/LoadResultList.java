package com.vd.communication.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The result of loading a model: one entry for each target that the model yields.
 */
@XmlRootElement(name = "loadResultList")
@XmlAccessorType(XmlAccessType.FIELD)
public class LoadResultList {

	@XmlElement(name = "loadResult")
	private List<String> loadResult;

	/**
	 * Get the live list of load results, never <code>null</code>
	 * @return the load results
	 */
	public List<String> getLoadResult() {
		if (this.loadResult == null) {
			this.loadResult = new ArrayList<String>();
		}
		return this.loadResult;
	}
}
