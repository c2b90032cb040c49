package product

/**
 * The brand of a product a 3D asset belongs to, as the asset API sends it.
 */
data class Brand(
    val id: String?,
    val name: String?
)
