/*
 * Stream helpers: one copies raw bytes from input to output until the input ends, the other reads
 * a whole text stream into one string.
 */
package com.pritefen.leakit.InstagramApi

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

object Utils
{
    fun CopyStream(`is`: InputStream, os: OutputStream)
    {
        try
        {
            val buffer = ByteArray(1024)
            var read: Int

            while (true)
            {
                // Only the count returned by read is written, so a short last chunk adds no stale
                // bytes; neither stream is closed here.
                read = `is`.read(buffer, 0, buffer.size)
                if (read == -1) break
                os.write(buffer, 0, read)
            }
        }

        catch (ex:Exception)
        {
            throw ex
        }
    }

    @Throws(IOException::class)
    fun streamToString(`is`: InputStream?): String
    {
        if (`is` != null)
        {
            val sb = StringBuilder()
            val reader: BufferedReader?
            try
            {
                reader = BufferedReader(InputStreamReader(`is`))
                var line: String?
                while (true)
                {
                    line = reader.readLine()
                    if (line == null) break
                    // readLine drops line breaks and none are added back, so lines "a" and "b"
                    // give "ab".
                    sb.append(line)
                }
                reader.close()
            }
            finally
            {
                `is`.close()
            }
            return sb.toString()
        }
        else
        {
            // A null stream gives an empty string, not an exception.
            return ""
        }
    }

}
