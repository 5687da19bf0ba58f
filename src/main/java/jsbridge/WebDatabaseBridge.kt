/*
 * Lets JavaScript in a WebView work with SQLite databases through @JavascriptInterface methods. A
 * page first calls initDB, which wraps a path and name in an H5SqliteDatabase, stores it in
 * dbHandles and replies with a generated dbKey. The page then passes that key to openDB and to the
 * query and change methods. Each method that takes a dbKey looks it up in dbHandles and replies
 * through jsListener with the caller's funKey, so the script can match replies to requests. An
 * unknown key gives -2000 and a message, and a caught exception gives -1000 or an empty JSON array
 * with the exception text.
 */
package jsbridge

import android.content.ContentValues
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.storage.H5SqliteDatabase
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Relies on the base class for jsListener, printLog and getJsClassInstanceName, which each public
 * method uses to log and to answer the script.
 */
class WebDatabaseBridge(mJsListener: JsResponseListener) :
        JsBaseSdk(mJsListener) {
    companion object {
    }

    @JavascriptInterface
    fun initDB(funKey: String, dbPath: String, dbName: String) {
        printLog(message = "call initDB,pamams:dbPath:$dbPath, dbName:$dbName ")

        // Each call builds a separate handle under a new key, even when dbPath and dbName match an
        // earlier call.
        val sqliteH5Database = H5SqliteDatabase(dbPath, dbName)

        // key: name, running counter and four digits of the current time
        val dbKey = "${dbName}_${++dbCounter}_${System.currentTimeMillis().toString().let { it.substring(it.length - 5, it.length - 1) }}"
        // Example: dbName "notes", first call, time 1000012345678 (13 digits); substring(8, 12)
        // yields "4567", so the key is "notes_1_4567". The pre-increment counter keeps keys
        // distinct within this bridge instance whatever the time digits are.
        dbHandles[dbKey] = sqliteH5Database
        jsListener.run {
            // The reply is a JSON string, not a numeric code; the script must read dbKey from it
            // and pass it to every later call.
            jsOnStringResponse(funKey, JSONObject().run {
                put("state:", true)
                put("dbKey", dbKey)

                toString()
            }, "", getJsClassInstanceName())
        }
    }

    @JavascriptInterface
    fun openDB(funKey: String, dbKey: String, create: Boolean) {
        printLog(message = "call openDB,pamams:dbKey:$dbKey, create:$create ")
        // Unlike initDB, this reply comes from the open callback, so it is sent whenever
        // H5SqliteDatabase.open invokes it.
        if (dbHandles.containsKey(dbKey)) {
            val sqliteH5Database = dbHandles[dbKey]!!
            // The callback's code and message are forwarded unchanged; this method adds only the
            // -2000 case for an unknown key.
            sqliteH5Database.open(create) { code, msg ->
                jsListener.run {
                    jsOnLongResponse(funKey, code, msg, getJsClassInstanceName())
                }
            }
        } else {
            jsListener.run {
                jsOnLongResponse(funKey, -2000, "$dbKey,the dbKey is not  exists", getJsClassInstanceName())
            }
        }

    }

    @JavascriptInterface
    fun getDBState(funKey: String, dbKey: String) {
        printLog(message = "call getDBState,pamams:dbKey:$dbKey")
        jsListener.run {
            val ret: Long
            val msg: String
            // There are three outcomes: 0 if the handle is open, -9999 if it is registered but not
            // open, and -2000 if the key is unknown. Only the last carries a message.
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]!!
                if (sqliteH5Database.isOpen()) {
                    ret = 0L
                    msg = ""
                } else {
                    ret = -9999L
                    msg = ""
                }
            } else {
                ret = -2000L
                msg = "$dbKey,the dbKey is not  exists"

            }
            jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())
        }
    }

    @JavascriptInterface
    fun execSql(funKey: String, dbKey: String, sqlStr: String) {
        printLog(message = "call execSql,pamams:dbKey:$dbKey,execSql:${sqlStr}")
        if (dbHandles.containsKey(dbKey)) {
            val sqliteH5Database = dbHandles[dbKey]!!
            // As in openDB, the reply is sent from the callback with whatever code and message
            // execSql reports.
            sqliteH5Database.execSql(sqlStr) { code, msg ->
                jsListener.run {
                    jsOnLongResponse(funKey, code, msg, getJsClassInstanceName())
                }
            }

        } else {
            jsListener.run {
                jsOnLongResponse(funKey, -2000, "$dbKey,the dbKey is not  exists", getJsClassInstanceName())
            }
        }
    }

    @JavascriptInterface
    fun closeDB(funKey: String, dbKey: String) {
        printLog(message = "call closeDB,pamams:dbKey:$dbKey")
        jsListener.run {
            val ret: Long
            val msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]!!
                // The handle is closed first and then dropped from the map. A second closeDB or
                // any later call with this key therefore gets -2000.
                sqliteH5Database.close()
                dbHandles.remove(dbKey)
                ret = 0L
                msg = ""
            } else {
                ret = -2000L
                msg = "$dbKey,the dbKey is not  exists"

            }
            jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())

        }
    }

    @JavascriptInterface
    fun getDBVersion(funKey: String, dbKey: String) {
        printLog(message = "call getDBVersion,pamams:dbKey:$dbKey")
        jsListener.run {
            val ret: Long
            val msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]!!
                // The version is sent in the same numeric slot that carries error codes elsewhere,
                // with an empty message.
                ret = sqliteH5Database.getVersion().toLong()
                msg = ""
            } else {
                ret = -2000L
                msg = "$dbKey,the dbKey is not  exists"

            }
            jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())

        }
    }

    @JavascriptInterface
    fun insertDB(funKey: String, dbKey: String, table: String, nullColumnHack: String, contentValuesJsonArrayString: String) {
        printLog(message = "call insertDB,pamams:dbKey:$dbKey,table:${table}")
        jsListener.run {
            var ret: Long
            var msg: String
            if (dbHandles.containsKey(dbKey)) {

                val sqliteH5Database = dbHandles[dbKey]

                // The try covers both parsing the JSON values and the insert. On success the
                // method replies and returns, so the reply at the end runs only for the -1000 and
                // -2000 cases.
                try {
                    val contentValues = buildContentValues(contentValuesJsonArrayString)
                    // Whatever insert returns is passed back to the script as the result.
                    ret = sqliteH5Database!!.insert(table, nullColumnHack, contentValues)
                    msg = ""
                    jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())
                    return
                } catch (e: Exception) {
                    ret = -1000L
                    // Any exception, including a missing field or a bad number in
                    // buildContentValues, becomes -1000 with its message.
                    msg = e.localizedMessage
                }
            } else {
                ret = -2000L
                msg = "$dbKey,the dbKey is not  exists"
            }
            jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())
        }
    }

    @JavascriptInterface
    fun updateDB(funKey: String, dbKey: String, table: String, contentValuesJsonArrayString: String, whereClause: String,
                 whereArgs: Array<String>) {
        whereArgs.forEach { }
        printLog(message = "call updateDB,pamams:dbKey:$dbKey,table:$table")
        jsListener.run {
            var ret: Long
            var msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]
                val contentValues = buildContentValues(contentValuesJsonArrayString)
                try {
                    // The affected count returned by update is widened to Long for the reply. The
                    // early return skips the shared reply below.
                    ret = sqliteH5Database!!.update(table, contentValues, whereClause, whereArgs).toLong()
                    msg = ""
                    jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())
                    return
                } catch (e: Exception) {
                    ret = -1000L
                    msg = e.localizedMessage
                }
            } else {
                ret = -2000L
                msg = "$dbKey,the dbKey is not  exists"
            }
            jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())
        }
    }

    @JavascriptInterface
    fun deleteDB(funKey: String, dbKey: String, table: String, whereClause: String, whereArgs: Array<String>?) {
        printLog(message = "call deleteDB,pamams:dbKey:$dbKey,table:$table")
        jsListener.run {
            val ret: Long
            val msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]

                // whereArgs may be null and is passed on as is; the delete result is widened to
                // Long and sent with an empty message.
                ret = sqliteH5Database!!.delete(table, whereClause, whereArgs).toLong()
                msg = ""
            } else {
                ret = -2000L
                msg = "$dbKey,the dbKey is not  exists"
            }
            jsOnLongResponse(funKey, ret, msg, getJsClassInstanceName())

        }
    }

    @JavascriptInterface
    fun queryDB(funKey: String, dbKey: String, distinct: Boolean, table: String, columns: Array<String>,
                selection: String, selectionArgs: Array<String>, groupBy: String, having: String, orderBy: String, limit: String) {
        printLog(message = "call queryDB,pamams:dbKey:$dbKey")
        jsListener.run {

            var jsonArray: JSONArray
            var msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]

                columns.forEach { }

                selectionArgs.forEach { }

                // query2 receives every query argument unchanged. The JSON array it returns is
                // sent as the result.
                jsonArray = sqliteH5Database!!.query2(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
                msg = ""
            } else {
                // An unknown key also yields an empty array, so the script must check the message
                // to tell a missing database from a query with no rows.
                jsonArray = JSONArray()
                msg = "$dbKey,the dbKey is not  exists"
            }

            jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())

        }
    }

    @JavascriptInterface
    fun rawQuery(funKey: String, dbKey: String, querySql: String) {
        printLog(message = "call rawQuery,pamams:dbKey:$dbKey,querySql:$querySql")
        jsListener.run {
            var jsonArray: JSONArray
            var msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]
                try {
                    // The SQL runs with no bound arguments, so any values must already be written
                    // into querySql.
                    jsonArray = sqliteH5Database!!.queryRows(querySql, emptyArray())
                    msg = ""
                    jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())
                    return
                } catch (e: Exception) {
                    jsonArray = JSONArray()
                    msg = e.localizedMessage

                }
            } else {
                jsonArray = JSONArray()
                msg = "$dbKey,the dbKey is not  exists,dbName:$dbCounter,getJsClassInstanceName()"
            }

            jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())
        }
    }

    @JavascriptInterface
    fun rawQueryOnlyColumnName(funKey: String, dbKey: String, querySql: String) {
        printLog(message = "call rawQueryOnlyType,pamams:dbKey:$dbKey,querySql:$querySql")
        jsListener.run {
            var jsonArray: JSONArray
            var msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]
                try {
                    // Same flow as rawQuery, but the result array comes from queryColumnNames.
                    jsonArray = sqliteH5Database!!.queryColumnNames(querySql, emptyArray())
                    msg = ""
                    jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())
                    return
                } catch (e: Exception) {
                    jsonArray = JSONArray()
                    msg = e.localizedMessage
                }
            } else {
                jsonArray = JSONArray()
                msg = "$dbKey,the dbKey is not  exists"

            }
            jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())

        }
    }

    @JavascriptInterface
    fun rawQueryOnlyColumnNameType(funKey: String, dbKey: String, querySql: String) {
        printLog(message = "call rawQueryOnlyColumnNameType,pamams:dbKey:$dbKey,querySql:$querySql")
        jsListener.run {
            var jsonArray: JSONArray
            var msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]
                try {
                    // Same flow as rawQuery, but the result array comes from queryColumnTypes.
                    jsonArray = sqliteH5Database!!.queryColumnTypes(querySql, emptyArray())
                    msg = ""
                    jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())
                    return
                } catch (e: Exception) {
                    jsonArray = JSONArray()
                    msg = e.localizedMessage
                }
            } else {
                jsonArray = JSONArray()
                msg = "$dbKey,the dbKey is not  exists"

            }
            jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())

        }
    }

    @JavascriptInterface
    fun rawQueryWithType(funKey: String, dbKey: String, querySql: String) {
        printLog(message = "call rawQueryWithType,pamams:dbKey:$dbKey,querySql:$querySql")
        jsListener.run {
            var jsonArray: JSONArray
            var msg: String
            if (dbHandles.containsKey(dbKey)) {
                val sqliteH5Database = dbHandles[dbKey]

                try {
                    // Same flow as rawQuery, but the rows come from queryRowsWithTypes.
                    jsonArray = sqliteH5Database!!.queryRowsWithTypes(querySql, emptyArray())
                    msg = ""
                    jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())
                    return
                } catch (e: Exception) {
                    jsonArray = JSONArray()
                    msg = e.localizedMessage
                }

            } else {
                jsonArray = JSONArray()
                msg = "$dbKey,the dbKey is not  exists"

            }
            jsOnJsonArrayResponse(funKey, jsonArray, msg, getJsClassInstanceName())

        }
    }

    /**
     * Turns a JSON array of {key, value, type} objects into ContentValues. Example:
     * [{"key":"age","value":"30","type":"int"},{"key":"ok","value":"yes","type":"boolean"}] gives
     * age=30 (Int) and ok=false. An entry whose type is not one of the six listed matches no
     * branch and is left out without an error.
     */
    private fun buildContentValues(json: String): ContentValues {
        return ContentValues().apply {
            var jsonArray: JSONArray
            // A string that is not a JSON array, or an element that is not an object, makes
            // JSONArray or getJSONObject throw. insertDB catches that and reports -1000.
            jsonArray = JSONArray(json)
            val jsonArrayLen = jsonArray.length()
            for (i in 0 until jsonArrayLen) {

                val contentValuesJO = jsonArray.getJSONObject(i)

                if (!contentValuesJO.run {
                            has("key") && has("value") && has("type")
                        }) {
                    // Entries are checked one at a time, so an error thrown here stops the whole
                    // build. Earlier entries are discarded along with the partly filled
                    // ContentValues.
                    throw Exception("${contentValuesJO},the json object must have key,value,type")
                }
                val key = contentValuesJO.getString("key")
                // getString converts non-string JSON values to text, so "value": 30 and "value":
                // "30" are read the same way.
                val value = contentValuesJO.getString("value")
                val type = contentValuesJO.getString("type")
                // a "null" or empty value of a typed entry is stored as the raw string
                when (type) {
                    "int" -> {

                        if (value.run {
                                    equals("null") || TextUtils.isEmpty(value)
                                }) {
                            put(key, value)
                        } else {
                            // toInt throws NumberFormatException for text such as "3.5" or "abc".
                            // The long, float and double branches behave the same way with their
                            // own parsers.
                            put(key, value.toInt())
                        }
                    }
                    "long" -> {

                        if (value.run {
                                    equals("null") || TextUtils.isEmpty(value)
                                }) {
                            put(key, value)
                        } else {
                            put(key, value.toLong())
                        }
                    }
                    "float" -> {
                        if (value.run {
                                    equals("null") || TextUtils.isEmpty(value)
                                }) {
                            put(key, value)
                        } else {
                            put(key, value.toFloat())
                        }
                    }
                    "double" -> {
                        if (value.run {
                                    equals("null") || TextUtils.isEmpty(value)
                                }) {
                            put(key, value)
                        } else {
                            put(key, value.toDouble())
                        }
                    }
                    "boolean" -> {
                        if (value.run {
                                    equals("null") || TextUtils.isEmpty(value)
                                }) {
                            put(key, value)
                        } else {
                            // Kotlin's toBoolean returns true only for "true" in any letter case;
                            // any other text, such as "1" or "yes", is stored as false.
                            put(key, value.toBoolean())
                        }
                    }
                    "string" ->
                        put(key, value)
                }

            }
        }
    }

    /**
     * Only initDB increments this counter. closeDB does not decrement or reset it, so a key is
     * never generated twice by the same bridge.
     */
    private var dbCounter = 0
    /**
     * Maps each dbKey to its handle. initDB adds entries and closeDB alone removes them, so a
     * handle stays here until the script closes it.
     */
    private var dbHandles = HashMap<String, H5SqliteDatabase>()
}
