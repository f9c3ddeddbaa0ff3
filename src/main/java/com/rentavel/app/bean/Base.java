/*
 * Shared serializable parent for bean classes, holding the UTF-8 charset name.
 */
package com.rentavel.app.bean;

import java.io.Serializable;

public abstract class Base implements Serializable{

	public static final String UTF8 = "UTF-8";

	

}
