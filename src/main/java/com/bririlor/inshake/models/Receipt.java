/*
 * Serializable pair of a signature string and a Gson JsonObject payload.
 */
package com.bririlor.inshake.models;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class Receipt implements Serializable
{
	public String signature;
	public JsonObject data;
}
