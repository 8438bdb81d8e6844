package com.solnevik.icloser.chat.ui

import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class DownloadFileWriter(private val path: String, private val response: Response<*>) {

    /** Writes the body to path; false, with no file left there, when there is no body or the copy fails. */
    fun run(): Boolean {
        val file = File(path)
        var written = false
        var input: InputStream? = null
        var fos: FileOutputStream? = null
        var bis: BufferedInputStream? = null

        try {
            // A null body still reaches BufferedInputStream with a null stream; the first read
            // then throws and is caught, and the empty file is deleted below.
            val body = response.body() as ResponseBody?
            input = body?.byteStream()
            // This truncates any existing file at path before copying starts.
            fos = FileOutputStream(file)
            bis = BufferedInputStream(input)
            val buffer = ByteArray(1024)

            while (true) {
                val len = bis.read(buffer)
                if (len != -1) {
                    fos.write(buffer, 0, len)
                } else {
                    break
                }
            }
            written = true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            // Each close has its own try so one failure still lets the other streams close.
            try {
                fos?.flush()
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (!written) file.delete()
        return written
    }
}
