package com.vd.communication.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The request to transform a target.
 */
@XmlRootElement(name = "transformationRequest")
public class TransformationRequest {
}
