/*
 * Copies a StitchEntity into a StitchModel field for field, turning a null accountId into an empty
 * string. It always returns a model, never null.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.domain.model.StitchModel

class StitchMapper : EntityMapper<StitchEntity, StitchModel> {

    override fun transform(entity: StitchEntity): StitchModel? {
        return StitchModel(
            id = entity.id,
            name = entity.name,
            accountId = entity.accountId ?: "",
            isDefault = entity.isDefault
        )
    }
}
