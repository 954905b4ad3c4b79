package ca.syberia.seed;

import java.util.ArrayList;
import java.util.Iterator;

public class SeedEventList extends ArrayList<SeedEventId>
{
	public SeedEventList()
    {
		super();
	}

	/**
	 * Matches through SeedEventId.equals, which compares TimeSpanControl basic info only.
	 */
	public boolean contains(SeedEventId toCompare)
    {
		Iterator<SeedEventId> iter = this.iterator();
		while (iter.hasNext())
        {
			SeedEventId nextEvent = iter.next();
			if (nextEvent.equals(toCompare))
            {
				return true;
            }
		}
		return false;
	}

	public boolean deleteEvent(SeedEventId toCompare)
    {
		Iterator<SeedEventId> iter = this.iterator();
		while (iter.hasNext())
        {
			SeedEventId nextEvent = iter.next();
			if (nextEvent.equals(toCompare))
            {
				// Removes only the first matching event.
				iter.remove();
				return true;
			}
		}
		return false;
	}

	@Override
    public boolean equals(final Object anObject)
    {
		if (!(anObject instanceof SeedEventList)) return false;
		SeedEventList aSeedEventList = (SeedEventList) anObject;
		// Equal when the sizes match and every element of each is found in the other. Duplicates
		// are not counted, so [a, a, b] equals [a, b, b].
		return (aSeedEventList.size() == this.size()) &&
                    (aSeedEventList.containsAll(this)) && (this.containsAll(aSeedEventList));
	}

	/**
	 * Equal lists may hold their events in another order, and SeedEventId.equals allows for small
	 * time differences, so only the size enters the hash.
	 */
	@Override
    public int hashCode()
    {
		return size();
	}
}
