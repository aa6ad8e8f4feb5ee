/*
 * Joins three track lists into one indexed sequence; it keeps the given list references, so later
 * changes to those lists show through.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

public final class CombinedList
{
	ArrayList firstPart, secondPart, thirdPart;
	
	public CombinedList(ArrayList first, ArrayList second, ArrayList third)
	{
		firstPart = first;
		secondPart = second;
		thirdPart = third;
	}
	
	public final Track getSong(int index)
	{
		// The bounds are running sizes: with sizes 2, 3 and 4, index 6 reads thirdPart at 6 - 5 =
		// 1.
		int first = firstPart.size(), second = firstPart.size() + secondPart.size();
		if (index < first) return (Track)firstPart.get(index);
		if (index < second) return (Track)secondPart.get(index - first);
		else return (Track)thirdPart.get(index - second);
	}
	
	public final int size() { return firstPart.size() + 
		secondPart.size() +	thirdPart.size(); }
}
