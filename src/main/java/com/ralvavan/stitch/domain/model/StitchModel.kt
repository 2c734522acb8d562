package com.ralvavan.stitch.domain.model

/**
 * Modèle métier pour un Stitch
 * Représente un Stitch avec ses informations essentielles
 */
data class StitchModel(
    val id: Int,
    val name: String,
    val accountId: String,
    val isDefault: Boolean
)
