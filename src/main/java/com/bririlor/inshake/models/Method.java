/*
 * Wraps one Receipt in a public field set by the constructor.
 */
package com.bririlor.inshake.models;

public class Method
{
	public Receipt receipt;

	public Method(Receipt receipt)
	{
		this.receipt = receipt;
	}
}
