package com.bririlor.inshake.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A recipe category stored with ORMLite. icon is a key that Constants turns into image URIs, and
 * premium categories are locked for users with the "user" role.
 */
@DatabaseTable
public class Category implements Serializable
{
	@SerializedName("_id")
	@DatabaseField(id = true, columnName = "id")
	private String id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String icon;

	@DatabaseField
	private boolean premium;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getIcon()
	{
		return icon;
	}

	public boolean getPremium()
	{
		return premium;
	}
}
