/*
 * Pairs a gun's id and name with its energy model's id and name.
 */
package top.garsanex.www.http.entity

data class GreaseGun(
    val energyModelId: Long?,
    val energyModelName: String?,
    val id: Long?,
    val name: String?
) {
    /**
     * Shows only the name, or "null" when it is absent.
     */
    override fun toString(): String {
        return name.toString()
    }
}
