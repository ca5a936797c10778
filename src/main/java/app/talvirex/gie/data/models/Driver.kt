/*
 * Driver record with a phone, a name, a customId and a driving flag.
 */
package app.talvirex.gie.data.models

data class Driver(
    val phone: String,
    val name: String,
    val customId: String,
    val isDriving: Boolean
)
