/*
 * Builds a Retrofit instance when create first finds none and returns Gson-backed service proxies
 * from it.
 */
package com.og.common.utils

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceFactory {
    private const val TIMEOUT: Long = 10
    private var sRetrofit: Retrofit? = null

    fun <T> create(service: Class<T>): T {
        if (sRetrofit == null) {
            synchronized(this) {
                sRetrofit = Retrofit.Builder()
                    .baseUrl("https://www.gamehub-api.example/")
                    .client(createOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
        }
        return sRetrofit!!.create(service)
    }

    /**
     * Connect and read time out after 10 seconds. OkHttp's own reconnect retry is off, leaving
     * retries to OkhttpInterceptor(3), which resends non-2xx responses up to three more times. The
     * pool keeps up to 10 idle connections for 5 minutes.
     */
    private fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(OkhttpInterceptor(3))
            .retryOnConnectionFailure(false)
            .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
            .build()
    }
}
