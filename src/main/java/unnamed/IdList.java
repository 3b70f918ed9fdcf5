/*
 * Keeps a set of ids in an int array in ascending order. It ignores -1 and duplicates, and
 * getNames turns each id into its magic name through Magic.loadName.
 */
package unnamed;

public final class IdList
{

    public int ids[];

    public IdList()
    {
        ids = new int[0];
    }

    public final void add(int i)
    {
        // -1 is never stored.
        if (i == -1)
        {
            return;
        }
        for (int j = 0; j < ids.length; j++)
        {
            if (ids[j] == i)
            {
                return;
            }
        }

        // append, then move the new id to its sorted position
        ids = GameUtils.append(ids, i);
        int k = ids[ids.length - 1];
        // l stays -1 when the new id is the largest, so it stays at the end. Example: {2,5,9} plus
        // 4 becomes {2,5,9,4}, then l = 1, and the shift gives {2,4,5,9}.
        int l = -1;
        for (int i1 = 0; i1 < ids.length; i1++)
        {
            if (k < ids[i1])
            {
                l = i1;
                break;
            }
        }

        if (l != -1)
        {
            for (int j1 = ids.length - 1; j1 > l; j1--)
            {
                ids[j1] = ids[j1 - 1];
            }

            ids[l] = k;
        }
    }

    public final void remove(int i)
    {
        for (int j = 0; j < ids.length; j++)
        {
            if (ids[j] == i)
            {
                // Only the first match is removed, and add keeps ids unique.
                ids = GameUtils.removeAt(ids, j);
                return;
            }
        }
    }

    public final String[] getNames()
    {
        String as[] = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            // Names come back in id order, and an id with no entry gives "".
            as[i] = Magic.loadName(ids[i]);
        }

        return as;
    }
}
