/*
 * Stores string preferences in private SharedPreferences files, formats epoch-millisecond
 * timestamps, and appends H5 log lines to a text file that changes with each calendar day.
 * writeH5Log builds the day's file name with formatDate and passes the absolute path to
 * appendToFile.
 */
package com.rennolia.xwebview

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

 fun Context.getSharedPrefs(spName: String): SharedPreferences = getSharedPreferences(spName, Context.MODE_PRIVATE)
 /**
  * The editor is not committed here; callers must call commit or apply to persist changes.
  */
 fun Context.getSharedPrefsEditor(spName: String): SharedPreferences.Editor = getSharedPreferences(spName, Context.MODE_PRIVATE).edit()!!
 fun Context.getSharedPrefsString(spName: String, key:String, defaultValue:String):String = getSharedPrefs(spName).getString(key, defaultValue)!!
 /**
  * Each call writes "\n <tag>:<content>" to "<yyyy-MM-dd>_h5log.txt" under rootPath, so all
  * entries from one day share a file.
  */
 fun writeH5Log(tag:String, content:String, rootPath:String){
     val newTag = "\n ${tag}:$content"
     val h5log = File(rootPath, System.currentTimeMillis().formatDate() + "_" +"h5log.txt")
     if (!h5log.exists()) {
         h5log.createNewFile()
     }
     val filePath = h5log.absolutePath
     appendToFile(filePath,newTag)
 }
 /**
  * commit writes synchronously on the calling thread, and its boolean result is discarded.
  */
 fun Context.putSharedPrefsString(spName:String, key:String, value:String){val editor = getSharedPrefsEditor(spName);editor.putString(key,value);editor.commit() }

  fun Long.formatTimestamp(use24Hour:Boolean):String{
      // Pattern hh gives hours 01–12 and the pattern has no AM/PM field, while HH in the 24-hour
      // branch gives 00–23.
      val sdf = SimpleDateFormat("yyyyMMddhhmmss", Locale.CHINA)
      return if(use24Hour) SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(this) else sdf.format(this)
  }
  fun Long.formatDateTime():String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(this)

  fun Long.formatDate():String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(this)

/**
 * Opens the file in append mode for each call, so earlier content is kept; IOExceptions from the
 * write or close are printed and not rethrown.
 */
fun appendToFile(fileName: String, content: String) {
    var writer: FileWriter? = null
    try {
        writer = FileWriter(fileName, true)
        writer.write(content)
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        try {
            writer?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
