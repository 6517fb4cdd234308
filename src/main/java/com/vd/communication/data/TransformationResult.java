package com.vd.communication.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The result of the transformation of a target.
 */
@XmlRootElement(name = "transformationResult")
public class TransformationResult {
}
