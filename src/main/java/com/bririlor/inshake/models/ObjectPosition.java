/*
 * Serializable holder for a single int index that cannot change after construction.
 */
package com.bririlor.inshake.models;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjectPosition implements Serializable
{
	private int index;

	public ObjectPosition(int index)
	{
		this.index = index;
	}

	protected ObjectPosition(Parcel in)
	{
		this.index = in.readInt();
	}

	/**
	 * Returns a new list of four positions with indices 0, 1, 2 and 3, in that order.
	 */
	public static List<ObjectPosition> createSamplePositions()
	{
		List<ObjectPosition> positions = new ArrayList<>();
		positions.add(new ObjectPosition(0));
		positions.add(new ObjectPosition(1));
		positions.add(new ObjectPosition(2));
		positions.add(new ObjectPosition(3));

		return positions;
	}

	public int getIndex()
	{
		return index;
	}
}
