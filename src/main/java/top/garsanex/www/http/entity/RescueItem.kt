/*
 * Carries the fees, distance, start and end locations and licence plate of one rescue entry as
 * text values.
 */
package top.garsanex.www.http.entity

import java.io.Serializable

/**
 * Every field but extraFeeItem may be null, and amounts stay strings, so callers must parse them
 * before doing arithmetic.
 */
data class RescueItem(
    val discountsAmount: String?,
    val endLocation: String?,
    val extraFeeItem: List<ExtraFeeItem>,
    val licensePlate: String?,
    val startLocation: String?,
    val towingFee: String?,
    val distance: String?,
    val excessDistanceAmount: String?,
    val extraFeeTotality: String?,
    val excessDistanceDesc: String?,
    val towingFeeTitle: String?
) : Serializable
