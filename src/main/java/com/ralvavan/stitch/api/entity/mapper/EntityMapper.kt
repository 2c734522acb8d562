package com.ralvavan.stitch.api.entity.mapper

/**
 * The base interface for implementing an entity -> domain mapper
 */
interface EntityMapper<Entity, Model> {

    /**
     * transform the [entity] into a [Model]
     */
    fun transform(entity: Entity): Model?

    /**
     * transform a list of [Entity] into a list of [Model]
     */
    fun transform(entityList: List<Entity>?): List<Model> {
        // Entities mapping to null are dropped, so the result may be shorter than the input; a
        // null list gives an empty one.
        val result = ArrayList<Model>()
        entityList?.forEach { transform(it)?.apply { result.add(this) } }
        return result
    }
}
