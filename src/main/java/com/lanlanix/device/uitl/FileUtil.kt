package com.lanlanix.device.uitl

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

object FileUtil {
    fun download(url: String, responseCallback: Callback) {
        val request: Request = Request.Builder().url(url).build()
        OkHttpClient().newCall(request).enqueue(responseCallback)
    }

    /**
     * Create or existence file: by file.
     *
     * @param file The file.
     * @return `true`: success<br></br>`false`: fail
     */
    fun createOrExistsFile(file: File?): Boolean {
        if (file == null) return false
        // 如果存在，是文件则返回 true，是目录则返回 false
        if (file.exists()) return file.isFile
        if (!createOrExistsDir(file.parentFile)) return false
        return try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Create or existence directory: by file.
     *
     * @param file The file.
     * @return `true`: success<br></br>`false`: fail
     */
    private fun createOrExistsDir(file: File?): Boolean {
        // 如果存在，是目录则返回 true，是文件则返回 false，不存在则返回是否创建成功
        return file != null && if (file.exists()) file.isDirectory else file.mkdirs()
    }

    fun getVersionCall(sn: String, type: String, version: String): Call {
        val client = OkHttpClient()
        val json = JSONObject()
        json.put("device_sn", sn)
        json.put("device_type", type)
        json.put("version_num", version)
        // 创建请求体
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())

        // 创建请求
        val request = Request.Builder()
            .url("https://updates.example/api/version/get")
            .post(requestBody)
            .build()
        return client.newCall(request)
    }
}
