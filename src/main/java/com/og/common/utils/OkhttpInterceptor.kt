/*
 * Retries non-2xx responses within one OkHttp call, making up to maxRetry extra attempts.
 */
package com.og.common.utils

import okhttp3.Interceptor
import okhttp3.Response

class OkhttpInterceptor(private val maxRetry: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return retry(chain = chain, startCount = 0)
    }

    // Re-sends the request until it succeeds or maxRetry retries are used up
    fun retry(chain: Interceptor.Chain, startCount: Int): Response {
        var retryCount = startCount
        val request = chain.request()
        var response = chain.proceed(request)

        // With maxRetry 3, a server that keeps failing gets four requests and the fourth response
        // is returned. Exceptions from proceed escape the loop.
        while (!response.isSuccessful && retryCount < maxRetry) {
            retryCount++
            response.close()
            response = chain.proceed(request)
        }

        return response
    }
}
