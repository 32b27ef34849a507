package com.syrino.android.models.constants

/**
 * The kinds of space a feed belongs to: the community's own network and its circles and courses.
 */
enum class SpaceType { NETWORK, CIRCLE, COURSE }

/**
 * The space types as the API names them.
 */
object SpaceTypeString {
    const val NETWORK = "Network"
    const val CIRCLE = "Circle"
    const val COURSE = "Course"

    @JvmStatic
    fun toSpaceType(value: String?): SpaceType? = when (value) {
        NETWORK -> SpaceType.NETWORK
        CIRCLE -> SpaceType.CIRCLE
        COURSE -> SpaceType.COURSE
        else -> null
    }
}
