/*
 * Ticket record whose price is an Int, while its creationDate stays a String.
 */
package app.talvirex.gie.data.models

data class Ticket(
    val customId: String,
    val creationDate: String,
    val price: Int
)
