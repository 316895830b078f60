/*
 * Version triple that prints as major.minor.patch and orders by major, then minor, then patch.
 */
package co.ab180.airbridge.core.common

data class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {
    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    override fun compareTo(other: Version): Int {
        return compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })
    }
}
