package com.ralvavan.dp.kioskkit.service

import com.ralvavan.utils.service.image.ImageServiceInterface

/**
 * This api helps getting the image service instance used in the KioskKitSdk.
 */
interface KioskKitImageServiceFactoryInterface {

    /**
     * Gets an ImageService
     * @return the ImageServiceInterface
     */
    val imageService: ImageServiceInterface
}
