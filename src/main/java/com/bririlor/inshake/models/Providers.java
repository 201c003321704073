/*
 * Holds three Provide flags. Each getter replaces a null field with a stored Provide(false), so
 * callers never receive null.
 */
package com.bririlor.inshake.models;

import java.io.Serializable;

public class Providers implements Serializable
{
	private Provide mejor;
	private Provide facebook;
	private Provide google;

	public Provide getMejor()
	{
		if (mejor == null)
			mejor = new Provide(false);
		return mejor;
	}

	public Provide getFacebook()
	{
		if (facebook == null)
			facebook = new Provide(false);
		return facebook;
	}

	public Provide getGoogle()
	{
		if (google == null)
			google = new Provide(false);
		return google;
	}
}
