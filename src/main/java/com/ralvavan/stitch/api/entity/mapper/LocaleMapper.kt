/*
 * Copies a LocaleEntity's id and locale into a Locale. It always builds a model, even though the
 * signature allows null.
 */
package com.ralvavan.stitch.api.entity.mapper

import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.domain.model.Locale

class LocaleMapper : EntityMapper<LocaleEntity, Locale> {

    override fun transform(entity: LocaleEntity): Locale? {
        return Locale(
            id = entity.id,
            locale = entity.locale
        )
    }
}
