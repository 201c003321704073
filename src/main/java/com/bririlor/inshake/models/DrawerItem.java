package com.bririlor.inshake.models;

/**
 * One row of the navigation drawer: its title and icon resource.
 */
public class DrawerItem
{
	private String name;
	private int image;

	public DrawerItem(String name, int image)
	{
		this.name = name;
		this.image = image;
	}

	public String getName()
	{
		return name;
	}

	public int getImage()
	{
		return image;
	}
}
