/*
 * Wraps one SQLite file, located at mDbPath/mDbName, behind a small status-code API whose results
 * are JSON. open must run first: it creates the file if asked, obtains the SQLiteDatabase and sets
 * the opened flag. Every other method checks that flag before touching mDatabase. Writes report an
 * outcome either through a (code, message) callback or through a negative sentinel in place of a
 * count or row id. Reads run a cursor and convert each row to org.json values, and they return an
 * empty JSONArray when the database is not open. close clears the flag, so later calls fall back
 * to those not-open results.
 */
package app.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

/**
 * The two constructor values are read only in open, where they are joined as File(mDbPath,
 * mDbName); a handle that is already open is not affected by them.
 */
class H5SqliteDatabase(private var mDbPath: String, private var mDbName: String) {
    /**
     * Stays null until open succeeds. Other methods dereference it with !! only behind the opened
     * check, so opened must never be true while this is null.
     */
    private var mDatabase: SQLiteDatabase? = null
    /**
     * The single gate for every operation. It is set only after openDatabase returns a handle, and
     * it is cleared by close or by a failed open.
     */
    private var opened = false
    /**
     * The sentinel codes are negative, so delete and update, whose real results are row counts of
     * zero or more, cannot return the same values as these codes.
     */
    private val errorCodeNotOpen: Long = -9999 //未打开
    private val errorCodeException: Long = -1000 //打开或执行异常
    private val errorCodeNotExist: Long = -8833 //文件不存在
    private val errorCodeCorruption: Long = -8844 // 可能已损坏
    /**
     * Passed to openState on success; execSql reports success with a literal 0, which is the same
     * value.
     */
    private var successCode: Long = 0
    private var notOpenMessage = "this db is not open"
    private var notExistMessage = "db not exist" // 数据库不存在
    /**
     * The flag is checked first so that mDatabase!! never runs on a handle that was never opened.
     * After that, the answer also reflects whether SQLite still considers the handle open.
     */
    fun isOpen(): Boolean {
        if (!this.opened) {
            return false
        }
        return mDatabase!!.isOpen
    }

    /**
     * Does nothing unless open succeeded. The mDatabase reference is kept after closing, but every
     * method ignores it once opened is false.
     */
    fun close() {
        if (!this.opened) {
            return
        }
        mDatabase!!.close()
        opened = false

    }
     @Throws(IOException::class)
     fun open(create: Boolean, openState: (Long, String) -> Unit){
         val dbFile = File(mDbPath, mDbName)
        // The database is opened with OPEN_READWRITE only, without CREATE_IF_NECESSARY, so the
        // file must already exist. That is why it is created here when create is true.
        if (!dbFile.exists()) { //判断数据库文件是否存在，若不存在则按需创建，否则直接打开数据库
            if (!create) {
                openState.invoke(errorCodeNotExist, notExistMessage) // 数据库不存在
                // With create false, a missing file ends the call here; opened stays unchanged and
                // mDatabase is not touched.
                return
            } else {
                if (!File(dbFile.parentFile.absolutePath).exists()) { //判断文件所在路径是否存在
                    //不存在则创建文件夹
                    File(dbFile.parentFile.absolutePath).mkdirs()
                }
                // Creates an empty file. SQLite treats a zero-length file as a new, empty database
                // when it opens it.
                dbFile.createNewFile() // 创建文件
            }
        }
        // Only SQLiteException is caught; any other exception thrown by openDatabase propagates to
        // the caller.
        try {
            //打开数据库
            mDatabase =SQLiteDatabase.openDatabase(dbFile.absolutePath,null,SQLiteDatabase.OPEN_READWRITE,DatabaseErrorHandler{
                // SQLite calls this handler whenever it detects corruption on this handle, which
                // can happen after open has already returned. openState may therefore receive
                // -8844 after it has already received success.
                dbObj-> Log.i("H5SqliteDataBase", "onCorruption:dbObj:${dbObj} ")
                openState.invoke(errorCodeCorruption, "") // 数据库可能损坏不能打开
            } )

            if(mDatabase != null){
                // opened is set before the success callback, so the callback can call the other
                // methods straight away.
                opened = true
                openState.invoke(successCode, "") // 成功

            }

        }catch ( e: SQLiteException){
            // Clears the flag, so a failed reopen on an instance that was opened before also
            // blocks later calls.
            opened = false
            openState.invoke(errorCodeException, e.message!!) // 数据库打开异常
        }


    }
    /**
     * Returns the number of deleted rows, or -9999 when the database is not open. SQLiteException
     * is not caught here, unlike in execSql, so a bad table name or clause throws to the caller.
     */
    fun delete( table: String,  whereClause: String, whereArgs:  Array<String>?):Int{
        if(!this.opened){
            return  errorCodeNotOpen.toInt()
        }
        return mDatabase!!.delete(table,whereClause,whereArgs)
    }

