/*
 * Builds a ready RestInterface for a given base URL. It runs on an OkHttp client whose single
 * application interceptor stamps a fixed User-Agent on each request before it goes out.
 */
package com.pritefen.leakit.Helper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pritefen.leakit.Model.AdminModel
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

object RetrofitUtil {

    /**
     * Every call builds a separate OkHttpClient and Retrofit instance, so keeping the returned
     * instance lets its calls share one client's connection pool.
     */
    fun retrofit(url: String): RestInterface {

        val gson = Gson()

        val infoList = ArrayList<AdminModel>()
        infoList.add(AdminModel("browser", "okhttp"))
        infoList.add(AdminModel("version", "3.5.0"))
        infoList.add(AdminModel("os", "Android"))
        infoList.add(AdminModel("source", "okhttp/3.5.0"))


        val mapType = object : TypeToken<List<AdminModel>>() {}.type
        val json = gson.toJson(infoList, mapType)


        val trackDroidUserAgent = "Android, okhttp/3.5.0"

        // Adds a fixed User-Agent header to every request
        val interceptor = object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                // addHeader appends to the request. OkHttp's own bridge step adds its default
                // User-Agent only when none is present, so this value is the one sent.
                val request = chain.request().newBuilder()
                        .addHeader("User-Agent", trackDroidUserAgent)
                        .build()
                return chain.proceed(request)
            }
        }

        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.interceptors().add(interceptor)
        val client = clientBuilder.build()

        // baseUrl throws IllegalArgumentException unless the path of url ends in "/".
        return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(RestInterface::class.java)

    }
}
