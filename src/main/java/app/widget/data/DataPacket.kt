package app.widget.data

/**
 * Day, month and year of the regional and the secondary calendar,
 * plus one further year.
 */
class DataPacket {
    /**
     * Fields default to 0; months are used directly as 0-based array indices.
     */
    var regionalDay: Int = 0
    var secondaryDay: Int = 0
    var secondaryMonth: Int = 0
    var regionalMonth: Int = 0
    var regionalYear: Int = 0
    var secondaryYear: Int = 0
    var otherYear: Int = 0
}
