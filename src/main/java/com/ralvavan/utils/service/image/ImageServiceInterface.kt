package com.ralvavan.utils.service.image

import android.graphics.Point

/**
 * Interface for handling every kind of Android Image.
 */
interface ImageServiceInterface {

    val urlProvider: UrlProviderInterface

    /**
     * Overloads remove cached URLs by id at a given size, by several ids, or by the full URL.
     */
    fun removeImageUrl(size: Point, id: String)

    fun removeImageUrl(size: Point, idList: List<String>)

    fun removeImageUrl(imageUrl: String)
}
