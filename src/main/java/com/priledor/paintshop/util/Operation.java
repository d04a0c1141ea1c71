/*
 * Describes a unit of work run against a Context that returns any object or throws.
 */
package com.priledor.paintshop.util;

import android.content.Context;

public interface Operation {
    public Object perform(Context context) throws Exception;
}
