/*
 * Holds a user for both Gson, which maps the server's _id to id, and ORMLite. The signed-in
 * profile and comment authors share this one table and are told apart by the isLoggedIn column.
 */
package com.bririlor.inshake.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user stored with ORMLite: the signed-in profile (isLoggedIn true) or a comment's author. The
 * password is only sent at sign-up and is not stored.
 */
@DatabaseTable
public class User implements Serializable
{
	@SerializedName("_id")
	@DatabaseField(id = true)
	private String id;

	/**
	 * Only changed through setLoggedIn; a row parsed from the server keeps false until it is set.
	 */
	@DatabaseField(columnName = "isLoggedIn")
	private boolean isLoggedIn;

	@DatabaseField
	private String firstName;

	@DatabaseField
	private String lastName;

	@DatabaseField
	private String displayName;

	@DatabaseField
	private String email;

	/**
	 * Has no DatabaseField, so ORMLite never writes it; it only travels in memory into
	 * SignUpRequestVO.
	 */
	private String password;

	@DatabaseField
	private String picture;

	@DatabaseField
	private String role;

	/**
	 * SERIALIZABLE stores the array as one Java-serialized blob, so single bookmarks can't be
	 * queried in SQL.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private String[] bookmarks;

	/**
	 * Stored the same way, which requires Providers to be Serializable.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Providers providers;

	/**
	 * No-argument constructor that ORMLite needs to build rows read from the table.
	 */
	public User()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setLoggedIn(boolean isLoggedIn)
	{
		this.isLoggedIn = isLoggedIn;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPicture()
	{
		return picture;
	}

	public String getRole()
	{
		return role;
	}

	public String[] getBookmarks()
	{
		return bookmarks;
	}

	public void setBookmarks(String[] bookmarks)
	{
		this.bookmarks = bookmarks;
	}

	public Providers getProviders()
	{
		return providers;
	}
}
