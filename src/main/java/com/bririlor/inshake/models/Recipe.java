/*
 * Recipe model shared by Gson and ORMLite: the JSON "_id" maps to the id column, and most scalar
 * fields are plain columns. Comments, ingredients and directions are eager foreign collections
 * loaded with the recipe. The categories list is not a column; only the ids that
 * updateCategoriesIds copies into categoriesIds are stored, serialized like bookmarks. The created
 * time stays text until getCreated parses it as UTC, and the array getters return fresh ArrayList
 * copies of the collections.
 */
package com.bririlor.inshake.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@DatabaseTable
public class Recipe implements Serializable
{
	/**
	 * Public column names for building queries. COLUMN_CATEGORIES_IDS matches the field name
	 * categoriesIds, which ORMLite uses as the column name when none is given.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_BOOKMARKS = "bookmarks";
	public static final String COLUMN_CATEGORIES_IDS = "categoriesIds";

	@SerializedName("_id")
	@DatabaseField(id = true, columnName = COLUMN_ID)
	private String id;

	@DatabaseField(columnName = COLUMN_NAME)
	private String name;

	/**
	 * Not persisted. After loading from the database it stays null until set, and getCategories
	 * then yields an empty list.
	 */
	private List<Category> categories;
	/**
	 * eager = true makes ORMLite load these rows together with the recipe, so the collection can
	 * be read once the query returns.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<Comment> comments;
	@ForeignCollectionField(eager = true)
	private Collection<Ingredient> ingredients;
	@ForeignCollectionField(eager = true)
	private Collection<Direction> directions;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private String[] categoriesIds;

	@DatabaseField(columnName = COLUMN_BOOKMARKS, dataType = DataType.SERIALIZABLE)
	private String[] bookmarks;

	@DatabaseField
	private int portion;

	@DatabaseField
	private String image;

	@DatabaseField
	private String description;

	@DatabaseField
	private String video;

	@DatabaseField
	private int time;

	@DatabaseField
	private String created;

	@DatabaseField
	private boolean draft;

	@DatabaseField
	private int tag;

	public Recipe()
	{
	}

	/**
	 * categoriesIds is not derived here; call updateCategoriesIds after this constructor if the
	 * category ids must be stored.
	 */
	public Recipe(List<Category> categories, Collection<Comment> comments, String created, Collection<Direction> directions,
					boolean draft, String id, String image, Collection<Ingredient> ingredients, String name, int portion,
					int tag, int time, String video, String description, Collection<User> bookmarksUser, String[] bookmarks)
	{
		this.categories = categories;
		this.comments = comments;
		this.created = created;
		this.directions = directions;
		this.draft = draft;
		this.id = id;
		this.image = image;
		this.ingredients = ingredients;
		this.name = name;
		this.portion = portion;
		this.tag = tag;
		this.time = time;
		this.video = video;
		this.description = description;
		this.bookmarks = bookmarks;
	}

	public void setCategories(List<Category> categories)
	{
		this.categories = categories;
	}

	/**
	 * Creates and keeps an empty list when none is set, so items added to the returned list stay
	 * on the recipe.
	 */
	public List<Category> getCategories()
	{
		if (this.categories == null)
			this.categories = new ArrayList<>();

		return this.categories;
	}

	public void setComments(Collection<Comment> comments)
	{
		this.comments = comments;
	}

	public void setCreated(String created)
	{
		this.created = created;
	}

	/**
	 * Same UTC parse as Ingredient.getCreated; text that does not match the pattern gives null.
	 */
	public Date getCreated()
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		ParsePosition pos = new ParsePosition(0);
		Date createdDate = simpleDateFormat.parse(created, pos);
		return createdDate;
	}

	public void setDraft(boolean draft)
	{
		this.draft = draft;
	}

	public boolean getDraft()
	{
		return this.draft;
	}

	public void setId(String _id)
	{
		this.id = _id;
	}

	public String getId()
	{
		return this.id;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getImage()
	{
		return this.image;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setPortion(int portion)
	{
		this.portion = portion;
	}

	public int getPortion()
	{
		return this.portion;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public int getTag()
	{
		return this.tag;
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public int getTime()
	{
		return this.time;
	}

	public void setVideo(String video)
	{
		this.video = video;
	}

	public String getVideo()
	{
		return this.video;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setBookmarks(String[] bookmarks)
	{
		this.bookmarks = bookmarks;
	}

	public String[] getBookmarks()
	{
		return this.bookmarks;
	}

	public void setDirections(Collection<Direction> directions)
	{
		this.directions = directions;
	}

	public Collection<Direction> getDirections()
	{
		return this.directions;
	}

	public void setIngredients(Collection<Ingredient> ingredients)
	{
		this.ingredients = ingredients;
	}

	public Collection<Ingredient> getIngredients()
	{
		return this.ingredients;
	}

	public Collection<Comment> getComments()
	{
		return comments;
	}

	/**
	 * Returns a fresh copy, or null when categories are null or empty, so callers get null rather
	 * than an empty list. getDirectionsArray differs and returns an empty copy for an empty
	 * collection.
	 */
	public ArrayList<Category> getCategoriesArray()
	{
		return categories != null && categories.size() > 0 ? new ArrayList<>(categories) : null;
	}

	public ArrayList<Comment> getCommetsArray()
	{
		return comments != null && comments.size() > 0 ? new ArrayList<>(comments) : null;
	}

	public ArrayList<Direction> getDirectionsArray()
	{
		return directions != null ? new ArrayList<>(directions) : null;
	}

	public ArrayList<Ingredient> getIngredientsArray()
	{
		return ingredients != null && ingredients.size() > 0 ? new ArrayList<>(ingredients) : null;
	}

	/**
	 * Copies each category's id into a new array in list order; for example, categories with ids a
	 * and b give {a, b}. A null or empty list leaves the previous categoriesIds untouched. Because
	 * categories is not a column, this must run before saving for the ids to reach the database.
	 */
	public void updateCategoriesIds()
	{
		if (categories != null && categories.size() > 0)
		{
			categoriesIds = new String[categories.size()];
			for (int i = 0; i < categories.size(); i++)
			{
				categoriesIds[i] = categories.get(i).getId();
			}
		}
	}

	public String[] getCategoriesIds()
	{
		return categoriesIds;
	}
}
