/*
 * Stores one recipe step for both Gson, which maps the server's _id to id, and ORMLite. The step
 * is tied to its recipe through a foreign column that holds only the recipe's id.
 */
package com.bririlor.inshake.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One step of a recipe, with an optional image and video URL.
 */
@DatabaseTable
public class Direction implements Serializable
{
	@SerializedName("_id")
	@DatabaseField(id = true)
	private String id;

	/**
	 * Gson doesn't set this link; setRecipe must be called before saving, or the row has no
	 * recipe.
	 */
	@DatabaseField(foreign = true)
	private Recipe recipe;

	/**
	 * The step's place in its recipe; nothing in this class orders steps by it.
	 */
	@DatabaseField
	private int position;

	@DatabaseField
	private String description;

	@DatabaseField
	private String image;

	@DatabaseField
	private String video;

	public void setRecipe(Recipe recipe)
	{
		this.recipe = recipe;
	}

	public int getPosition()
	{
		return position;
	}

	public String getDescription()
	{
		return description;
	}

	public String getImage()
	{
		return image;
	}

	public String getVideo()
	{
		return video;
	}
}
