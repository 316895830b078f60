package co.ab180.airbridge.core.common.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import co.ab180.airbridge.core.common.extension.optNullableString
import co.ab180.airbridge.core.common.parser.Parser
import co.ab180.airbridge.core.common.parser.json.JSONFrom
import co.ab180.airbridge.core.common.parser.json.JSONTo
import org.json.JSONArray
import org.json.JSONObject
import kotlin.reflect.KClass

/**
 * Keeps typed preferences as rows of one SQLite table, keyed by a text id. Every put wraps the
 * value in a JSON object under the "value" field and writes its text through insertJson, and every
 * read goes through queryJson, which parses that text back and hands it to the matching JSONObject
 * accessor. The opt methods fall back to the given default, while the get methods return null when
 * the key is missing or the value cannot be read as the asked type. Lists and maps are stored as
 * JSON text nested inside the wrapper.
 */
@Suppress("UNCHECKED_CAST")
open class PreferenceDatabase(
    context: Context,
    name: String
) : DatabaseHelper(context, "airbridge", name, "preference", version = DATABASE_VERSION),
    PreferenceDatabaseFunc {

    init {
        // Write-ahead logging lets queries on readableDatabase run while a write is in progress.
        setWriteAheadLoggingEnabled(true)
    }

    companion object {
        const val DATABASE_VERSION = 1

        const val DATABASE_CONTENT = "preference"

        private const val VALUE_COLUMN = "value"

        /**
         * The primary key on id is what makes CONFLICT_REPLACE in insertJson overwrite an existing
         * key instead of adding a second row.
         */
        private const val CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS $DATABASE_CONTENT (id TEXT PRIMARY KEY," +
                    "${VALUE_COLUMN} TEXT)"

        private const val DROP_TABLE_SQL = "DROP TABLE IF EXISTS $DATABASE_CONTENT"
    }

    /**
     * putInt("count", 5) ends here as id "count" with value text {"value":5}; a row that already
     * has that id is replaced.
     */
    private fun insertJson(key: String, json: JSONObject) {
        val values = ContentValues().apply {
            put("id", key)
            put(VALUE_COLUMN, json.toString())
        }
        writableDatabase.insertWithOnConflict(
            DATABASE_CONTENT,
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * Any failure, from the query itself or from JSON parsing, and a missing row or column all
     * give null, so callers cannot tell them apart.
     */
    private fun queryJson(key: String): JSONObject? {
        try {
            readableDatabase.query(
                DATABASE_CONTENT,
                arrayOf(VALUE_COLUMN),
                "id=?",
                arrayOf(key),
                null, null, null
            ).use { cursor ->
                if (!cursor.moveToFirst()) return null

                val idx = cursor.getColumnIndex(VALUE_COLUMN)
                if (idx == -1) return null

                return JSONObject(cursor.getString(idx))
            }
        } catch (t: Throwable) {
            return null
        }
    }

    override fun putString(key: String, value: String) {
        insertJson(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putInt(key: String, value: Int) {
        insertJson(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putLong(key: String, value: Long) {
        insertJson(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putDouble(key: String, value: Double) {
        insertJson(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putBoolean(key: String, value: Boolean) {
        insertJson(key, JSONObject().put(VALUE_COLUMN, value))
    }

    override fun putList(key: String, list: List<Any?>) {
        val jsonObject = JSONObject()
        // The conversion is chosen by the type of the stored value
        val type: KClass<*> = List::class
        // With type set to List::class the list goes through JSONFrom.fromArray, and the array
        // text is stored as a string, so [1,2] is kept as {"value":"[1,2]"}.
        val stringValue: String = when (type) {
            Map::class -> JSONFrom.fromMap(list as Map<String, Any?>).toString()
            List::class -> JSONFrom.fromArray(list).toString()
            else -> Parser.toJsonObject(list).toString()
        }
        insertJson(key, jsonObject.put(VALUE_COLUMN, stringValue))
    }

    override fun putMap(key: String, map: Map<String, Any?>) {
        val jsonObject = JSONObject()
        // The conversion is chosen by the type of the stored value
        val type: KClass<*> = Map::class
        // Here type is Map::class, so the map is turned into JSON object text by JSONFrom.fromMap
        // and nested as a string the same way.
        val stringValue: String = when (type) {
            Map::class -> JSONFrom.fromMap(map).toString()
            List::class -> JSONFrom.fromArray(map as List<Any?>).toString()
            else -> Parser.toJsonObject(map).toString()
        }
        insertJson(key, jsonObject.put(VALUE_COLUMN, stringValue))
    }

    override fun remove(key: String) {
        writableDatabase.delete(
            DATABASE_CONTENT,
            "id=?",
            arrayOf(key)
        )
    }

    override fun removeAll() {
        // Deletes every row but keeps the table.
        writableDatabase.delete(
            DATABASE_CONTENT,
            null,
            null
        )
    }

    override fun optString(key: String, defValue: String?): String? {
        val json = queryJson(key) ?: return defValue
        // Falls back to defValue both when the row is absent and when optNullableString gives null
        // for the stored field.
        return json.optNullableString(VALUE_COLUMN) ?: defValue
    }

    override fun optInt(key: String, defValue: Int): Int {
        val json = queryJson(key) ?: return defValue
        // org.json coerces here: a stored string "7" reads as 7, while a value it cannot convert
        // gives defValue.
        return json.optInt(VALUE_COLUMN, defValue)
    }

    override fun optLong(key: String, defValue: Long): Long {
        val json = queryJson(key) ?: return defValue
        return json.optLong(VALUE_COLUMN, defValue)
    }

    override fun optDouble(key: String, defValue: Double): Double {
        val json = queryJson(key) ?: return defValue
        return json.optDouble(VALUE_COLUMN, defValue)
    }

    override fun optBoolean(key: String, defValue: Boolean): Boolean {
        val json = queryJson(key) ?: return defValue
        return json.optBoolean(VALUE_COLUMN, defValue)
    }

    override fun getString(key: String): String? {
        return try {
            // JSONObject.get* throws when the field is missing or cannot be converted; the catch
            // turns that into null, so null covers absent and unreadable values alike.
            queryJson(key)?.getString(VALUE_COLUMN)
        } catch (t: Throwable) {
            null
        }
    }

    override fun getInt(key: String): Int? {
        return try {
            queryJson(key)?.getInt(VALUE_COLUMN)
        } catch (t: Throwable) {
            null
        }
    }

    override fun getLong(key: String): Long? {
        return try {
            queryJson(key)?.getLong(VALUE_COLUMN)
        } catch (t: Throwable) {
            null
        }
    }

    override fun getDouble(key: String): Double? {
        return try {
            queryJson(key)?.getDouble(VALUE_COLUMN)
        } catch (t: Throwable) {
            null
        }
    }

    override fun getBoolean(key: String): Boolean? {
        return try {
            queryJson(key)?.getBoolean(VALUE_COLUMN)
        } catch (t: Throwable) {
            null
        }
    }

    override fun getList(key: String): List<Any?>? {
        val json = queryJson(key) ?: return null
        val stringValue = json.optString(VALUE_COLUMN) ?: return null
        // The conversion is chosen by the type of the stored value
        val type: KClass<*> = List::class
        return when (type) {
            Map::class -> JSONTo.toMap(JSONObject(stringValue)) as List<Any?>
            // The stored text is parsed as a JSONArray and converted by JSONTo.toArray; malformed
            // text or a result that is not a List throws, and nothing here catches it.
            List::class -> JSONTo.toArray(JSONArray(stringValue)) as? List<Any?>
                ?: throw IllegalAccessException()

            else -> Parser.getContext(List::class.java)?.rule?.fromJson(JSONObject(stringValue)) as? List<Any?>
                ?: throw IllegalAccessException()
        }
    }

    override fun getMap(key: String): Map<String, Any?>? {
        val json = queryJson(key) ?: return null
        val stringValue = json.optString(VALUE_COLUMN) ?: return null
        // The conversion is chosen by the type of the stored value
        val type: KClass<*> = Map::class
        return when (type) {
            // The map counterpart of getList: the text is parsed as a JSONObject for JSONTo.toMap,
            // and parse errors propagate to the caller.
            Map::class -> JSONTo.toMap(JSONObject(stringValue)) as Map<String, Any?>
            List::class -> JSONTo.toArray(JSONArray(stringValue)) as? Map<String, Any?>
                ?: throw IllegalAccessException()

            else -> Parser.getContext(Map::class.java)?.rule?.fromJson(JSONObject(stringValue)) as? Map<String, Any?>
                ?: throw IllegalAccessException()
        }
    }

    override fun onCreate(database: SQLiteDatabase) {
        // Runs only when the database file is first created.
        database.execSQL(CREATE_TABLE_SQL)
    }

    override fun onDowngrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Going to a lower version drops the table and recreates it empty, so every stored
        // preference is lost.
        database.execSQL(DROP_TABLE_SQL)
        onCreate(database)
    }

    /**
     * No migration steps: a raised version keeps the existing table and rows as they are.
     */
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
