/*
 * Endpoint URLs, each made at compile time by appending a path to BASE_URL.
 */
package app.talvirex.gie.data.constants

/**
 * The trailing slash lets the paths below be appended without their own leading slash.
 */
const val BASE_URL = "https://transit.example/api/"

const val DAY_START = BASE_URL + "day/start"
const val DAY_END = BASE_URL + "day/end"
const val ROUTES = BASE_URL + "routes"
const val BUSES = BASE_URL + "buses"
const val Tickets = BASE_URL + "tickets"
