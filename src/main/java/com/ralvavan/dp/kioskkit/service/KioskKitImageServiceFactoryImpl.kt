/*
 * Supplies the image service by building a new CoverManager from the stored URL on each read of
 * imageService, so callers never share one instance.
 */
package com.ralvavan.dp.kioskkit.service

import com.ralvavan.utils.service.image.CoverManager
import com.ralvavan.utils.service.image.ImageServiceInterface

class KioskKitImageServiceFactoryImpl(private val imageServiceUrl: String) : KioskKitImageServiceFactoryInterface {
    override val imageService: ImageServiceInterface
        get() = CoverManager(imageServiceUrl)

}
