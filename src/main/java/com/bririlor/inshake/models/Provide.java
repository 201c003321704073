/*
 * Immutable Serializable wrapper around one boolean, set at construction and read through isHas.
 */
package com.bririlor.inshake.models;

import java.io.Serializable;

public class Provide implements Serializable
{
	private boolean has;

	public Provide(boolean has)
	{
		this.has = has;
	}

	public boolean isHas()
	{
		return has;
	}
}
