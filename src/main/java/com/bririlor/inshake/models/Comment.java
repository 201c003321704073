package com.bririlor.inshake.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A comment on a recipe, with a rating from 0 to 5. The author is stored as a user row and is
 * read back with the comment.
 */
@DatabaseTable
public class Comment implements Serializable
{
	@SerializedName("_id")
	@DatabaseField(id = true)
	private String id;

	@DatabaseField(foreign = true)
	private Recipe recipe;

	@DatabaseField
	private String body;

	@DatabaseField
	private int rating;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private User author;

	public Comment()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setRecipe(Recipe recipe)
	{
		this.recipe = recipe;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public User getAuthor()
	{
		return author;
	}

	public void setAuthor(User author)
	{
		this.author = author;
	}
}
