/*
 * Pairs a city's name with its code; it has no behaviour.
 */
package app.network.city

class City(val city: String, val cityCode: String)
