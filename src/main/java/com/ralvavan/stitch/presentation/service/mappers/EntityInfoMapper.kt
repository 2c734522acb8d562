package com.ralvavan.stitch.presentation.service.mappers

import android.content.Context

/**
 * Implementations return null when they cannot map the given entity.
 */
interface EntityInfoMapper<Model, Entity> {
    /**
     * Transform an entity [Entity] to a business model [Model]
     */
    fun transform(context: Context, entity: Entity): Model?
}
