/*
 * Opens a SQLite database kept under the app's no-backup files directory instead of the default
 * database folder: the companion builds the absolute path before the SQLiteOpenHelper constructor
 * runs, and subclasses supply the schema callbacks.
 */
package co.ab180.airbridge.core.common.database

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import java.io.Closeable
import java.io.File

abstract class DatabaseHelper(
    context: Context,
    directory: String,
    name: String,
    suffix: String,
    version: Int
) : SQLiteOpenHelper(context, getDatabasePath(context, directory, name, suffix), null, version), Closeable {

     val path = context.getDatabasePath(databaseName)

    override fun close() {
        super.close()
    }

    companion object {
        /**
         * directory is not used here: name "x" with suffix "preference" gives "x.preference.db".
         */
        fun getDatabaseFileName(directory: String, name: String, suffix: String): String {
            return "$name.$suffix.db"
        }

        fun getDatabasePath(context: Context, directory: String, name: String, suffix: String): String {
            val directoryPath: File = File(context.noBackupFilesDir, directory)
            // mkdirs creates the folder on first use.
            if (!directoryPath.exists()) {
                directoryPath.mkdirs()
            }
            return File(directoryPath, getDatabaseFileName(directory, name, suffix)).absolutePath
        }

    }
}
