/*
 * Declares queries a store answers per key: whether an item is downloaded, available, pending or
 * removed, with variants taking a type and extras or a name with two ints, plus an item count and
 * list.
 */
package app.store;

import java.util.ArrayList;
import java.util.HashMap;

public interface FileSource
{
    public boolean isDownloaded(String key);

    public boolean isAvailable(String key, int type, HashMap extras);

    public boolean isAvailableIn(String key, String name, int first, int second);

    public boolean isPending(String key);

    public boolean isPendingWith(String key, int type, HashMap extras);

    public boolean isPendingIn(String key, String name, int first, int second);

    public int getCount(String key);

    public ArrayList getItems(String key);

    public boolean isRemoved(String key);
}
