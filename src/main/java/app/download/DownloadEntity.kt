/*
 * One download update: finished flag, progress fraction and target file name.
 */
package app.download

data class DownloadEntity(val downloadCompleteState: Boolean, val progress: Double, val fileName: String)
