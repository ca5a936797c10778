/*
 * Extension functions that convert between app models and API schema types. The two sets share
 * names, so import aliases tell them apart. Most copy fields positionally into the target
 * constructor.
 */
package app.talvirex.gie.data.utils

import app.talvirex.gie.data.models.DayStart
import app.talvirex.gie.data.models.Driver
import app.talvirex.gie.data.models.Ticket
import app.talvirex.gie.data.models.TicketSection
import app.talvirex.gie.data.schemas.DayStart as DayStartSchema
import app.talvirex.gie.data.schemas.Driver as DriverSchema
import app.talvirex.gie.data.schemas.TicketResponse
import app.talvirex.gie.data.schemas.TicketSection as TicketSectionSchema

fun DayStart.toSchemaDayStart(): DayStartSchema{
    // Only identifiers are sent: the driver's phone and the customIds of the bus and route.
    return DayStartSchema(driver.phone, bus.customId, route.customId)

}

fun TicketSection.toSchemaTicket(): TicketSectionSchema{
    return TicketSectionSchema(route, price, number, customId)
}

fun DriverSchema.toDriver(): Driver{
    // phone is converted to a String for the model.
    return Driver(phone.toString(), name, customId, isDriving)
}

fun TicketSectionSchema.toTicket(): TicketSection{
    return TicketSection(route, price, number, customId)
}

fun TicketResponse.toTicket(): Ticket{
    // Only these three fields are passed, by name, to Ticket.
    return Ticket(customId = customId, creationDate = creationDate, price = price)
}
