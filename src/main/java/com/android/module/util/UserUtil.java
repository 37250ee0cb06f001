/*
 * A subclass of SqliteHelper that adds no members of its own.
 */
package com.android.module.util;

import com.android.db.SqliteHelper;

public class UserUtil extends SqliteHelper {

}
