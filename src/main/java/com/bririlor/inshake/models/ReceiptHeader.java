/*
 * Serializable holder for a single public type string.
 */
package com.bririlor.inshake.models;

import java.io.Serializable;

public class ReceiptHeader implements Serializable
{
	public String type;
}