    /**
     * Runs a single statement that returns no rows. The result is reported through execResult,
     * with 0 for success or -1000 with the SQLite message, rather than returned.
     */
    fun execSql(sqlStr: String,  execResult: (Long, String) -> Unit) {
        if(!this.opened){
            execResult.invoke(errorCodeNotOpen,notOpenMessage) // 数据库未打开
            return
        }
        try {
            mDatabase!!.execSQL(sqlStr)
            execResult.invoke(0,"")  // 执行成功
        }catch (e: SQLiteException){
            execResult.invoke(errorCodeException,e.message!!) // 执行异常
        }

    }

    /**
     * Returns the database's user version, or -9999 when the database is not open.
     */
    fun getVersion(): Int {
        if(!this.opened){
            return  errorCodeNotOpen.toInt()
        }
        Log.d("H5Sqlite", "getDBVersion: ")
        return mDatabase!!.version

    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure, or -9999 when
     * the database is not open.
     */
    fun insert( table: String,  nullColumnHack: String,  values: ContentValues): Long {
        return if (!this.opened) {
            errorCodeNotOpen
        } else  mDatabase!!.insert(table, nullColumnHack, values)
    }

    /**
     * Builds one JSONObject per row, keyed by column name. For example, a row with id 1, name a
     * and score NULL becomes {"id":1,"name":"a","score":"null"}. The same empty array is returned
     * when the database is not open and when no rows match, so callers cannot tell the two cases
     * apart.
     */
    fun query2(  distinct: Boolean,   table: String,  columns: Array<String>,  selection: String,   selectionArgs: Array<String>,   groupBy: String,  having: String,  orderBy: String,   limit: String): JSONArray {
        val result = JSONArray()
        if (!this.opened) {
           return result
        }
        val cursor =
            mDatabase!!.query(
                distinct,
                table,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit
            )
        // The finally block closes the cursor even if reading a column or building the JSON
        // throws.
        try {
            while ( cursor.moveToNext()) {
                val jsonObject = JSONObject()
                // If two columns share a name, JSONObject.put replaces the earlier value, so only
                // the last of them appears in the row object.
                for (columnIndex in 0 until cursor.columnCount) {
                    val key = cursor.getColumnName(columnIndex)
                    // Each branch either assigns value or skips the column with continue, so put
                    // never runs with value unassigned.
                    var value:Any
                    when (cursor.getType(columnIndex)) {
                        // SQL NULL becomes the string "null" rather than JSONObject.NULL, so in
                        // this result it cannot be told apart from a text value "null".
                        Cursor.FIELD_TYPE_NULL -> { value =  "null"
                        }

                        // INTEGER values are read with getLong and FLOAT values with getDouble.
                        Cursor.FIELD_TYPE_INTEGER -> { value = cursor.getLong(columnIndex)
                        }

                        Cursor.FIELD_TYPE_FLOAT -> { value = cursor.getDouble(columnIndex)
                        }

                        Cursor.FIELD_TYPE_STRING -> {value = cursor.getString(columnIndex)
                        }

                        Cursor.FIELD_TYPE_BLOB -> {
                            // 二进制数据被读取，但不写入结果
                             val blobType = cursor.getBlob(columnIndex)
                            // The decoded string is dropped when continue runs, so a BLOB column's
                            // key is missing from the row object rather than present with an empty
                            // value.
                            value  = String(blobType, Charset.defaultCharset())
                            continue
                        }
                        else ->{
                            continue
                        }

                    }
                    jsonObject.put(key, value)
                }
                 // A row is appended even when every column was skipped; for example, a row with
                 // only BLOB columns adds {}.
                 result.put(jsonObject)
            }

        }  finally {
            cursor.close()
        }

        return result
    }



    /**
     * Runs raw SQL with ? placeholders bound from selectionArgs, and maps each row to a JSONObject
     * in the same way as query2. With an empty needColumns every column is kept. Otherwise only
     * the named columns are kept, and names that are not in the result are skipped: needColumns
     * ["name","missing"] yields {"name":"a"}.
     */
    fun  queryRows(querySql: String, selectionArgs : Array<String>, needColumns: Array<String> = emptyArray()):JSONArray{
        val result = JSONArray()
        if (!this.opened) {
            return result
        }
        val cursor =
            mDatabase!!.rawQuery(
                querySql,selectionArgs
            )

        try {
            while ( cursor.moveToNext()) {
                val jsonObject = JSONObject() // 行数据对象
                if(needColumns.isEmpty()){ // 所有列数据
                    for (columnIndex in 0 until cursor.columnCount) {
                        val key = cursor.getColumnName(columnIndex)
                        var  value:Any
                        when (cursor.getType(columnIndex)) {
                            Cursor.FIELD_TYPE_NULL -> {  value = "null"
                            }
                            Cursor.FIELD_TYPE_INTEGER -> {value = cursor.getLong(columnIndex)
                            }
                            Cursor.FIELD_TYPE_FLOAT -> {  value = cursor.getDouble(columnIndex)
                            }
                            Cursor.FIELD_TYPE_STRING -> {value = cursor.getString(columnIndex)
                            }
                            Cursor.FIELD_TYPE_BLOB -> {
                                // 二进制数据被读取，但不写入结果
                                val blobType = cursor.getBlob(columnIndex)
                                value  = String(blobType, Charset.defaultCharset())
                                continue
                            }
                            else ->{
                                continue
                            }
                        }
                        jsonObject.put(key, value)
                    }
                }else{ // 请求列数据
                    for (index in 0 until needColumns.size ) {
                        // getColumnIndex returns -1 for a name that is not in the result set, and
                        // the check below skips such a name without an error.
                        val columnIndex = cursor.getColumnIndex(needColumns[index])
                        if(columnIndex>-1){
                            // The key is the column name as the cursor reports it, not the
                            // requested string.
                            val key = cursor.getColumnName(columnIndex)
                            var  value:Any
                            when (cursor.getType(columnIndex)) {
                                Cursor.FIELD_TYPE_NULL ->  value ="null"
                                Cursor.FIELD_TYPE_INTEGER -> value = cursor.getLong(columnIndex)
                                Cursor.FIELD_TYPE_FLOAT -> value = cursor.getDouble(columnIndex)
                                Cursor.FIELD_TYPE_STRING -> value = cursor.getString(columnIndex)
                                Cursor.FIELD_TYPE_BLOB -> { val blobType = cursor.getBlob(columnIndex)
                                    value  = String(blobType, Charset.defaultCharset())
                                    continue
                                }
                                 else ->{
                                     continue
                                 }
                            }
                            jsonObject.put(key, value)
                        }
                    }
                }
                result.put(jsonObject)
            }

        }  finally {
            cursor.close()
        }
        return result

    }

     /**
      * Reads only the result's column list and never steps through rows, so a query that matches
      * nothing still yields its names. For example, SELECT id, name FROM t gives
      * [[{"key":"id"},{"key":"name"}]]. When the database is not open the result is [], with no
      * inner array.
      */
     fun  queryColumnNames( querySql: String, selectionArgs : Array<String>, needColumns: Array<String> = emptyArray()):JSONArray{
        val result = JSONArray()
        if (!this.opened) {
            return result
        }
        val cursor =
            mDatabase!!.rawQuery(
                querySql,selectionArgs
            )

        try {
            // 获取列名
            val names = JSONArray()
            for (index in 0 until cursor.columnCount) {
                val name = cursor.getColumnName(index)
                val jsonObject = JSONObject()
                jsonObject.put("key",name)
                names.put(jsonObject)
            }
            result.put(names)
        }  finally {
            cursor.close()
        }
        return result

    }



    /**
     * Returns one inner array per row, with one {"key","type"} object per column. The type is read
     * from each row's stored value, so the same column can report int in one row and null in
     * another. A query that matches no rows gives [].
     */
    fun  queryColumnTypes( querySql: String, selectionArgs : Array<String>, needColumns: Array<String> = emptyArray()):JSONArray{
        val result = JSONArray()
        if (!this.opened) {
            return result
        }
        val cursor =
            mDatabase!!.rawQuery(
                querySql,selectionArgs
            )

        try {

            while ( cursor.moveToNext()) {

                val  rowArray = JSONArray() // 行数据
                for (index in 0 until cursor.columnCount ) {
                    val columnName = cursor.getColumnName(index)
                    val type = cursor.getType(index)
                    var  jsonObject:JSONObject
                    when (type) {
                        Cursor.FIELD_TYPE_NULL->{
                            jsonObject = JSONObject()
                            jsonObject.put("key",columnName)
                            jsonObject.put("type","null")

                        }

                        Cursor.FIELD_TYPE_INTEGER ->{
                            jsonObject = JSONObject()
                            jsonObject.put("key",columnName)
                            jsonObject.put("type","int")
                        }

                        Cursor.FIELD_TYPE_FLOAT ->{
                            jsonObject = JSONObject()
                            jsonObject.put("key",columnName)
                            jsonObject.put("type","float")
                        }

                        Cursor.FIELD_TYPE_STRING ->{
                            jsonObject = JSONObject()
                            jsonObject.put("key",columnName)
                            jsonObject.put("type","string")
                        }

                        // Unlike query2 and queryRows, BLOB columns are listed here.
                        Cursor.FIELD_TYPE_BLOB ->{
                            jsonObject = JSONObject()
                            jsonObject.put("key",columnName)
                            jsonObject.put("type","blob")

                        }else ->{
                            continue
                       }
                    }
                    rowArray.put(jsonObject)
                }
                result.put(rowArray)

            }


        }  finally {
            cursor.close()
        }
        return result

    }



    /**
     * Returns one inner array per row, with one {"key","value","type"} object per kept column. For
     * example, a row (1, NULL) gives
     * [{"key":"id","value":1,"type":"int"},{"key":"note","value":"null","type":"null"}]. The type
     * field separates SQL NULL from a text value "null". needColumns filters columns in the same
     * way as queryRows; because the row is an array, the entries follow the order of needColumns.
     */
    fun  queryRowsWithTypes( querySql: String, selectionArgs : Array<String>, needColumns: Array<String> = emptyArray()):JSONArray{
        val result = JSONArray()
        if (!this.opened) {
            return result
        }
        val cursor =
            mDatabase!!.rawQuery(
                querySql,selectionArgs
            )

        try {
            while ( cursor.moveToNext()) {

                val  rowArray = JSONArray() // 行数据
                if(needColumns.isEmpty()){
                    for (columnIndex in 0 until cursor.columnCount) {
                        val key = cursor.getColumnName(columnIndex) // key
                        var jsonObject:JSONObject
                        when (cursor.getType(columnIndex)) {
                            Cursor.FIELD_TYPE_NULL -> {
                                jsonObject = JSONObject()
                                jsonObject.put("key",key)
                                jsonObject.put("value",  "null")
                                jsonObject.put("type","null")
                            }
                            Cursor.FIELD_TYPE_INTEGER -> {
                                jsonObject = JSONObject()
                                jsonObject.put("key",key)
                                jsonObject.put("value", cursor.getLong(columnIndex))
                                jsonObject.put("type","int")
                            }
                            Cursor.FIELD_TYPE_FLOAT -> {
                                jsonObject = JSONObject()
                                jsonObject.put("key",key)
                                jsonObject.put("value", cursor.getDouble(columnIndex))
                                jsonObject.put("type","float")
                            }
                            Cursor.FIELD_TYPE_STRING -> {
                                jsonObject = JSONObject()
                                jsonObject.put("key",key)
                                jsonObject.put("value", cursor.getString(columnIndex))
                                jsonObject.put("type","string")

                            }
                            Cursor.FIELD_TYPE_BLOB -> { val blobType = cursor.getBlob(columnIndex)
                                jsonObject = JSONObject()
                                jsonObject.put("key",key)
                                // BLOB values are kept here, decoded with the platform default
                                // charset. Bytes that are not valid in that charset become
                                // replacement characters in the string.
                                jsonObject.put("value", String(blobType, Charset.defaultCharset()))
                                jsonObject.put("type","blob")
                            }
                            else ->{
                                continue
                            }
                        }
                        rowArray.put(jsonObject)
                    }
                }else{ // 请求列数据

                     // Requesting the same name twice adds two identical entries to rowArray. In
                     // queryRows the key would simply be overwritten.
                     for (column in needColumns ) {
                        val columnIndex = cursor.getColumnIndex(column)
                        if(columnIndex>-1){
                            val key = cursor.getColumnName(columnIndex)
                            val  jsonObject: JSONObject
                            when (cursor.getType(columnIndex)) {
                                Cursor.FIELD_TYPE_NULL -> {
                                    jsonObject = JSONObject()
                                    jsonObject.put("key",key)
                                    jsonObject.put("value",  "null")
                                    jsonObject.put("type","null")
                                }
                                Cursor.FIELD_TYPE_INTEGER ->   {
                                    jsonObject = JSONObject()
                                    jsonObject.put("key",key)
                                    jsonObject.put("value", cursor.getLong(columnIndex))
                                    jsonObject.put("type","int")
                                }
                                Cursor.FIELD_TYPE_FLOAT -> {
                                    jsonObject = JSONObject()
                                    jsonObject.put("key",key)
                                    jsonObject.put("value", cursor.getDouble(columnIndex))
                                    jsonObject.put("type","float")
                                }
                                Cursor.FIELD_TYPE_STRING -> {
                                    jsonObject = JSONObject()
                                    jsonObject.put("key",key)
                                    jsonObject.put("value", cursor.getString(columnIndex))
                                    jsonObject.put("type","string")

                                }
                                Cursor.FIELD_TYPE_BLOB -> {
                                    val blobType = cursor.getBlob(columnIndex)
                                    jsonObject = JSONObject()
                                    jsonObject.put("key",key)
                                    jsonObject.put("value", String(blobType, Charset.defaultCharset()))
                                    jsonObject.put("type","blob")
                                }
                                else ->{
                                    continue
                                }
                            }
                            rowArray.put(jsonObject)
                        }
                    }
                }
                result.put(rowArray)
            }

        }  finally {
            cursor.close()
        }
        return result

    }



    /**
     * Returns the number of updated rows, or -9999 when the database is not open. SQLiteException
     * is not caught and reaches the caller.
     */
    fun update( table: String, values: ContentValues,  whereClause: String,  whereArgs: Array<String>): Int {
        return if (!this.opened) {
            errorCodeNotOpen.toInt()
        } else  mDatabase!!.update(table, values, whereClause, whereArgs)
    }

}
