package com.og.common.utils

import okhttp3.Interceptor
import okhttp3.Response

class OkhttpInterceptor(private val maxRentry: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return retry(chain = chain, retryCent = 0)
    }

    // Re-sends the request until it succeeds or maxRentry retries are used up
    fun retry(chain: Interceptor.Chain, retryCent: Int): Response {
        var retryCount = retryCent
        val request = chain.request()
        var response = chain.proceed(request)

        // Only non-2xx responses are retried; an exception from proceed propagates at once.
        while (!response.isSuccessful && retryCount < maxRentry) {
            retryCount++
            response.close()
            response = chain.proceed(request)
        }

        return response
    }
}
