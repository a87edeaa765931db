/*
 * Builds a list of all seventeen migrations, versions 83 through 115, each given the same Context.
 */
package app.migration;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MigrationList {
    public static List<Migration> getMigrations(Context context) {
        // Every call creates a new list and new migration instances.
        List<Migration> result = new ArrayList<>();

        // Entries are added in ascending version order.
        result.add(new Migration83(context));
        result.add(new Migration87(context));
        result.add(new Migration88(context));
        result.add(new Migration94(context));
        result.add(new Migration95(context));
        result.add(new Migration96(context));
        result.add(new Migration99(context));
        result.add(new Migration100(context));
        result.add(new Migration106(context));
        result.add(new Migration108(context));
        result.add(new Migration109(context));
        result.add(new Migration110(context));
        result.add(new Migration111(context));
        result.add(new Migration112(context));
        result.add(new Migration113(context));
        result.add(new Migration114(context));
        result.add(new Migration115(context));

        return result;
    }
}
