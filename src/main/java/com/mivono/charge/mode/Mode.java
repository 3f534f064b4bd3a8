/*
 * Empty Serializable base class shared by the data models, so its subclasses can be serialized.
 */
package com.mivono.charge.mode;

import java.io.Serializable;

/**
 * 功能：Json数据模型，所有对象都必须对应Json对象
 */
public class Mode implements Serializable{

	private static final long serialVersionUID = 7994732278578701960L;

}
