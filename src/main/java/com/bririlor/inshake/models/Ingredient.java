/*
 * Ingredient row stored by ORMLite and filled from JSON by Gson, linked to its Recipe through a
 * foreign field. The creation time is kept as the server's text and parsed only when getCreated is
 * called. setId writes the same value to both id and author, and getId reads id first and falls
 * back to author.
 */
package com.bririlor.inshake.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@DatabaseTable
public class Ingredient implements Serializable
{
	@SerializedName("_id")
	@DatabaseField(id = true)
	private String id;

	/**
	 * Foreign field: the column holds the recipe's id, and Recipe's eager ingredients collection
	 * finds its rows through it.
	 */
	@DatabaseField(foreign = true)
	private Recipe recipe;

	@DatabaseField
	private int position;

	@DatabaseField
	private String description;

	@DatabaseField
	private String author;

	@DatabaseField
	private String created;

	public void setCreated(String created)
	{
		this.created = created;
	}

	/**
	 * Returns null when the text does not match the pattern. The trailing Z is matched as a
	 * literal, and the time is read as UTC, the zone it names.
	 */
	public Date getCreated()
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		ParsePosition pos = new ParsePosition(0);
		Date createdDate = simpleDateFormat.parse(created, pos);
		return createdDate;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setId(String _id)
	{
		this.id = _id;
		this.author = _id;
	}

	public String getId()
	{
		// Gson fills only id from "_id", so the author fallback applies when id is null but author
		// was loaded from the database.
		if (id != null)
		{
			return id;
		} else if (author != null)
		{
			return author;
		} else
		{
			return null;
		}
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}

	public Recipe getRecipe()
	{
		return recipe;
	}

	public void setRecipe(Recipe recipe)
	{
		this.recipe = recipe;
	}
}
