/*
 * Builds two Retrofit clients for the channel feed. One sends requests through a body-logging
 * OkHttp client to an xml-to-json service and decodes the JSON with Moshi. The other reads
 * YouTube's XML feed directly and decodes it with a TikXml instance that does not throw on unread
 * XML.
 */
@file:JvmName("YoutubeFeedServiceKt")

package com.welvirex.app.announcements.youtubefeed

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Default base URL; the welvirex.youtubeFeedBaseUrl system property replaces it when set.
 */
private const val BASE_URL = "https://api.factmaven.com/"

private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

private var logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
        .setLevel(HttpLoggingInterceptor.Level.BODY)

private var httpClient = OkHttpClient.Builder()
        .addInterceptor(logging)


/**
 * Retrofit client for the JSON feed converted by the xml-to-json service
 */
internal val retrofit: Retrofit = Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .baseUrl(System.getProperty("welvirex.youtubeFeedBaseUrl", BASE_URL))
        .client(httpClient.build())
        .build()



// Instantiate TikXml with all the configurations
var tikxml = TikXml.Builder()
        .exceptionOnUnreadXml(false)
        .build()



/**
 * The base URL ends in a slash so that the relative videos.xml path resolves under feeds/.
 */
internal val retrofit2: Retrofit = Retrofit.Builder()
        .baseUrl("https://www.youtube.com/feeds/")
        // Add the converter factory to your RetrofitBuilder
        .addConverterFactory(TikXmlConverterFactory.create(tikxml))
        .build()
