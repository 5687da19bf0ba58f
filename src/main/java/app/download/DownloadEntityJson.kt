/*
 * Serializes a DownloadEntity to a JSON string, putting the finished flag under the key state.
 */
package app.download

import org.json.JSONObject

fun DownloadEntity.toJson(): String {
    val json = JSONObject()
    json.put("state", this.downloadCompleteState)
    json.put("progress", this.progress)
    json.put("fileName", this.fileName)
    return json.toString()
}
