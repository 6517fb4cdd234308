package com.vd.communication.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The texts of the messages of a project, a generator or a target.
 */
@XmlRootElement(name = "messages")
@XmlAccessorType(XmlAccessType.FIELD)
public class Messages {

	@XmlElement(name = "message")
	private List<String> message;

	/**
	 * Get the live list of message texts, never <code>null</code>
	 * @return the message texts
	 */
	public List<String> getMessage() {
		if (this.message == null) {
			this.message = new ArrayList<String>();
		}
		return this.message;
	}
}
